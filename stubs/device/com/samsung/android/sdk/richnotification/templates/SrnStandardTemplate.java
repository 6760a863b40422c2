// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification.templates;

/** A layout with a header and a text body. */
public class SrnStandardTemplate extends SrnPrimaryTemplate {
    public enum HeaderSizeType {
        FULL_SCREEN
    }

    private final HeaderSizeType headerSizeType;
    private String body;

    public SrnStandardTemplate(HeaderSizeType headerSizeType) {
        this.headerSizeType = headerSizeType;
    }

    public HeaderSizeType getHeaderSizeType() {
        return headerSizeType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
