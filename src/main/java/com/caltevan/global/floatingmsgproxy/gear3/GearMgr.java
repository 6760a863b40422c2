/*
 * Stores one boolean registration flag in a private SharedPreferences file reached through the
 * application instance, and reads it back with false as the default when it was never written.
 */
package com.caltevan.global.floatingmsgproxy.gear3;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;

public class GearMgr {
	private static final String GEAR3_REGISTER_VALUE = "gear3_register";
	
	public static void setGearStatus(boolean value) {
		Context context = ProxyApplication.getInstance();
		SharedPreferences mSharedPref = context.getSharedPreferences("airmsg_gear3_register", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPref.edit();
		editor.putBoolean(GEAR3_REGISTER_VALUE, value);
		// commit writes synchronously on the calling thread, so a getGearStatus call made
		// afterwards sees the new value.
		editor.commit();
	}
	public static boolean getGearStatus () {
		Context context = ProxyApplication.getInstance();
		SharedPreferences mSharedPref = context.getSharedPreferences("airmsg_gear3_register", Context.MODE_PRIVATE);
		return mSharedPref.getBoolean(GEAR3_REGISTER_VALUE, false);
	}
}
