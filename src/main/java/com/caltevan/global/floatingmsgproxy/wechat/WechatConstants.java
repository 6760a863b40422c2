/*
 * Holds the integer codes, content-provider URIs, argument keys and column names used to talk to
 * the app whose package is PACKAGE_NAME. They cover registering a message listener, reading unread
 * messages, fetching avatars, decoding voice and opening a chat.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

public class WechatConstants {
    /**
     * Operation codes: on is 1 and off is 2.
     */
    public final static int REGISTER_OP_ON = 1;
    public final static int REGISTER_OP_OFF = 2;

    /**
     * Each value is a distinct power of two, so several types fit in one bitmask; for example,
     * TEXT|IMG gives 2|8 = 10.
     */
    public final static int MSG_TYPE_OTHER = 1;
    public final static int MSG_TYPE_TEXT = 2;
    public final static int MSG_TYPE_VOICE = 4;
    public final static int MSG_TYPE_IMG = 8;

    public final static int MSG_STATE_ALL = 1;
    public final static int MSG_STATE_UNREAD = 2;

    /**
     * These are also distinct bits (STAR 1, SINGLE 2, GROUP 4), so SINGLE|GROUP gives 6.
     */
    public final static int SCENE_SINGLE = 2;
    public final static int SCENE_GROUP = 4;
    public final static int SCENE_STAR = 1;

    /**
     * Two of these URIs carry a fixed source=openapi query parameter.
     */
    public final static String URI_START_WECHAT = "content://com.tencent.mm.plugin.ext.entry/to_chatting?source=openapi";
    public final static String URI_REGISTER = "content://com.tencent.mm.sdk.comm.provider/registerMsgListener";
    public final static String URI_GET_MESSAGE = "content://com.tencent.mm.plugin.ext.message/unReadMsgs?source=openapi";
    public final static String URI_GET_AVATAR = "content://com.tencent.mm.sdk.comm.provider/getAvatar";
    public final static String URI_DECODEVOICE = "content://com.tencent.mm.sdk.comm.provider/decodeVoice";

    //wechat msg fields
    public static String GET_MSG_COUNT = "count";
    /**
     * Column names expected in provider result rows. COLUMN_MSG_TYPE has the same text, msgType,
     * as KEY_MSG_TYPE.
     */
    public static String COLUMN_OPENID = "openid";
    public static String COLUMN_AVATAR = "avatar";
    public static String COLUMN_MSG_ID = "msgId";
    public static String COLUMN_FROM_USER_ID = "fromUserId";
    public static String COLUMN_FROM_USER_NICK_NAME = "fromUserNickName";
    public static String COLUMN_MSG_TYPE = "msgType";
    public static String COLUMN_CONTENT_TYPE = "contentType";
    public static String COLUMN_CONTENT = "content";
    public static String COLUMN_STATUS = "status";
    public static String COLUMN_CREATE_TIME = "createTime";


    /*wechat msg*/
    public static final String KEY_APP_ID = "appid";
    /**
     * Argument keys used alongside the integer codes above.
     */
    public static final String KEY_REGISTER_OP = "op";
    public static final String KEY_SCENE  = "scene";
    public static final String KEY_MSG_TYPE  = "msgType";
    public static final String KEY_MSG_STATE  = "msgState";

    public static final String PACKAGE_NAME = "com.tencent.mm";
}
