/*
 * On the boot-completed broadcast, starts RichNotificationService and SAServiceProviderImpl, but
 * only when an installed package named PROXY_NAME has a version code of at least 100. onReceive
 * stores the context in mContext before calling proxyVersionIsRight, which needs it to reach the
 * package manager; any other action is logged and ignored.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.caltevan.global.floatingmsgproxy.floatingmsgclient.SAServiceProviderImpl;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "BootBroadcastReceiver";
	private static String PROXY_NAME = "com.caltevan.global.floatingmsgproxy";
	private int proxyVersionCode = 0;
	private boolean hasProxy = false;
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is logged and dropped here, before getAction would be called on it.
		if (intent == null) {
			Log.e(TAG, "intent is null!");
			return;
		}
		String action = intent.getAction();
		mContext = context;
		Log.d(TAG, "onReceive-->" + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			if (proxyVersionIsRight()) {
				Intent notificationServiceIntent = new Intent(context, RichNotificationService.class);
				context.startService(notificationServiceIntent);
				Intent providerServiceIntent = new Intent(context, SAServiceProviderImpl.class);
				context.startService(providerServiceIntent);
			}
		}
	}
	
	/**
	 * Scans every installed package for a case-insensitive match on PROXY_NAME and stops at the
	 * first one; for example, version code 99 gives false and 100 gives true. hasProxy and
	 * proxyVersionCode record what was found, and with no match the result stays false.
	 */
	private boolean proxyVersionIsRight() {
		boolean versionIsRight = false;
		PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packageList.size(); i++) {
			PackageInfo pI = packageList.get(i);
			if (PROXY_NAME.equalsIgnoreCase(pI.packageName)) {
				Log.d(TAG,"checkPkgNameAndVersion---has proxy");
				hasProxy = true;
				proxyVersionCode = pI.versionCode;
				String proxyVersionName = pI.versionName;
				Log.d(TAG,"checkPkgNameAndVersion---proxyVersionCode=" + proxyVersionCode);
				Log.d(TAG,"checkPkgNameAndVersion---proxyVersionName=" + proxyVersionName);
				if (proxyVersionCode >= 100) {
					Log.d(TAG,"checkPkgNameAndVersion---proxyVersionCode>=1");
					versionIsRight = true;
				}
				break;
			}
		}
		if (!hasProxy) {
			Log.d(TAG,"checkPkgNameAndVersion---!hasProxy");
		}
		return versionIsRight;
	}
}
