/*
 * Contract constants shared by the helper, the provider and the receiver: the database file name
 * and version, the table and column names, the authority, the content URI and the MIME types.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ImageCacheDB {
    String AUTHORITY = "com.caltevan.global.floatingmsgproxy.net.image";

    String DATABASE_NAME = "SplashImageCache.db";
    /**
     * Raising this value makes the helper drop and recreate the table.
     */
    int DATABASE_VERSION = 1;

    String RECEIVED_IMAGE_TABLE_NAME = "_received_image";

    String KEY_ID = "_id";

    public interface ReceivedPhotoColumns {

        String URL = "url";

        String FILENAME = "file_name";

        String LAST_ACCESS_TIME = "last_access_time";

    }

    public final static class ReceivedPhoto implements BaseColumns,
            ReceivedPhotoColumns {
        private ReceivedPhoto() {
        }

        public static final int MAX_ROW_COUNT = 1000;
        /**
         * There is no trailing slash here; the receiver appends one before it calls delete.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + RECEIVED_IMAGE_TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.bst.airmessage.imagecache.receivedfile";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor"
                + ".item/vnd.com.bst.airmessage.imagecache.receivedfile";

    }

}
