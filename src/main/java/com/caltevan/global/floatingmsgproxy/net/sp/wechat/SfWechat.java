/*
 * Shared constants for the WeChat integration: HTTPS endpoint bases for tokens, user info, message
 * sending and media upload, and two content URIs for a message listener and unread messages. It
 * also holds integer codes for operations, request IDs, message states, scenes and register
 * results, and the key names used in parameters and replies. Keeping these in one class lets
 * request builders and reply readers agree on the same strings and numbers.
 */
package com.caltevan.global.floatingmsgproxy.net.sp.wechat;

public class SfWechat {
	public final static String SP = "wechat";

	//Base URL section
	public final static String ACCESS_TOKEN_BASE = "https://api.weixin.qq.com/sns/oauth2/access_token";
	/**
	 * The token bases differ by path: ACCESS_TOKEN_BASE and REFRESH_ACCESS_TOKEN_BASE sit under
	 * sns/oauth2, and this one sits under cgi-bin.
	 */
	public final static String ACCESS_TOKEN_PUBLIC_BASE = "https://api.weixin.qq.com/cgi-bin/token";
	public final static String REFRESH_ACCESS_TOKEN_BASE = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
	/**
	 * This is a content scheme URI, not an HTTPS address, so it is read through a ContentResolver
	 * rather than an HTTP client; UNREAD_MSG_URI_BASE is the same kind.
	 */
	public final static String REG_URI_BASE = "content://com.tencent.mm.sdk.comm.provider/registerMsgListener";
	public final static String USERINFO_URL_BASE = "https://api.weixin.qq.com/cgi-bin/user/info";
	public final static String SEND_MSG_URL_BASE = "https://api.weixin.qq.com/sns/authorize/message";
	public final static String MEDIA_UPLOAD_BASE = "https://file.api.weixin.qq.com/cgi-bin/media/upload";
	public final static String UNREAD_MSG_URI_BASE = "content://com.tencent.mm.plugin.ext.message/unReadMsgs";

	/**
	 * The values 1 and 2 recur in the request IDs and message states below, so a bare number does
	 * not tell which group it belongs to.
	 */
	public final static int WECHAT_OP_REGISTER = 1;
	public final static int WECHAT_OP_UNREGISTER = 2;

	//Request ID of WeChat open API
	public final static int REQID_SEND_MSG = 1;
	public final static int REQID_UPLOAD_MEDIA = 2;

	//The state of msg
	public final static int WECHAT_MSG_STATE_ALL  = 1;
	public final static int WECHAT_MSG_STATE_UNREAD = 2; 

	//The type of msg
	public final static String WECHAT_MSG_TYPE_TEXT = "text";
	public final static String WECHAT_MSG_TYPE_VOICE = "voice";
	public final static String WECHAT_MSG_TYPE_IMAGE = "image";
	public final static String WECHAT_MSG_TYPE_OTHER = "other";

	//Valid scene of msg
	public final static int WECHAT_SCENE_STAR  = 1;
	/**
	 * Scene values are powers of two, so OR-ing them gives distinct masks; for example, STAR|GROUP
	 * = 1|4 = 5.
	 */
	public final static int WECHAT_SCENE_COMMONE = 2;
	public final static int WECHAT_SCENE_GROUP = 4;

	//Results of register op
	public final static int WECHAT_REG_SUCCESS = 0;
	/**
	 * Zero marks success, and negative values mark each kind of failure.
	 */
	public final static int WECHAT_REG_FAIL = -1;
	public final static int WECHAT_REG_NOT_LOGIN  = -2;

	public final static String STitle = "showmsg_title";
	public final static String SMessage = "showmsg_message";
	public final static String BAThumbData = "showmsg_thumb_data";

	//common
	public final static String LANG = "lang";
	public final static String LANG_EN = "en";
	public final static String LANG_ZH_CN  = "zh_CN";
	public final static String LANG_ZH_TW  = "zh_TW";
	public final static String MSG_STATE = "msgState";
	public final static String MSG_TPYE = "msgType";
	public final static String OP = "op";
	public final static String SOURCE = "source";
	public final static String SOURCE_OPEN_API = "openapi";

	//sdk interface
	public final static String APPID = "appid";
	/**
	 * These are the exact parameter names sent in queries and read from replies, such as appid,
	 * secret and openid.
	 */
	public final static String APPSECRET = "secret";
	public final static String OPENID = "openid";
	public final static String ACCESS_TOKEN = "access_token";
	public final static String REFRESH_TOKEN = "refresh_token";
	public final static String CODE = "code";
	public final static String MEDIA_ID = "media_id";
	public final static String UPLOAD_TYPE = "type";
	public final static String GRANT_TYPE = "grant_type";

	//Object Params
	public final static String SCOPE = "scope";
	public final static String EXPIRES_IN = "expires_in";

	//Keys of sent weixin message content
	public final static String CREATED_AT = "created_at";
	public final static String END_TIME = "endtime";
	public final static String SCENE = "scene";
	public final static String SEND_CONTENT = "send_content";
	public final static String TITLE = "title";
}
