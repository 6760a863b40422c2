// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification.actions;

import com.samsung.android.sdk.richnotification.SrnAction;

/** An action that runs something on the phone, showing a toast on the watch. */
public class SrnHostAction extends SrnAction {
    private String toast;

    public SrnHostAction(String label) {
        super(label);
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public String getToast() {
        return toast;
    }
}
