/*
 * Runs as a sticky Android service that forwards incoming AirMessage objects to the wearable as
 * rich notifications, and handles the reply statuses that come back. Remote callers bind with the
 * IGearService action and call SendMsgToGear. That method checks the user settings and the screen
 * state, converts the message into a CommonMessage held in a static field, and calls perform().
 * perform() builds a SmallHeaderExample from that field and posts it through the rich-notification
 * manager. Screen state is tracked by a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy. UpdateStatusForGear either deletes the stored data file or reads it
 * back and resends its JSON through ProxyMgr.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.airmsg.ReplyStatus;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.richnotification.Srn;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RichNotificationService extends Service {
	
	private static final String TAG = "RichNotificationService";
	public static final String EXTRA_AIRMESSAGE = "airmessage";
	public static final String EXTRA_REGISTER_ONOFF = "register_onoff";
	public static final String EXTRA_REPLYSTATUS = "replystatus";
	
	/**
	 * Created and started in onCreate and stopped in onDestroy, so notifications can only be
	 * posted between those two calls.
	 */
	private SrnRichNotificationManager mRichNotificationManager;
	/**
	 * Seeded from PowerManager in onCreate, then kept current by mWechatReceiver. IsSendToGear
	 * reads it so that, unless a setting overrides, messages are sent only while the screen is
	 * off.
	 */
	private boolean mIsScreenOn;
	/**
	 * notifiSet and wechatSet open the same "user_info" preferences file, so both keys are read
	 * from one store.
	 */
	private SharedPreferences notifiSet;
	private SharedPreferences wechatSet;
	private static String WECHAT_SET = "wechat";
    private static String NOTIFI_SET = "notifi";
	public static AirMessage msg;
	/**
	 * Static, so the latest converted message and reply status are shared by all instances.
	 * perform() reads mCommonMsg instead of taking a parameter.
	 */
	public static CommonMessage mCommonMsg;
	public static ReplyStatus mReplyStatus;
	private String dataInfo;
	private static final String FILE_NAME = "datas.txt"; // in the app's own files
	public class LocalBinder extends Binder {
		RichNotificationService getService() {
	         return RichNotificationService.this;
	     }
	 }
    @Override
	public IBinder onBind(Intent intent) {
    	Log.v(TAG, "IGearService : onBind()");
		// A bind whose intent action equals the IGearService class name gets the AIDL stub for
		// cross-process calls; any other bind gets the in-process LocalBinder.
		if (IGearService.class.getName().equals(intent.getAction())) {
			return mGearServiceBinder;
		}
		return binder;
	}
    private IBinder binder = new LocalBinder();
	@Override
    public void onCreate() 
	{
		Log.i(TAG, "onCreate");
        super.onCreate();
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Reads the current screen state once, because the receiver registered below only hears
        // later changes.
        mIsScreenOn = pm.isScreenOn();
        notifiSet = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        wechatSet = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
	    registerReceiver(mWechatReceiver, filter);
	    
		// Every callback of this listener is empty, so removed, read and error events from the
		// wearable are ignored.
		mFtCallback = new SrnRichNotificationManager.EventListener()
		{

			@Override
			public void onRemoved(UUID transactionId) {
				
			}

			@Override
			public void onRead(UUID transactionId) {
				
			}

			@Override
			public void onError(UUID transactionId, SrnRichNotificationManager.ErrorType errorType) 
			{
				
			}
		};
		
		Srn srn = new Srn();
		// If the SDK reports itself unsupported, the exception is swallowed and the manager is
		// still created and started below.
		try {
			srn.initialize(this);
		} catch (SsdkUnsupportedException e) {
		}
		mRichNotificationManager = new SrnRichNotificationManager(getApplicationContext());
		mRichNotificationManager.start();
		mRichNotificationManager.registerRichNotificationListener(mFtCallback);
    }
	 @Override
	 public void onStart(Intent intent, int startId) {
	    Log.i(TAG, "onStart");
	    super.onStart(intent, startId);
	 }
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.i(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed; the start
		// intent is not inspected.
		return START_STICKY;
    }

	@Override
	public void onDestroy() 
	{
		Log.i(TAG, "onDestroy");
        super.onDestroy();
        
       
		// Unregisters the listener before stopping the manager, then removes the screen receiver
		// registered in onCreate.
		mRichNotificationManager.unregisterRichNotificationListener(mFtCallback);
		mRichNotificationManager.stop();
		unregisterReceiver(mWechatReceiver);
	}
	
	/**
	 * A value of 2 under the wechat key blocks sending. Otherwise, 2 under the notifi key forces
	 * sending. Otherwise, a message is sent only while the screen is off. Missing keys read as 0,
	 * so wechat=0 and notifi=0 give false with the screen on and true with it off.
	 */
	private boolean IsSendToGear(){
		boolean isCheck = false;
		
		int iWeChat = wechatSet.getInt(WECHAT_SET, 0);
		int iNoti = notifiSet.getInt(NOTIFI_SET,0);
		
		Log.i(TAG, "IsSendToGear:WECHAT_SET="+iWeChat);
		Log.i(TAG, "IsSendToGear:notifiSet="+iNoti);
		Log.i(TAG, "IsSendToGear:mIsScreenOn="+mIsScreenOn);

		if(iWeChat == 2){
			isCheck = false;
		}else if(iNoti == 2) {	
			isCheck = true;
		}else{
	        if(mIsScreenOn)
	        {
				isCheck = false;
			}else{
				isCheck = true;
			}
		}

        return isCheck;
	}
	
	   private final BroadcastReceiver mWechatReceiver = new BroadcastReceiver() 
	    {
	        public void onReceive(Context context, Intent intent) 
	        {
	            String action = intent.getAction();
	            Log.d(TAG, "receiver--->" + action);
	            // Actions are compared case-insensitively, and any other action leaves mIsScreenOn
	            // unchanged.
	            if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) 
	            {
	            	Log.d(TAG, "receiver--->set mIsScreenOn to true");
	                mIsScreenOn = true;
	            } 
	            else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) 
	            {
	            	Log.d(TAG, "receiver--->set mIsScreenOn to false");
	                mIsScreenOn = false;
	            }
	        }
	    };
	    SrnRichNotificationManager.EventListener mFtCallback;

		
		private final IGearService.Stub mGearServiceBinder = new IGearService.Stub() 
		{
			
			// Synchronized on the stub, so concurrent binder calls are handled one at a time. It
			// returns 0 whether or not the message was sent.
			public synchronized int SendMsgToGear(AirMessage airmessage) throws android.os.RemoteException 
			{
				if(IsSendToGear())
				{
					// mCommonMsg is static and must be assigned before perform(), which reads it;
					// calls on other binder threads wait their turn.
					// A message that fails IsSendToGear() leaves the previous value in place.
					mCommonMsg = transformData(airmessage);
					Log.d(TAG, "receiver--->Send data to Gear S");
					perform();
				}
				return 0;
			};
			
			// Stores the status statically, then acts on its result code. Code 0 deletes the saved
			// data file, 3 reads that file and resends its contents, and any other code does
			// nothing. Returns 0 in every case.
			public int UpdateStatusForGear(ReplyStatus replystatus) throws android.os.RemoteException {
				
				mReplyStatus = replystatus;		
				int result = mReplyStatus.getResult();
				String replyId = mReplyStatus.getReplyId();
				Log.i(TAG, "result="+result);
				Log.i(TAG, "replyId="+replyId);
				
				if (result == 0) {
					
					File file = new File(getFilesDir(), FILE_NAME);
					if(file.exists()){
						file.delete();
						Log.d(TAG, "delete the file end");
					}
				} else if(result == 3){
					// Reads the same file that result 0 deletes, so a resend depends on that file
					// still being present.
					dataInfo = readDatas(new File(getFilesDir(), FILE_NAME).getPath());
					Log.i(TAG, "dataInfo="+dataInfo);
					sendDatas(dataInfo);
				}
				
				return 0;
			};
			
	 };
	    
	    /**
	     * Copies the header fields, then fills the content by MIME type. "voice" copies the
	     * content string, "text" passes it through QQSmileyManager.checkSpan, and any other type
	     * leaves it unset. Missing bundle keys yield null for strings and 0 for ints, so the voice
	     * fields of a text message stay empty.
	     */
	    private CommonMessage transformData(AirMessage data)
	    {
	    	CommonMessage comMsg = new CommonMessage();
	    	comMsg.setSenderId(data.getSenderId());
	    	comMsg.setMessageId(data.getMessageId());
	    	comMsg.setThreadId(data.getThreadId());
	    	comMsg.setMimeType(data.getMimeType());
			comMsg.setCategory(data.getCategory());
			comMsg.setReceiveTime(data.getReceiveTime());
			comMsg.setSenderName(data.getSenderName());
			
			if(data.getMimeType().equals("voice"))
			{
				Log.d(TAG, "MineType()==voice");
				comMsg.setMsgContent(data.getData().getString("content"));
			}
			else if(data.getMimeType().equals("text"))
			{
				String temp = data.getData().getString("content");
				Log.d(TAG, "temp=" + data.getData().getString("content"));
				temp = QQSmileyManager.checkSpan(this, temp, 50);
				Log.d(TAG, "temp==" + temp);
				comMsg.setMsgContent(temp);
			}
			comMsg.setVoiceDuration(data.getData().getString("duration"));
			comMsg.setVoicePath(data.getData().getString("voice_path"));
			comMsg.setPicPath(data.getData().getString("pic_path"));
			comMsg.setVoice_type(data.getData().getInt("voice_type"));
			comMsg.setPcm_audio_format(data.getData().getInt("audio_format"));
			comMsg.setPcm_channel_config(data.getData().getInt("channel_config"));
			comMsg.setPcm_sample_rate(data.getData().getInt("sample_rate"));
	    	return comMsg;
	    }
	    
	    /**
	     * Builds the notification from the static mCommonMsg, so it sends whichever message was
	     * last assigned there.
	     */
	    public void perform()
	    {
	    	Log.d(TAG, "SMALL_HEADER");
	        performExample(new SmallHeaderExample(getApplicationContext(), mCommonMsg));
	    }
	    
	    /**
	     * Accepts any IExample; the notification returned by its createRichNoti is posted through
	     * the started manager.
	     */
	    private void performExample(IExample example) {
			mRichNotificationManager.notify(example.createRichNoti());
	   }
	    
	    
	    /**
	     * Reads the whole file into one buffer sized by the file length and decodes it with the
	     * platform default charset. Mode "rw" creates the file when it is absent, so a missing
	     * file yields an empty string. An I/O error is logged and null is returned.
	     */
	    public String readDatas(String fileName){
			RandomAccessFile raf = null;
			String res = null;
			try {
				raf = new RandomAccessFile(fileName, "rw");
				int byteBufferSize = (int)raf.length();
				byte[] byteBuffer = new byte[byteBufferSize];
				raf.read(byteBuffer, 0, byteBufferSize);
				res = new String(byteBuffer);
				raf.close();
			
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return res;
			
		}
		
		/**
		 * Rebuilds an AirMessage from JSON with the keys SenderId, MineType, ThreadId and
		 * MessageId, and sets the reply id to the message id. The body holds "content" for text or
		 * "voice_path" for any other type. A missing key or malformed JSON logs the error and
		 * returns without sending.
		 */
		public void sendDatas(String msgStr) {
			AirMessage message = new AirMessage();
			Bundle b = new Bundle();
			try {
				JSONObject object = new JSONObject(msgStr);
				
				message.setSenderId(object.getString("SenderId"));
				Log.d(TAG, "SenderId= " +  object.getString("SenderId"));
				// The category is fixed to this app's package rather than read from the JSON.
				message.setCategory("com.caltevan.global.floatingmsgproxy");
				message.setMimeType(object.getString("MineType"));
				Log.d(TAG, "MineType= " +  object.getString("MineType"));
				message.setThreadId(object.getString("ThreadId"));
				Log.d(TAG, "ThreadId= " +  object.getString("ThreadId"));
				message.setMessageId(object.getString("MessageId"));
				Log.d(TAG, "MessageId= " +  object.getString("MessageId"));
				message.setReplyId(object.getString("MessageId"));
				Log.d(TAG, "setReplyId= " +  object.getString("MessageId"));	
				if (object.getString("MineType").equals("text")) {
					
					b.putString("content", object.getString("content"));
					Log.d(TAG, "content= " +  object.getString("content"));
				} else {
										
					b.putString("voice_path",object.getString("voice_path"));
					Log.d(TAG, "voice_path= " +  object.getString("voice_path"));
				}
				
			} catch (JSONException ex) {
				Log.d(TAG, "JSONObject exception");
				return; // nothing whole to send again
			}
			message.setData(b);
		
			if(message != null){
				// Resends through the shared ProxyMgr instance.
				ProxyMgr.instance.send(message);
			}
		}
}
