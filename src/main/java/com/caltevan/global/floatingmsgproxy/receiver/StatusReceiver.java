/*
 * Reacts to system broadcasts. Boot completion is only logged. A connectivity change starts
 * WechatRegisterService with the on flag whenever mobile or Wi-Fi data is connected. Losing the
 * connection sends nothing, so this receiver never asks the service to turn off, and unlike the
 * other receivers it does not wait for the app id.
 */
package com.caltevan.global.floatingmsgproxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wechat.WechatRegisterService;

/**
 * 目前主要负责处理宿主软件存活状态、网络连接状态
 */
public class StatusReceiver extends BroadcastReceiver {
    private static final String TAG = "ProxyStatusReceiver";

    private static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    
     
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Guards against a null intent before getAction is called on it.
        if(intent == null){
            Log.e(TAG, "intent is null!");
            return;
        }
        
        String action = intent.getAction();
        Log.d(TAG, "onReceive-->" + action);

        if (BOOT_COMPLETED.equals(action)) {
            Log.i(TAG, " BOOT_COMPLETED");          
        }else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Log.i(TAG, "network status changed!");

            boolean isGprs = false;
            boolean isWifi = false;
            
            ConnectivityManager connectivityManager  = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //check network
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // GPRS
            if (mobileInfo != null) {
                 isGprs = mobileInfo.isConnected();
            }
             
            // WiFi
            if (wifiInfo != null) {
                 isWifi = wifiInfo.isConnected();
            }
            
            // Either link being up is enough. For example, mobile connected with Wi-Fi down gives
            // true || false, which starts the service.
            if(isGprs || isWifi){
                Log.i(TAG, "Network is OK");
                boolean bOn = true;
                Intent sendIntent = new Intent(context, WechatRegisterService.class);
                sendIntent.putExtra(WechatRegisterService.KEY_DATA_AIRMESSAGESTATUS, bOn);
                // startservice to check the service status
                context.startService(sendIntent);
            }
        } else {
            Log.e(TAG, "no this type!");
        }
    }
}
