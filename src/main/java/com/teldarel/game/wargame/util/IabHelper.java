/*
 * Runs Google Play's in-app billing v3 for the plug-in. startSetup binds the service and reports
 * whether "inapp" billing v3 is supported. queryInventoryAsync, consumeAsync and
 * launchPurchaseFlow each claim the single mAsyncOperation slot through flagStartAsync and free it
 * through flagEndAsync before calling their listener. A purchase spans two calls:
 * launchPurchaseFlow opens the purchase screen and saves the listener and request code, and
 * handleActivityResult, fed from the activity's onActivityResult, ends it. Each purchase read from
 * the service passes verify against the base64 public key before it is reported, and
 * disposeWhenFinished unbinds once no operation is running.
 */
package com.teldarel.game.wargame.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// Google Play's in-app billing v3: one operation at a time; listeners run on the main thread
public class IabHelper {
    static final String TAG = "IabHelper";
    /**
     * "inapp" is the product type passed to every service call; RESPONSE_CODE is the key the
     * answer code is read from, in both the bundles and the purchase intent.
     */
    static final String INAPP = "inapp", RESPONSE_CODE = "RESPONSE_CODE";
    // Response codes: Google Play's, and the helper's own below zero
    static final int OK = 0, BILLING_UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002,
            VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    /**
     * flagStartAsync throws this when an operation starts while another is still open, so a caller
     * must wait for the first operation's listener before starting the next.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Holds the application context taken in the constructor, and both bindService and
     * unbindService are called on it.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so queued operations and posted failure callbacks run on the main
     * thread after the starting call has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * disposeWhenFinished sets mDisposeAfterAsync, and flagEndAsync reads it to decide whether to
     * unbind.
     */
    private boolean mDebugLog, mDisposeAfterAsync;
    /**
     * Null until onServiceConnected gets an IInAppBillingService binder, and null again after
     * disconnect or dispose; an operation that runs while it is null fails in its catch block with
     * REMOTE_EXCEPTION.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Holds the name of the open operation, or null when idle; the one-at-a-time rule rests
     * entirely on this field.
     */
    private String mAsyncOperation;
    private int mRequestCode;
    /**
     * launchPurchaseFlow saves the request code and listener here for handleActivityResult; while
     * the listener is null, no purchase is waiting.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // The same result serves both unavailable paths: bindService refused, or the connected
        // binder is not an IInAppBillingService.
        IabResult unavailable = new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
                IabResult result = unavailable;
                try {
                    if (mService != null) {
                        // The service's int becomes the response code, and 0 means supported;
                        // PlayBillingService, for example, answers 0 only for version 3 and
                        // "inapp", and 3 otherwise.
                        result = new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), INAPP), "Checking for billing v3 support.");
                    }
                } catch (Exception e) {
                    result = new IabResult(REMOTE_EXCEPTION, e.toString());
                }
                logDebug("Setup: " + result);
                // The listener is called straight from the connection callback, not through
                // mHandler.
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // Setting the package limits the bind to the service inside Google Play's package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // When bindService returns false, nothing will connect, so the failure is posted
            // instead: the listener still runs, after startSetup returns.
            mHandler.post(() -> listener.onIabSetupFinished(unavailable));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The slot is claimed before posting, so a second call made before the posted work runs
        // throws at once.
        flagStartAsync("refresh inventory");
        mHandler.post(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), INAPP, null);
                result = new IabResult(owned.getInt(RESPONSE_CODE), "Refreshing inventory.");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The loop tests result first, so a non-zero response code leaves the inventory
                // empty. The data and signature lists are read as parallel lists, and index i
                // pairs a purchase's JSON with its signature.
                for (int i = 0; result.isSuccess() && i < data.size(); i++) {
                    Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    // A purchase that fails verify is dropped without a result code, so the
                    // listener sees only verified purchases; a later purchase with the same sku
                    // replaces the earlier one in the map.
                    if (verify(purchase)) {
                        inventory.mPurchaseMap.put(purchase.getSku(), purchase);
                    }
                }
            } catch (Exception e) {
                result = new IabResult(REMOTE_EXCEPTION, e.toString());
            }
            // The slot is freed before the listener runs, so the listener can start the next
            // operation, such as a consume, without an IabAsyncInProgressException.
            flagEndAsync();
            listener.onQueryInventoryFinished(result, inventory);
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        mHandler.post(() -> {
            IabResult result;
            try {
                // The token parsed from the purchase JSON names what to consume; a non-zero
                // answer, such as PlayBillingService's 8 for an unknown token, becomes a failure
                // result.
                result = new IabResult(mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken), "Consuming " + purchase.getSku());
            } catch (Exception e) {
                result = new IabResult(REMOTE_EXCEPTION, e.toString());
            }
            flagEndAsync();
            listener.onConsumeFinished(purchase, result);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
            result = new IabResult(buyIntentBundle.getInt(RESPONSE_CODE), "Unable to buy item " + sku);
            if (result.isSuccess()) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The return skips flagEndAsync, so the operation stays open until
                // handleActivityResult sees the matching request code, and any other operation
                // started meanwhile throws.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            // Clearing the listener stops a later activity result from being taken for this failed
            // flow.
            mPurchaseListener = null;
            result = new IabResult(REMOTE_EXCEPTION, e.toString());
        }
        // Non-zero answers and exceptions free the slot and report through the handler with a null
        // purchase; for example, PlayBillingService without a buyIntent answers 1, which reads
        // "Unable to buy item gold (response: 1)".
        flagEndAsync();
        IabResult failure = result;
        mHandler.post(() -> listener.onIabPurchaseFinished(failure, null));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Returning false for another request code, or when no flow is waiting, lets the caller
        // pass the result on; MainActivity then calls super.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        mPurchaseListener = null;
        // The listener is cleared and the slot freed before reporting, so a repeated delivery is
        // ignored and the listener can start a consume.
        flagEndAsync();
        // A missing intent gives BAD_RESPONSE, while a missing RESPONSE_CODE extra defaults to OK.
        int response = data == null ? BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, OK);
        // Any result code other than RESULT_OK counts as USER_CANCELLED (-1005), whatever the
        // intent carries.
        IabResult result = resultCode == Activity.RESULT_OK ? new IabResult(response, "Problem purchasing item.")
                : new IabResult(USER_CANCELLED, "User canceled.");
        Purchase purchase = null;
        if (result.isSuccess()) {
            try {
                // If the JSON fails to parse, the catch reports BAD_RESPONSE and purchase stays
                // null.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (!verify(purchase)) {
                    result = new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                    purchase = null;
                }
            } catch (Exception e) {
                result = new IabResult(BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        // The listener is called directly on the caller's thread, unlike the posted failures in
        // launchPurchaseFlow.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void disposeWhenFinished() {
        mDisposeAfterAsync = true;
        // With no operation open, the unbind happens now; otherwise it waits for the flagEndAsync
        // of the running operation.
        if (mAsyncOperation == null) {
            flagEndAsync();
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            // For example: "Can't start consume because refresh inventory is in progress."
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting " + operation);
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
        // The mServiceConn check skips unbinding when startSetup never ran or the helper was
        // already disposed, so each binding is unbound at most once.
        if (mDisposeAfterAsync && mServiceConn != null) {
            logDebug("Disposing.");
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
            mService = null;
        }
    }

    // True where the purchase's JSON carries the SHA1withRSA signature of the app's public key
    private boolean verify(Purchase purchase) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded from base64 as an X.509-encoded RSA public key, and the signature
            // is checked over the JSON bytes exactly as received.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(purchase.getOriginalJson().getBytes());
            return sig.verify(Base64.decode(purchase.mSignature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
