/*
 * Creates and upgrades the SQLite database behind the image cache and hands out one shared helper
 * instance. It also owns a static in-memory last-access map, which the provider fills with a
 * timestamp each time it opens a file.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.concurrent.ConcurrentHashMap;

public class ImageCacheDBHelper extends SQLiteOpenHelper {

    /**
     * Column type fragments that createTables joins into the CREATE TABLE statement.
     */
    private final String XG_DB_PRIMARY_KEY_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
    private final String XG_DB_URL_TYPE = "VARCHAR(1024)";
    private final String XG_DB_URL_FILEPATH = "VARCHAR(512)";
    private final String XG_DB_TIME_TYPE = "TIMESTAMP";

    private static ImageCacheDBHelper mInstance = null;
    private static ConcurrentHashMap<String, Long> mLATMap = new ConcurrentHashMap<>();

    private final static String TAG = "XG_IMAGE_CACHE";

    private ImageCacheDBHelper(Context context) {
        super(context, ImageCacheDB.DATABASE_NAME, null, ImageCacheDB.DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; later calls ignore their
     * context argument.
     */
    public static synchronized ImageCacheDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageCacheDBHelper(context);
        }

        return mInstance;
    }

    /**
     * Returns the same map object on every call, so each caller sees the entries written by the
     * others.
     */
    public static synchronized ConcurrentHashMap<String, Long> getLATMap() {
        return mLATMap;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    public void createTables(SQLiteDatabase db) {
        db.beginTransaction();
        String ddl_photo = "CREATE TABLE IF NOT EXISTS "
                + ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME +
                " ("
                + ImageCacheDB.KEY_ID + " " + XG_DB_PRIMARY_KEY_TYPE + ","
                + ImageCacheDB.ReceivedPhotoColumns.URL + " " + XG_DB_URL_TYPE + " UNIQUE" + ","
                + ImageCacheDB.ReceivedPhotoColumns.FILENAME + " " + XG_DB_URL_FILEPATH + ","
                + ImageCacheDB.ReceivedPhotoColumns.LAST_ACCESS_TIME + " " + XG_DB_TIME_TYPE
                + ");";

        db.execSQL(ddl_photo);
        Log.d(TAG, "DB TABLE(" + ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME + ") Has been created.");
        // Marking success before endTransaction commits the statement; IF NOT EXISTS lets this run
        // again on an existing table.
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "Upgrading database from version " +
                oldVersion + " to " + newVersion);

        upgradeTables(db);

    }

    public void upgradeTables(SQLiteDatabase db) {
        // Any upgrade discards all cached rows, whatever the old and new versions are, and
        // recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + ImageCacheDB.RECEIVED_IMAGE_TABLE_NAME);
        createTables(db);
    }

}
