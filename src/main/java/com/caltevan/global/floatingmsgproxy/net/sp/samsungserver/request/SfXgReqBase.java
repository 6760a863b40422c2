/*
 * Builds HTTP requests to one server and turns its reply bodies into an SfSpResponseError whose
 * parse type tells the caller what came back. In compose, the subclass path from setUrl is
 * appended to a fixed base address, and composeMore lets the subclass add parameters. Any
 * mReqParams entries are then copied into mParams and encoded as the query string. The request
 * uses mHttpMethod, which a subclass sets. Here restoreToken does nothing and check always returns
 * -1.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.request;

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

import java.util.Set;

public abstract class SfXgReqBase extends AbstractSfRequest {

	public static final String SKEY = "skey";

	protected String mUrl;
	public String mPhoneModel;
	protected String mHttpMethod;
	protected Bundle mParams = new Bundle();
	protected Bundle mHeaderParams = new Bundle();
	/**
	 * Optional extra parameters; when null, nothing is merged.
	 */
	protected Bundle mReqParams;
	protected String[] mSigExcludeList;

	protected SfXgReqBase(SfSvcMgr svcMgr, int reqID) {
		super(svcMgr, "samsungserver", reqID);
	}

	@Override
	protected void restoreToken() {

	}

	@Override
	protected int check(int httpStatus, SfSpResponse response) {
		return -1;
	}

	protected void setSigExcludeList(String[] excludeList) {
		mSigExcludeList = excludeList;
	}

	@Override
	protected SfHttpRequest compose() {
		Log.i("ProxyApplication", "<SfXgReqBase> compose()");

		// setUrl runs before composeMore, and its return value is appended to the base address as
		// is.
		String url = "https://server.example/Service/Msg"  + setUrl();
		composeMore();

		// The merge runs after composeMore, so a subclass may fill mReqParams there; a key present
		// in both bundles ends up with the mReqParams value.
		if (mReqParams != null) {
			try {
				Set<String> keys = mReqParams.keySet();
				for (String key : keys) {
					mParams.putString(key, mReqParams.getString(key));
				}
			} catch (Exception e) {
				Log.e("SfXgReqBase", " error :"+e);
			}
		}

		String queryString = SfComposerUtils.createQueryString(mParams);
		// Added on every compose, replacing any earlier value under the same name.
		mHeaderParams.putString("Accept-Charset", "UTF-8");
		return new SfHttpRequest(mReqID, mHttpMethod, url
				+ queryString, mHeaderParams, null);
	}

	@Override
	protected SfSpResponse parse(String content) {
		Log.i("ProxyApplication", "<SfXgReqBase> parse()");
		// This one object is returned on every path; success is shown only by a parse type of
		// BOOLEAN, ARRAY or OBJECT with no error status set.
		SfSpResponseError error = new SfSpResponseError();

		if (content == null) {
			Log.i("ProxyApplication", "<SfXgReqBase> parse(), Null Content");
			error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
			return error;
		} else {
			try {
				// Only the exact bodies true and false count; "True" or " true" falls through to
				// object parsing, throws JSONException and gives PARSE_ERROR.
				if (content.equals("true") || content.equals("false")) {
					error.setParseType(SfSpErrorCode.Parse.PARSE_BOOLEAN);
				} else if (SfUtil.isJsonArray(content)) {
					error.setParseType(SfSpErrorCode.Parse.PARSE_ARRAY);
				} else {
					JSONObject json = new JSONObject(content);
					// Error keys are tried in the order error, errors, error_code, code, and the
					// first present decides; a body with both error and code reports the error
					// text.
					if (json.has("error")) {
						error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						String errorMessage = json.optString("error");

						error.setErrorStatus(
								SfSpErrorCode.Response.RESPONSE_ERROR,
								errorMessage);
						return error;
					}
					if (json.has("errors")) {
						error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						String errorContent = json.optString("errors");
						String errorMessage = null;
						// A non-object element in the array makes getJSONObject throw, which ends
						// in PARSE_ERROR with no message set.
						if (SfUtil.isJsonArray(errorContent)) {
							JSONArray errors = new JSONArray(json.optString("errors"));

							// The last message in the array is reported
							for (int i = 0; i < errors.length(); i++) {
								JSONObject errorObject = errors.getJSONObject(i);
								errorMessage = errorObject
										.optString("message");
							}
						} else {
							errorMessage = errorContent;
						}
						error.setErrorStatus(
								SfSpErrorCode.Response.RESPONSE_ERROR,
								errorMessage);
						return error;
					} else if (json.has("error_code")) {
						error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						// optString returns an empty string when error_msg is absent.
						String errorMessage = json.optString("error_msg");

						error.setErrorStatus(
								SfSpErrorCode.Response.RESPONSE_ERROR,
								errorMessage);
						return error;
					} else if (json.has("code")) {
						int errorCode = json.optInt("code");
						String errorMessage = null;
						Log.d("ProxyApplication", "<SfXgReqBase> parse() code="+errorCode);
						// Zero is the only success code, so {"code":0} yields PARSE_OBJECT.
						if(( 0 == errorCode )) {
							error.setParseType(SfSpErrorCode.Parse.PARSE_OBJECT);
							return error;
						} else {
							// Codes -1 to -7 map to fixed texts, so {"code":-5} gives "Parameter
							// error."; any other nonzero code still gives PARSE_ERROR with a null
							// message.
							if ((-1 == errorCode)){
								errorMessage = "Unknown mistake";
							} else if ((-2 == errorCode)){
								errorMessage = "No permission";
							} else if ((-3 == errorCode)){
								errorMessage = "IP is out of permission";
							} else if ((-4 == errorCode)){
								errorMessage = "AppKey is inactive, need OAuth to authorize again.";
							} else if ((-5 == errorCode)){
								errorMessage = "Parameter error.";
							} else if ((-6 == errorCode)){
								errorMessage = "Call server interface error";
							} else if ((-7 == errorCode)){
								errorMessage = "Query uin failure";
							}
						}
						error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
						error.setErrorStatus(
								SfSpErrorCode.Response.RESPONSE_ERROR,
								errorMessage);
						return error;
					} else {
						error.setParseType(SfSpErrorCode.Parse.PARSE_OBJECT);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON gives PARSE_ERROR without an error status.
				e.printStackTrace();
				error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
			} catch (Exception e) {
				e.printStackTrace();
				error.setParseType(SfSpErrorCode.Parse.PARSE_ERROR);
			}
		}

		return error;
	}

	protected abstract String setUrl();

	/**
	 * Runs after setUrl and before the merge and query encoding, so parameters added here are
	 * sent.
	 */
	protected abstract void composeMore();

	public abstract String getUrl();

}
