/*
 * Turns JSON reply text into SfWcResponseAccessToken values that hold access_token, expires_in,
 * refresh_token, openid and scope. parse accepts either a single object or an array of objects.
 * Each object is read by parseUrls, and for an array the results are chained through mNext in
 * array order, with the first node returned as the head. JSON errors are logged rather than
 * thrown, so callers get null or a partly built result instead of an exception.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseAccessToken;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SfWcParserAccessToken {
    public static SfWcResponseAccessToken parse(String contentObj){
        Log.d("ProxyApplication", "<SfWcResponseAccessToken> parse ()");
        SfWcResponseAccessToken response = null;
        SfWcResponseAccessToken curNode = null;
        // Empty input returns null before any parsing, and null is also returned when a
        // JSONException hits before the first node exists, or for an empty array.
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcResponseAccessToken,parse> isJsonEmpty");
            return null;
        }
        try {
            if(SfUtil.isJsonArray(contentObj)){
                JSONArray jsonArray = new JSONArray(contentObj);
                // For an array like [{A},{B}], A's node becomes the head and curNode, then B's
                // node is hung on A's mNext and curNode moves to it, so the list keeps array
                // order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    SfWcResponseAccessToken newNode = SfWcParserAccessToken.parseUrls(jsonObj.toString());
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
                // logObj is parsed separately from jsonObj, so stripping keys for the log leaves
                // the tokens in jsonObj intact for parseUrls.
                JSONObject jsonObj = new JSONObject(contentObj);
                // Keep tokens out of the log output
                JSONObject logObj = new JSONObject(contentObj);
                logObj.remove("access_token");
                logObj.remove("refresh_token");
                Log.d("ProxyApplication", logObj.toString(4));
                response = SfWcParserAccessToken.parseUrls(jsonObj.toString());
            }
        } catch (JSONException e) {
            Log.d("ProxyApplication", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    public static SfWcResponseAccessToken parseUrls(String contentObj){
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcResponseAccessToken,parseUrl> isJsonEmpty");
            return null;
        }

        // data is created before the try, so a malformed object still yields a non-null result
        // with fields left at their defaults.
        SfWcResponseAccessToken data = new SfWcResponseAccessToken();
        try {
            JSONObject Obj = new JSONObject(contentObj);
            // optString and optLong give an empty string and 0 for a missing key, so an absent
            // expires_in reads as 0.
            data.mAccessToken = Obj.optString("access_token");
            data.mExpiresIn = Obj.optLong("expires_in");
            data.mRefreshToken = Obj.optString("refresh_token");
            data.mOpenID = Obj.optString("openid");
            data.mScope = Obj.optString("scope");
        }catch (JSONException je){
            Log.d("ProxyApplication", "SfWcResponseAccessToken parseUrls : " +
                    "JSONException error :" + je.toString());
        }catch (Exception e){
            Log.d("ProxyApplication", "SfWcResponseAccessToken parseUrls : Exception " +
                    "error : " + e.toString());
        }
        return data;
    }
}
