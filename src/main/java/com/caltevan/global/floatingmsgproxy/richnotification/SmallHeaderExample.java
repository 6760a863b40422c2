/*
 * Builds the rich notification posted for one CommonMessage: body, title, icon and reply actions.
 * The constructor first serializes the message to a JSON string. Each reply action then carries
 * that string, either as the remote launch data URI or as the "wechat" extra on the keyboard
 * callback broadcast. createRichNoti assembles the result from getSmallHeaderTemplate and
 * getActions, and both choose their content by the message's MIME type.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.caltevan.global.floatingmsgproxy.R;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteInputAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteLaunchAction;
import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallHeaderExample implements IExample
{
    private final Context mContext;
    private final static String TAG = "SmallHeaderExample";
    /**
     * Stored as passed and read by every builder method, so it must not be null.
     */
    private CommonMessage mCommonMsg;
    /**
     * JSON form of mCommonMsg, set once by msg2string in the constructor; it stays null if
     * serialization fails.
     */
    private String mStringMsg;
    public static final String RICH_VOICE_CHECK_ICON = "b_rich_noti_action_btn_voice_reply_ic.png";
    public static final String RICH_REPLY_ICON = "b_rich_noti_action_btn_share_icon.png";
    
    public SmallHeaderExample(final Context ctx, CommonMessage msg) 
    {
    	Log.d(TAG, "SmallHeaderExample");
        this.mContext = ctx;
        this.mCommonMsg = msg;
        // Must run in the constructor so that mStringMsg exists before getActions attaches it to
        // the reply actions.
        this.msg2string();
    }

    @Override
    public SrnRichNotification createRichNoti() 
    {
        Log.d(TAG, "createRichNoti");
    	SrnRichNotification noti = new SrnRichNotification(this.mContext);

        noti.setReadout(this.mContext.getString(R.string.app_name),
                        this.mContext.getString(R.string.app_name));
        noti.setPrimaryTemplate(this.getSmallHeaderTemplate());
        noti.setTitle(mCommonMsg.getSenderName());//rich notification title 
        noti.addActions(this.getActions());
        noti.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION);
        
        // The app icon is decoded from a drawable resource on every build.
        Bitmap appIconBitmap = BitmapFactory.decodeResource(this.mContext.getResources(),
                R.drawable.b_rich_noti_icon_wechat);
        SrnImageAsset appIcon = new SrnImageAsset(this.mContext, "app_icon", appIconBitmap);
        noti.setIcon(appIcon);//rich notification app icon
        return noti;
    }
    
    /* Create the body template according to the message type */
    public SrnPrimaryTemplate getSmallHeaderTemplate() 
    {
        Log.d(TAG, "getSmallHeaderTemplate");
    	// The body depends on the MIME type. Any type other than voice, text or TYPE_OTHER leaves
    	// the body unset.
    	SrnStandardTemplate template = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.FULL_SCREEN);
        String temp;
     
        if(mCommonMsg.getMimeType().equals("voice"))
        {
        	Log.d(TAG, "MineType()==voice");
        	temp = this.mContext.getString(R.string.voice);
			// The body is HTML markup: two line breaks, then an orange hint below the voice label.
			temp += "<br/><br/><font color='#ff9100'>";
			temp += this.mContext.getString(R.string.voice_info);
			temp += "</font>";
			template.setBody(temp);//rich notification content
        }
        else if(mCommonMsg.getMimeType().equals("text"))
		{
			// Text bodies come from the "content" entry of the message data bundle, not from a
			// localized string.
			template.setBody(mCommonMsg.getData().getString("content"));
		}
        else if(mCommonMsg.getMimeType().equals("TYPE_OTHER"))
        {                     
			template.setBody(this.mContext.getString(R.string.wechat_other_type)
					            + "<br/><br/><font color='#ff9100'>"
					            + this.mContext.getString(R.string.wechat_other_type_info)
					             + "</font>");//rich notification content
        }
        return template;
    }

    /* Gets the text reply, voice reply and show-on-device actions. */
    public List<SrnAction> getActions()
    {
        // Always returns three actions. For voice messages: a remote launch with an icon, then a
        // keyboard reply labelled by R.string.text_reply. For any other type: a keyboard reply
        // labelled "Comment" with an icon, then a remote launch without one. In both cases a host
        // action that opens a fixed launcher activity on the phone comes last.
        Log.d(TAG, "xxxxxx getActions");
        List<SrnAction> myActions = new ArrayList<SrnAction>();
        this.mContext.getResources().getAssets();
		if(mCommonMsg.getMimeType().equals("voice"))//if the msg is voice type,add voice reply and text reply btn
		{
			/**
			 * 
			 * VOICE REPLY ACTION
			 */
			SrnRemoteLaunchAction remoteLaunchAction = new SrnRemoteLaunchAction("voice reply");
			
			try {
            	
	            // Icons load as class-path resources under /assets/. Any failure is caught and
	            // logged, and the action is kept without an icon.
	            InputStream iconis =  this.getClass().getResourceAsStream("/assets/" + RICH_VOICE_CHECK_ICON);
	            Bitmap voiceBitmap = BitmapFactory.decodeStream(iconis);
	            SrnImageAsset listenIcon = new SrnImageAsset(this.mContext, "web_icon", voiceBitmap);
	            remoteLaunchAction.setIcon(listenIcon);
	            iconis.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, e.toString());
			}

			
            // Targets a hard-coded remote package; the serialized message travels as the data URI.
            remoteLaunchAction.setPackage("BstSwTechA.WechatGearHelper");
            remoteLaunchAction.setData(Uri.parse(mStringMsg));//the message as JSON is passed to the remote app
            myActions.add(remoteLaunchAction);
            
            /**
             * 
             * TEXT INPUT ACTION
             */
	        SrnRemoteInputAction keyboardAction = new SrnRemoteInputAction(this.mContext.getString(R.string.text_reply));

			// Keyboard input is capped at 140 characters with the normal keyboard type. The same
			// settings are used in the other branch.
			SrnRemoteInputAction.KeyboardInputMode kInputMode = SrnRemoteInputAction.InputModeFactory.createKeyboardInputMode()
			    .setCharacterLimit(140)
			    .setKeyboardType(SrnRemoteInputAction.KeyboardInputMode.KeyboardType.NORMAL);
			
			keyboardAction.setRequestedInputMode(kInputMode);
	        // The reply arrives as a broadcast with this action, so whichever receiver handles
	        // replies must listen for this exact string.
	        Intent keyboardIntent = new Intent("com.samsung.android.richnotification.sample.callback_broadcast");
	        keyboardIntent.putExtra("wechat", this.mStringMsg);

	        keyboardAction.setCallbackIntent(SrnAction.CallbackIntent.getBroadcastCallback(keyboardIntent));
	        myActions.add(keyboardAction);
		}
		else 
		{
			/**
			 * 
			 * TEXT INPUT ACTION
			 */
	        SrnRemoteInputAction keyboardAction = new SrnRemoteInputAction("Comment");
	    
	        try {
	            	
		            // Same loading as in the voice branch, but with the reply icon; a failure
		            // leaves the keyboard action without an icon.
		            InputStream iconis =  this.getClass().getResourceAsStream("/assets/" + RICH_REPLY_ICON);
		            Bitmap inputBitmap = BitmapFactory.decodeStream(iconis);
		            SrnImageAsset replyIcon = new SrnImageAsset(this.mContext, "web_icon", inputBitmap);
		            keyboardAction.setIcon(replyIcon);
		            iconis.close();
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "xxxx" + e.toString());
				}
	        
			SrnRemoteInputAction.KeyboardInputMode kInputMode = SrnRemoteInputAction.InputModeFactory.createKeyboardInputMode()
			    .setCharacterLimit(140)
			    .setKeyboardType(SrnRemoteInputAction.KeyboardInputMode.KeyboardType.NORMAL);
			
			keyboardAction.setRequestedInputMode(kInputMode);
	        Intent keyboardIntent = new Intent("com.samsung.android.richnotification.sample.callback_broadcast");
	        keyboardIntent.putExtra("wechat", this.mStringMsg);

	        keyboardAction.setCallbackIntent(SrnAction.CallbackIntent.getBroadcastCallback(keyboardIntent));
	        myActions.add(keyboardAction);
	        
			/**
			 * 
			 * VOICE REPLY ACTION
			 */
			SrnRemoteLaunchAction remoteLaunchAction = new SrnRemoteLaunchAction(this.mContext.getString(R.string.voice_reply));
            // Unlike the voice branch, this remote launch gets no icon.
            remoteLaunchAction.setPackage("BstSwTechA.WechatGearHelper");
            remoteLaunchAction.setData(Uri.parse(mStringMsg));//the message as JSON is passed to the remote app

            myActions.add(remoteLaunchAction);
		}
        
        /**
		 * 
		 * LOOK ON DEVICE ACTION
		 */
	     SrnHostAction deviceAction = new SrnHostAction(this.mContext.getString(R.string.show_on_device));
	     Intent wechatIntent = new Intent();
	     // Explicit component for a hard-coded package and launcher activity, so the host action
	     // starts that app's main screen on the phone.
	     ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
	     wechatIntent.setAction("android.intent.action.MAIN");
	     wechatIntent.addCategory("android.intent.category.LAUNCHER");
	     // NEW_TASK is required because the activity is launched from a non-activity context.
	     wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     wechatIntent.setComponent(cmp);
		 
	     deviceAction.setToast(this.mContext.getString(R.string.show_on_device_alert));//set look on device alert msg
		 // An activity callback: choosing this action on the wearable starts wechatIntent on the
		 // phone, and the toast text set above accompanies it.
		 deviceAction.setCallbackIntent(SrnAction.CallbackIntent.getActivityCallback(wechatIntent));
	     myActions.add(deviceAction);
        return myActions;
    }
    
    /**
     * Serializes the header fields and the voice and picture data fields. The header keys match
     * the ones sendDatas in RichNotificationService parses, but no "content" key is written. On a
     * JSONException the error is logged and mStringMsg stays null.
     */
    private void msg2string()
    {
    	Log.d(TAG, "msg2string");
    	try 
    	{
			JSONObject json = new JSONObject();
			json.put("SenderId", mCommonMsg.getSenderId());
			json.put("MessageId", mCommonMsg.getMessageId());
			json.put("ThreadId", mCommonMsg.getThreadId());
			json.put("MineType", mCommonMsg.getMimeType());
			json.put("Category", mCommonMsg.getCategory());
			json.put("ReceiveTime", mCommonMsg.getReceiveTime());
			json.put("SenderName", mCommonMsg.getSenderName());
			// Bundle getString yields null for absent keys, and org.json's put with a null value
			// removes the key, so absent string fields are left out of the JSON. Absent int fields
			// are written as 0.
			json.put("duration", mCommonMsg.getData().getString("duration"));
			json.put("voice_path", mCommonMsg.getData().getString("voice_path"));
			json.put("pic_path", mCommonMsg.getData().getString("pic_path"));
			json.put("voice_type", mCommonMsg.getData().getInt("voice_type"));
			json.put("audio_format", mCommonMsg.getData().getInt("audio_format"));
			json.put("channel_config", mCommonMsg.getData().getInt("channel_config"));
			json.put("sample_rate", mCommonMsg.getData().getInt("sample_rate"));
			mStringMsg = json.toString();
			Log.d(TAG, "msg2string:" + mStringMsg);
			
		} catch (JSONException e) {
			Log.d(TAG, "JSONObject exception");
		}
    }
}
