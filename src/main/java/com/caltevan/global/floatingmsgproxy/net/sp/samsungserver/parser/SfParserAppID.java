/*
 * Turns the JSON body of an app-ID reply into an SfResponseAppID by reading its Samsung section.
 * parse rejects an empty or invalid body with null and passes the text on to parseUrls, which
 * takes either an errcode or an AppID from that section.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAppID;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SfParserAppID {

    public static SfResponseAppID parse(final String contentObj) {
        SfResponseAppID response = null;
        if (SfUtil.isJsonEmpty(contentObj)) {
            response = null;
        } else {
            try {
                final JSONObject jsonObj = new JSONObject(contentObj);
                response = parseUrls(jsonObj.toString());
                Log.d("ProxyApplication", "<SfResponseAppID> response=" + response.toString());
            } catch(JSONException e) {
                Log.e("ProxyApplication", "<SfResponseAppID>" + e.toString());
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * A body without a Samsung key makes get throw. Any exception here is swallowed, and the
     * object is returned with whatever values it had at that point.
     */
    public static SfResponseAppID parseUrls(final String contentObj) {
        SfResponseAppID data = null;
        if (!SfUtil.isJsonEmpty(contentObj)) {
            data = new SfResponseAppID();
            try {
                final JSONObject jsonObject = new JSONObject(contentObj);
                JSONObject samsung = null;
                if (jsonObject.get("Samsung") != JSONObject.NULL) {
                    samsung = jsonObject.getJSONObject("Samsung");
                }
                // errcode wins over AppID when both are present. A Samsung value of null, or a
                // section with neither key, gives AppID null and errcode 0.
                if (samsung != null && samsung.has("errcode")) {
                    data.mErrcode = samsung.optInt("errcode");
                    data.mAppID = null;
                } else if (samsung != null && samsung.has("AppID")) {
                    data.mAppID = samsung.optString("AppID");
                    data.mErrcode = 0;
                } else {
                    data.mAppID = null;
                    data.mErrcode = 0;
                }
            } catch (JSONException je) {

            } catch (Exception e) {

            }
        }
        return data;
    }
}
