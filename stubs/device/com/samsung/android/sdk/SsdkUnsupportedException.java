// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk;

/** Checked; thrown by the initialize methods when the SDK cannot run (never by this stand-in). */
public class SsdkUnsupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int DEVICE_NOT_SUPPORTED = 1;
    public static final int LIBRARY_NOT_INSTALLED = 2;

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
