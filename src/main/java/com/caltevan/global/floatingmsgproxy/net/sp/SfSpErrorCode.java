/*
 * Defines the proxy's error codes and translates WeChat error codes into them.
 * createECByWechatCode maps a WeChat code to a proxy code and, for invalid or expired credentials,
 * clears the matching cached tokens held by the application's token manager. Codes 4001 to 4005
 * form the OAuth-failure range that isOAuthInvalidate tests, which takes in the open, public and
 * refresh token expiry codes and the oauth code expiry. The Response and Parse enums describe a
 * response's outcome and the kind of parse result.
 */
package com.caltevan.global.floatingmsgproxy.net.sp;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenMgr;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public class SfSpErrorCode {
    /**
     * EC_OK is the value createECByWechatCode returns for any WeChat code that has no case in its
     * switch.
     */
    public  static final int EC_OK = -1;

    public  static final int EC_REQ_SESSION_ERROR = 2001;               //会话异常
    public  static final int EC_REQ_TEMPORARY_ERROR = 2002;             //意外错误，提示用户再试
    public  static final int EC_REQ_FULL_ERROR = 2003;                  //请求已满，请稍后试试
    public  static final int EC_REQ_TIMEOUT = 2004;                     //网络请求超时
    public  static final int EC_REQ_CANCEL = 2005;                      //取消请求
    public  static final int EC_REQ_OVER_RETRY = 2006;                  //超过重试次数
    public  static final int EC_REQ_ACCOUNT_ERROR = 2007;               //帐号错误，请重新授权
    public  static final int EC_REQ_RESPONSE_ERROR = 2008;              //服务器拒绝请求
    public  static final int EC_REQ_NETWORK_DISCONNECT_ERROR= 2009;     //网络异常
    public  static final int EC_REQ_DB_MAX_LIMIT_ERROR= 2010;           //本地已经存在

    /**
     * Inclusive bounds for isOAuthInvalidate; they share values with EC_WC_OPEN_TOKEN_OVER_TIME
     * (4001) through EC_WC_OAUTH_CODE_OVER_TIME (4004), so those results count as OAuth failures,
     * while EC_WC_INVALID_APPID (4006) and EC_WC_UNDEFINED_TYPE (4008) fall outside.
     */
    public  static final int EC_OAUTH_FAILED_START = 4001;             //notify客户端微信授权失败
    public  static final int EC_OAUTH_FAILED_END = 4005;               //notify客户端微信授权失败

    //wechat
    public  static final int EC_WC_REQ_SUCCESS = 4000;             //请求成功
    public  static final int EC_WC_OPEN_TOKEN_OVER_TIME = 4001;             //开放平台token过期
    public  static final int EC_WC_PUBLIC_TOKEN_OVER_TIME = 4002;             //公众平台token过期
    public  static final int EC_WC_REFRESH_TOKEN_OVER_TIME = 4003;             //刷新token过期
    public  static final int EC_WC_OAUTH_CODE_OVER_TIME = 4004;             //code失效
    public  static final int EC_WC_INVALID_APPID = 4006;             //appid非法
    public  static final int EC_WC_UNDEFINED_TYPE = 4008;             //undefined type of media

    //request layer
    public static final int EC_HTTP_ERROR = 3000;
    public static final int EC_HTTP_ABORTED = 3001;
    public static final int EC_HTTP_ILLEGAL_STATE_EXCEPTION = 3002;
    public static final int EC_HTTP_IO_EXCEPTION = 3003;
    public static final int EC_HTTP_INTERRUPTED_IO = 3004;
    public static final int EC_HTTP_NETWORK_UNREACHABLE = 3005;
    public static final int EC_HTTP_UNKNOWN_HOST = 3006;

    //host server code
    private static final int SS_INVALID_CMD = 660001;
    private static final int SS_ILLEGAL_PARAM = 660002;
    private static final int SS_DB_NO_RECORD = 660003;
    private static final int SS_WC_SERVER_TIMEOUT = 660004;

    //wechat err code
    private static final int WC_SYSTEM_BUSY = -1;
    private static final int WC_REQ_SUCCESS = 0;    //请求成功

    private static final int WE_INVALID_APPID = 40013;

    private static final int WC_INVALID_TOKEN= 40001;     //失效的access_token

    private static final int WC_OAUTH_CODE_ILIEGAL= 40029;    //无效code; 不合法的oauth code
    private static final int WE_OAUTH_CODE_OVER_TIME = 42003; //code过期

    private static final int WC_ACCESS_TOKEN_ILIEGAL = 40014; //不合法的access_token
    private static final int WE_ACCESS_TOKEN_OVER_TIME = 42001; //access_token超时

    private static final int WC_MSG_TYPE_ILLEGAL = 40008;       //message type 错误


    private static final int WC_REFRESH_TOKEN_ILIEGAL= 40030;     //不正确的refresh token
    private static final int WE_REFRESH_TOKEN_OVER_TIME = 42002; //refresh_token 超时

    /**
     * True only for 4001..4005 inclusive; for example 4003 gives true, while 4000 (request
     * success) and 4006 give false.
     */
    public static boolean isOAuthInvalidate(int errorcode){
        if(errorcode>=EC_OAUTH_FAILED_START && errorcode<= EC_OAUTH_FAILED_END)
            return true;
        else return false;
    }

    // token ids: 1 = open platform token, 2 = public platform token
    public static int createECByWechatCode(int wexinErrorCode,int tokenID){
        // Starts as EC_OK so a WeChat code with no matching case falls through default and comes
        // back as EC_OK.
        int ret=EC_OK; // sf proxy's be ok
        // The token manager is fetched before the switch; the clearing branches cast its tokens to
        // the WeChat open and public token classes.
        SfTokenMgr mgr = ProxyApplication.getInstance().getSvcMgr().getTokenMgr();

        switch (wexinErrorCode){
            case WC_REQ_SUCCESS:
                ret=EC_WC_REQ_SUCCESS;
                break;

            case WE_INVALID_APPID:
                ret=EC_WC_INVALID_APPID;
                break;
            case WC_MSG_TYPE_ILLEGAL:
                ret=EC_WC_UNDEFINED_TYPE;
                break;
            // An invalid or expired oauth code wipes the open token's oauth code, access token and
            // refresh token, and also the public access token, the widest reset in this switch.
            case WC_OAUTH_CODE_ILIEGAL:
            case WE_OAUTH_CODE_OVER_TIME:
                ret=EC_WC_OAUTH_CODE_OVER_TIME;
                ((SfTokenWcOpen) mgr.getToken(SfTokenType.TYPE_WECHAT_OPEN)).clearOauthCode();
                ((SfTokenWcOpen) mgr.getToken(SfTokenType.TYPE_WECHAT_OPEN)).clearAccessToken();
                ((SfTokenWcOpen) mgr.getToken(SfTokenType.TYPE_WECHAT_OPEN)).clearRefreshToken();
                ((SfTokenWcPublic) mgr.getToken(SfTokenType.TYPE_WECHAT_PUBLIC)).clearAccessToken();
                break;
            // Refresh-token failures clear only the open token's refresh token and leave both
            // access tokens in place.
            case WC_REFRESH_TOKEN_ILIEGAL:
            case WE_REFRESH_TOKEN_OVER_TIME:
                ret=EC_WC_REFRESH_TOKEN_OVER_TIME;
                ((SfTokenWcOpen) mgr.getToken(SfTokenType.TYPE_WECHAT_OPEN)).clearRefreshToken();
                break;

            //invalid token
            case WC_INVALID_TOKEN:
            case WC_ACCESS_TOKEN_ILIEGAL:
            case WE_ACCESS_TOKEN_OVER_TIME: {
                // tokenID picks which access token to clear: public clears only the public one and
                // reports 4002, open clears only the open one and reports 4001, and any other id
                // clears both and reports 4001.
                if(tokenID == SfTokenType.TYPE_WECHAT_PUBLIC) {
                    ret = EC_WC_PUBLIC_TOKEN_OVER_TIME;
                    ((SfTokenWcPublic) mgr.getToken(SfTokenType.TYPE_WECHAT_PUBLIC)).clearAccessToken();
                }
                else if(tokenID == SfTokenType.TYPE_WECHAT_OPEN){
                    ret = EC_WC_OPEN_TOKEN_OVER_TIME;
                    ((SfTokenWcOpen) mgr.getToken(SfTokenType.TYPE_WECHAT_OPEN)).clearAccessToken();
                }
                else {
                    ret = EC_WC_OPEN_TOKEN_OVER_TIME;
                    ((SfTokenWcOpen) mgr.getToken(SfTokenType.TYPE_WECHAT_OPEN)).clearAccessToken();
                    ((SfTokenWcPublic) mgr.getToken(SfTokenType.TYPE_WECHAT_PUBLIC)).clearAccessToken();
                }
                break;
            }


            default:
                break;
        }
        Log.i("test", "createECByWechatCode errorCode="+ret);

        return  ret;
    }

    /**
     * Outcome category of a response; SfSpResponseError stores one and defaults to RESPONSE_OK.
     */
    public enum Response {
        RESPONSE_OK,            // 请求响应成功
        RESPONSE_ERROR,         // 请求响应,拒绝请求
        RESPONSE_TEMPORARY_ERROR,// 意外错误
        RESPONSE_SESSION_ERROR, // 会话异常
        RESPONSE_PARSE_ERROR,   // 无法解析错误
    }

    /**
     * Kind of parse result recorded through SfSpResponseError.setParseType.
     */
    public enum Parse {
        PARSE_OBJECT,
        PARSE_ARRAY,
        PARSE_BOOLEAN,
        PARSE_ERROR
    }
}
