package com.caltevan.global.floatingmsgproxy.net.sp.wechat.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.wechat.response.SfWcResponseSendMsg;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON reply text into SfWcResponseSendMsg values carrying errcode and errmsg. parse takes a
 * single object or an array of objects, and builds each node with parseUrls. Array elements are
 * linked through mNext in array order and the head is returned. JSON errors are logged instead of
 * thrown.
 */
public class SfWcParserSendMsg {
    public static SfWcResponseSendMsg parse(String contentObj){
        Log.d("ProxyApplication", "<SfWcParserSendMsg> parse ()");
        SfWcResponseSendMsg response = null;
        SfWcResponseSendMsg curNode = null;
        // Empty input gives null straight away, as do an empty array and a JSONException hit
        // before the first node.
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserSendMsg,parse> isJsonEmpty");
            return null;
        }
        try {
            if(SfUtil.isJsonArray(contentObj)){
                JSONArray jsonArray = new JSONArray(contentObj);
                // The head is set from the first element, and each later node is linked onto
                // curNode.mNext, which keeps array order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    SfWcResponseSendMsg newNode = SfWcParserSendMsg.parseUrls(jsonObj.toString());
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
                // The whole object is logged, indented by 4 spaces, since it has no token fields
                // to strip.
                Log.d("ProxyApplication", jsonObj.toString(4));
                response = SfWcParserSendMsg.parseUrls(jsonObj.toString());
            }
        } catch (JSONException e) {
            Log.d("ProxyApplication", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    public static SfWcResponseSendMsg parseUrls(String contentObj){
        if(SfUtil.isJsonEmpty(contentObj)){
            Log.e("ProxyApplication", "<SfWcParserSendMsg,parseUrl> isJsonEmpty");
            return null;
        }

        // data exists before the try, so malformed input returns an object with default fields
        // instead of null.
        SfWcResponseSendMsg data = new SfWcResponseSendMsg();
        try {
            JSONObject Obj = new JSONObject(contentObj);
            // optInt gives 0 when errcode is absent, so a reply with no errcode reads the same as
            // one with errcode 0.
            data.mErrcode = Obj.optInt("errcode");
            data.mErrmsg = Obj.optString("errmsg");
        }catch (JSONException je){
            Log.d("ProxyApplication", "SfWcParserSendMsg parseUrls : " +
                    "JSONException error :" + je.toString());
        }catch (Exception e){
            Log.d("ProxyApplication", "SfWcParserSendMsg parseUrls : Exception " +
                    "error : " + e.toString());
        }
        return data;
    }
}
