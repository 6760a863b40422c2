// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

/** An image sent along with a notification; the bitmap may be null. */
public class SrnImageAsset {
    private final String id;
    private final Bitmap bitmap;

    public SrnImageAsset(Context context, String id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
