package com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessTokenPublic;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON reply text into SfWcResponseAccessTokenPublic values holding only access_token and
 * expires_in. parse handles a single object or an array of objects. For an array it links one node
 * per element through mNext in array order and returns the head. JSON errors are logged, not
 * thrown, so the result is null or partly built rather than an exception.
 */
public class SfWcParserAccessTokenPublic {
    public static SfWcResponseAccessTokenPublic parse(String contentObj){
        Log.d("ProxyApplication", "<SfWcParserAccessTokenPublic> parse ()");
        SfWcResponseAccessTokenPublic response = null;
        SfWcResponseAccessTokenPublic curNode = null;
        // Empty input returns null at once; null also comes back for an empty array or a
        // JSONException raised before any node was made.
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserAccessTokenPublic,parse> isJsonEmpty");
            return null;
        }
        try {
            if(SfUtil.isJsonArray(contentObj)){
                JSONArray jsonArray = new JSONArray(contentObj);
                // Each element is parsed into a node; the first is the head, and every later one
                // is attached to the previous node's mNext, e.g. three elements give head ->
                // second -> third.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    SfWcResponseAccessTokenPublic newNode = SfWcParserAccessTokenPublic.parseUrls(jsonObj.toString());
                    if(null == response){
                        response = newNode;
                        curNode = response;
                    }
                    else{
                        curNode.mNext = newNode;
                        curNode = curNode.mNext;
                    }
                }
            }
            else{
                // A second, independent parse into logObj lets access_token be removed for logging
                // without touching jsonObj, which still carries the token into parseUrls.
                JSONObject jsonObj = new JSONObject(contentObj);
                // Keep the token out of the log output
                JSONObject logObj = new JSONObject(contentObj);
                logObj.remove("access_token");
                Log.d("ProxyApplication", logObj.toString(4));
                response = SfWcParserAccessTokenPublic.parseUrls(jsonObj.toString());
            }
        } catch (JSONException e) {
            Log.d("ProxyApplication", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    public static SfWcResponseAccessTokenPublic parseUrls(String contentObj){
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserAccessTokenPublic,parseUrl> isJsonEmpty");
            return null;
        }

        // Creating data before the try means a parse failure returns an empty object rather than
        // null.
        SfWcResponseAccessTokenPublic data = new SfWcResponseAccessTokenPublic();
        try {
            JSONObject Obj = new JSONObject(contentObj);
            data.mAccessToken = Obj.optString("access_token");
            // optLong returns 0 when expires_in is missing or not numeric.
            data.mExpiresIn = Obj.optLong("expires_in");
        }catch (JSONException je){
            Log.d("ProxyApplication", "SfWcParserAccessTokenPublic parseUrls : " +
                    "JSONException error :" + je.toString());
        }catch (Exception e){
            Log.d("ProxyApplication", "SfWcParserAccessTokenPublic parseUrls : Exception " +
                    "error : " + e.toString());
        }
        return data;
    }
}
