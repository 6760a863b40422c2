/*
 * Message model on top of AirMessage that holds text, voice, picture and PCM audio details. Most
 * setters write the value twice: into its own field and, under one of the KEY_ constants, into the
 * AirMessage data Bundle, creating that Bundle when getData returns null and storing it back with
 * setData. Getters read only the fields, so a value put straight into the Bundle is not seen by
 * them. rawData, imageUri and senderPhoto live only in fields and never reach the Bundle.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;

public class CommonMessage extends AirMessage{

    
    private String msgContent;
    private String msgQueuedId;
    private String voicePath;
    private String picPath;
    private String imageUri;
    private String rawData;
    private String voiceDuration;
    private int voice_type;
    private int pcm_sample_rate;
    private int pcm_channel_config;
    private int pcm_audio_format;    
    private Bitmap senderPhoto;
    /**
     * Bundle keys used by the setters below; any reader of the data Bundle must use the same
     * strings.
     */
    public static final String KEY_TEXT_CONTENT = "content";
    public static final String KEY_EXTRA_QUEUED_ID = "queued_id";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_VOICE_FILE_PATH = "voice_path";
    public static final String KEY_PIC_THUMBNAIL_PATH = "pic_path";
    public static final String KEY_VOICE_FILE_TYPE = "voice_type";
    public static final String KEY_PCM_SAMPLE_RATE = "sample_rate";
    public static final String KEY_PCM_CHANNEL_CONFIG = "channel_config";
    public static final String KEY_PCM_AUDIO_FORMAT = "audio_format";


    public int getVoice_type() {
		return voice_type;
	}

	/**
	 * The value is also put under KEY_VOICE_FILE_TYPE. The same get-or-create, put and setData
	 * steps repeat in every Bundle-backed setter, and a later call with the same key overwrites
	 * the earlier value.
	 */
	public void setVoice_type(int voice_type) {
		this.voice_type = voice_type;
		Bundle bd = getData();
		if(null == bd) {
		    bd = new Bundle();
		}
		bd.putInt(KEY_VOICE_FILE_TYPE, voice_type);
		setData(bd);
	}

	public int getPcm_sample_rate() {
		return pcm_sample_rate;
	}

	/**
	 * Stored as an int under KEY_PCM_SAMPLE_RATE; the channel config and audio format setters
	 * below follow the same pattern.
	 */
	public void setPcm_sample_rate(int pcm_sample_rate) {
		this.pcm_sample_rate = pcm_sample_rate;
		Bundle bd = getData();
		if(null == bd) {
		    bd = new Bundle();
		}
		bd.putInt(KEY_PCM_SAMPLE_RATE, pcm_sample_rate);
		setData(bd);
	}

	public int getPcm_channel_config() {
		return pcm_channel_config;
	}

	public void setPcm_channel_config(int pcm_channel_config) {
		this.pcm_channel_config = pcm_channel_config;
		Bundle bd = getData();
		if(null == bd) {
		    bd = new Bundle();
		}
		bd.putInt(KEY_PCM_CHANNEL_CONFIG, pcm_channel_config);
		setData(bd);
	}

	public int getPcm_audio_format() {
		return pcm_audio_format;
	}

	public void setPcm_audio_format(int pcm_audio_format) {
		this.pcm_audio_format = pcm_audio_format;
		Bundle bd = getData();
		if(null == bd) {
		    bd = new Bundle();
		}
		bd.putInt(KEY_PCM_AUDIO_FORMAT, pcm_audio_format);
		setData(bd);
	}

	public String getRawData() {
        return rawData;
    }

    /**
     * Field only: unlike the text setter, this does not touch the data Bundle.
     */
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * 返回文本消息内容
     */
    public String getMsgContent() {
        return msgContent;
    }
    
    /**
     * 设置文本消息内容
     */
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        Bundle bd = getData();
        if(null == bd) {
            bd = new Bundle();
        }
        bd.putString(KEY_TEXT_CONTENT, msgContent);
        setData(bd);
    }

    /**
     * The class has no getter for msgQueuedId, so the Bundle entry under KEY_EXTRA_QUEUED_ID is
     * where this value can be read back.
     */
    public void setMsgQueuedId(String msgQueuedId) {
        this.msgQueuedId = msgQueuedId;
        Bundle bd = getData();
        if(null == bd) {
            bd = new Bundle();
        }
        bd.putString(KEY_EXTRA_QUEUED_ID, msgQueuedId);
        setData(bd);
    }
 
    public String getVoiceDuration() {
        return voiceDuration;
    }

    /**
     * The duration is kept as a String rather than a number, so a reader gets it back with
     * getString under KEY_DURATION.
     */
    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
        Bundle bd = getData();
        if(null == bd) {
            bd = new Bundle();
        }
        bd.putString(KEY_DURATION, voiceDuration);
        setData(bd);

    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
        Bundle bd = getData();
        if(null == bd) {
            bd = new Bundle();
        }
        bd.putString(KEY_VOICE_FILE_PATH, voicePath);
        setData(bd);

    }
    
    public String getPicPath() {
        return picPath;
    }

    public String getImageUri() {
        return imageUri;
    }

    /**
     * Like setRawData, the URI is kept only in the field.
     */
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * The thumbnail path goes under KEY_PIC_THUMBNAIL_PATH, so after this call the picPath field
     * and that key hold the same value.
     */
    public void setPicPath(String picPath) {
        this.picPath = picPath;
        Bundle bd = getData();
        if(null == bd) {
            bd = new Bundle();
        }
        bd.putString(KEY_PIC_THUMBNAIL_PATH, picPath);
        setData(bd);

    }
   
    /**
     * 返回消息发送者的头像（Bitmap形式）
     */
    public Bitmap getSenderPhoto() {
        return senderPhoto;
    }
    /**
     * 设置消息发送者的头像（Bitmap形式）
     */
    public void setSenderPhoto(Bitmap senderPhoto) {
        this.senderPhoto = senderPhoto;
    }
}
