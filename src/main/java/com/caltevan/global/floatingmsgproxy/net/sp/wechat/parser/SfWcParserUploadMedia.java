package com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseUploadMedia;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON reply text into SfWcResponseUploadMedia values carrying type, media_id, created_at,
 * errcode and errmsg. parse takes either one object or an array of objects, reading each through
 * parseUrls. Array results are linked through mNext in array order and the head is returned. JSON
 * errors are logged, not thrown, so callers see null or a partial list.
 */
public class SfWcParserUploadMedia {
    public static SfWcResponseUploadMedia parse(String contentObj){
        Log.d("ProxyApplication", "<SfWcParserUploadMedia> parse ()");
        SfWcResponseUploadMedia response = null;
        SfWcResponseUploadMedia curNode = null;
        // Empty input returns null before parsing; an empty array or an early JSONException also
        // leaves response null.
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserUploadMedia,parse> isJsonEmpty");
            return null;
        }
        try {
            if(SfUtil.isJsonArray(contentObj)){
                JSONArray jsonArray = new JSONArray(contentObj);
                // The first element's node becomes the head; each later node is set on
                // curNode.mNext and curNode advances, so [{A},{B},{C}] becomes A -> B -> C.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    SfWcResponseUploadMedia newNode = SfWcParserUploadMedia.parseUrls(jsonObj.toString());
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
                // The full object goes to the log, indented by 4 spaces, with no fields removed.
                Log.d("ProxyApplication", jsonObj.toString(4));
                response = SfWcParserUploadMedia.parseUrls(jsonObj.toString());
            }
        } catch (JSONException e) {
            Log.d("ProxyApplication", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    public static SfWcResponseUploadMedia parseUrls(String contentObj){
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserUploadMedia,parseUrl> isJsonEmpty");
            return null;
        }

        // Building data before the try means a parse failure yields an object with default fields,
        // not null.
        SfWcResponseUploadMedia data = new SfWcResponseUploadMedia();
        try {
            JSONObject Obj = new JSONObject(contentObj);
            data.mType = Obj.optString("type");
            data.mMediaId = Obj.optString("media_id");
            // created_at is read as a string, so a numeric value comes back as its text form, and
            // a missing one as an empty string.
            data.mCreatedAt = Obj.optString("created_at");
            // A missing errcode becomes 0, the same as an explicit errcode of 0.
            data.mErrcode = Obj.optInt("errcode");
            data.mErrmsg = Obj.optString("errmsg");
        }catch (JSONException je){
            Log.d("ProxyApplication", "SfWcParserUploadMedia parseUrls : " +
                    "JSONException error :" + je.toString());
        }catch (Exception e){
            Log.d("ProxyApplication", "SfWcParserUploadMedia parseUrls : Exception " +
                    "error : " + e.toString());
        }
        return data;
    }
}
