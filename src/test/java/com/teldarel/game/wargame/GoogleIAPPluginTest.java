/*
 * Drives GoogleIAPPlugin under Robolectric with PlayBillingService bound as Google Play's billing
 * service, and checks the UnityPlayer messages, the consumed tokens and the latest alert dialog.
 * Each test gets a fresh MainActivity and a cleared message list, and tearDown calls onDestroy on
 * the plugin singleton. Purchases are JSON signed with a test RSA pair whose public half goes to
 * init, so verify accepts them unless the data and signature differ. The main looper is idled
 * after calls, so posted helper work and listeners have run before the assertions.
 */
package com.teldarel.game.wargame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;


import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPPluginTest {
    /**
     * Kept static and made only once, so every test signs with the same pair without generating a
     * new one.
     */
    static KeyPair keys;
    final PlayBillingService billing = new PlayBillingService();
    MainActivity activity;
    ShadowApplication app;
    GoogleIAPPlugin plugin;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = shadowOf(activity.getApplication());
        // Routes binds to the Google Play package to the billing object, so the helper's
        // bindService connects to it.
        app.setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
        plugin = GoogleIAPPlugin.getInstance();
    }

    @After
    public void tearDown() {
        GoogleIAPPlugin.getInstance().onDestroy();
    }

    static String purchase(String sku) {
        // For example, "gold" gives productId gold and purchaseToken t-gold; billing.consumed
        // collects these tokens.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\"}";
    }

    static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    void init(String products) {
        plugin.init(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), true, products);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    void payThroughScreen() {
        // A non-null buyIntent makes the next getBuyIntent answer 0, and getBuyIntent clears it,
        // so it serves one pay only.
        billing.buyIntent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        plugin.pay("gold", "payload");
    }

    // Pays through the purchase screen, whose answer comes back to MainActivity
    void payThroughScreen(int resultCode, String data, String signature) {
        payThroughScreen();
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        // Only RC_REQUEST matches the request code the helper saved, so MainActivity's
        // onActivityResult hands this result to the plugin.
        shadowOf(activity).callOnActivityResult(GoogleIAPPlugin.RC_REQUEST, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initConsumesOwnedListedProductsWithGoodSignatures() throws Exception {
        String gold = purchase("gold"), gem = purchase("gem"), sword = purchase("sword");
        billing.own(gold, sign(gold));
        // Gem is signed over gold's data, so it fails verify, and sword is owned but not listed;
        // only t-gold should be consumed.
        billing.own(gem, sign(gold));
        billing.own(sword, sign(sword));
        init("gold,gem");
        assertEquals(Arrays.asList("t-gold"), billing.consumed);
        assertEquals(Arrays.asList("PluginManager.OnInit: IAP init complete!",
                "PluginManager.OnMessage: Query inventory finished"), UnityPlayer.messages);
    }

    @Test
    public void initFailures() {
        assertThrows(RuntimeException.class, () -> plugin.init("CONSTRUCT_YOUR_KEY", false, ""));
        // With a null service the helper gets no IInAppBillingService, so setup ends with response
        // 3, and the test expects OnInit but no query message.
        app.setComponentNameAndServiceForBindService(null, null);
        init("gold");
        assertEquals("Error: Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)", alert());
        assertEquals(Arrays.asList("PluginManager.OnInit: IAP init complete!"), UnityPlayer.messages);
    }

    @Test
    public void paySendsOnPayAndConsumes() throws Exception {
        init("");
        String gold = purchase("gold");
        billing.own(gold, sign(gold));
        // Gold must be owned first, because PlayBillingService consumes only tokens it holds and
        // answers 8 for any other.
        payThroughScreen(Activity.RESULT_OK, gold, sign(gold));
        // Index 2 comes after init's two messages, OnInit and the query message.
        assertEquals("PluginManager.OnPay: " + gold, UnityPlayer.messages.get(2));
        assertEquals(Arrays.asList("t-gold"), billing.consumed);
        assertNull(alert());
    }

    @Test
    public void payFailuresShowAlert() throws Exception {
        init("");
        // With no buyIntent, getBuyIntent answers 1 and the failure is posted, so the looper must
        // be idled before the alert can be read.
        plugin.pay("gold", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error: Error purchasing: IabResult: Unable to buy item gold (response: 1)", alert());
        String gold = purchase("gold");
        // The signature covers the data plus a trailing space, so verify fails with -1003.
        payThroughScreen(Activity.RESULT_OK, gold, sign(gold + " "));
        assertEquals("Error: Error purchasing: IabResult: Signature verification failed for sku gold (response: -1003)", alert());
        // RESULT_CANCELED gives -1005 even though the intent carries RESPONSE_CODE 0.
        payThroughScreen(Activity.RESULT_CANCELED, null, null);
        assertEquals("Error: Error purchasing: IabResult: User canceled. (response: -1005)", alert());
        // These failures only show alerts, so the two messages are still init's.
        assertEquals(2, UnityPlayer.messages.size());
        payThroughScreen();
        // The flow above was never answered and is still open, so this pay meets the in-progress
        // check and is expected to send OnPayFailed.
        plugin.pay("gem", "");
        assertEquals("PluginManager.OnPayFailed: Error launching purchase flow. Another async operation in progress",
                UnityPlayer.messages.get(2));
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesAgain() throws Exception {
        init("gold");
        String gold = purchase("gold");
        // Gold becomes owned only after init's query, so t-gold can be consumed only by a query
        // that follows the broadcast.
        billing.own(gold, sign(gold));
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("t-gold"), billing.consumed);
    }

    @Test
    public void onDestroyUnregistersAndUnbinds() {
        init("");
        plugin.onDestroy();
        assertEquals(0, app.getRegisteredReceivers().size());
        // The one unbound connection is the helper's billing binding.
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    @Test
    public void testMessageSendsTest() {
        plugin.testMessage();
        assertEquals(Arrays.asList("PluginManager.OnMessage: test"), UnityPlayer.messages);
    }
}
