// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification.templates;

/** The main layout of a notification. */
public abstract class SrnPrimaryTemplate {
    protected SrnPrimaryTemplate() {
    }
}
