/*
 * Clears the received-photo cache when a broadcast carrying one particular action arrives.
 * onReceive first deletes every row behind the provider's received-image URI on the calling
 * thread, then hands file cleanup to a new background thread. That thread renames the
 * received-files directory aside and then deletes every marked directory it finds next to it. The
 * file path used for new images is freed at once, while the slower file deletion happens later.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.File;

public class ImageCacheBroadcastReceiver extends BroadcastReceiver {

    final String RECEIVED_FILE_DIR_NAME = "ReceivedFiles";
    private final String TEMPORARY_DIR_TO_DELETE = "To_Be_Deleted_";
    /**
     * The appended slash gives the same trailing-slash path that the provider registers for
     * general table operations.
     */
    Uri mContentUri = Uri.parse(ImageCacheDB.ReceivedPhoto.CONTENT_URI
            + "/");

    private static final String TAG = "SPLASH_IMAGE_CACHE";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.sec.android.app.xg.action.REMOVE_ALL_ACCOUNT".equals(action)) {
            Log.d(TAG,
                    "XgImageCacheBroadcastReceiver : onReceive() : received~ :action = "
                            + action);

            // A null selection and null arguments delete every row of the table; the count is only
            // logged.
            int deletedItemCount = context.getContentResolver().delete(mContentUri, null, null);
            Log.d(TAG, "clearReceivedPhotoDB : " + deletedItemCount + " row at DB deleted ");

            /**
             * Delete Cached Received-Photos
             */

            Runnable r = new ClearReceivedPhotoRunnable(context);
            // File removal runs off the receiving thread, so onReceive returns before the files
            // are gone.
            Thread t = new Thread(r, "ClearReceivedPhotoThread");
            t.start();

        }
    }

    private class ClearReceivedPhotoRunnable implements Runnable {
        private Context mContext ;
        ClearReceivedPhotoRunnable(Context context) {
            mContext = context;
        }
        @Override
        public void run() {

            Log.i(TAG, "ClearReceivedPhotoRunnable start...");

            // delete photos by renaming it
            String receivedFileDir = new StringBuilder().append(mContext.getFilesDir().getAbsolutePath())
                    .append(File.separator)
                    .append(RECEIVED_FILE_DIR_NAME).toString();
            File sourceDir = new File(receivedFileDir);
            // Renaming first frees the ReceivedFiles path right away. The new name is the marker
            // prefix plus the millisecond clock, for example To_Be_Deleted_ followed by that
            // number in the same parent folder, so repeated runs get different names.
            if (sourceDir.exists()) {
                String destPathName = new StringBuilder()
                        .append(sourceDir.getParent()).append(File.separator)
                        .append(TEMPORARY_DIR_TO_DELETE).append(System.currentTimeMillis()).toString();
                File destDir = new File(destPathName);
                if (sourceDir.renameTo(destDir)) {
                    Log.d(TAG, "clearReceivedPhotoFiles : " + sourceDir.getPath()
                            + " renameTo " + destDir.getPath());
                }
            }

            // The sweep runs even when the rename failed or the source was absent, so marked
            // directories left by earlier runs are removed too; the marker is matched anywhere in
            // the full path.
            File parentDir = new File(sourceDir.getParent());
            File[] childDir = parentDir.listFiles();
            for (int i = 0; i < childDir.length; i++) {
                if (childDir[i].getPath().contains(TEMPORARY_DIR_TO_DELETE)) {

                    File[] fileToDelete = childDir[i].listFiles();

                    for (int index = 0; index < fileToDelete.length; index++) {
                        Log.d(TAG, "delete " + fileToDelete[index].getPath());
                        if (fileToDelete[index].exists()) {
                            fileToDelete[index].delete();
                        }
                    }
                    // Direct children are deleted first, since File.delete removes a directory
                    // only once it is empty.
                    childDir[i].delete();
                }
            }

            Log.i(TAG, "ClearReceivedPhotoRunnable completed.");
        }
    }
}
