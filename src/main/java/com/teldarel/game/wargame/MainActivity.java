package com.teldarel.game.wargame;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

// The game's activity: hands the purchase screen's result to the billing plug-in
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result the billing plug-in does not claim reaches Unity's own handling.
        if (!GoogleIAPPlugin.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
