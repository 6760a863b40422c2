/*
 * Sends a reply AirMessage to WeChat and reports the outcome. onHandleIntent takes the message
 * from the intent and calls sendMessageWithOauthRetry. That method authorizes two tokens, submits
 * the request through the ISfAirMessage service, and blocks on a shared lock until the
 * asynchronous callback answers. It sends again while the answer is an invalid-OAuth error, up to
 * three attempts. The final success flag goes to the gear service as status 0 or 1 under the
 * message's reply id.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.airmsg.ReplyStatus;
import com.caltevan.global.floatingmsgproxy.net.authorize.SfTokenAuthorizer;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessage;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessageCallback;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.richnotification.IGearService;
import com.caltevan.global.floatingmsgproxy.service.ProxySendWorkService;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WechatSendService extends ProxySendWorkService {
		private static final String TAG = "WechatSendServcie";

		public static String KEY_DATA = "data";
		private static final String KEY_TEXT_CONTENT = "content"; // 文本类型消息内容

		private static final String KEY_VOICE_FILE_PATH = "voice_path"; // 录音文件的路径

		/**
		 * Counts every attempt including the first, so three OAuth failures in a row end the loop
		 * with failure.
		 */
		private static final int MAX_OAUTH_RETRY_COUNT = 3;

		/**
		 * A zero-length int array used only as a monitor; being static, it is shared by all
		 * instances.
		 */
		private static final Object lock = new int[0];


		public WechatSendService() {
				super(TAG);
		}

		public WechatSendService(String name) {
				super(name);
		}

		@Override
		protected void onHandleIntent(Intent intent) {
				Log.d(TAG, "--onHandleIntent-----" + intent);
				// 1. get message
				AirMessage msg = intent.getParcelableExtra(KEY_DATA);
				// 2. send message
				if (msg != null) {
						// Stays false if either exception escapes, so the gear still receives a
						// failure status.
						boolean success = false;
						String replyId = msg.getReplyId();

						try {
								success = sendMessageWithOauthRetry(msg);
						} catch (RemoteException e) {
								e.printStackTrace();
								Log.e(TAG, "onHandleIntent---" + e);
						} catch (InterruptedException e) {
								e.printStackTrace();
								Log.e(TAG, "onHandleIntent---" + e);
						}

						// 3. update reply status
						updateReplyMsgStatus(replyId, success);
				}

		}


		private boolean sendMessageWithOauthRetry(AirMessage msg) throws InterruptedException, RemoteException {
				Log.d(TAG, "sendMessage start ----------");
				// The callback thread shares three flags: the last result, whether to send again,
				// and whether an answer has arrived since the last wait. The retry flag starts
				// true so the loop runs at least once.
				final AtomicBoolean atomicSuccess = new AtomicBoolean(false);
				final AtomicBoolean atomicOauthRetry = new AtomicBoolean(true);
				final AtomicBoolean atomicResponded = new AtomicBoolean(false);
				int retryCount = 0;

				ISfAirMessageCallback callback = new ISfAirMessageCallback.Stub() {

						@SuppressWarnings("rawtypes")
						@Override
						public void onResponse(int reqID, boolean bSuccess, int httpStatus, int errorCode,
								String reason, Uri url, Map data) throws RemoteException {
								Log.e(TAG, "--onResponse--- bSuccess:" + bSuccess + "   errorCode:" + errorCode);
								// Sends again only when the call failed with an OAuth-invalid
								// code; success or any other error ends the loop.
								atomicOauthRetry.set(!bSuccess && SfSpErrorCode.isOAuthInvalidate(errorCode));
								atomicSuccess.set(bSuccess);
								// The answer is marked under the lock, so one that comes before
								// the wait below starts (4008 comes on this very thread) is not lost.
								synchronized (lock) {
										atomicResponded.set(true);
										lock.notifyAll();
								}
						}
				};

				// sendMessageImpl is checked last, so no request goes out once retries are used up
				// or not wanted. If it returns false, no callback will come, so the loop ends
				// without waiting. Example: first answer is an OAuth error (retry true, count 1),
				// second succeeds (retry false, count 2), and the method returns true.
				while (retryCount < MAX_OAUTH_RETRY_COUNT
						&& atomicOauthRetry.get()
						&& sendMessageImpl(msg, callback)) {

						retryCount++;
						Log.i(TAG, "---lock start------");
						synchronized (lock) {
								// getAndSet(false) consumes the flag so the next round waits for
								// its own answer; the loop also covers spurious wakeups. wait
								// releases the lock, and an interrupt propagates to
								// onHandleIntent.
								while (!atomicResponded.getAndSet(false)) {
										lock.wait();
								}
						}

						Log.d(TAG, "MAX_OAUTH_RETRY_COUNT:" + MAX_OAUTH_RETRY_COUNT + "   retryCount:" + retryCount);
						Log.d(TAG, "atomicOauthRetry.get():" + atomicOauthRetry.get());
						Log.i(TAG, "---lock end------");
				}

				Log.i(TAG, "sendMessage finished ----------");
				return atomicSuccess.get();
		}

		/**
		 * Returns true only after both the TYPE_WECHAT_OPEN and TYPE_WECHAT_PUBLIC tokens authorize
		 * and the request reaches the service; the callback then fires later.
		 */
		private boolean sendMessageImpl(AirMessage msg, ISfAirMessageCallback callback) throws RemoteException {
				boolean bSent = false;
				//1.Is authorize success
				if (!SfTokenAuthorizer.getInstance(this).authorizeToken(SfTokenType.TYPE_WECHAT_OPEN, msg.getMessageId())) {
						bSent = false;
						Log.i(TAG, "bSent:--TYPE_WECHAT_OPEN-- " + bSent);
				} else if (!SfTokenAuthorizer.getInstance(this).authorizeToken(SfTokenType.TYPE_WECHAT_PUBLIC, msg.getMessageId())) {
						bSent = false;
						Log.i(TAG, "bSent:--TYPE_WECHAT_PUBLIC-- " + bSent);
				} else {
						Log.i(TAG, "authorize success!!----------");

						Bundle bundle = null;
						// msgBundle is what the service receives: msgType, send_content,
						// access_token and openid.
						Bundle msgBundle = new Bundle();
						msgBundle.clear();

						// 2.Send message
						bundle = msg.getData();
						ISfAirMessage airMessageService = ProxyApplication.getInstance()
								.getSfAirMessage();
						// A null data bundle or service leaves bSent false, which the caller's
						// loop relies on to skip waiting for a callback.
						if (null != bundle && null != airMessageService)
						{
								String strType = msg.getMimeType();
								String strContent = null;

								if ("text".equalsIgnoreCase(strType)) {
										if (bundle.containsKey(KEY_TEXT_CONTENT)) {
												strContent = bundle.getString(KEY_TEXT_CONTENT);
												msgBundle.putString("msgType", "text");
												msgBundle.putString("send_content", strContent);
										}
								} else if ("voice".equalsIgnoreCase(strType)) {
										if (bundle.containsKey(KEY_VOICE_FILE_PATH)) {
												strContent = bundle.getString(KEY_VOICE_FILE_PATH);
												msgBundle.putString("msgType", "voice");
												msgBundle.putString("send_content", strContent);
										}
								} else {
										// An unknown mime type is still sent, carrying only
										// access_token and openid.
										Log.e(TAG, "Unknow type");
								}
								Log.d(TAG, "msg.getSenderId():" + msg.getSenderId());

								//set access token for svr
								msgBundle.putString("access_token", ((SfTokenWcOpen) ProxyApplication.getInstance().getSvcMgr().getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_OPEN)).getAccessToken());
								// The message's sender id is sent as the WeChat openid of the
								// recipient.
								msgBundle.putString("openid", msg.getSenderId()); // OpenId
								airMessageService.SentMsgToWechat(msgBundle, callback);

								bSent = true;
						}
						Log.i(TAG, "bSent:" + bSent);
				}

				return bSent;
		}

		private void updateReplyMsgStatus(String replyId, boolean success) {
				Log.i(TAG, "updateReplyMsgStatus");
				IGearService gearService = ProxyApplication.getInstance()
						.getGearService();
				// Status 0 means sent, 1 means failed.
				int statusCode = success ? 0 : 1;
				try {
						gearService.UpdateStatusForGear(new ReplyStatus(replyId,
								statusCode));
				} catch (RemoteException e) {
						e.printStackTrace();
				}
		}

		/**
		 * Builds a type-and-content summary of the message and shows it as a long toast. The toast
		 * is posted to the main looper because this method runs on the worker thread.
		 */
		private void testShowReply(AirMessage msg) {
				final StringBuilder strBuilder = new StringBuilder();
				String strContent = null;
				if (msg != null) {
						Bundle bundle = msg.getData();
						if (bundle != null) {
								String strType = msg.getMimeType();
								strBuilder.append("----type----\n");
								strBuilder.append(strType);
								strBuilder.append("\n");
								if ("text".equalsIgnoreCase(strType)) {
										if (bundle.containsKey(KEY_TEXT_CONTENT)) {
												strContent = bundle.getString(KEY_TEXT_CONTENT);
										}
								} else if ("voice".equalsIgnoreCase(strType)) {
										if (bundle.containsKey(KEY_VOICE_FILE_PATH)) {
												strContent = bundle.getString(KEY_VOICE_FILE_PATH);
										}
								}

								strBuilder.append("----content----\n");
								strBuilder.append(strContent);
						}


						final String testString = strBuilder.toString();
						Log.d(TAG, "onHandleIntent-->" + testString);

						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
								@Override
								public void run() {

										Log.d(TAG, "show toast-->" + testString);
										Toast toast = Toast.makeText(getApplicationContext(), testString, Toast.LENGTH_LONG);
										toast.show();

								}
						});
				}
		}
}
