package com.teldarel.game.wargame;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.teldarel.game.wargame.util.IabBroadcastReceiver;
import com.teldarel.game.wargame.util.IabHelper;
import com.teldarel.game.wargame.util.IabResult;
import com.teldarel.game.wargame.util.Inventory;
import com.teldarel.game.wargame.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class GoogleIAPPlugin implements IabBroadcastReceiver.IabBroadcastListener
{
  static final String TAG = "GoogleIAPPlugin";
  static final int RC_REQUEST = 88888;
  private static GoogleIAPPlugin _instance;
  private String[] productArray;
  
  // The helper object
  protected IabHelper mHelper;

  // Listens for Broadcast Intents
  protected IabBroadcastReceiver mBroadcastReceiver;

  public static GoogleIAPPlugin getInstance()
  {
      if(_instance == null)
          _instance = new GoogleIAPPlugin();
      Log.d(TAG, "get googleIPAPlugin");
      return _instance;
  }

  public GoogleIAPPlugin()
  {

  }
  public void init(String key, boolean debug, String productStr)
  {
      Log.d(TAG, "google iap plugin init");
      String base64EncodedPublicKey = key;
      if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
    	    throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
    	}
    	if (UnityPlayer.currentActivity.getPackageName().startsWith("com.example")) {
    	    throw new RuntimeException("Please change the sample's package name! See README.");
    	}
      if(productStr != "") {
          productArray = productStr.split(",");
      }
      // Create the helper, passing it our context and the public key to verify signatures with
      Log.d(TAG, "Creating IAB helper.");
      mHelper = new IabHelper(UnityPlayer.currentActivity, base64EncodedPublicKey);
      
      mHelper.enableDebugLogging(debug);

      // Start setup. This is asynchronous and the specified listener
      // will be called once setup completes.
      Log.d(TAG, "Starting setup.");
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
          public void onIabSetupFinished(IabResult result) {
              Log.d(TAG, "Setup finished.");

              if (!result.isSuccess()) {
                  // Oh noes, there was a problem.
                  complain("Problem setting up in-app billing: " + result);
                  return;
              }

              // Have we been disposed of in the meantime? If so, quit.
              if (mHelper == null) return;

              // Dynamically register for broadcast messages about updated purchases,
              // after IabHelper is set up and before the first inventory query.
              mBroadcastReceiver = new IabBroadcastReceiver(_instance);
              IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
              UnityPlayer.currentActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

              // IAB is fully set up. Now, let's get an inventory of items we own.
              Log.d(TAG, "Setup successful. Querying inventory.");
              try {
                  mHelper.queryInventoryAsync(mGotInventoryListener);
              } catch (IabHelper.IabAsyncInProgressException e) {
                  complain("Error querying inventory. Another async operation in progress.");
              }
          }
      });
      UnityHelper.AndroidToUnityOnInit("IAP init complete!");
  }
  // Listener that's called when we finish querying the items we own
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
          Log.d(TAG, "Query inventory finished.");

          // Have we been disposed of in the meantime? If so, quit.
          if (mHelper == null) return;

          // Is it a failure?
          if (result.isFailure()) {
              complain("Failed to query inventory: " + result);
              return;
          }

          Log.d(TAG, "Query inventory was successful.");
          //自动补货
          if(productArray != null) {
              for(int i = 0; i < productArray.length; i++){
                  Purchase gasPurchase = inventory.getPurchase(productArray[i]);
                  if(gasPurchase != null){
                      try {
                          mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                      } catch (IabHelper.IabAsyncInProgressException e) {
                          complain("Error consuming gas. Another async operation in progress.");
                      }
                  }
              }
          }
          UnityHelper.AndroidToUnityOnMessage("Query inventory finished");

          Log.d(TAG, "Initial inventory query finished; enabling main UI.");
      }
  };

  public void pay(String product, String data){
      try {
    	  mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, product, RC_REQUEST,
          mPurchaseFinishedListener, data);
      }
      catch(IabHelper.IabAsyncInProgressException e){
      	UnityHelper.AndroidToUnityOnPayFailed("Error launching purchase flow. Another async operation in progress");
      	complain("Error launching purchase flow. Another async operation in progress.");	
      }
  }

  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
          Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

          // if we were disposed of in the meantime, quit.
          if (mHelper == null) return;

          if (result.isFailure()) {
              complain("Error purchasing: " + result);
              return;
          }
          Log.d(TAG, "Purchase successful.");
          Log.d(TAG, "Purchase is gas. Starting gas consumption.");
          try {
              mHelper.consumeAsync(purchase, mConsumeFinishedListener);
          } catch (IabHelper.IabAsyncInProgressException e) {
              complain("Error consuming gas. Another async operation in progress.");
              return;
          }
          UnityHelper.AndroidToUnityOnPay(purchase.getOriginalJson());
      }
  };

  // Called when consumption is complete
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
      public void onConsumeFinished(Purchase purchase, IabResult result) {
          Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

          // if we were disposed of in the meantime, quit.
          if (mHelper == null) return;

          if (result.isSuccess()) {
              Log.d(TAG, purchase.getSku() + "被消耗掉了");
          }
          else {
              complain("Error while consuming: " + result);
          }
          Log.d(TAG, "End consumption flow.");
      }
  };

  @Override
  public void receivedBroadcast() {
      // Received a broadcast notification that the inventory of items has changed
      Log.d(TAG, "Received broadcast notification. Querying inventory.");
      try {
          mHelper.queryInventoryAsync(mGotInventoryListener);
	   } catch (IabHelper.IabAsyncInProgressException e) {
	       complain("Error querying inventory. Another async operation in progress.");
	   }
  }

  protected boolean onActivityResult(int requestCode, int resultCode,
		  Intent data) {
	  Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	  if (mHelper == null){
		  return false;
	  }
	  // Pass on the activity result to the helper for handling
	  return mHelper.handleActivityResult(requestCode, resultCode, data);
  }

  public void onDestroy() {
      _instance = null;
      // very important:
      if (mBroadcastReceiver != null) {
          UnityPlayer.currentActivity.unregisterReceiver(mBroadcastReceiver);
      }

      // very important:
      Log.d(TAG, "Destroying helper.");
      if (mHelper != null) {
          mHelper.disposeWhenFinished();
          mHelper = null;
      }
  }

  public void exit(){

  }

  public void testMessage(){
      UnityHelper.AndroidToUnityOnMessage("test");
  }

  void complain(String message) {
      Log.e(TAG, "**** TrivialDrive Error: " + message);
      alert("Error: " + message);
  }

  void alert(String message) {
      AlertDialog.Builder bld = new AlertDialog.Builder(UnityPlayer.currentActivity);
      bld.setMessage(message);
      bld.setNeutralButton("OK", null);
      Log.d(TAG, "Showing alert dialog: " + message);
      bld.create().show();
  }
  
}
