package com.caltevan.global.floatingmsgproxy.airmsg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one reply, told to the Gear side under the reply id: 0 sent, 1 failed.
 */
public class ReplyStatus implements Parcelable
{
    private String replyId;
    private int result;

    public ReplyStatus(String replyId, int result)
    {
        this.replyId = replyId;
        this.result = result;
    }

    public ReplyStatus(Parcel in)
    {
        replyId = in.readString();
        result = in.readInt();
    }

    public String getReplyId()
    {
        return replyId;
    }

    public int getResult()
    {
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(replyId);
        dest.writeInt(result);
    }

    public static final Parcelable.Creator<ReplyStatus> CREATOR = new Creator<ReplyStatus>() {

        @Override
        public ReplyStatus[] newArray(int size)
        {
            return new ReplyStatus[size];
        }

        @Override
        public ReplyStatus createFromParcel(Parcel in)
        {
            return new ReplyStatus(in);
        }
    };
}
