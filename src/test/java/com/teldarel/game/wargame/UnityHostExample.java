/*
 * Plays a game's calls, in order, against the Google Play plug-in and then the
 * MiCommplatform-based plug-in, printing what they send instead of asserting anything.
 */
package com.teldarel.game.wargame;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.teldarel.game.wargame.mi.XiaoMiPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPairGenerator;
import java.util.Base64;

// Plays the Unity game's part: the calls its C# side makes, on the phone that Robolectric stands for
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new PlayBillingService());
        // A fresh key suffices because PlayBillingService owns nothing here, so nothing needs a
        // valid signature.
        String key = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());

        System.out.println("-- Google Play build");
        GoogleIAPPlugin google = GoogleIAPPlugin.getInstance();
        google.init(key, false, "gold,gem");
        shadowOf(Looper.getMainLooper()).idle();
        google.pay("gold", "player-1");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        google.testMessage();
        // Unbinds the billing connection before the second plug-in runs.
        google.onDestroy();

        System.out.println("-- Xiaomi build");
        XiaoMiPlugin mi = XiaoMiPlugin.getInstance();
        // Init must come first, because MiCommplatform.miUniPay throws until Init has stored app
        // info.
        mi.init("app-id", "app-key");
        mi.login();
        // The default codes apply here: login answers -102 and pay answers -18003.
        mi.pay("order-1", "gold", 6, "player-1", "Ann", 12);
        mi.exit();
    }
}
