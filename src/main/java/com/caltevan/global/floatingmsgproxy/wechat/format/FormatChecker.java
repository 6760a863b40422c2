package com.caltevan.global.floatingmsgproxy.wechat.format;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.caltevan.global.floatingmsgproxy.richnotification.CommonMessage;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wechat.WechatConstants;
import com.caltevan.global.floatingmsgproxy.wechat.WechatHelper;
import com.caltevan.global.floatingmsgproxy.wechat.WechatMessage;

/**
 * Brings a WeChat message into the form the watch plays: a voice message gets WeChat's decoded
 * file and its PCM format.
 */
public class FormatChecker {
    private static final String TAG = "FormatChecker";
    /**
     * Stays null until init runs.
     */
    public static FormatChecker instance = null;

    private Context mContext;

    private FormatChecker(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance; later calls, even with another Context, keep the
     * first one.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new FormatChecker(context);
        }
    }

    /**
     * Asks WeChat to decode the voice file the message holds; true when the message now holds the
     * decoded file, its sample rate, channel config, audio format and voice type.
     */
    public boolean checkAudioMsg(WechatMessage msg) {
        boolean bModified = false;
        // The message's content is sent as the file path to decode, so this call is only
        // meaningful for a voice message.
        Cursor cursor = WechatHelper.getInstance().queryWechat(mContext,
                Uri.parse(WechatConstants.URI_DECODEVOICE).buildUpon()
                        .appendQueryParameter(CommonMessage.KEY_VOICE_FILE_PATH, msg.getContent()));
        // With no cursor or no row the message is left as it was and false is returned.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Content now names the decoded file, so a second call would ask WeChat to decode
                // that file.
                msg.setContent(cursor.getString(cursor.getColumnIndex(CommonMessage.KEY_VOICE_FILE_PATH)));
                msg.setPCMSampleRate(cursor.getInt(cursor.getColumnIndex(CommonMessage.KEY_PCM_SAMPLE_RATE)));
                msg.setPCMChannelConfig(cursor.getInt(cursor.getColumnIndex(CommonMessage.KEY_PCM_CHANNEL_CONFIG)));
                msg.setPCMAudioFormat(cursor.getInt(cursor.getColumnIndex(CommonMessage.KEY_PCM_AUDIO_FORMAT)));
                msg.setVoiceType(cursor.getInt(cursor.getColumnIndex(CommonMessage.KEY_VOICE_FILE_TYPE)));
                bModified = true;
            }
            // Closed whether or not a row was read.
            cursor.close();
        }
        Log.d(TAG, "checkAudioMsg:" + bModified);
        return bModified;
    }
}
