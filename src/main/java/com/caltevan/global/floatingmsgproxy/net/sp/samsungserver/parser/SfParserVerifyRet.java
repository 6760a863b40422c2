/*
 * Turns the JSON body of a verification reply into an SfResponseVerifyRet, reading its Samsung
 * section. parse rejects an empty or invalid body with null and passes it to parseUrls. parseUrls
 * yields either the server's errcode, a retval, or errcode 1 when no result can be read.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseVerifyRet;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SfParserVerifyRet {

    public static SfResponseVerifyRet parse(final String contentObj) {
        SfResponseVerifyRet response = null;
        if (SfUtil.isJsonEmpty(contentObj)) {
            response = null;
        } else {
            try {
                final JSONObject jsonObj = new JSONObject(contentObj);
                response = parseUrls(jsonObj.toString());
                Log.d("ProxyApplication", "<SfResponseVerifyRet> response=" + response.toString());
            } catch (JSONException e) {
                Log.e("ProxyApplication", "<SfResponseVerifyRet>" + e.toString());
                e.printStackTrace();
            }
        }
        return response;
    }

    public static SfResponseVerifyRet parseUrls(final String contentObj) {
        SfResponseVerifyRet data = null;
        if (SfUtil.isJsonEmpty(contentObj)) {
            data = null;
        } else {
            data = new SfResponseVerifyRet();
            try {
                final JSONObject jsonObject = new JSONObject(contentObj);
                JSONObject samsung = null;
                if (jsonObject.get("Samsung") != JSONObject.NULL) {
                    samsung = jsonObject.getJSONObject("Samsung");
                }
                // errcode is checked first, so a section with both keys reports the error with
                // mVerifyRet 0.
                if (samsung != null && samsung.has("errcode")) {
                    data.mErrcode = samsung.optInt("errcode");
                    data.mVerifyRet = 0;
                } else if (samsung != null && samsung.has("retval")) {
                    data.mVerifyRet = samsung.optInt("retval");
                    data.mErrcode = 0;
                } else {
                    data.mErrcode = 1;
                    data.mVerifyRet = 0;
                }
            } catch (JSONException je) {
                // no Samsung object in the body: no result either
                data.mErrcode = 1;
            } catch (Exception e) {

            }
        }
        return data;
    }
}
