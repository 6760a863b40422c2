/*
 * Abstract POST request that uploads a media file to the WeChat media/upload endpoint. The
 * constructor maps the caller's bundle: access_token and msgType (sent as type) become query
 * parameters. send_content is taken as a local file path and stored in mBodyParams with its file
 * name and a multipart/form-data content type. The base compose() adds Accept-Charset to the
 * replacement header bundle and builds the SfHttpRequest. SfWcParserUploadMedia reads replies that
 * are not errors.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.request.SfRequestCategory;
import com.caltevan.global.floatingmsgproxy.net.request.SfRequestResult;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.callback.ISfWcReqCbPostUploadMedia;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser.SfWcParserUploadMedia;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUploadMedia;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.File;

public abstract class SfWcReqPostUploadMedia extends SfWcReqBase implements ISfWcReqCbPostUploadMedia {
	
	public SfWcReqPostUploadMedia(SfSvcMgr mgr) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "POST";
		// Without a bundle no file, query or header entries are prepared, so the body stays the
		// base class's empty bundle.
		mReqParams = null;
	}
	
	public SfWcReqPostUploadMedia(SfSvcMgr mgr, Bundle param) {
		super(mgr, SfRequestCategory.CATEGORY_NORMAL);
		mHttpMethod = "POST";
		initParams(param);
	}
	
	
	private void initParams(Bundle params) {
		
		// Here send_content holds a file path, not message text.
		String filePath = params.getString("send_content"); 
		// 请求的参数集(不含图片)
		Bundle reqParams = new Bundle();
		reqParams.putString("access_token", params.getString("access_token"));
		// msgType is forwarded unchanged as the type query parameter.
		reqParams.putString("type", params.getString("msgType"));
		mReqParams = reqParams;
		
		Bundle headerParams = new Bundle();
		Bundle bodyParams = new Bundle(); 
		headerParams.putString("Connection", "keep-alive");
		
		headerParams.putString("Charsert", "UTF-8");
		// Replaces the base header bundle, so compose() adds Accept-Charset to this one.
		mHeaderParams = headerParams;
		// 构造文件内容体
		try{
			// new File only builds a path object and does not check that the file exists. A null
			// path throws NullPointerException, which is caught, leaving the body bundle empty.
			File file = new File(filePath); 
			bodyParams.putString("Content-Type", "multipart/form-data");
			bodyParams.putString("filename", file.getName());
			bodyParams.putString("filepath", filePath);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// Assigned after the try, so mBodyParams is replaced even when building the file entries
		// failed.
		mBodyParams = bodyParams;
	}
	

	@Override
	protected void composeMore() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {
		Log.d("ProxyApplication", "<SfWcReqPostUploadMedia> parse()");

		SfSpResponse response = super.parse(responseValue);
		if (((SfSpResponseError) response).getParseType() != SfSpErrorCode.Parse.PARSE_ERROR) {
			response = SfWcParserUploadMedia.parse(responseValue);
		}
		return response;
	}

	@Override
	protected boolean respond(SfRequestResult data) {
		Log.d("ProxyApplication", "<SfWcReqPostUploadMedia> respond()");
		onReqRespond(this.mReqID, data.isSuccess(), data.getHttpstatus(), data.getErrorCode(), data.getReason(),
				(SfWcResponseUploadMedia) data.getResponse());
		return true;
	}

	@Override
	protected String setUrl() {
		mUrl = "https://file.api.weixin.qq.com/cgi-bin/media/upload";
		return mUrl;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
}
