/*
 * Shows a settings screen for forwarding one chat app's messages, with its on/off state stored as
 * an int under "wechat" in the private "user_info" preferences: 0 (unset) or 1 means on, and 2
 * means off. onCreate builds the screen through initRichNotification, starts three services and
 * can move itself behind the home screen when launched with Boot=true. Initialization also
 * registers a package-replaced receiver that deletes the APK copied to external storage and
 * rebuilds the screen. The install check, its dialog buttons and onResume share the fields dialog
 * and isUpdate. The same "wechat" value decides what back and pause do.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.global.floatingmsgproxy.R;
import com.caltevan.global.floatingmsgproxy.floatingmsgclient.SAServiceProviderImpl;
import com.caltevan.global.floatingmsgproxy.wechat.WechatRegisterService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RichNotificationActivity extends PreferenceActivity {

	private static final String TAG = "RichNotification";
	/**
	 * Matched without regard to case in the install check, but exactly in the package-replaced
	 * receiver.
	 */
	private static String PROXY_NAME = "com.caltevan.global.floatingmsgproxy";
	/**
	 * Package whose uninstall screen the no-proxy dialog opens.
	 */
	private static String RICHNOTIFICATION_NAME = "com.caltevan.global.floatingmsgproxy.richnotification";
	/**
	 * Key of the on/off int: 0 when never written, 1 on, 2 off.
	 */
	private static String WECHAT_SET = "wechat";
	/**
	 * Key written by the limit-notification checkbox: 1 when the box is checked after a click, 2
	 * when it is unchecked.
	 */
	private static String NOTIFI_SET = "notifi";

	private PreferenceCategory mSupportedAppsCategory;
	private CheckBoxPreference mLimitNotificationCategory;
	private SharedPreferences notifiSet;
	private SharedPreferences wechatSet;
	/**
	 * Set by the install check, then dismissed by onResume or by either negative button.
	 */
	private Dialog dialog;
	private ImagePreference pre_update;
	/**
	 * proxyVersionCode and hasProxy are filled only by checkPkgNameAndVersion; isUpdate is also
	 * set by the package-replaced receiver and cleared by both negative buttons.
	 */
	private int proxyVersionCode = 0;
	private boolean hasProxy = false;
	private boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent pIntent = getIntent();
		// A launch with the string extra Boot equal to "true" brings the home screen to the front
		// at once, and the rest of onCreate still runs.
		String data = pIntent.getStringExtra("Boot");
		if (data != null && data.equals("true")) {
			Log.i(TAG, "onCreate---data.equals");
			runActivityInBG();
		}

		// Both fields open the same "user_info" file, so the "wechat" and "notifi" keys share
		// storage.
		notifiSet = getSharedPreferences("user_info", MODE_PRIVATE);
		wechatSet = getSharedPreferences("user_info", MODE_PRIVATE);
		
		// Stored values 0, 1 and 2 all lead to initRichNotification; any other value leaves the
		// screen empty and registers no receiver.
		if(wechatSet.getInt(WECHAT_SET, 0)== 2){
			initRichNotification();			
		}else if(wechatSet.getInt(WECHAT_SET, 0)== 1 || wechatSet.getInt(WECHAT_SET, 0)== 0){
			initRichNotification();
		}

		Intent intent = new Intent(this, RichNotificationService.class);
		this.startService(intent);

		Intent airmessageIntent = new Intent(this, SAServiceProviderImpl.class);
		this.startService(airmessageIntent);
		
		// bOn is always true here, so each creation of the activity asks the registration service
		// to turn on.
		registerToWechat(getApplicationContext(), true,false);

	}

	/**
	 * add wechat preference item
	 * 
	 */
	private void addSupportedAppsPreference() {

		// ImagePreference keeps the drawable id and sets it as the icon when the row is bound.
		pre_update = new ImagePreference(this, R.drawable.wechat);
		mSupportedAppsCategory.addPreference(pre_update);
	}

	public void initRichNotification() {
		Log.i(TAG, "initRichNotification");

		// ACTION_PACKAGE_REPLACED broadcasts carry a package: URI, and a filter with no data
		// scheme would match none of them.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addDataScheme("package");
		this.registerReceiver(mWechatReceiver, intentFilter);

		addPreferencesFromResource(R.xml.notification_settings);

		// Both keys must exist in notification_settings, otherwise findPreference returns null and
		// the calls below throw NullPointerException.
		this.mSupportedAppsCategory = (PreferenceCategory) findPreference("pref_key_supported_apps");

		this.mLimitNotificationCategory = (CheckBoxPreference) findPreference("pref_key_limit_notification");

		addSupportedAppsPreference();

		this.mLimitNotificationCategory
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						Log.i(TAG, "CheckBoxPreference--onClick");

						// Preference.performClick toggles the checkbox before it calls this
						// listener, so isChecked already reports the new state.
						if (mLimitNotificationCategory.isChecked()) {
							notifiSet.edit().putInt(NOTIFI_SET, 1).commit();
						} else {
							notifiSet.edit().putInt(NOTIFI_SET, 2).commit();
						}

						Log.i(TAG,
								"CheckBoxPreference:notifiSet="
										+ notifiSet
												.getInt(NOTIFI_SET, 0));

						// Returning true marks the click as handled, so the screen's own
						// tree-click handling is skipped.
						return true;
					}

				});


	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");

		Log.i(TAG, "onResume---isUpdate=" + isUpdate);

		if (dialog != null) {
			Log.i(TAG, "onResume---dialog.isShowing()="
					+ dialog.isShowing());

			// This applies only to a dialog that exists but is not showing. After an update it is
			// only dismissed; otherwise the activity finishes as well. A dialog still on screen
			// leaves the activity as it is.
			if (isUpdate && !dialog.isShowing()) {
				dialog.dismiss();
			} else if (!isUpdate && !dialog.isShowing()) {
				dialog.dismiss();
				finish();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(TAG, "onPause");
		// When the feature is off (2), leaving the screen ends the activity.
		if(wechatSet.getInt(WECHAT_SET, 0)== 2){
			finish();
		}
		
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();

		// This is paired with registerReceiver in initRichNotification. If onCreate skipped
		// initialization because the wechat value was out of range, nothing is registered and this
		// call throws IllegalArgumentException.
		unregisterReceiver(mWechatReceiver);
	}

	/**
	 * check package name and version
	 * 
	 */
	private void checkPkgNameAndVersion() {
		PackageManager manager = getPackageManager();
		// The loop checks every installed package unless the break after the update dialog ends it
		// early.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);

		for (int i = 0; i < pkgList.size(); i++) {

			PackageInfo pI = pkgList.get(i);

			if (PROXY_NAME.equalsIgnoreCase(pI.packageName)) {
				Log.d(TAG, "checkPkgNameAndVersion---has proxy");

				hasProxy = true;

				proxyVersionCode = pI.versionCode;
				Log.d(TAG, "checkPkgNameAndVersion---proxyVersionCode="
						+ proxyVersionCode);
				// Version 100 or higher counts as current and sets isUpdate. A lower version, for
				// example 99, copies the bundled APK to external storage and shows the update
				// dialog.
				if (proxyVersionCode >= 100) {
					Log.d(TAG,
							"checkPkgNameAndVersion---proxyVersionCode>=1");

					isUpdate = true;

				} else {
					Log.d(TAG, "checkPkgNameAndVersion---proxyVersionCode<1");

					Log.d(TAG,
							"checkPkgNameAndVersion---path="
									+ Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
									+ "/AirMessageProxy.apk");
					boolean isCopy = copyApkFromAssets(
							this,
							"AirMessageProxy.apk",
							Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/AirMessageProxy.apk");

					// If the copy fails, no dialog is shown and the scan goes on with isUpdate
					// left unchanged.
					if (isCopy) {

						Log.d(TAG,
								"checkPkgNameAndVersion---copyApkFromAssets end");

						// setCancelable(false) keeps back and outside taps from closing the
						// dialog, so only its buttons can close it.
						dialog = new AlertDialog.Builder(this)
								.setTitle(R.string.alert_title)
								.setMessage(R.string.alert_update)
								.setPositiveButton(R.string.alert_ok,
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int which) {

												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												// NEW_TASK is required because the installer is
												// started from the application context rather than
												// from an activity.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setDataAndType(
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory()
																		.getAbsolutePath()
																+ "/AirMessageProxy.apk"),
														"application/vnd.android.package-archive");
												getApplicationContext()
														.startActivity(intent);

											}
										})
								.setNegativeButton(R.string.alert_cancel,
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int which) {

												isUpdate = false;

												// Declining deletes the copied APK and closes the
												// screen; the isFile check skips a directory at that
												// path.
												File file = new File(Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/AirMessageProxy.apk");

												if (file.isFile()
														&& file.exists()) {
													file.delete();
												}

												dialog.dismiss();
												finish();

											}
										}).setCancelable(false).create();
						dialog.show();

						break;

					}

				}

			}

		}

		// hasProxy stays false only when no installed package matched PROXY_NAME, and the dialog
		// then offers to uninstall RICHNOTIFICATION_NAME.
		if (!hasProxy) {
			Log.d(TAG, "checkPkgNameAndVersion---!hasProxy");

			isUpdate = false;

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.alert_title)
					.setMessage(R.string.alert_uninstall)
					.setPositiveButton(R.string.alert_ok,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {

									// The package: URI with ACTION_DELETE opens the system
									// uninstall prompt for that package.
									Uri packageUri = Uri
											.parse("package:"
													+ RICHNOTIFICATION_NAME);
									Intent uninstallIntent = new Intent(
											Intent.ACTION_DELETE, packageUri);
									startActivity(uninstallIntent);

								}
							})
					.setNegativeButton(R.string.alert_cancel,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {

									isUpdate = false;

									File file = new File(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/AirMessageProxy.apk");

									if (file.isFile() && file.exists()) {
										file.delete();
									}

									dialog.dismiss();
									finish();

								}
							}).setCancelable(false).create();
			dialog.show();

		}

	}

	/**
	 * copy an apk from the assets to the given path
	 */
	private boolean copyApkFromAssets(Context context, String fileName,
			String path) {

		Log.d(TAG, "copyApkFromAssets---start");

		// This returns true only when every byte was copied and both streams closed. Any
		// IOException leaves it false.
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(fileName);
			File file = new File(path);
			// createNewFile returns false if the file already exists; FileOutputStream then
			// truncates it, so an earlier copy is overwritten.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			try {
				// read returns -1 at end of stream, and each pass writes only the i bytes actually
				// read into the 1 KB buffer.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			} finally {
				fos.close();
				is.close();
			}

			copyIsFinish = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return copyIsFinish;
	}

	/**
	 * If ran on start up, send the activity to the background
	 * 
	 */
	private void runActivityInBG() {
		Log.d(TAG, "runActivityInBG---start");

		// The home intent puts the launcher in front without finishing this activity, which stays
		// in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);

	}

	/*
	 * Back key: go to the home screen or finish, depending on the wechat setting
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.d(TAG, "onKeyDown---keyCode=" + keyCode);
		// Repeat count 0 limits this to the first press, so holding the key does not trigger it
		// repeatedly. That press is taken here, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Values 0 and 1 send the activity behind the home screen and 2 finishes it. Any other
			// value does neither, yet the press is still consumed.
			if(wechatSet.getInt(WECHAT_SET, 0)== 1 || wechatSet.getInt(WECHAT_SET, 0)== 0){
				runActivityInBG();
			}else if(wechatSet.getInt(WECHAT_SET, 0)== 2){
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}

	/*
	 * wechat preference item
	 */
	public class ImagePreference extends Preference {

		/**
		 * Drawable resource id shown as the row's icon.
		 */
		private int _id;
		private ImageView appIcon;
		private TextView appName;
		private TextView appInfo;
		private CheckedTextView appChecked;

		public ImagePreference(Context context, int id) {
			super(context);

			_id = id;

			// The layout must contain the four view ids that onBindView looks up.
			setLayoutResource(R.layout.preference);

		}

		@Override
		protected void onBindView(View view) {
			super.onBindView(view);

			appIcon = (ImageView) view.findViewById(R.id.allowed_app_icon);
			appIcon.setImageResource(_id);

			appName = (TextView) view.findViewById(R.id.allowed_app_name);
			appName.setText(R.string.wechat);

			appInfo = (TextView) view.findViewById(R.id.allowed_app_info);
			appInfo.setText(R.string.wechat_info);

			appChecked = (CheckedTextView) view.findViewById(R.id.allowed_app_check);

			Log.d(TAG,
					"onBindView---wechatSet="
							+ wechatSet.getInt(WECHAT_SET, 0));
			
			// On each bind the check mark follows the stored value: 2 shows it unchecked and 0 or
			// 1 checked; any other value leaves the view unchanged.
			if (wechatSet.getInt(WECHAT_SET, 0)== 2) {
				appChecked.setChecked(false);
			} else if (wechatSet.getInt(WECHAT_SET, 0)== 1 || wechatSet.getInt(WECHAT_SET, 0)== 0) {
				appChecked.setChecked(true);
			}

			
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					Log.d(TAG, "onBindView---onClick");

					// The new stored value comes from the check mark, not from the preferences:
					// checked writes 2 and unchecked writes 1, and the mark is then flipped to
					// match.
					if (appChecked.isChecked()) {

						Log.d(TAG,
								"1---onBindView---wechatSet="
										+ wechatSet.getInt(
												WECHAT_SET, 0));
						wechatSet.edit().putInt(WECHAT_SET, 2).commit();

						appChecked.setChecked(false);
					} else {

						Log.d(TAG,
								"2---onBindView---wechatSet="
										+ wechatSet.getInt(
												WECHAT_SET, 0));

						wechatSet.edit().putInt(WECHAT_SET, 1).commit();

						appChecked.setChecked(true);
					}

				}

			});

		}

	}

	/**
	 * turn on/off wechat
	 */
	private void registerToWechat(Context context, boolean bOn,
			boolean isWXOpenIntent) {

		if (bOn) {
			Log.i(TAG, "turn on receiver");

		} else {
			Log.i(TAG, "turn off receiver");

		}

		Intent intent = new Intent(context, WechatRegisterService.class);
		// Only bOn reaches the service; isWXOpenIntent is not sent.
		intent.putExtra(WechatRegisterService.KEY_DATA_AIRMESSAGESTATUS, bOn);
		context.startService(intent);

	}

	private final BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "receiver--->" + action);
			if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {

				// The data is a package: URI, so getSchemeSpecificPart returns the bare package
				// name.
				String intentPkgName = intent.getData()
						.getSchemeSpecificPart();

				if (intentPkgName
						.equals(PROXY_NAME)) {

					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/AirMessageProxy.apk");

					if (file.isFile() && file.exists()) {
						file.delete();
					}

					// Running initRichNotification again registers the receiver another time and
					// adds the XML items and the image row to the screen again.
					isUpdate = true;

					initRichNotification();
					
				}

			}
		}
	};

}
