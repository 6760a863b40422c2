// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** The rich notification package; initialization always succeeds. */
public class Srn {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
