/*
 * Turns the JSON body of an access-token reply into an SfResponseAccessToken. parse rejects an
 * empty body and checks that the text is valid JSON, then hands it to parseUrls. parseUrls reads a
 * Samsung section and a Tencent section. The Samsung section is tested first, so a Samsung error
 * or token takes priority over anything in the Tencent section.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.parser;

import com.caltevan.global.floatingmsgproxy.net.sp.samsungserver.response.SfResponseAccessToken;
import com.caltevan.global.floatingmsgproxy.net.util.SfUtil;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SfParserAccessToken {

    /**
     * Returns null for an empty body or malformed JSON; otherwise it returns and logs whatever
     * parseUrls builds.
     */
    public static SfResponseAccessToken parse(final String contentObj) {
        SfResponseAccessToken response = null;
        if (SfUtil.isJsonEmpty(contentObj)) {
            response = null;
        } else {
            try {
                // The object is built only to reject invalid JSON here; parseUrls parses the same
                // content again from its string form.
                final JSONObject jsonObj = new JSONObject(contentObj);
                response = parseUrls(jsonObj.toString());
                Log.d("ProxyApplication", "<SfResponseAccessToken> response=" + response.toString());
            } catch (JSONException e) {
                Log.e("ProxyApplication", "<SfResponseAccessToken>" + e.toString());
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Both the Tencent and Samsung keys must be present, even if their values are null.
     * JSONObject.get throws for a missing key, and getJSONObject throws for a value that isn't an
     * object. In both cases the exception is swallowed and the returned object keeps its
     * constructor values.
     */
    public static SfResponseAccessToken parseUrls(final String contentObj) {
        SfResponseAccessToken data = null;
        if (!SfUtil.isJsonEmpty(contentObj)) {
            data = new SfResponseAccessToken();
            try {
                final JSONObject jsonObject = new JSONObject(contentObj);
                JSONObject tencent = null;
                JSONObject samsung = null;
                if (jsonObject.get("Tencent") != JSONObject.NULL) {
                    tencent = jsonObject.getJSONObject("Tencent");
                }
                if (jsonObject.get("Samsung") != JSONObject.NULL) {
                    samsung = jsonObject.getJSONObject("Samsung");
                }
                // Example: {"Tencent":{"access_token":"a"},"Samsung":{"errcode":5}} gives mErrcode
                // 5 and every token field cleared, because the Samsung errcode is checked before
                // any Tencent data.
                if (samsung!= null && samsung.has("errcode")) {
                    data.mErrcode = samsung.optLong("errcode");
                    data.mErrmsg = null;
                    data.mAccessToken = null;
                    data.mRefreshToken = null;
                    data.mOpenID = null;
                    data.mExpiresIn = 0;
                    data.mScope = null;
                    data.mTimeStamp = null;
                } else if (samsung != null && samsung.has("Time") && samsung.has("access_token")) {
                    data.mAccessToken = samsung.optString("access_token");
                    data.mTimeStamp = samsung.optString("Time");
                    data.mErrcode = 0;
                    data.mErrmsg = null;
                } else if (tencent != null && tencent.has("errcode")) {
                    data.mErrcode = tencent.optLong("errcode");
                    data.mErrmsg = tencent.optString("errmsg");
                    data.mAccessToken = null;
                    data.mRefreshToken = null;
                    data.mOpenID = null;
                    data.mExpiresIn = 0;
                    data.mScope = null;
                } else if (tencent != null && tencent.has("access_token")) {
                    data.mAccessToken = tencent.optString("access_token");
                    data.mRefreshToken = tencent.optString("refresh_token");
                    data.mOpenID = tencent.optString("openid");
                    data.mExpiresIn = tencent.optLong("expires_in");
                    data.mScope = tencent.optString("scope");
                    data.mErrcode = 0;
                    data.mErrmsg = null;
                } else {
                    data.mErrcode = 0;
                    data.mErrmsg = null;
                    data.mAccessToken = null;
                    data.mRefreshToken = null;
                    data.mOpenID = null;
                    data.mExpiresIn = 0;
                    data.mScope = null;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
