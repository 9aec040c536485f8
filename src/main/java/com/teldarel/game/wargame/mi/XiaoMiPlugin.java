/*
 * Wraps the MiCommplatform game SDK for Unity through a lazily created singleton. init hands the
 * app ID and key to MiCommplatform.Init, and login and pay then go through
 * MiCommplatform.getInstance(). Each integer result code from the SDK callbacks becomes a short
 * status string sent to Unity through UnityHelper. No state is kept beyond the singleton itself.
 */
package com.teldarel.game.wargame.mi;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class XiaoMiPlugin {
	static final String TAG = "XiaoMiPlugin";
	private static XiaoMiPlugin _instance;

    public static XiaoMiPlugin getInstance()
    {
        if(_instance == null)
            _instance = new XiaoMiPlugin();
        Log.d(TAG, "get XiaoMiPlugin");
        return _instance;
    }

	public void init(String AppId, String AppKey){
    	MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(AppId);
        appInfo.setAppKey(AppKey);
        MiCommplatform.Init(UnityPlayer.currentActivity, appInfo);
        // OnInit is sent as soon as Init returns, without waiting for any result from the SDK.
        UnityHelper.AndroidToUnityOnInit("xiao mi init complete!");
    }
	
	//登录
	public void login(){
		MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity, new OnLoginProcessListener() {

            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
            	// Unity receives success,uid,sessionId on code 0; every other code becomes one
            	// bare word, and any unlisted code sends fail, the same word as -102.
            	switch (code) {
                // accountInfo is read only in this branch, so the other codes never touch it.
                case 0:
                    /*
                     * 登录成功
                     * 把uid和sessionid通知游戏
                     */
                	UnityHelper.AndroidToUnityOnLogin("success," + accountInfo.getUid() + "," + accountInfo.getSessionId());
                    break;

                case -12:
                    /*
                     * 登录取消
                     * 通知用户登录被用户取消
                     */
                	UnityHelper.AndroidToUnityOnLogin("cancel");
                	
                    break;

                case -102:
                    /*
                     * 登录失败
                     * 通知用户本次登录失败
                     */
                	UnityHelper.AndroidToUnityOnLogin("fail");	
                	
                	break;
                case -18006:
                    // 操作正在进行中
                	UnityHelper.AndroidToUnityOnLogin("action_executed");
                	
                	break;
                default:
                    // 返回其他异常码的处理逻辑

                	UnityHelper.AndroidToUnityOnLogin("fail");	
                	
                	break;
                }
            }
        });
		
	}
	
	/**
	 * ProductType is stored as the CP user info field and passed back untouched after the order;
	 * the role bundle carries level, name and ID, while balance, vip and party are fixed values.
	 */
	public void pay(String OrderID, String ProductType, int rmb, String PlayerID, String PlayerName, int PlayerLevel) {
		//初始化购买请求数据
		MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(OrderID);  //订单号（开发者创建，要求唯一）,可为空
        miBuyInfo.setCpUserInfo(ProductType); //为CP保留字段，在订单结束后将透传给CP,可为空
        miBuyInfo.setAmount(rmb);   //购买金额,单位:人民币(元)
        
        //玩家角色信息
        String serverName = "小米";
        
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", "0");
        mBundle.putString("vip", "0");
        // Bundle values here are all strings, so the int level is converted, for example level 12
        // becomes "12".
        mBundle.putString("lv", String.valueOf(PlayerLevel));
        mBundle.putString("partyName", "无");
        mBundle.putString("roleName", PlayerName);
        mBundle.putString("roleId", PlayerID);
        mBundle.putString("serverName", serverName);
        miBuyInfo.setExtraInfo(mBundle);
        
        
        try {
			MiCommplatform.getInstance().miUniPay(UnityPlayer.currentActivity, miBuyInfo, new OnPayProcessListener() {

			  public void finishPayProcess(int code) {
			      // Only code 0 reaches OnPay; every other code goes to OnPayFailed, where -18003
			      // and unlisted codes both send fail.
			      switch (code) {
			      case 0:
			           // 购买成功
			          UnityHelper.AndroidToUnityOnPay("success");
			          
			          break;
			
			      case -18004:
			          // 取消购买
			    	  UnityHelper.AndroidToUnityOnPayFailed("cancel");
			    	  
			          break;
			          
				  case -18003:
				      // 购买失败
					  UnityHelper.AndroidToUnityOnPayFailed("fail");  
					  
				      break;
				  case -18006:
					   // 操作正在进行中
					  UnityHelper.AndroidToUnityOnPayFailed("action_executed");
					  
					  break;
				  default:
				      // 返回其他异常码的处理逻辑
					  UnityHelper.AndroidToUnityOnPayFailed("fail");
					  
				      break;
				  }
			  }
			});
		} catch (RemoteException e) {
			// This failure is reported through OnMessage, not OnPayFailed, so Unity's pay handlers
			// get nothing from this path.
			e.printStackTrace();
			UnityHelper.AndroidToUnityOnMessage(e.getMessage());
		}
	}
	
	public void exit(){
		
		// Only notifies Unity; no SDK call is made here.
		UnityHelper.AndroidToUnityOnExit("exit");
	}
}
