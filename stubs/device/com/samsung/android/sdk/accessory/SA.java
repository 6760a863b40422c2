// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** The accessory package; initialization always succeeds and every feature is enabled. */
public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }

    public boolean isFeatureEnabled(int type) {
        return true;
    }
}
