/*
 * Handles WeChat's open-API broadcasts plus a repeat-register action, but only once the WeChat
 * open app id is set. A message notification is handed whole, as the received Intent inside an
 * extra, to WechatReceiveService. WeChat opening clears WechatHelper's registered flag and then
 * broadcasts a status-change request. The repeat-register action broadcasts the same request.
 * AirMessageReceiver turns either request into a turn-on of WechatRegisterService; only the
 * WeChat-open request carries wx_open=true.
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
import com.caltevan.global.floatingmsgproxy.wechat.WechatReceiveService;

public class WechatReceiver extends BroadcastReceiver {
    private final static String TAG = "WechatReceiver";
    
    private final static String ACTION_WECHAT_NOTIFY_MSG = "com.tencent.mm.plugin.openapi.Intent.ACTION_NOTIFY_MSG";
    private final static String ACTION_WECHAT_APP_OPEN = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";
    
    // 检测wechat receiver是否正常开启
    private final static String ACTION_REPEAT_REGISTER = "com.caltevan.repeatregister";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Same gate as AirMessageReceiver: with an empty app id, even incoming message
        // notifications are dropped.
        if (!isAppIdReady()) {
            Log.e(TAG, "appid not ready");
            return;
        }
        
        String action = intent.getAction();
        
        Log.d(TAG, "receiver--->" + action);
        if (ACTION_WECHAT_NOTIFY_MSG.equalsIgnoreCase(action)) {
            Log.i(TAG, "ACTION_WECHAT_NOTIFY_MSG");
            
            // An Intent is itself Parcelable, which lets the whole received broadcast be stored
            // under WechatReceiveService.KEY_DATA.
            Intent receiveIntent = new Intent(context, WechatReceiveService.class);
            // 准备把一个微信的bundle重新封装成短信中可以识别的Intent data
            receiveIntent.putExtra(WechatReceiveService.KEY_DATA, intent);
            context.startService(receiveIntent);
        } else if (ACTION_WECHAT_APP_OPEN.equalsIgnoreCase(action)) {
            Log.i(TAG, "ACTION_WECHAT_APP_OPEN");

            // wechat open, cause appid invalid, need to re register appid
            WechatHelper.getInstance().setIsRegisteredAppidToWX(false);
            
            // The flag is already cleared when this request goes out. Because wx_open is set and
            // status_onoff is not, AirMessageReceiver keeps bOn true.
            Intent updateIntent = new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE);
            updateIntent.addCategory(AirMessageReceiver.CATEGORY);
            // 标志头, 微信打开
            updateIntent.putExtra(AirMessageReceiver.EXTRA_WX_OPEN, true);
            context.sendBroadcast(updateIntent);
            
        } else if (ACTION_REPEAT_REGISTER.equalsIgnoreCase(action)) {
            Log.i(TAG, "ACTION_REPEAT_REGISTER");
            // Sent without extras, so AirMessageReceiver treats it as a turn-on.
            Intent updateIntent = new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE);
            updateIntent.addCategory(AirMessageReceiver.CATEGORY);
            context.sendBroadcast(updateIntent);
        } else {
            Log.i(TAG, "Unknow action!!");
        }
    }

    /**
     * Same check as AirMessageReceiver.isAppIdReady: false while the WeChat open token's app id
     * equals the empty string.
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
