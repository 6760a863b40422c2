/*
 * Handles three broadcast actions, matched without regard to case. A register action stores the
 * on/off extra through GearMgr. A reply action unparcels an AirMessage and hands it to ProxyMgr
 * for sending. A read callback is only logged, and any other action is logged as unknown.
 * onReceive reads only the private action and extra names plus EXTRA_AIRMESSAGE; the other public
 * intent, permission and status constants are not used here.
 */
package com.caltevan.global.floatingmsgproxy.gear3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public class GearReceiver extends BroadcastReceiver{
    private static final String TAG = "GearReceiver";
    public static final String INTENT_GEAR3_REGISTER_CALLBACK = "com.caltevan.global.floatingmsgproxy.gear3.register.callback";
    private static final String ACTION_GEAR3_REGISTER = "com.caltevan.global.floatingmsgproxy.gear3.register";
    private static final String ACTION_GEAR3_REPLYMSG = "com.caltevan.global.floatingmsgproxy.gear3.replymsg";
    private static final String ACTION_GEAR3_READMSG_CALLBACK = "com.caltevan.global.floatingmsgproxy.gear3.readmsg.callback";
    private static final String EXTRA_REGISTER_ONOFF = "register_onoff";
    public static final String  EXTRA_AIRMESSAGE = "airmessage";
    public static final String INTENT_NOTIFY_TOGEAR3  = "com.caltevan.global.floatingmsgproxy.notify.togear3";
    public static final String INTENT_NEWMSG_TOGEAR3  = "com.caltevan.global.floatingmsgproxy.newmsg.togear3";
    public static final String INTENT_PERMISSION_FOR_GEAR3 = "com.caltevan.global.floatingmsgproxy.permission.receiver_for_gear3";
    public static final int STATUS_AUTH_DENIED = 4;
    public static final int STATUS_AUTH_OK = 3;
    public static final int STATUS_AUTH_SHOW = 2;
    public static final String INTENT_GEAR3_REPLYMSG_CALLBACK = "com.caltevan.global.floatingmsgproxy.gear3.replymsg.callback";
    public static final String EXTRA_REPLYSTATUS = "replystatus";
    public static final int SEND_SUCCESS = 0;
    public static final int SEND_FAILED = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "receiver--->" + action);
		// A null action matches no branch, because equalsIgnoreCase returns false for null, and
		// falls through to the unknown log.
		if (ACTION_GEAR3_REGISTER.equalsIgnoreCase(action)) {
			Log.i(TAG, "ACTION_GEAR3_REGISTER");
            // Without the extra nothing is written, so the stored flag keeps its previous value
            // instead of being reset to the false default.
            if(intent.hasExtra(EXTRA_REGISTER_ONOFF)){
                boolean value = intent.getBooleanExtra(EXTRA_REGISTER_ONOFF, false);
                Log.i(TAG, "ACTION_GEAR3_REGISTER value"+value);
                GearMgr.setGearStatus(value);
            }
        }else if(ACTION_GEAR3_REPLYMSG.equalsIgnoreCase(action)){
			Log.i(TAG, "ACTION_GEAR3_REPLYMSG");
            if(intent.hasExtra(EXTRA_AIRMESSAGE)){
                AirMessage airMsg = intent.getParcelableExtra(EXTRA_AIRMESSAGE);
                // getParcelableExtra yields null when the extra cannot be read as a Parcelable,
                // and such a message is dropped here.
                if(airMsg != null){
                    // ProxyMgr.instance stays null until ProxyMgr.init has run, so init must come
                    // before any reply broadcast arrives.
                    ProxyMgr.instance.send(airMsg);
                }
            }
		}else if(ACTION_GEAR3_READMSG_CALLBACK.equalsIgnoreCase(action)){
            Log.i(TAG, "ACTION_GEAR3_READMSG_CALLBACK!");
        }else{
            Log.i(TAG, "Unknow action!");
        }
	}

}
