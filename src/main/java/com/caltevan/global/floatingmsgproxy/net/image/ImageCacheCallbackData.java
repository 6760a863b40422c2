/*
 * Holds the result of one image-cache request: the app and request IDs, a success flag, the
 * content URI, a status code and a text description, all fixed at construction.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.net.Uri;

final public class ImageCacheCallbackData {
    /**
     * Ready-made description strings a caller can pass to the six-argument constructor;
     * DESCRIPTION_OK is the default.
     */
    public static final String ERROR_USER_ABORT = "Aborted By User";
    public static final String ERROR_NETWORK_UNREACHABLE = "Network unreachable";
    public static final String ERROR_NETWORK = "Error_Network";
    public static final String DESCRIPTION_OK = "OK";

    private int mAppID;
    private int mReqID;
    private boolean mbSuccess;
    private Uri mContentUri;
    private int mStatusCode;
    private String mDescription;

    public ImageCacheCallbackData(int appID, int reqID, boolean bSuccess,
                                  Uri contentUri, int statusCode) {
        this.mAppID = appID;
        this.mReqID = reqID;
        this.mbSuccess = bSuccess;
        this.mContentUri = contentUri;
        this.mStatusCode = statusCode;
        // Without an explicit description the result always reads OK, even when bSuccess is false.
        this.mDescription = DESCRIPTION_OK;

    }

    public ImageCacheCallbackData(int appID, int reqID, boolean bSuccess,
                                  Uri contentUri, int statusCode, String description) {
        // Delegates so that the other fields are set in one place, then replaces the default
        // description.
        this(appID, reqID, bSuccess, contentUri, statusCode);
        this.mDescription = description;

    }


    public int getAppID() {
        return mAppID;
    }

    public int getReqID() {
        return mReqID;
    }

    public boolean isSuccess() {
        return mbSuccess;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getDescription() {
        return mDescription;
    }


}
