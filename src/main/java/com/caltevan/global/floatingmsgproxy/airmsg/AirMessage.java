/*
 * Parcelable value object for one message: sender id, name and profile, category and proxy
 * category, MIME type, thread, message, reply and group ids, a receive time and an extra Bundle.
 * Instances are built with a constructor plus setters. They cross processes through writeToParcel
 * and the Parcel constructor, which must handle fields in exactly the same order. The TYPE_
 * constants are plain string labels that nothing in this class reads.
 */
package com.caltevan.global.floatingmsgproxy.airmsg;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Message Container
 */
public class AirMessage implements Parcelable
{
    /**
     * Unset fields stay null, or 0 for receiveTime, and round-trip through the parcel as null.
     */
    private String senderId;
    private String senderName;
    private String senderProfile;
    private String category;
    private String proxyCategory;
    private String mimeType;
    private String threadId;
    private String messageId;
    private String replyId;
    private String groupId;
    private long receiveTime;

    /**
     * Free-form payload, carried across the parcel with writeBundle and readBundle.
     */
    private Bundle data;

    // type for all wechat messages
    public final static String TYPE_EMOTION = "emotion";
    public final static String TYPE_VOICE = "voice";
    public final static String TYPE_PICTURE = "pic";
    public final static String TYPE_TEXT = "text";
    public final static String TYPE_MMS = "mms";

    /**
     * Leaves every field null and receiveTime 0, to be filled in through setters.
     */
    public AirMessage()
    {
    }

    /**
     * Same as the six-argument constructor except that threadId stays null.
     */
    public AirMessage(String senderId, String senderName, String mimeType, String messageId, long receiveTime)
    {
        super();
        this.senderId = senderId;
        this.senderName = senderName;
        this.mimeType = mimeType;
        this.messageId = messageId;
        this.receiveTime = receiveTime;
    }

    public AirMessage(String senderId, String senderName, String mimeType, String threadId,
            String messageId, long receiveTime) {
        super();
        this.senderId = senderId;
        this.senderName = senderName;
        this.mimeType = mimeType;
        this.threadId = threadId;
        this.messageId = messageId;
        this.receiveTime = receiveTime;
    }

    /**
     * Reads ten strings, then the long, then the Bundle, mirroring writeToParcel. Adding or
     * reordering a field needs the same change in both places. Otherwise every later value shifts;
     * for example, bytes written as receiveTime would be read back as a string.
     */
    public AirMessage(Parcel in)
    {
        senderId = in.readString();
        senderName = in.readString();
        senderProfile = in.readString();
        category = in.readString();
        proxyCategory = in.readString();
        mimeType = in.readString();
        threadId = in.readString();
        messageId = in.readString();
        replyId = in.readString();
        groupId = in.readString();
        receiveTime = in.readLong();
        data = in.readBundle();
    }

    public String getSenderId()
    {
        return senderId;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    public String getSenderName()
    {
        return senderName;
    }

    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getThreadId()
    {
        return threadId;
    }

    public void setThreadId(String threadId)
    {
        this.threadId = threadId;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public long getReceiveTime()
    {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    public Bundle getData()
    {
        return data;
    }

    public void setData(Bundle data)
    {
        this.data = data;
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * flags is not used, and the write order here defines the layout that AirMessage(Parcel)
     * reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderProfile);
        dest.writeString(category);
        dest.writeString(proxyCategory);
        dest.writeString(mimeType);
        dest.writeString(threadId);
        dest.writeString(messageId);
        dest.writeString(replyId);
        dest.writeString(groupId);
        dest.writeLong(receiveTime);
        dest.writeBundle(data);
    }

    /**
     * The platform looks up this static field by name to rebuild instances on the receiving side.
     */
    public static final Parcelable.Creator<AirMessage> CREATOR = new Creator<AirMessage>() {

        @Override
        public AirMessage[] newArray(int size)
        {

            // Returns an array of the requested size with every slot null.
            return new AirMessage[size];
        }

        @Override
        public AirMessage createFromParcel(Parcel in)
        {
            return new AirMessage(in);
        }
    };

    public String getReplyId()
    {
        return replyId;
    }

    public void setReplyId(String replyId)
    {
        this.replyId = replyId;
    }

    public String getProxyCategory()
    {
        return proxyCategory;
    }

    public void setProxyCategory(String proxyCategory)
    {
        this.proxyCategory = proxyCategory;
    }

    /**
     * senderProfile is set only here or from a parcel, because no constructor takes it.
     */
    public String getSenderProfile() {
        return senderProfile;
    }

    public void setSenderProfile(String senderProfile) {
        this.senderProfile = senderProfile;
    }
}
