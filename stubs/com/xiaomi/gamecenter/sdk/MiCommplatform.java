// Stands in for the Xiaomi game SDK (login and billing), which no registry here serves. Login answers
// loginCode (-102: nobody signed in); pay throws before Init, then answers payCode (-18003: unpaid).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static MiCommplatform sInstance = new MiCommplatform();
    public MiAppInfo appInfo;
    public MiBuyInfo lastBuyInfo;
    public int loginCode = -102;
    public MiAccountInfo account;
    public int payCode = -18003;

    public static void Init(Context context, MiAppInfo appInfo) {
        sInstance = new MiCommplatform();
        sInstance.appInfo = appInfo;
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) throws RemoteException {
        if (appInfo == null) {
            throw new RemoteException("Xiaomi service not initialised: call Init first");
        }
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }
}
