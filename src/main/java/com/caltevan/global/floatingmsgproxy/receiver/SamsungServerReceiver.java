/*
 * Acts only on the app-id status broadcast. When status_on_off is true, it rebroadcasts a
 * status-change request with AirMessageReceiver's category and no extras. A false value is only
 * logged, and a broadcast without the extra does nothing.
 */
package com.caltevan.global.floatingmsgproxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltevan.global.floatingmsgproxy.utils.Log;

/**
 * 目前是我们发送广播， 然后他来接受
 */
public class SamsungServerReceiver extends BroadcastReceiver {
    private static final String TAG = "SamsungServerReceiver";

    public static final String ACTION_APPID_STATUS = "com.caltevan.global.floatingmsgproxy.status.appid";
    public static final String EXTRA_STATUS_ON_OFF = "status_on_off";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Log.i(TAG, "onReceive");
        
        String action = intent.getAction();
        
        if (ACTION_APPID_STATUS.equalsIgnoreCase(action)) {
            Log.i(TAG, "ACTION_APPID_STATUS");
            if (intent.hasExtra(EXTRA_STATUS_ON_OFF)) {
                boolean bOn = intent.getBooleanExtra(EXTRA_STATUS_ON_OFF, false);
                if (bOn) {
                    // ask AirMessageReceiver to check whether wechat needs registering
                    Intent checkRegisterWechatIntent = new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE);
                    checkRegisterWechatIntent.addCategory(AirMessageReceiver.CATEGORY);
                    // With neither status_onoff nor wx_open set, AirMessageReceiver keeps bOn at
                    // true and starts WechatRegisterService in the on state.
                    context.sendBroadcast(checkRegisterWechatIntent);
                } else {
                    Log.e(TAG, "failed!!");
                }
            }
        } else {
            Log.e(TAG, "Unknow action!!");
        }
    }
}
