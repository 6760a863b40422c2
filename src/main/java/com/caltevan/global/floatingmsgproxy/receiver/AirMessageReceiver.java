/*
 * Receives control broadcasts from the message host, the system settings switch and this app's own
 * receivers, and turns most of them into one on/off request to WechatRegisterService. onReceive
 * first drops every broadcast while the WeChat open token has an empty app id. It then matches the
 * action case-insensitively. Four of the five actions end in updateWechatRegister, which starts
 * the service carrying only the on/off flag; the open-thread action instead hands a sender id to
 * WechatHelper. CATEGORY, ACTION_REQUEST_STATUS_CHANGE and EXTRA_WX_OPEN are public so other
 * receivers can build requests that this receiver handles.
 */
package com.caltevan.global.floatingmsgproxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wechat.WechatHelper;
import com.caltevan.global.floatingmsgproxy.wechat.WechatRegisterService;

/**
 * 这里接收airmessage发送过来的广播
 */
public class AirMessageReceiver extends BroadcastReceiver {
    private final static String TAG = "AirMessageReceiver";

    public static final String CATEGORY = "com.caltevan.global.floatingmsgproxy";
    
    private static final String ACTION_OPEN_THREAD = "com.caltevan.global.floatingmsgproxy.status.openthread";
     
    private static final String EXTRA_SENDER_TYPE = "type";
    private static final String EXTRA_SENDER_ID = "send_id";
    
    // request to turn the service on/off
    public static final String ACTION_REQUEST_STATUS_CHANGE = "com.caltevan.global.floatingmsgproxy.status.requestchange";
    private final static String EXTRA_STATUS_ONOFF = "status_onoff";
    public final static String EXTRA_WX_OPEN = "wx_open";

    // received when the floatingmsgproxy is available
    private final static String ACTION_AIRMESSAGE_AVAILABLE = "com.caltevan.airmessage.intent.action.AIRMESSAGE_AVAILABLE";
    private final static String EXTRA_AVAILABLE_PACKAGE_NAME = "com.caltevan.airmessage.intent.extra.available_package_name";
    private final static String VALUE_AVAILABLE_PACKAGE_NAME = "com.caltevan.global.floatingmsgproxy";
    
    // a supported app was turned on or off in airmessage
    private final static String ACTION_SUPPORTED_APP_CHANGED = "com.caltevan.airmessage.intent.action.SUPPORTED_CHANGED";
    private final static String EXTRA_SUPPORTED_PACKAGE_NAME = "com.caltevan.airmessage.intent.extra.supported_package_name";
    private final static String EXTRA_SUPPORTED_APP_STATE =    "com.caltevan.airmessage.intent.extra.supported_app_state";
    
    
    private final static String ACTION_SETTING_SWITCH_CHANGED = "android.settings.AIRMESSAGE_CHANGED";
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        
        // The gate runs before the action is read, so until the app id is set every action,
        // including turn-off requests, is only logged and ignored.
        if (!isAppIdReady()) {
            Log.e(TAG, "appid not ready");
            return;
        }
        
        String action = intent.getAction();
        // equalsIgnoreCase returns false for a null action, so an intent without an action falls
        // through every branch to the final error log.
        if (ACTION_AIRMESSAGE_AVAILABLE.equalsIgnoreCase(action)) {
            // be called when the floatmsgproxy send this action
            if (intent.hasExtra(EXTRA_AVAILABLE_PACKAGE_NAME)) {
                String availablePkg = intent.getStringExtra(EXTRA_AVAILABLE_PACKAGE_NAME);
                
                Log.i(TAG, "availablePkg:" + availablePkg);
                
                // Only an announcement naming this app's own package turns the service on; another
                // package name, or a missing extra, changes nothing.
                if (VALUE_AVAILABLE_PACKAGE_NAME.equalsIgnoreCase(availablePkg)) {
                    updateWechatRegister(context, true, false);
                }
            }
        } else if (ACTION_REQUEST_STATUS_CHANGE.equalsIgnoreCase(action)) {
            // 1. airmessage app want to turn on the receiver service
            // 2. wechat app open/close     
            Log.i(TAG, "ACTION_AIRINTERFACE_STATUS_REQUEST_CHANGE");
            // bOn defaults to true, so a request with neither extra turns the service on; the
            // repeat-register and app-id status paths send exactly that. wx_open is read only when
            // status_onoff is absent, so when status_onoff is present its value alone decides.
            boolean bOn = true;
            boolean isWXOpenIntent = false;
            if (intent.hasExtra(EXTRA_STATUS_ONOFF)) {
                bOn = intent.getBooleanExtra(EXTRA_STATUS_ONOFF, false);
            } else if (intent.hasExtra(EXTRA_WX_OPEN)) {
                isWXOpenIntent = intent.getBooleanExtra(EXTRA_WX_OPEN, false);
            }
            updateWechatRegister(context, bOn, isWXOpenIntent);
        } else if (ACTION_SUPPORTED_APP_CHANGED.equalsIgnoreCase(action)) {
            // user changed the supported app status
            Log.i(TAG, "ACTION_SUPPORTED_APP_CHANGED");
            boolean bOn = true;
            // Without the extra pkgName stays null, and equalsIgnoreCase(null) is false, so such a
            // broadcast changes nothing. A matching package with no state extra still counts as
            // on.
            String pkgName = null;
            if (intent.hasExtra(EXTRA_SUPPORTED_PACKAGE_NAME)) {
                pkgName = intent.getStringExtra(EXTRA_SUPPORTED_PACKAGE_NAME);
            }
            if (intent.hasExtra(EXTRA_SUPPORTED_APP_STATE)) {
                bOn = intent.getBooleanExtra(EXTRA_SUPPORTED_APP_STATE, true);
            }
            
            Log.i(TAG, "pkgName:" + pkgName + "       bOn:" + bOn);
            
            if ("com.tencent.mm".equalsIgnoreCase(pkgName)) {
                    updateWechatRegister(context, bOn, false);
            }
        } else if (ACTION_OPEN_THREAD.equalsIgnoreCase(action)) {
            Log.i(TAG, "open thread");
            
            // Without send_id nothing is opened.
            if(intent.hasExtra(EXTRA_SENDER_ID)){
                String sendId = intent.getStringExtra(EXTRA_SENDER_ID);
                
                WechatHelper.getInstance().openWechatThread(context, sendId);
            }
        } else if(ACTION_SETTING_SWITCH_CHANGED.equalsIgnoreCase(action)){
            Log.i(TAG, "ACTION_SETTING_SWITCH_CHANGED!");
            boolean bOn = true;
            boolean supportWechat = true;
            // Only the int value 1 means on, so 0, 2 or any other value turns off. Without the
            // extra, bOn stays true.
            if(intent.hasExtra("AirMessage")){
                int isSwitchOn = intent.getIntExtra("AirMessage", 0);
                if(isSwitchOn == 1){
                    bOn = true;
                }else{
                    bOn = false;
                }
                
            }
            
            if(intent.hasExtra("isSupportWeChat")){
                supportWechat = intent.getBooleanExtra("isSupportWeChat", true);
            }
            Log.i(TAG, "bOn=" + bOn + ";supportWechat=" + supportWechat);
            
            // Both switches must be on. For example, AirMessage=1 with isSupportWeChat=false gives
            // true && false, so the service is told to turn off.
            bOn = bOn && supportWechat;
            updateWechatRegister(context, bOn, false);
        } else {
            Log.e(TAG, "no this type!");
        }
    }
    
    /**
     * 是否开始接收这个模块, 当前可以根据airmessage的总开关和wechat的开关
     * @param context
     * @param bOn
     * @param isWXOpenIntent
     */
    private void updateWechatRegister(Context context, boolean bOn, boolean isWXOpenIntent) {
        
        if (bOn) {
            Log.i(TAG, "turn on receiver");
        } else {
            Log.i(TAG, "turn off receiver");
        }
        
        // The service is started for turn-off requests too; the decision travels only in
        // KEY_DATA_AIRMESSAGESTATUS.
        Intent sendIntent = new Intent(context, WechatRegisterService.class);
        sendIntent.putExtra(WechatRegisterService.KEY_DATA_AIRMESSAGESTATUS, bOn);
        context.startService(sendIntent);
    }

    /**
     * Fetches the WeChat open token from the application's token manager and casts it to
     * SfTokenWcOpen. Reports false while the token's app id equals the empty string.
     */
    private boolean isAppIdReady() {
        SfTokenWcOpen token = (SfTokenWcOpen)ProxyApplication.getInstance().getSvcMgr()
            .getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_OPEN);
        
        if (token.getAppId().equalsIgnoreCase("")) {
            return false;
        }
        
        return true;
    }
    
}
