// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification.actions;

import android.net.Uri;

import com.samsung.android.sdk.richnotification.SrnAction;

/** An action that opens a watch app (package) with data. */
public class SrnRemoteLaunchAction extends SrnAction {
    private String packageName;
    private Uri data;

    public SrnRemoteLaunchAction(String label) {
        super(label);
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getPackage() {
        return packageName;
    }

    public void setData(Uri data) {
        this.data = data;
    }

    public Uri getData() {
        return data;
    }
}
