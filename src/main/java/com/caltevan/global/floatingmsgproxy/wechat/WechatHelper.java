package com.caltevan.global.floatingmsgproxy.wechat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.SfWechat;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.token.SfTokenType;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.ArrayList;

/**
 * All talk with the WeChat app: each call queries one of WechatConstants' content URIs with the
 * open token's app id and the request values as query parameters, and reads the result's columns.
 */
public class WechatHelper {
    private static final String TAG = "WechatHelper";

    /**
     * Each entry of WeChat's EXTRA_EXT_OPEN_USER_DATA list is a sender's open id and new-message
     * count joined by this separator, e.g. "openid,2".
     */
    public static final String USER_DATA_SEPARATOR = ",";

    private static final int MAX_REGISTER_COUNT = 3;
    private static final long REGISTER_RETRY_INTERVAL = 1000;

    private static WechatHelper mInstance = null;
    private boolean mIsRegisteredAppidToWX = false;

    public static synchronized WechatHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WechatHelper();
        }
        return mInstance;
    }

    public void setIsRegisteredAppidToWX(boolean isRegistered) {
        mIsRegisteredAppidToWX = isRegistered;
    }

    /**
     * Registers the listener with WeChat unless that was already done since WeChat last asked for
     * a new registration; a failed register is tried again.
     */
    public synchronized void registerWechatWithFailRetry(Context context) {
        if (mIsRegisteredAppidToWX) {
            Log.i(TAG, "already registered");
            return;
        }
        mIsRegisteredAppidToWX = updateRegisterWithFailRetry(context, WechatConstants.REGISTER_OP_ON);
    }

    public synchronized void unregisterReceiverWithFailRetry(Context context) {
        if (updateRegisterWithFailRetry(context, WechatConstants.REGISTER_OP_OFF)) {
            mIsRegisteredAppidToWX = false;
        }
    }

    private boolean updateRegisterWithFailRetry(Context context, int op) {
        for (int i = 0; i < MAX_REGISTER_COUNT; i++) {
            if (i > 0) {
                SystemClock.sleep(REGISTER_RETRY_INTERVAL);
            }
            int result = SfWechat.WECHAT_REG_FAIL;
            Cursor cursor = queryWechat(context, Uri.parse(WechatConstants.URI_REGISTER).buildUpon()
                    .appendQueryParameter(WechatConstants.KEY_REGISTER_OP, String.valueOf(op))
                    .appendQueryParameter(WechatConstants.KEY_SCENE, String.valueOf(WechatConstants.SCENE_SINGLE))
                    .appendQueryParameter(WechatConstants.KEY_MSG_TYPE, String.valueOf(WechatConstants.MSG_TYPE_OTHER
                            | WechatConstants.MSG_TYPE_TEXT | WechatConstants.MSG_TYPE_VOICE)));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                cursor.close();
            }
            Log.i(TAG, "register op:" + op + " result:" + result);
            if (result == SfWechat.WECHAT_REG_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    public String getUserOpenId(String user) {
        return user.split(USER_DATA_SEPARATOR)[0];
    }

    public int getCount(String user) {
        return Integer.parseInt(user.split(USER_DATA_SEPARATOR)[1]);
    }

    /**
     * The sender's newest unread messages, at most count of them, each with the sender's avatar.
     */
    public ArrayList<WechatMessage> getMessageFromWechat(Context context, String openId, int count) {
        ArrayList<WechatMessage> msgList = new ArrayList<WechatMessage>();
        Cursor cursor = queryWechat(context, Uri.parse(WechatConstants.URI_GET_MESSAGE).buildUpon()
                .appendQueryParameter(WechatConstants.COLUMN_OPENID, openId)
                .appendQueryParameter(WechatConstants.GET_MSG_COUNT, String.valueOf(count))
                .appendQueryParameter(WechatConstants.KEY_MSG_STATE, String.valueOf(WechatConstants.MSG_STATE_UNREAD)));
        if (cursor == null) {
            return msgList;
        }
        String avatar = getAvatar(context, openId);
        while (cursor.moveToNext()) {
            WechatMessage msg = new WechatMessage();
            msg.setMsgId(cursor.getString(cursor.getColumnIndex(WechatConstants.COLUMN_MSG_ID)));
            msg.setFromUserId(cursor.getString(cursor.getColumnIndex(WechatConstants.COLUMN_FROM_USER_ID)));
            msg.setFromUserNickName(cursor.getString(cursor.getColumnIndex(WechatConstants.COLUMN_FROM_USER_NICK_NAME)));
            msg.setContentType(cursor.getInt(cursor.getColumnIndex(WechatConstants.COLUMN_CONTENT_TYPE)));
            msg.setContent(cursor.getString(cursor.getColumnIndex(WechatConstants.COLUMN_CONTENT)));
            msg.setCreateTime(cursor.getLong(cursor.getColumnIndex(WechatConstants.COLUMN_CREATE_TIME)));
            msg.setAvatar(avatar);
            msgList.add(msg);
        }
        cursor.close();
        return msgList;
    }

    private String getAvatar(Context context, String openId) {
        String avatar = null;
        Cursor cursor = queryWechat(context, Uri.parse(WechatConstants.URI_GET_AVATAR).buildUpon()
                .appendQueryParameter(WechatConstants.COLUMN_OPENID, openId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                avatar = cursor.getString(cursor.getColumnIndex(WechatConstants.COLUMN_AVATAR));
            }
            cursor.close();
        }
        return avatar;
    }

    /**
     * Opens the chat with the given sender in WeChat.
     */
    public void openWechatThread(Context context, String sendId) {
        Cursor cursor = queryWechat(context, Uri.parse(WechatConstants.URI_START_WECHAT).buildUpon()
                .appendQueryParameter(WechatConstants.COLUMN_OPENID, sendId));
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Null when WeChat does not answer.
     */
    public Cursor queryWechat(Context context, Uri.Builder request) {
        SfTokenWcOpen token = (SfTokenWcOpen) ProxyApplication.getInstance().getSvcMgr()
                .getTokenMgr().getToken(SfTokenType.TYPE_WECHAT_OPEN);
        Uri uri = request.appendQueryParameter(WechatConstants.KEY_APP_ID, token.getAppId()).build();
        Log.d(TAG, "query " + uri);
        return context.getContentResolver().query(uri, null, null, null, null);
    }
}
