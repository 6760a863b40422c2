/*
 * Switches WeChat message receiving on or off: the boolean extra airmessage_status picks between
 * WechatHelper's register and unregister calls, both made with the application context and both
 * retried on failure inside WechatHelper.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

import android.content.Context;
import android.content.Intent;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.service.ProxyRegisterWorkService;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public class WechatRegisterService extends ProxyRegisterWorkService {
		private static final String TAG = "WechatRegisterService";
		public static String KEY_DATA_AIRMESSAGESTATUS = "airmessage_status";

		public WechatRegisterService(String name) {
				super(name);
		}

		public WechatRegisterService() {
				super(TAG);
		}

		@Override
		protected void onHandleIntent(Intent intent) {
				Log.d(TAG, TAG + " --onHandleIntent-----" + intent);

				// An intent without the extra defaults to true, so it registers rather than
				// unregisters.
				boolean isOn = intent.getBooleanExtra(KEY_DATA_AIRMESSAGESTATUS, true);

				// The application instance is used instead of this service, whose context ends
				// when the intent is handled.
				updateWechatRegister(ProxyApplication.getInstance(), isOn);
		}


		private void updateWechatRegister(Context context, boolean bOn) {
				if (bOn) {
						Log.i(TAG, "turn on receiver");
						WechatHelper.getInstance().registerWechatWithFailRetry(context);
				} else {
						Log.i(TAG, "turn off receiver");
						WechatHelper.getInstance().unregisterReceiverWithFailRetry(context);
				}
		}
}
