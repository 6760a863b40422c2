// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessory;

/** Only appears as a callback parameter type; this stand-in never authenticates peers. */
public class SAAuthenticationToken {
}
