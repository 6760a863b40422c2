package com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUserInfo;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON object or array of user info replies into SfWcResponseUserInfo nodes.
 */
public class SfWcParserUserInfo {
    /**
     * Returns null on empty input or an empty array; array elements are chained through mNext in
     * order.
     */
    public static SfWcResponseUserInfo parse(String contentObj){
        Log.d("ProxyApplication", "<SfWcParserUserInfo> parse ()");
        SfWcResponseUserInfo response = null;
        SfWcResponseUserInfo curNode = null;
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserUserInfo,parse> isJsonEmpty");
            return null;
        }
        try {
            // A non object element throws and the partial chain is returned.
            if(SfUtil.isJsonArray(contentObj)){
                JSONArray jsonArray = new JSONArray(contentObj);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    SfWcResponseUserInfo newNode = SfWcParserUserInfo.parseUrls(jsonObj.toString());
                    // The head is kept for the return value while curNode tracks the tail.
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
                JSONObject jsonObj = new JSONObject(contentObj);
                Log.d("ProxyApplication", jsonObj.toString(4));
                response = SfWcParserUserInfo.parseUrls(jsonObj.toString());
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the result is null or the partial chain.
            Log.d("ProxyApplication", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Maps one JSON object onto a new SfWcResponseUserInfo; returns null only for empty input.
     */
    public static SfWcResponseUserInfo parseUrls(String contentObj){
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserUserInfo,parseUrl> isJsonEmpty");
            return null;
        }

        // Created before parsing, so malformed JSON still yields a node.
        SfWcResponseUserInfo data = new SfWcResponseUserInfo();
        try {
            JSONObject Obj = new JSONObject(contentObj);
            // Every field is read as a string, so numeric values such as sex come back as text,
            // for example 1 becomes "1"; missing keys become "".
            data.mSubscribe = Obj.optString("subscribe");
            data.mOpenID = Obj.optString("openid");
            data.mNickname = Obj.optString("nickname");
            data.mSex = Obj.optString("sex");
            data.mLanguage = Obj.optString("language");
            data.mCity = Obj.optString("city");
            data.mProvince = Obj.optString("province");
            data.mCountry = Obj.optString("country");
            data.mHeadimgurl = Obj.optString("headimgurl");
            data.mSubscribe_time = Obj.optString("subscribe_time");
        }catch (JSONException je){
            Log.d("ProxyApplication", "SfWcParserUserInfo parseUrls : " +
                    "JSONException error :" + je.toString());
        }catch (Exception e){
            Log.d("ProxyApplication", "SfWcParserUserInfo parseUrls : Exception " +
                    "error : " + e.toString());
        }
        return data;
    }
}
