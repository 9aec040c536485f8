/*
 * Checks XiaoMiPlugin against MiCommplatform. Each test sets the code MiCommplatform will answer
 * with, calls the plugin, and compares the newest UnityPlayer message. setUp first builds a
 * UnityPlayerActivity so UnityPlayer.currentActivity is set, then clears the messages and calls
 * init, which is expected to pass the id and key to MiCommplatform.Init.
 */
package com.teldarel.game.wargame.mi;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiPluginTest {
    /**
     * The plugin singleton is shared by every test, and setUp calls init on it again each time.
     */
    final XiaoMiPlugin plugin = XiaoMiPlugin.getInstance();
    MiCommplatform mi;

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayer.messages.clear();
        plugin.init("app-id", "app-key");
        // Fetched after init, because MiCommplatform.Init replaces the singleton, and an instance
        // fetched earlier would not hold the new app info or the codes set by the tests.
        mi = MiCommplatform.getInstance();
    }

    static String last() {
        // Each plugin call ends with one new message, so the last entry is the answer to the call
        // just made.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void initHandsOverIdAndKey() {
        assertEquals("app-id app-key", mi.appInfo.appId + " " + mi.appInfo.appKey);
        assertEquals("PluginManager.OnInit: xiao mi init complete!", last());
    }

    @Test
    public void loginSuccessSendsUidAndSession() {
        mi.loginCode = 0;
        mi.account = new MiAccountInfo("uid-7", "session-9");
        plugin.login();
        assertEquals("PluginManager.OnLogin: success,uid-7,session-9", last());
    }

    @Test
    public void loginFailures() {
        int[] codes = {-12, -102, -18006, -1};
        // Pairs codes with answers: -12 gives cancel, -102 fail, -18006 action_executed, and -1, a
        // code not listed elsewhere, also gives fail.
        String[] answers = {"cancel", "fail", "action_executed", "fail"};
        for (int i = 0; i < codes.length; i++) {
            mi.loginCode = codes[i];
            plugin.login();
            assertEquals("PluginManager.OnLogin: " + answers[i], last());
        }
    }

    @Test
    public void payBuildsOrderAndSendsOnPay() {
        mi.payCode = 0;
        plugin.pay("order-1", "gold", 6, "player-3", "Ann", 12);
        MiBuyInfo info = mi.lastBuyInfo;
        // The order id, the product as cpUserInfo and the amount are expected at the buy info's
        // top level.
        assertEquals("order-1 gold 6", info.cpOrderId + " " + info.cpUserInfo + " " + info.amount);
        // Level, role name and role id are expected in the extraInfo bundle under lv, roleName and
        // roleId.
        assertEquals("12 Ann player-3", info.extraInfo.getString("lv") + " " + info.extraInfo.getString("roleName")
                + " " + info.extraInfo.getString("roleId"));
        assertEquals("PluginManager.OnPay: success", last());
    }

    @Test
    public void payFailures() {
        // The first entry reads the fresh instance's default payCode, -18003, which should map to
        // fail.
        int[] codes = {mi.payCode, -18004, -18006};
        String[] answers = {"fail", "cancel", "action_executed"};
        for (int i = 0; i < codes.length; i++) {
            mi.payCode = codes[i];
            plugin.pay("order-2", "gold", 6, "player-3", "Ann", 12);
            assertEquals("PluginManager.OnPayFailed: " + answers[i], last());
        }
        // Init with null app info replaces the instance and makes miUniPay throw a
        // RemoteException, whose message the plugin is expected to send as OnMessage.
        MiCommplatform.Init(UnityPlayer.currentActivity, null);
        plugin.pay("order-3", "gold", 6, "player-3", "Ann", 12);
        assertEquals("PluginManager.OnMessage: Xiaomi service not initialised: call Init first", last());
    }

    @Test
    public void exitSendsOnExit() {
        plugin.exit();
        assertEquals("PluginManager.OnExit: exit", last());
    }
}
