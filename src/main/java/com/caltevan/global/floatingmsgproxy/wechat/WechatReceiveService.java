/*
 * Turns a forwarded WeChat notification into air messages. When air messaging is on,
 * onHandleIntent unwraps the original WeChat intent and reads its list of users. For each user it
 * asks WechatHelper for an open id and a new-message count, then fetches that many messages. Each
 * fetched message goes through showSingleAirMessage, which runs voice messages past FormatChecker,
 * maps every message to an AirMessage with a per-type data bundle, and hands it to the base
 * class's sendToAirMessage.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

import android.content.Intent;
import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.service.ProxyReceiveWorkService;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wechat.format.FormatChecker;

import java.util.ArrayList;

public class WechatReceiveService extends ProxyReceiveWorkService {
    private static final String TAG = "WechatReceiverWorkService";
    private static final String WECHAT_EXTRA_NOTIFY_TYPE = "EXTRA_EXT_OPEN_NOTIFY_TYPE";
    private static final String WECHAT_EXTRA_USER_DATA = "EXTRA_EXT_OPEN_USER_DATA";
    /**
     * Extra under which the incoming intent carries the original WeChat intent as a Parcelable; it
     * is public and static so code outside this class can read the key.
     */
    public static String KEY_DATA = "data";

    private final String KEY_TEXT_CONTENT = "content"; // 文本类型消息内容

    // 以下两个key用于audio消息的参数
    private final String KEY_DURATION = "duration";         // 录音消息时长
    private final String KEY_VOICE_FILE_PATH = "voice_path"; // 录音消息存储路径

    // 以下key用于image消息的参数
    private final String KEY_PIC_THUMBNAIL_PATH = "pic_path"; // 图片消息缩略图存放路径

    /**
     * These three PCM keys are written only for voice messages and carry whatever WechatMessage
     * reports after FormatChecker has run.
     */
    private final String KEY_PCM_SAMPLE_RATE = "sample_rate";
    private final String KEY_PCM_CHANNEL_CONFIG = "channel_config";
    private final String KEY_PCM_AUDIO_FORMAT = "audio_format";

    private final String KEY_VOICE_FILE_TYPE = "voice_type";

    public WechatReceiveService() {
        super("WechatReceiverWorkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 1. Get air message from ProxyAir core service
        if (!isAirMsgOn()) {
            Log.w(TAG, "air message is off");
        } else {
            // The payload is itself an Intent nested under KEY_DATA; the notify type read from it
            // is only logged and does not steer anything below.
            Intent msgIntent = intent.getParcelableExtra(KEY_DATA);
            String typeExtra = msgIntent.getStringExtra(WECHAT_EXTRA_NOTIFY_TYPE);
            Log.d(TAG, "typeExtra:" + typeExtra);

            ArrayList<String> users = msgIntent.getStringArrayListExtra(WECHAT_EXTRA_USER_DATA);
            // A null user list means nothing is fetched. Each user is handled in turn, so a user
            // with no new messages does not stop the next one.
            if (users != null) {
                for (String user : users) {
                    Log.d(TAG, "user:" + user);

                    String openId = WechatHelper.getInstance().getUserOpenId(user);
                    // The count is passed straight on as how many messages to fetch for this open
                    // id.
                    int newMsgCount = WechatHelper.getInstance().getCount(user);

                    // 2. Get message
                    ArrayList<WechatMessage> msgList = WechatHelper.getInstance()
                            .getMessageFromWechat(this, openId, newMsgCount);

                    // 3. Send & Show notification
                    if (msgList != null && msgList.size() > 0) {
                        showAirMessages(msgList);
                    }
                }

            }
        }
    }

    private void showAirMessages(ArrayList<WechatMessage> wechatMsgList) {
        for (WechatMessage item : wechatMsgList) {
            showSingleAirMessage(item);
            // printResult runs after the message has been handed on, tagged with the service name.
            item.printResult("WechatReceiverWorkService");
        }
    }

    private void showSingleAirMessage(WechatMessage msgItem) {
        Log.i(TAG, "showSingleAirMessage");

        /** Call FormatChecker to modify the message format. **/

        if (msgItem.getContentType() == 2) // Audio message need to be checked
        {
            boolean bModified = FormatChecker.instance.checkAudioMsg(msgItem);
            if (bModified)
                Log.i(TAG, "WechatMessage have modified success!!");
        }

        AirMessage airMessage = new AirMessage();
        airMessage.setMessageId(msgItem.getMsgId());
        airMessage.setCategory("WECHAT");
        // Category and group id are the same for every WeChat message. The thread id reuses the
        // sender id, so messages from one sender share a thread.
        airMessage.setGroupId("11");
        airMessage.setReceiveTime(msgItem.getCreateTime());
        airMessage.setSenderId(msgItem.getFromUserId());
        airMessage.setSenderName(msgItem.getFromUserNickName());
        airMessage.setThreadId(msgItem.getFromUserId());
        airMessage.setSenderProfile(msgItem.getAvatar());

        Bundle bundle = new Bundle();
        // Type 1 maps to "text" and type 2 to "voice" with the file path plus PCM parameters. Type
        // 3 maps to "TYPE_OTHER" and reuses the text key. Any other type gets no mime type and no
        // data, yet is still sent with the header fields only.
        switch (msgItem.getContentType()) {
            case 1:
                airMessage.setMimeType("text");
                bundle.putString(KEY_TEXT_CONTENT, msgItem.getContent());
                airMessage.setData(bundle);
                break;
            case 2:
                airMessage.setMimeType("voice");
                bundle.putString(KEY_VOICE_FILE_PATH, msgItem.getContent());
                bundle.putInt(KEY_PCM_SAMPLE_RATE, msgItem.getPCMSampleRate());
                bundle.putInt(KEY_PCM_CHANNEL_CONFIG, msgItem.getPCMChannelConfig());
                bundle.putInt(KEY_PCM_AUDIO_FORMAT, msgItem.getPCMAudioFormat());
                bundle.putInt(KEY_VOICE_FILE_TYPE, msgItem.getVoiceType());
                airMessage.setData(bundle);
                break;
            case 3:
                airMessage.setMimeType("TYPE_OTHER");
                bundle.putString(KEY_TEXT_CONTENT, msgItem.getContent());
                airMessage.setData(bundle);
                break;
            default:
                break;
        }

        super.sendToAirMessage(airMessage);
    }
}
