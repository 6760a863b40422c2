/*
 * Carries one message as a plain mutable bean: every setter stores its argument unchanged and
 * every getter returns it, with no checks, so a field never set keeps Java's default of null or 0.
 * FormatChecker.checkAudioMsg overwrites the content and the four audio fields of a voice message
 * in place, so any holder of the same object sees the decoded values afterwards. printResult
 * writes every field to the debug log in one line.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

import com.caltevan.global.floatingmsgproxy.utils.Log;

/**
 * One message read from WeChat. Content types: 1 text, 2 voice (the content is the voice file's
 * path), 3 other. The PCM values and voice type are set once the voice is decoded.
 */
public class WechatMessage {
    private String msgId;
    private String fromUserId;
    private String fromUserNickName;
    private int contentType;
    /**
     * Holds text, a file path or other data depending on contentType; nothing here checks that the
     * two agree.
     */
    private String content;
    private long createTime;
    private String avatar;
    /**
     * This and the next three fields stay 0 until a setter stores a value, for instance on a
     * message that was never decoded.
     */
    private int pcmSampleRate;
    private int pcmChannelConfig;
    private int pcmAudioFormat;
    private int voiceType;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getPCMSampleRate() {
        return pcmSampleRate;
    }

    public void setPCMSampleRate(int pcmSampleRate) {
        this.pcmSampleRate = pcmSampleRate;
    }

    public int getPCMChannelConfig() {
        return pcmChannelConfig;
    }

    public void setPCMChannelConfig(int pcmChannelConfig) {
        this.pcmChannelConfig = pcmChannelConfig;
    }

    public int getPCMAudioFormat() {
        return pcmAudioFormat;
    }

    public void setPCMAudioFormat(int pcmAudioFormat) {
        this.pcmAudioFormat = pcmAudioFormat;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    /**
     * Logs under the caller's tag; unset strings print as null and unset numbers as 0, and the
     * content is logged in full.
     */
    public void printResult(String tag) {
        Log.d(tag, "msgId:" + msgId + " fromUserId:" + fromUserId + " fromUserNickName:" + fromUserNickName
                + " contentType:" + contentType + " content:" + content + " createTime:" + createTime
                + " avatar:" + avatar + " sampleRate:" + pcmSampleRate + " channelConfig:" + pcmChannelConfig
                + " audioFormat:" + pcmAudioFormat + " voiceType:" + voiceType);
    }
}
