// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** The file transfer package; initialization always succeeds. */
public class SAft {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
