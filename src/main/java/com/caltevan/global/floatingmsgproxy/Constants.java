/*
 * Holds shared string constants: an action name for a finished OAuth flow, plus request bundle
 * keys (app id, token) and values (two AirMessage labels and public, open and refresh token
 * requests).
 */
package com.caltevan.global.floatingmsgproxy;

public class Constants
{
    public static final String ACTION_OAUTH_FINISH = "oauth_finished";

    // requirement from AirMessage
    public static final String BUNDLE_REQ_AIRMSG_PROXY_VALUE = "AirMessageProxy";
    public static final String BUNDLE_REQ_AIRMSG_MAIN_VALUE = "AirMessage";
    public static final String BUNDLE_REQ_APPID_KEY = "app_id";
    public static final String BUNDLE_REQ_TOKEN_KEY = "token";

    public static final String BUNDLE_REQ_GET_PUBLIC_TOKEN_VALUE = "get_public_token";
    public static final String BUNDLE_REQ_GET_OPEN_TOKEN_VALUE = "get_open_token";
    public static final String BUNDLE_REQ_REFRESH_OPEN_TOKEN_VALUE = "refresh_open_token";
}
