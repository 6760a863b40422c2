/*
 * Exposes the received-image table and the received image files through a content provider. A
 * static UriMatcher sorts each URI into one of two kinds; any other URI throws. The table path is
 * used by insert, delete, update and query. The open/<name> path is used only by openFile. Table
 * calls go to the shared singleton database helper, and SQLite errors are printed and turned into
 * a null or zero result. openFile also stamps the shared last-access map before it opens the file
 * read-only.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCacheContentProvider extends ContentProvider {

    /**
     * Match codes returned by mUriMatcher; the open code is accepted only by openFile and getType.
     */
    private final static int RECEIVED_IMAGE_FILES_OPEN_ITEM = 0;
    private final static int RECEIVED_IMAGE_GENERAL_OPERATION = 1;

    private ImageCacheDBHelper mOpenHelper = null;

    /**
     * Static, so both patterns are registered once when the class is loaded, before any provider
     * call.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        /**
         * This Uri is for just open file,
         * Uri should be registered file name
         */
        mUriMatcher.addURI(ImageCacheDB.AUTHORITY, ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME+"/open/*",
                RECEIVED_IMAGE_FILES_OPEN_ITEM);

        /**
         * This Uri is for general DB operation
         */
        mUriMatcher.addURI(ImageCacheDB.AUTHORITY, ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME+"/",
                RECEIVED_IMAGE_GENERAL_OPERATION);
    }

    @Override
    public boolean onCreate() {
        // getInstance returns a process-wide singleton, so this provider and any other caller of
        // getInstance share one helper and its database.
        mOpenHelper = ImageCacheDBHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case RECEIVED_IMAGE_FILES_OPEN_ITEM:
            case RECEIVED_IMAGE_GENERAL_OPERATION:
                // Both URI kinds report the single-item MIME type; the contract's directory type
                // is not returned here.
                return ImageCacheDB.ReceivedPhoto.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (mUriMatcher.match(uri)) {
            case RECEIVED_IMAGE_GENERAL_OPERATION:
                String tableName = ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME;
                String insertRowId = null;
                try {
                    long rowId = mOpenHelper.getWritableDatabase().insert(tableName, null, values);
                    // SQLiteDatabase.insert returns -1 on failure, for example when a duplicate
                    // url hits the UNIQUE column, and that becomes a null result.
                    insertRowId = (rowId == -1) ? null : Long.toString(rowId);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // The returned Uri is only the row ID as text: row 42 gives the Uri "42", not a
                // content URI with the table path.
                return (insertRowId != null) ? Uri.parse(insertRowId) : null;
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        switch (mUriMatcher.match(uri)) {
            case RECEIVED_IMAGE_GENERAL_OPERATION:
                String tableName = ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME;
                int deleteRow = 0;
                try {
                    // A null selection deletes all rows; on SQLiteException the method returns 0,
                    // as if nothing matched.
                    deleteRow = mOpenHelper.getWritableDatabase().delete(tableName, selection,
                            selectionArgs);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                return deleteRow;
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        switch (mUriMatcher.match(uri)) {
            case RECEIVED_IMAGE_GENERAL_OPERATION:
                String tableName = ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME;
                int updateRow = 0;
                try {
                    // Returns the number of changed rows, or 0 when SQLite throws.
                    updateRow = mOpenHelper.getWritableDatabase().update(tableName, values,
                            selection, selectionArgs);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                return updateRow;
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        switch (mUriMatcher.match(uri)) {
            case RECEIVED_IMAGE_GENERAL_OPERATION:
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME);

                try {
                    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                    // No grouping or having clause is applied; the cursor is null when SQLite
                    // throws.
                    c = builder.query(db, projection, selection, selectionArgs, null,
                            null, sortOrder);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                return c;
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }

    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        switch (mUriMatcher.match(uri)) {
            case RECEIVED_IMAGE_FILES_OPEN_ITEM:
                final String SCHEME_FILE = "file://";
                ConcurrentHashMap<String, Long> lastAccessTimeMap = ImageCacheDBHelper
                        .getLATMap();
                // The key is the raw last path segment, recorded before the file is checked, so a
                // request for a name that does not exist still gets a timestamp.
                lastAccessTimeMap.put(uri.getLastPathSegment(),
                        System.currentTimeMillis());

                // only the plain file name is used, so the path stays inside the received files directory
                String fileName = new File(uri.getLastPathSegment()).getName();
                File file = new File(URI.create(SCHEME_FILE  + getContext()
                        .getFilesDir().getAbsolutePath() + File.separator
                        + "ReceivedFiles"
                        + File.separator + fileName));

                // A missing file throws FileNotFoundException, as does any URI that is not an open
                // path.
                if (!file.exists()) {
                    throw new FileNotFoundException("INVALID URI : " + uri.toString());
                }

                return ParcelFileDescriptor.open(
                        file, ParcelFileDescriptor.MODE_READ_ONLY
                                | ParcelFileDescriptor.MODE_WORLD_READABLE);
            default:
                throw new FileNotFoundException("INVALID URI : "
                        + uri.toString());
        }

    }

}
