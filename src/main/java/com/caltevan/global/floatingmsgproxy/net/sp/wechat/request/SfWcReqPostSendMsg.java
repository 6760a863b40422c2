/*
 * Abstract POST request that sends a text or voice message to one user through the WeChat
 * sns/authorize/message endpoint. The constructor splits the caller's bundle into two parts:
 * access_token and openid go into the query string, and a hand-built JSON message goes into
 * mBodyParams under the key body. The base compose() passes both to SfHttpRequest. The base
 * parse() classifies the reply, and SfWcParserSendMsg reads it.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.request.SfRequestCategory;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback.ISfWcReqCbSendMsg;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser.SfWcParserSendMsg;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseSendMsg;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONObject;

public abstract class SfWcReqPostSendMsg extends SfWcReqBase implements ISfWcReqCbSendMsg {
	
	public SfWcReqPostSendMsg(SfSvcMgr mgr) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "POST";
		// Without a bundle no query parameters are set and mBodyParams stays the empty bundle from
		// the base class.
		mReqParams = null;
	}
	
	public SfWcReqPostSendMsg(SfSvcMgr mgr, Bundle param) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "POST";
		initParams(param);
	}
	
	
	private void initParams(Bundle params) {
		
		// Reads msgType, openid, send_content and access_token. msgType is compared ignoring case,
		// so "TEXT" also selects a text message.
		String msgType = params.getString("msgType");
		String toUserOpenid = params.getString("openid");
		String content = params.getString("send_content");
		String entityStr = null;
		
		if(msgType.equalsIgnoreCase("text")){//发送文本
			// Example: openid abc and content hi give
			// {"touser":"abc","msgtype":"text","text":{"content":"hi"}}. Only the content passes
			// through JSONObject.quote, and a null content becomes the string "null".
			entityStr = "{\"touser\":" + "\"" + toUserOpenid + "\"" +
    				"," + "\"msgtype\":" + "\"text\"" +
    				",\"text\":{" +  "\"content\"" + ":" +
    				JSONObject.quote(String.valueOf(content)) +
    				"}}";
		}else if(msgType.equalsIgnoreCase("voice")){//发送语音
			// For voice, send_content is used as the media_id. Any msgType other than text or
			// voice leaves entityStr null, so the body entry is null.
			entityStr = "{\"touser\":" + "\"" + toUserOpenid + "\"" +
    				"," + "\"msgtype\":" + "\"voice\"" +
    				",\"voice\":{" +  "\"media_id\"" + ":" +
    				JSONObject.quote(String.valueOf(content)) +
    				"}}";
		}
			
		// A new bundle replaces mReqParams, so only these two keys reach the query string; the
		// other keys in params are dropped.
		Bundle reqParams = new Bundle();
		reqParams.putString("access_token", params.getString("access_token"));
		reqParams.putString("openid", params.getString("openid"));
		mReqParams = reqParams;
		
		Bundle bodyParams = new Bundle();
		// Stored as a single string under body, ready-made JSON, rather than as separate form
		// fields.
		bodyParams.putString("body", entityStr);
		mBodyParams = bodyParams;
	
	}
	

	@Override
	protected void composeMore() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {
		Log.d("ProxyApplication", "<SfWcReqPostSendMsg> parse()");

		SfSpResponse response = super.parse(responseValue);
		if (((SfSpResponseError) response).getParseType() != SfSpErrorCode.Parse.PARSE_ERROR) {
			response = SfWcParserSendMsg.parse(responseValue);
		}
		return response;
	}

	@Override
	protected boolean respond(SfRequestResult data) {
		Log.d("ProxyApplication", "<SfWcReqPostSendMsg> respond()");
		onReqRespond(this.mReqID, data.isSuccess(), data.getHttpstatus(), data.getErrorCode(), data.getReason(),
				(SfWcResponseSendMsg) data.getResponse());
		return true;
	}

	@Override
	protected String setUrl() {
		mUrl = "https://api.weixin.qq.com/sns/authorize/message";
		return mUrl;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
