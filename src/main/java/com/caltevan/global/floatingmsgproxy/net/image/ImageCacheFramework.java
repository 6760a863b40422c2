/*
 * Queues image requests, answers each from a content-provider-backed cache of received files when
 * the URL is already stored, and otherwise hands it to an HTTP manager with at most ten requests
 * at or past ON_SENDING. processRequest drives the queue and posts PROCESS_REQUEST to the service
 * handler while waiting requests remain. processResponse stores a fetched file, answers every
 * request registered under the same URL, and triggers the next pass. mOnSendUrlMap ties requests
 * for one URL together, so only the first is sent and the rest wait for its result. Callbacks are
 * posted as runnables on the service handler, and the abort methods remove requests from both the
 * queue and the URL map.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.File;
import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageCacheFramework {
    private static final String TAG = "SPLASH_IMAGE_CACHE";

    /**
     * Shared by all instances. It starts at -1 so the first ID handed out is 0, which also makes
     * mID + 1 the number of IDs issued for the hit ratio.
     */
    private static int mID = -1;
    /**
     * Counts cache hits and requests that wait on an identical in-flight request; it is static, so
     * it accumulates across instances.
     */
    private static int mCacheHitCount = 0;
    private static float mCacheHitRatio = 0;
    /**
     * Caps the requests at ON_SENDING or later, and also limits how far getFirstWaitRequest scans
     * into the queue.
     */
    private final int IMAGE_GET_HTTP_SLOT_MAX = 10;
    /**
     * Prefix of the sibling directory that a received-files folder is renamed to before background
     * deletion; the runnable matches any path containing it.
     */
    private final String TEMPORARY_DIR_TO_DELETE = "To_Be_Deleted_";
    private Context mAppContext;
    /**
     * Copy-on-write list, so the for-each loops here iterate a snapshot and the removals made
     * inside them do not throw.
     */
    private CopyOnWriteArrayList<ImageCacheRequest> mRequestQueue;
    /**
     * Maps a URL to the IDs of queued requests for it: the one whose HTTP fetch is running plus
     * those waiting on its result.
     */
    private ConcurrentHashMap<String, Set<Integer>> mOnSendUrlMap;

    public ImageCacheFramework(Context appContext) {
        // Later methods cast this context to ImageCacheService, so the caller must pass that
        // service.
        mAppContext = appContext;
        mRequestQueue = new CopyOnWriteArrayList<ImageCacheRequest>();
        mOnSendUrlMap = new ConcurrentHashMap<String, Set<Integer>>();
    }

    /**
     * 將ImageCacheRequest加入到request queue中。
     *
     * @param req
     * 一 ImageCacheRequest物件
     * @return the request ID assigned to the ImageCacheRequest object
     */
    public int addToQueue(ImageCacheRequest req) {
        // The ID is set before the request enters the queue, so findRequestByID can locate it as
        // soon as it is there.
        int reqID = getNextReqID();
        req.setID(reqID);
        mRequestQueue.add(req);
        return reqID;
    }

    /**
     * Drop Request by its Request ID
     * @param appID
     *            - AppID值
     * @param reqID
     *            - Request ID值
     * @return true — found reqType Object and success to drop it!
     * @return false — no such reqType Object in queue or httpMgr
     */
    public boolean abortImageReqByRequestId(
            ImageCacheHttpMgr httpMgr, int appID, int reqID) {
        boolean bAborted = false;

        ImageCacheRequest req = findRequestByID(reqID);
        // A request that belongs to a different app is left alone, and false is returned.
        if (req != null && req.getAppID() == appID) {
            // The user-abort callback is posted first, then the request is dropped; the return
            // value reflects only abortRequest's outcome.
            ImageCacheCallbackData cbData = new ImageCacheCallbackData(appID,
                    reqID, false, null, 1001,
                    ImageCacheCallbackData.ERROR_USER_ABORT);
            Handler hdr = ((ImageCacheService) mAppContext).getHandler();
            hdr.post(((ImageCacheService) mAppContext).newDeliverResponseRunnable(cbData));

            bAborted = abortRequest(httpMgr, reqID);
        }

        return bAborted;
    }

    /**
     * Drop all Requests by AppID
     *
     * @param appID
     *            - AppID值
     * @return true — found reqType Object and success to drop it!
     * @return false — never find a reqType Object in queue with appID
     */
    public boolean abortAllImageReqsByAppID(ImageCacheHttpMgr httpMgr,
                                            int appID) {
        // IDs are collected first, so the aborts below do not change the list being walked.
        ArrayList<Integer> reqIdList = findRequestsIdByAppId(appID);
        if (reqIdList.size() != 0) {
            for (int reqID : reqIdList) {
                abortImageReqByRequestId(httpMgr, appID, reqID);
            }
            // Returns true whenever the app had queued requests, even if an individual abort
            // reports false.
            return true;
        }
        return false;
    }

    /**
     * 中斷pending中的request（in queue或in httpMgr）。
     *
     * @param reqID
     * ImageCacheRequest的request ID
     * @return true if the request was found and removed
     */
    public boolean abortRequest(ImageCacheHttpMgr httpMgr, int reqID) {
        boolean bAborted = true;
        // Only requests still in mRequestQueue can be aborted; an unknown or already answered ID
        // gives false.
        ImageCacheRequest req = findRequestByID(reqID);
        if (req == null) {
            bAborted = false;
        } else {
            int reqStatus = req.getReqStatus();
            // ON_SENDING or later means the request owns the HTTP fetch; the other requests sharing
            // its URL go back to WAIT_FOR_SEND so that a later pass sends them again.
            if (reqStatus >= ImageCacheReqStatus.ON_SENDING) {
                Set<Integer> idList = mOnSendUrlMap.get(req.getUrl());
                // Example: the set is {4, 9} for one URL, where 4 is sending and 9 waits. Aborting
                // 4 puts both back to WAIT_FOR_SEND, then 4 is removed, and 9 is sent by itself on
                // a later pass because the URL entry is gone.
                if (idList != null && idList.size() > 1) {
                    for (int identicalReqID : idList) {
                        ImageCacheRequest targetReq = findRequestByID(identicalReqID);
                        if (targetReq != null) {
                            targetReq.setReqStatus(ImageCacheReqStatus.WAIT_FOR_SEND);
                        }
                    }
                }
                mOnSendUrlMap.remove(req.getUrl());
                // 該req對應的http request已經可能已經發送出去，所以要中止它。
                httpMgr.abortRequest(reqID);
            } else if (reqStatus == ImageCacheReqStatus.ON_WAITING_IDENTICAL_REQ) {
                Set<Integer> idList = mOnSendUrlMap.get(req.getUrl());
                if (idList != null) {
                    // The waiter drops out of the URL set, so processResponse will not post a
                    // callback for it.
                    idList.remove(req.getID());
                    mOnSendUrlMap.put(req.getUrl(), idList);
                }
            }
            mRequestQueue.remove(req);
        }

        return bAborted;
    }

    /**
     * Executor of the request queue
     * 命中cache時直接回覆Callback結果，否則交給httpMgr送出。
     */
    public boolean processRequest(ImageCacheHttpMgr httpMgr) {
        // Decides whether a follow-up PROCESS_REQUEST is posted; it ends false only if at least
        // one request was handed to the HTTP manager in this pass.
        boolean bFailedToSend = false;
        boolean bResult = false;
        Handler hdr = ((ImageCacheService) mAppContext).getHandler();
        Log.i(TAG, "alex >>>> ImageCacheFramework : processRequest() Called !!!");

        int nReqCount = 0;

        // 計算Queue內部已送出Request的數量
        for (ImageCacheRequest req : mRequestQueue) {
            // Requests at ON_SENDING or later already hold an HTTP slot.
            if (req.getReqStatus() >= ImageCacheReqStatus.ON_SENDING) {
                nReqCount++;
            }
        }
        Log.i(TAG, "XgImageCacheFramework : processRequest() : QueueSize[" + mRequestQueue.size() + "] ==> START POINT");
        Log.i(TAG, "XgImageCacheFramework : processRequest() : nReqCount[" + nReqCount + "]");

        // 當前狀態是否需要做下步處理
        if (nReqCount >= IMAGE_GET_HTTP_SLOT_MAX) {
            // All ten slots are taken, so no request is examined this pass.
            bFailedToSend = true;
        }

        // 在slot未滿前逐一處理等待中的request
        if (!bFailedToSend) {
            // Reset to true, so a pass that only answers from the cache or parks waiters still
            // counts as having sent nothing.
            bFailedToSend = true;
            ImageCacheRequest imageGetReq;
            // Each iteration either removes the request or changes its status, so
            // getFirstWaitRequest moves on to the next waiter. The loop ends when none is left
            // among the first ten entries, or when a send fails.
            while (null != (imageGetReq = getFirstWaitRequest())) {
                if (nReqCount >= IMAGE_GET_HTTP_SLOT_MAX) {
                    break;
                }

                try {
                    // A stored file for this URL answers the request at once with status 200 and
                    // no HTTP fetch.
                    Uri photoGetBodyUri = searchReceivedPhoto(imageGetReq.getUrl());
                    if (photoGetBodyUri != null) {
                        ImageCacheCallbackData cbData = new ImageCacheCallbackData(
                                imageGetReq.getAppID(), imageGetReq.getID(),
                                true, photoGetBodyUri, 200);
                        hdr.post(((ImageCacheService) mAppContext).newDeliverResponseRunnable(cbData));

                        imageGetReq.setReqStatus(ImageCacheReqStatus.RESPONSE_COMPLETED);
                        mRequestQueue.remove(imageGetReq);
                        bResult = true;
                        mCacheHitCount++;
                    } else {
                        // 相同URL的請求已在傳送中，則等待其結果，不需要再發http請求
                        if (this.identicalReqIsOnSending(imageGetReq)
                                && appendReqIdOnSendUrlMap(imageGetReq) > 1) {
                            // The ID is added to the set only when the URL is already in flight,
                            // because the && short-circuits otherwise. A count above one means
                            // another request owns the fetch, so this one waits and is counted as
                            // a hit.
                            imageGetReq.setReqStatus(ImageCacheReqStatus.ON_WAITING_IDENTICAL_REQ);
                            mCacheHitCount++;
                        } else {
                            String uri = imageGetReq.getUrl();
                            // The retry count grows each time the request is handed toward the
                            // HTTP manager.
                            imageGetReq.increaseRetryCount();
                            // With no in-flight entry the set is new and the result is 1, so this
                            // request becomes the sender; -1 means its ID was already registered,
                            // and the pass stops.
                            if (appendReqIdOnSendUrlMap(imageGetReq) > 0) {
                                try {
                                    httpMgr.enqueueHttpRequest(imageGetReq.getID(), uri);

                                    Message msg = httpMgr.getHandler().obtainMessage();
                                    // PROCESS_HTTP_REQUEST asks the HTTP manager's handler to work
                                    // through its queue.
                                    msg.what = ImageCacheThreadMessageType.PROCESS_HTTP_REQUEST;
                                    httpMgr.getHandler().sendMessage(msg);
                                    imageGetReq.setReqStatus(ImageCacheReqStatus.ON_SENDING);
                                    bFailedToSend = false;
                                    // The new send takes a slot, so the cap check at the top of
                                    // the loop sees it.
                                    nReqCount++;
                                } catch (NullPointerException e) {
                                    // A null manager or handler ends the pass without changing the
                                    // request's status, so the follow-up message can try it again.
                                    bFailedToSend = true;
                                    break;
                                }
                            } else {
                                bFailedToSend = true;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    bFailedToSend = true;
                    break;
                }
            }
        }

        if (mID < 0) {
            mCacheHitRatio = 0;
        } else {
            // Example: mID 9 means ten IDs were issued; with 3 hits the ratio is 0.3, which the
            // percent formatter logs as 30%.
            mCacheHitRatio = (float) mCacheHitCount / (float) (mID + 1);
        }
        NumberFormat nf = NumberFormat.getPercentInstance();
        Log.i(TAG, "XgImageCacheFramework : processRequest() : QueueSize[" + mRequestQueue.size() + "] <== After Cache HIT");
        Log.i(TAG, "XgImageCacheFramework : processRequest() : Cache Hit Ratio ["
                + nf.format(mCacheHitRatio) + "]");

        if (bFailedToSend) {
            // 如果還有任務需要完成的話，就發送訊息給MainThread告訴他Queue需要被執行
            ImageCacheRequest waitingReq = getFirstWaitRequest();
            // Requests still waiting after a pass with no send get another pass through a
            // PROCESS_REQUEST message.
            if (waitingReq != null) {
                // PROCESS_REQUEST makes the service call processRequest again later for the
                // requests still waiting.
                Message msg = hdr.obtainMessage(ImageCacheThreadMessageType.PROCESS_REQUEST);
                hdr.sendMessage(msg);
                Log.i(TAG, "XgImageCacheFramework : processRequest(), sending a XgThreadMessage.PROCESS_REQUEST to MainThread...");
            }
        }

        // True when something was sent or a cache hit was answered.
        return (!bFailedToSend) || bResult;
    }

    /**
     * 處理HTTP回應：儲存收到的圖片，並回覆所有相同URL的請求。
     */
    public void processResponse(ImageCacheResponse response) {
        Log.i(TAG, "XgImageCacheFramework : processResponse() : Enter Well~");
        Integer reqID = response.getFwkID();
        Integer httpStatusCode = response.getHttpStatusCode();
        Uri uri = null;
        ImageCacheService svcInstance = (ImageCacheService) mAppContext;
        Handler hdr = svcInstance.getHandler();
        boolean bSuccess = false;

        // A response whose framework ID is no longer queued, for example after an abort, delivers
        // nothing but still triggers the next pass.
        ImageCacheRequest req = findRequestByID(reqID);
        if (req != null) {
            // PROCESSING_RESPONSE means a response was received; it is set even when the content
            // turns out empty.
            req.setReqStatus(ImageCacheReqStatus.PROCESSING_RESPONSE);

            // 如果callback的回應內容不是NULL的話，則將資料儲存下來
            if (response.getContent() != null) {
                // The content is taken as the stored file's name, which is recorded against the
                // request URL.
                String content = response.getContent();
                // Success needs non-null content, HTTP 200 and an inserted row; otherwise every
                // request for the URL gets a failure callback carrying the same status code.
                if (httpStatusCode == 200) {
                    uri = insertReceivedPhoto(req.getUrl(), content);
                    if (uri != null) {
                        bSuccess = true;
                    }
                }
            }

            // 查詢相同req.getUrl()的請求並全部回傳!
            Set<Integer> reqIdList = getReqIDsFromSendUrlMap(req.getUrl());
            if (reqIdList != null && reqIdList.size() >= 1) {
                // Each request registered under the URL, the sender and any waiters, gets the same
                // result and leaves the queue.
                for (int identicalReqID : reqIdList) {
                    ImageCacheRequest identicalReq = findRequestByID(identicalReqID);
                    ImageCacheCallbackData cbData = new ImageCacheCallbackData(
                            identicalReq.getAppID(), identicalReqID, bSuccess, uri,
                            httpStatusCode, bSuccess ? ImageCacheCallbackData.DESCRIPTION_OK : "Network Error");
                    hdr.post(((ImageCacheService) mAppContext).newDeliverResponseRunnable(cbData));
                    mRequestQueue.remove(identicalReq);
                }
            }
            // Each request sharing the URL leaves the queue as it is answered; the URL entry is
            // removed after all callbacks have been posted.
            mOnSendUrlMap.remove(req.getUrl());
            // Also removes the sender when its ID was not in the URL set.
            mRequestQueue.remove(req);
        }

        // Sent even after an unknown response, because a finished fetch frees a slot for waiting
        // requests.
        if (getFirstWaitRequest() != null) {
            Message msg = hdr.obtainMessage(ImageCacheThreadMessageType.PROCESS_REQUEST);
            hdr.sendMessage(msg);
            Log.i(TAG, "XgImageCacheFramework : processResponse(), sending a XgThreadMessage.PROCESS_PHOTO_GET_BODY_REQUEST to MainThread...");
        }
    }

    /**
     * Get Request ID
     * <p>
     * Each request just adds 1 to the previous ID value
     * </p>
     *
     */
    public int getNextReqID() {
        // Example: the first call moves -1 to 0; past Integer.MAX_VALUE the increment wraps
        // negative and the counter restarts at 0.
        mID = mID + 1;
        if (mID < 0) {
            mID = 0;
        }
        return mID;
    }

    /**
     * 存在與寄送中且URL相同的其他請求
     */
    private boolean identicalReqIsOnSending(ImageCacheRequest req) {
        Set<Integer> idList = mOnSendUrlMap.get(req.getUrl());
        // True when any request ID, sender or waiter, is registered for the URL.
        if (idList != null && idList.size() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * 新增request至 mOnSendUrlMap, key=URL
     */
    private int appendReqIdOnSendUrlMap(ImageCacheRequest req) {
        // Returns the set's new size: 1 when this request is the first for the URL, or -1 when its
        // ID is already present. For example, {5} plus ID 7 returns 2.
        Set<Integer> idList = mOnSendUrlMap.get(req.getUrl());
        if (idList == null) {
            idList = new HashSet<Integer>();
        } else {
            if (idList.contains(req.getID())) {
                return -1;
            }
        }
        idList.add(req.getID());
        mOnSendUrlMap.put(req.getUrl(), idList);
        return idList.size();
    }

    /**
     * 在mOnSendUrlMap中get IDs, key=URL
     */
    private Set<Integer> getReqIDsFromSendUrlMap(String url) {
        return mOnSendUrlMap.get(url);
    }

    /**
     * get first wait request in queue
     *
     */
    private ImageCacheRequest getFirstWaitRequest() {
        // Only the first ten queue entries are scanned, so a waiting request further back is found
        // only after earlier entries leave the queue.
        int nCount = 0;
        for (ImageCacheRequest req : mRequestQueue) {
            nCount++;
            if (nCount > IMAGE_GET_HTTP_SLOT_MAX) {
                break;
            }
            // WAIT_FOR_SEND or below counts as waiting to be sent.
            if (req.getReqStatus() <= ImageCacheReqStatus.WAIT_FOR_SEND) {
                return req;
            }
        }
        return null;
    }

    /**
     * get ImageCacheRequest in queue by request ID
     *
     */
    private ImageCacheRequest findRequestByID(int id) {
        // Linear scan; returns null when no queued request has the ID, including ones already
        // answered or aborted.
        for (ImageCacheRequest req : mRequestQueue) {
            if (req.getID() == id) {
                return req;
            }
        }
        return null;
    }

    /**
     * get queue's entries list by APP's id
     */
    private ArrayList<Integer> findRequestsIdByAppId(int appId) {
        // The list is empty when the app has no queued requests.
        ArrayList<Integer> reqIdList = new ArrayList<Integer>();
        for (ImageCacheRequest req : mRequestQueue) {
            if (req.getAppID() == appId) {
                reqIdList.add(req.getID());
            }
        }
        return reqIdList;
    }

    /**
     * search past received photo stored in database
     *
     */
    private Uri searchReceivedPhoto(String url) {
        boolean bSuccess = true;
        String resultUri = "content://com.caltevan.global.floatingmsgproxy.net.image/_received_image/open/";
        Uri contentUri = Uri.parse("content://com.caltevan.global.floatingmsgproxy.net.image/_received_image/");
        // Looks up the stored file name for the URL, escaped as an SQL literal; the first row's
        // name is appended to the open URI prefix. No row or a read error gives null.
        Cursor cursor = mAppContext.getContentResolver().query(
                contentUri, new String[]{"file_name"},
                "url=" + DatabaseUtils.sqlEscapeString(url), null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    resultUri += cursor.getString(0);
                } else {
                    bSuccess = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bSuccess = false;
            } finally {
                cursor.close();
            }
        }

        return (bSuccess) ? Uri.parse(resultUri) : null;
    }

    /**
     * insert received photo into database
     * <p>
     * Insert received photo into database
     *
     */
    private Uri insertReceivedPhoto(String url, String fileName) {
        boolean bCheckMaxFailed = false;
        String resultUri = null;
        // Received files live under ReceivedFiles in the app's files directory, where fileName is
        // looked up for deletion.
        String absPath = mAppContext.getFilesDir().getAbsolutePath() + File.separator + "ReceivedFiles" + File.separator;
        String openUriPrefix = "content://com.caltevan.global.floatingmsgproxy.net.image/_received_image/open/";
        Uri contentUri = Uri.parse("content://com.caltevan.global.floatingmsgproxy.net.image/_received_image/");

        //app accessed files and restore to database

        ConcurrentHashMap<String, Long> latMap = ImageCacheDBHelper.getLATMap();
        // Pending last-access times are written into the table first, so the eviction query below
        // orders rows by current access times.
        if (!latMap.isEmpty()) {
            Set<String> accessFileNameSet = ((AbstractMap<String, Long>) latMap).keySet();
            try {
                StringBuilder whereString = new StringBuilder();
                for (String accessFileName : accessFileNameSet) {
                    whereString.delete(0, whereString.length());
                    whereString.append("file_name").append("=").append(DatabaseUtils.sqlEscapeString(accessFileName));
                    ContentValues cv = new ContentValues();
                    cv.put("last_access_time",
                            latMap.get(accessFileName));
                    mAppContext.getContentResolver().update(contentUri, cv, whereString.toString(), null);
                }
                // The map is cleared only after every update ran; an exception skips the clear and
                // leaves the times pending.
                latMap.clear();
            } catch (Exception e) {
                Log.d(TAG,"insertReceivedPhoto : Exception occurred");
            }
        }


        // 資料庫中最舊的檔案 ------> 獲及待刪除的記錄
        Cursor c = mAppContext.getContentResolver().query(
                contentUri, new String[]{"_id", "file_name"}, null, null,
                "last_access_time ASC");
        if (c != null) {
            try {
                // Example: with 1000 or more rows, the least recently accessed row (first in
                // ascending order) and its file are removed before the new row is added.
                if (c.moveToFirst() && c.getCount() >= 1000) {
                    // 刪除資料庫表格中的東西
                    int deletedItemCount = mAppContext.getContentResolver().delete(
                            contentUri,
                            BaseColumns._ID + "=" + c.getString(c.getColumnIndex(BaseColumns._ID)),
                            null);
                    // If the oldest row cannot be deleted, the new file is discarded and the
                    // insert is skipped, so null is returned.
                    if (deletedItemCount <= 0) {
                        File file = new File(absPath + fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        throw new Exception("Received Photo Max Reached !!!");
                    } else {
                        // 刪除圖片檔案
                        File file = new File(absPath + c.getString(c.getColumnIndex("file_name")));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultUri = null;
                bCheckMaxFailed = true;
            } finally {
                c.close();
            }
        }
        // 新增網址與圖片名稱
        if (!bCheckMaxFailed) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("url", url);
                cv.put("file_name", fileName);
                Long curTime = System.currentTimeMillis();
                cv.put("last_access_time", curTime);
                // A failed insert also removes the new file, so the file does not stay behind
                // without a row.
                if (mAppContext.getContentResolver().insert(contentUri, cv) == null) {
                    File file = new File(absPath + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    resultUri = null;
                } else {
                    // The returned URI has the same form that searchReceivedPhoto builds for a
                    // later cache hit.
                    resultUri = openUriPrefix + fileName;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultUri = null;
            }
        }
        return (resultUri != null) ? Uri.parse(resultUri) : null;
    }

    public void clearReceivedImageFiles(String receivedFileDir) {
        Uri contentUri = Uri.parse("content://com.caltevan.global.floatingmsgproxy.net.image/_received_image/");
        String selectionAll = "*";
        mAppContext.getContentResolver().delete(contentUri, selectionAll, null);

        if (receivedFileDir != null) {
            File sourceDir = new File(receivedFileDir);
            if (sourceDir.exists()) {
                // Renaming to a timestamped sibling frees the original path at once, while the
                // slow deletion runs on a background thread; if the rename fails, the files stay
                // in place.
                String destPathName = sourceDir.getParent()
                        + File.separator
                        + TEMPORARY_DIR_TO_DELETE
                        + System.currentTimeMillis();
                File destDir = new File(destPathName);
                if (sourceDir.renameTo(destDir)) {
                    if (ImageCacheService.mbIsLoggable) {
                        Log.d(TAG, "clearReceivedPhotoFiles : "
                                + sourceDir.getPath() + " renameTo "
                                + destDir.getPath());
                    }
                }
            }
            // The thread is started even when the directory is missing or the rename failed; it
            // removes every matching sibling, including ones left by earlier calls.
            ClearReceivedImageFilesRunnable runnable = new ClearReceivedImageFilesRunnable(
                    sourceDir.getParent(), TEMPORARY_DIR_TO_DELETE);
            Thread t = new Thread(runnable, "ClearReceivedPhotoThread");
            t.start();
        } else {
            Log.e(TAG, "clearReceivedPhotoFiles: receivedFileDir is null.");
        }
    }

    private class ClearReceivedImageFilesRunnable implements Runnable {

        private String mParentPath;
        private String mDirToDelete;

        ClearReceivedImageFilesRunnable(String parentPath, String dirToDelete) {

            mParentPath = parentPath;
            mDirToDelete = dirToDelete;
        }

        @Override
        public void run() {
            Log.i(TAG, "ClearReceivedPhotoRunnable start...");
            // Scans the parent directory for entries whose path contains the marker.
            File parentDir = new File(mParentPath);
            File[] childDir = parentDir.listFiles();
            if (childDir != null) {
                for (int i = 0; i < childDir.length; i++) {
                    if (childDir[i].getPath().contains(mDirToDelete)) {
                        // Only files directly inside each matched directory are deleted before the
                        // directory itself, and File.delete removes a directory only when it is
                        // empty.
                        File[] fileToDelete = childDir[i].listFiles();
                        if (fileToDelete != null) {
                            for (int index = 0; index < fileToDelete.length; index++) {
                                if (ImageCacheService.mbIsLoggable) {
                                    Log.d(TAG, "delete " + fileToDelete[index].getPath());
                                }
                                if (fileToDelete[index].exists()) {
                                    fileToDelete[index].delete();
                                }
                            }
                        }
                        childDir[i].delete();
                    }
                }
            }
            Log.i(TAG, "ClearReceivedPhotoRunnable completed.");
        }
    }
}
