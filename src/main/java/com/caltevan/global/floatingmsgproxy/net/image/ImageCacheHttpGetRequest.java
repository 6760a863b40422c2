/*
 * An Apache HttpClient request that reports GET as its method while extending the entity-enclosing
 * base class. It carries the framework request ID, so a response can be matched back to its queued
 * request, plus a sending flag.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class ImageCacheHttpGetRequest extends HttpEntityEnclosingRequestBase implements HttpUriRequest {
    private static final String TAG = "SPLASH_IMAGE_CACHE";
    private final String HTTP_METHOD = "GET";
    InputStream mInputStream;
    int mFwkReqID;
    boolean mbOnSending;

    /**
     * Constructor of ImageCacheHttpGetRequest, Normal implementation
     *
     * @param reqID framework request id
     * @param reqUri target http uri
     */
    ImageCacheHttpGetRequest(int reqID, String reqUri) {
        super();

        mFwkReqID = reqID;
        mbOnSending = false;

        // Set the target URI of this HttpUriRequest instance
        try {
            // A malformed URI is only printed, which leaves the request without a target.
            setURI(new URI(reqUri));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    ImageCacheHttpGetRequest(int reqID, String reqUri, String userAgent) {
        this(reqID, reqUri);
        // The header is added only for a non-null, non-empty agent string.
        if (userAgent != null) {
            if (userAgent.length() > 0) {
                addHeader("User-Agent", userAgent);
            }
        }
    }

    public int getFwkReqID() {
        return mFwkReqID;
    }

    public void setSendingFlag(boolean bSend) {
        mbOnSending = bSend;
    }

    public boolean getSendingFlag() {
        return mbOnSending;
    }

    /**
     * Always reports GET, whatever the base class would otherwise allow.
     */
    @Override
    public String getMethod() {
        return HTTP_METHOD;
    }
}
