/*
 * Process-wide singleton that routes AirMessages in two directions. send hands an outgoing message
 * to WechatSendService from a fresh background thread. receive passes an incoming message to the
 * gear service binder held by the application. init must be called before instance is used, and
 * later init calls keep the first context.
 */
package com.caltevan.global.floatingmsgproxy.mgr;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.richnotification.IGearService;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wechat.WechatSendService;

public class ProxyMgr {
	private static final 	String 				TAG = "ProxyMgr";
	public 					static 	ProxyMgr	instance	= null;
	
	private 	Context 					mContext 	= null;
	
	private ProxyMgr(Context context)
	{
		mContext 		= context;
	}

	public static void init(Context context)
	{
		Log.i(TAG, "init");

		if (instance == null) {
			instance = new ProxyMgr(context);
		}
	}

	/**
	 * Starts a new thread for every call and runs sendRunnable on it, so the caller returns before
	 * the work is done and concurrent sends run in parallel.
	 */
	public void checkTokenStatus(final Runnable sendRunnable) {
        Log.i(TAG, "checkTokenStatus");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "--checkTokenStatus--run---");
                sendRunnable.run();
            }
        });
        thread.start();
    }
	

	public void send(final AirMessage airMsg) {
		String category = airMsg.getCategory();
		Log.i(TAG, "send category:" + category);
		checkTokenStatus(new Runnable() {
            public void run() {
                Log.d(TAG, "--send--run---");
                Intent sendIntent = new Intent(mContext, WechatSendService.class);
                // The message travels as an intent extra under KEY_DATA, the same form in which
                // GearReceiver reads it back with getParcelableExtra.
                sendIntent.putExtra(WechatSendService.KEY_DATA, airMsg);
                mContext.startService(sendIntent);
            }
        });
	}

	public void receive(AirMessage airMsg) {
		
		String category = airMsg.getCategory();
		Log.i(TAG, "receive category:" + category);
		
		final IGearService gearService = ProxyApplication.getInstance()
				.getGearService();
		// A RemoteException from the binder call is only printed, so the caller is not told
		// whether delivery to the gear service failed.
		try {
			gearService.SendMsgToGear(airMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
