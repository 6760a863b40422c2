/*
 * Shared base for the WeChat requests: it builds an SfHttpRequest from the URL and the parameter
 * bundles a subclass fills in, and it classifies the raw reply text. compose() calls the
 * subclass's setUrl(), then composeMore(), then merges mReqParams into mParams and appends the
 * resulting query string to the URL. GET requests carry no body; POST requests carry mBodyParams.
 * parse() always returns an SfSpResponseError whose parse type marks the reply as an error, a
 * boolean, an array or an ordinary object, and subclasses run their own parser only when it is not
 * an error.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.request;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.http.SfHttpRequest;
import com.caltevan.global.floatingmsgproxy.net.request.AbstractSfRequest;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponse;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpResponseError;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.util.SfComposerUtils;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SfWcReqBase extends AbstractSfRequest {

	/**
	 * Set by the subclass's setUrl() during compose(), so it stays null until compose() has run;
	 * the getUrl() implementations return it.
	 */
	protected String mUrl;
	/**
	 * compose() handles only "GET" and "POST"; for any other value it returns null.
	 */
	protected String mHttpMethod;
	// 除 签名验证 之外的参数集(根据不同请求拼接的url请求串中所需的参数)
	protected Bundle mParams = new Bundle();
	// 请求的参数集(不含图片)
	protected Bundle mReqParams = new Bundle();
	// 请求的参数集(http头参数)
	protected Bundle mHeaderParams = new Bundle();
	// 请求的参数集(http实体内容参数)
	protected Bundle mBodyParams = new Bundle();

	protected String mFilePath; // 图片文件路径

	protected String[] mSigExcludeList;

	protected SfWcReqBase(SfSvcMgr mgr, int category) {
		super(mgr, "wechat", category);
	}

	@Override
	protected int check(int retCode, SfSpResponse response) {
		return -1;
	}

	protected void setSigExcludeList(String[] sigExcludeList) {
		mSigExcludeList = sigExcludeList;
	}

	@Override
	protected SfHttpRequest compose() {
		Log.d("ProxyApplication", "<SfSnReqBase> compose()");
		SfHttpRequest data = null;
		// setUrl() runs before composeMore(), so a subclass's composeMore() can already read mUrl.
		String url = setUrl();
		composeMore();
		// Null when a subclass was built without a parameter bundle; then only entries already in
		// mParams reach the query string. A copied key overwrites an mParams entry of the same
		// name. The try wraps the whole loop, so an exception stops the copy at that key and is
		// only logged.
		if (mReqParams != null) {
			try {
				for (String key : mReqParams.keySet()) {
					mParams.putString(key, mReqParams.getString(key));
				}
			} catch (Exception e) {
				Log.e("SfSnReqBase", " error :" + e);
			}
		}

		// The query string is appended to the URL as it is, for POST as well as GET.
		String qs = SfComposerUtils.createQueryString(mParams);
		Log.d("SfSnReqBase", " qs=" + qs);

		// 设置头参数
		mHeaderParams.putString("Accept-Charset", "UTF-8");
		if ("GET".equals(mHttpMethod)) {
			data = new SfHttpRequest(mReqID, mHttpMethod, url + qs, mHeaderParams, null);
		} else if ("POST".equals(mHttpMethod)) {
			data = new SfHttpRequest(mReqID, mHttpMethod, url + qs, mHeaderParams, mBodyParams);
		}
		return data;
	}

	protected abstract String setUrl();

	protected abstract void composeMore();

	@Override
	protected void restoreToken() {

	}

	@Override
	protected SfSpResponse parse(String responseValue) {

		Log.d("ProxyApplication", "<SfWcReqBase> parse()");

		SfSpResponseError errorRes = new SfSpResponseError();
		if (responseValue == null) {
			Log.e("ProxyApplication", "<SfWcReqBase> parse(), Null Content");
			errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
		} else {
			try {
				// Checks run in order and the first match decides: a bare true or false, then a
				// JSON array, then a JSON object whose first key present among error, errors,
				// error_code and code sets the result. An object with none of those keys counts as
				// a normal object.
				if (responseValue.equals("true") || responseValue.equals("false")) {
					errorRes.setParseType(SfSpErrorCode.Parse.PARSE_BOOLEAN);
				} else if (SfUtil.isJsonArray(responseValue)) {
					errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ARRAY);
				} else {

					JSONObject json = new JSONObject(responseValue);
					if (json.has("error")) {
						errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						String error = json.optString("error");
						errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, error);
					} else if (json.has("errors")) {
						errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						String error = null;
						// errors may hold a plain string, which is used as the message, or an
						// array of objects with message fields; an empty array leaves the message
						// null.
						String res = json.optString("errors");
						if (SfUtil.isJsonArray(res)) {
							// the last message in the array wins
							JSONArray errors = new JSONArray(json.optString("errors"));
							for (int i = 0; i < errors.length(); i++) {
								error = errors.getJSONObject(i).optString("message");
							}
						} else {
							error = res;
						}
						errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, error);
					} else if (json.has("error_code")) {
						errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						// Replies that carry error_code have their text in error_msg.
						String error = json.optString("error_msg");
						errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, error);
					}
					else if (json.has("code")) {
						// optInt gives 0 when code is not numeric, so such a reply counts as
						// success. Example: {"code":-5} becomes PARSE_ERROR with "Parameter
						// error.", and {"code":-9} becomes PARSE_ERROR with a null message.
						int status_code = json.optInt("code");
						Log.d("ProxyApplication", "<SfXgReqBase> parse() code=" + status_code);
						switch (status_code) {
						case 0: // success
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_OBJECT);
							break;
						case -1: // error
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							String errormsg = "Unknown mistake";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						case -2: // No permission
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = "No permission";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						case -3: // illegal IP.
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = "IP is out of permission";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						case -4: // invalid OAuth.
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = "AppKey is inactive, need OAuth to authorize again.";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						case -5: // invalid parameter.
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = "Parameter error.";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						case -6: // server interface error.
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = "Call server interface error";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						case -7: // uin query failed.
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = "Query uin failure";
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						default: // other error, no message
							errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
							errormsg = null;
							errorRes.setErrorStatus(SfSpErrorCode.Response.RESPONSE_ERROR, errormsg);
							break;
						}
					} else {
						/** 不属于错误返回json */
						errorRes.setParseType(SfSpErrorCode.Parse.PARSE_OBJECT);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON, or an errors array element that is not an object, ends here as
				// PARSE_ERROR with no error status set.
				e.printStackTrace();
				errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
			} catch (Exception e) {
				e.printStackTrace();
				errorRes.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
			}
		}

		return errorRes;
	}

	public abstract String getUrl();

}
