/*
 * Keeps decoded bitmaps in a two-level memory cache and fetches missing ones through a bound image
 * service. Callers ask for a url: a hit is returned and delivered at once, and a miss is queued
 * under the url with its view, listener and activity id. A main-thread handler wakes a background
 * loader thread. Each pass of that thread sends service requests while fewer than MAX_REQ_COUNT
 * are in flight, and records the request ids the service returns. The service callback decodes the
 * file behind the returned Uri, caches it, hands it to every waiter on that url and schedules the
 * next pass. Queued requests can be cancelled all at once or by activity id.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.LruCache;
import android.widget.ImageView;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ImageCacheMgr implements Handler.Callback {
	private String TAG = "ImageCacheMgr";
	private static final boolean DBG = true;
	private Context mContext = null;
	protected IImageCacheService mImageService = null;
	private IImageCacheCallback mImageCallback = null;
	private int mAppImageId = 0;
	/**
	 * Monitor for the blocks that touch the request maps and the two caches; the empty array is
	 * only a lock object.
	 */
	private Byte[] mLocker = new Byte[0];
	/**
	 * Second level: receives bitmaps the hard cache evicts for space and recycles them when it
	 * evicts them in turn.
	 */
	private LruCache<String, SoftReference<Bitmap>> mSoftImgCach = null;
	/**
	 * First level, sized in bytes of bitmap data rather than entry count.
	 */
	private LruCache<String, Bitmap> mHardImgCach = null;

	/**
	 * Ids that callers pass to group their requests, so cancelReq and cancelOthersReq can cancel a
	 * group.
	 */
	public static final int REQ_ACTIVITY_ID_UNDEFINE = -1;
	public static final int REQ_ACTIVITY_ID_COMMON = 100;
	public static final int REQ_ACTIVITY_ID_FAVORITE_CATEGORY = 200;
	public static final int REQ_ACTIVITY_ID_FAVORITE_CATEGORY_CONTENT = 300;
	public static final int REQ_ACTIVITY_ID_CATEGORY = 400;
	public static final int REQ_ACTIVITY_ID_CATEGORY_CONTENT = 500;
	public static final int REQ_ACTIVITY_ID_DETAIL_VIEW = 600;
	public static final int REQ_ACTIVITY_ID_COVER_PAGE = 700;
	public static final int REQ_ACTIVITY_ID_NEW_CONTENT = 800;
	public static final int REQ_ACTIVITY_ID_LOADING = 900;
	
	/**
	 * Upper bound on service requests in flight, counted by the size of mRequestUrlMap when a pass
	 * starts.
	 */
	public static final int MAX_REQ_COUNT = 3;
	
	public static final int DEFAULT_IMG_RES_UNDEFINED = -2;

	private static final int HARD_CACHE_CAPACITY = 40;

	
	/**
	 * Binding is asynchronous, so mImageService stays null until onServiceConnected; requests made
	 * earlier wait in mPendingRequests.
	 */
	private ServiceConnection mSvcImageConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mImageService = null;
			Log.d(TAG, "initImageCacheService() : ImageCacheService Disconnected");
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mImageService = IImageCacheService.Stub.asInterface(service);
			try {
				// The returned id is passed with every later getImage and cancel call to identify
				// this client.
				mAppImageId = mImageService.registerCallback(mImageCallback);
				Log.d(TAG, "initImageCacheService() : ImageCacheService Connected, mAppImageId = " + mAppImageId);
			} 
			catch (RemoteException e) {
				e.printStackTrace();
			}
			// requests made before the connection are sent now
			processLoadedImages();
		}
	};
	
	/**
	 * Url to every request waiting for it. The first entry's state and activity id stand for the
	 * whole list.
	 */
	private HashMap<String, List<ReqInfo>> mPendingRequests;
	/**
	 * Service request id to url for requests in flight; the callback uses it to find the url of a
	 * response.
	 */
	private final HashMap<Integer, String> mRequestUrlMap;
	/**
	 * Activity id to the service request ids sent for it, so cancelReq can cancel them at the
	 * service.
	 */
	private final HashMap<Integer, Set<Integer>> mActivityReqList;
	/**
	 * True from scheduling MESSAGE_REQUEST_LOADING until it is handled, so many misses in a row
	 * post a single message.
	 */
	private boolean mLoadingRequested;
	private LoaderThread mLoaderThread;
	private Handler mMainThreadHandler;
	private static final String LOADER_THREAD_NAME = "ImageCacheMgr";
	
	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_PHOTOS_LOADED = 2;
	
	public interface ImageReceiveListener {
		public void onReceiveImage(Bitmap bt, String imgUrl, boolean fromDB);
	}

	
	/**
	 * A soft cache entry that keeps its bitmap's size, so the cache counts it the same when it is
	 * added and when it leaves.
	 */
	private static class SizedSoftReference extends SoftReference<Bitmap> {
		/**
		 * Taken at construction because get() may return null once the bitmap is collected, and
		 * the cache must subtract the same size it added to keep its total right.
		 */
		private final int mByteCount;

		SizedSoftReference(Bitmap bitmap) {
			super(bitmap);
			mByteCount = bitmap.getByteCount();
		}
	}

	/**
	 * Moves NEEDED to LOADING when a pass picks its url, and to LOADED when the response arrives.
	 * It goes back to NEEDED if the request could not be sent.
	 */
	private class ReqInfo {
		private static final int NEEDED = 0;
		private static final int LOADING = 1;
		private static final int LOADED = 2;
		public int mState = NEEDED;
		public String mUrl;
		public ImageView mIv;
		public ImageReceiveListener mListener;
		public int mActivityId;
		public ReqInfo(int activityId, String url, ImageView iv, ImageReceiveListener listener) {
			mUrl = url;
			mIv = iv;
			if (mIv != null) { 
				// The callback compares this tag with the url, so a view reused for another url
				// meanwhile does not get the old bitmap.
				mIv.setTag(url);
			}
			mListener = listener;
			mActivityId = activityId;
		}
		
	}
	
	public ImageCacheMgr(Context ctxt) {		
		mContext = ctxt;
		// The action is the service interface name, limited to this app's package;
		// BIND_AUTO_CREATE creates the service if it is not running.
		Intent intentSvc = new Intent(IImageCacheService.class.getName()).setPackage(mContext.getPackageName());
		mContext.bindService(intentSvc, mSvcImageConnection, Context.BIND_AUTO_CREATE);
		mImageCallback = new ImageCacheCallback();
		mPendingRequests = new HashMap<String, List<ReqInfo>>();
		mRequestUrlMap = new HashMap<Integer, String>();
		mActivityReqList = new HashMap<Integer, Set<Integer>>();
		// Handler(Callback) uses the current thread's Looper, so the constructor must run on a
		// thread that has one, and handleMessage runs there.
		mMainThreadHandler = new Handler(this);
		initMemoryCache();
	}
	
	private void initMemoryCache() {
		// Both values are in megabytes. On a 64 MB device with a 256 MB large class, the hard
		// cache gets 64 MB and the soft cache (256 - 64) / 2 = 96 MB.
		int davlikHeapSize = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int davlikHeapSizeLarge = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
		Log.i(TAG, "[davlikHeapSize]:" + davlikHeapSize + "  [davlikHeapSizeLarge]:" + davlikHeapSizeLarge);
		float factorHardCache = 1.0f;
		// With no larger heap on offer, the hard cache takes 75% of the heap: 64 MB gives 48 MB
		// (50331648 bytes).
		if (davlikHeapSizeLarge <= davlikHeapSize) {
			factorHardCache = 0.75f;
		}
		
		final int cacheSizeHard = (int)(1024 * 1024 * davlikHeapSize * factorHardCache);

		mHardImgCach = new LruCache<String, Bitmap>(cacheSizeHard) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}

			// Evicted bitmaps move on to the soft cache
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				if (evicted && oldValue != null) {
					// LruCache passes evicted=false for remove() and for a put that replaces a
					// key, so only bitmaps pushed out for space move down.
					mSoftImgCach.put(key, new SizedSoftReference(oldValue));
				}
			}
		};

		final int cacheSizeSoft;
		// Without a larger heap the soft cache gets 20% of the normal one: 64 MB gives (int)
		// 13421772.8 = 13421772 bytes.
		if (davlikHeapSizeLarge <= davlikHeapSize) {
			cacheSizeSoft = (int)(1024 * 1024 * davlikHeapSize * 0.2f);
		} else {
			cacheSizeSoft = (davlikHeapSizeLarge - davlikHeapSize) * 1024 * 1024/2;
		}		
		mSoftImgCach = new LruCache<String, SoftReference<Bitmap>>(cacheSizeSoft) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, SoftReference<Bitmap> softRefBitmap) {
				// The size taken when the entry was added, so an entry counts the same when it
				// leaves, even after its bitmap was collected.
				return ((SizedSoftReference) softRefBitmap).mByteCount;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, SoftReference<Bitmap> oldValue, SoftReference<Bitmap> newValue) {
				// Only evictions for space recycle; the explicit remove() in loadCachedPhoto
				// passes evicted=false and so leaves the bitmap usable.
				if (evicted && oldValue != null && oldValue.get() != null) {
					Bitmap bitmap = oldValue.get();
					bitmap.recycle();
				}
			}
		};

	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept; a later one for the same key is dropped
		// rather than replacing it.
		if (getBitmapFromMemCache(key) == null) {
			mHardImgCach.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// Looks only at the hard cache; loadCachedPhoto also checks the soft cache.
		return mHardImgCach.get(key);
	}
	
	public void destroy() {
		// Recycles cached bitmaps first. Unregistering, unbinding and stopping the loader thread
		// happen only while mImageService is set.
		clearBitmaps();
		if (mImageService != null){
			if (mImageCallback != null) {
				try{
					mImageService.unregisterCallback(mImageCallback);
				}
				catch(RemoteException e) {
					e.printStackTrace();
				}
			}
			if (mSvcImageConnection != null) {
				mContext.unbindService(mSvcImageConnection);
			}
			
			if (mLoaderThread !=null) {
				mLoaderThread.quit();
				mLoaderThread = null;
			}
		}

	}
	
	/**
	 * A hit is shown in the view and delivered to the listener and to every request queued for the
	 * same url, which are then dropped. A miss adds a ReqInfo to the url's list and schedules a
	 * loader pass, and null is returned.
	 */
	public Bitmap getImageViewBitmapEx(int activityId, String photoUrl, ImageView view, ImageReceiveListener listener, int defaultImgSrc, boolean bShowLowSizeImg) {	
		Bitmap bitmap;
		if (DBG) {
			Log.d(TAG, "getImageViewBitmap   =activityId=" + activityId + "  =photoUrl=" + photoUrl);
		}
		
		if (photoUrl == null || photoUrl.length() == 0) {
			Log.i(TAG, "photo url == null, set a default img");
			// -1 means no default image; the resource is applied only on this empty-url path.
			if (defaultImgSrc != -1) {
				view.setImageResource(defaultImgSrc);
			}
			bitmap = null;
		} else {
			if (null != view) {
				view.setTag(photoUrl);
			}
			// Reading both caches needs the lock, which loadCachedPhoto takes for itself.
			bitmap = loadCachedPhoto(view, photoUrl);
			
			synchronized (mLocker) {
				if (bitmap != null) {
					if (null != view) {
						view.setImageBitmap(bitmap);
					}
					// fromDB is true here as on every other delivery path in this class.
					listener.onReceiveImage(bitmap, photoUrl, true);
					
					if (mPendingRequests.get(photoUrl) != null) {
						Log.i(TAG, "notifial other callback");

						for (ReqInfo reqInfo : mPendingRequests.get(photoUrl)) {
							reqInfo.mListener.onReceiveImage(bitmap, photoUrl, true);
						}
					}
					
					// Removing the list means a response still in flight for this url finds no
					// waiters.
					mPendingRequests.remove(photoUrl);
				} else {
					Log.i(TAG, "img not cached, prepare to download it");
					ReqInfo reqInfo = new ReqInfo(activityId, photoUrl, view, listener);
					List<ReqInfo> tmpReq;
					if (mPendingRequests.containsKey(photoUrl)) {
						tmpReq = mPendingRequests.get(photoUrl);
						tmpReq.add(reqInfo);
						mPendingRequests.remove(photoUrl);
						mPendingRequests.put(photoUrl, tmpReq);
						if (DBG) {
							Log.d(TAG, "mPendingRequests.get(photoUrl).size():" + mPendingRequests.get(photoUrl).size());
						}
					} else {
						List<ReqInfo> reqList = new ArrayList<ReqInfo>();
						reqList.add(reqInfo);
						mPendingRequests.put(photoUrl, reqList);
						if (DBG) {
							Log.w(TAG, activityId + "     mPendingRequests.get(photoUrl).size():" + mPendingRequests.get(photoUrl).size());
						}
					}
					
					// main thread
					requestLoadingInMainThread();
				}
			}

		}
		return bitmap;
	}
	
	/**
	 * The last flag of getImageViewBitmapEx is always false here.
	 */
	public Bitmap getImageViewBitmap(int activityId, String photoUrl, ImageView view, ImageReceiveListener listener, int defaultImgSrc) {
		return getImageViewBitmapEx(activityId, photoUrl, view, listener, defaultImgSrc, false);
	}
	
	/**
	 * Same flow as getImageViewBitmapEx without a view: only a null url is rejected, and an empty
	 * one goes on to lookup and queueing.
	 */
	public Bitmap getImage(int activityId, String photoUrl, ImageReceiveListener listener) {
		Bitmap bitmap = null;
		if (photoUrl == null) {
			Log.i(TAG, "photo url == null, set a default img");
		} else {		
			
			bitmap = loadCachedPhoto(null, photoUrl);

			synchronized (mLocker) {
				if (bitmap != null) {

					listener.onReceiveImage(bitmap, photoUrl, true);
					
					if (mPendingRequests.get(photoUrl) != null) {
						Log.i(TAG, "notifial other callback");

						for (ReqInfo reqInfo : mPendingRequests.get(photoUrl)) {
							reqInfo.mListener.onReceiveImage(bitmap, photoUrl, true);
						}
					}
					
					mPendingRequests.remove(photoUrl);
					
				} else {
					Log.i(TAG, "img not cached, prepare to download it ==");
					
					ReqInfo reqInfo = new ReqInfo(activityId, photoUrl, null, listener);
					List<ReqInfo> tmpReq;
					if (mPendingRequests.containsKey(photoUrl)) {
						tmpReq = mPendingRequests.get(photoUrl);
						tmpReq.add(reqInfo);
						Log.d(TAG, "move url to first:" + photoUrl);
						mPendingRequests.remove(photoUrl);
						mPendingRequests.put(photoUrl, tmpReq);
					} else {
						List<ReqInfo> reqList = new ArrayList<ReqInfo>();
						reqList.add(reqInfo);
						mPendingRequests.put(photoUrl, reqList);
					}
					
					requestLoadingInMainThread();
				}
			}

		}
		return bitmap;
	}
	
	/**
	 * Checks the hard cache, then the soft cache. A soft hit moves back to the hard cache; a soft
	 * entry whose bitmap was already collected is removed so the url is fetched again.
	 */
	private Bitmap loadCachedPhoto(ImageView view, String photoUrl) {
		Bitmap photo = null;
		synchronized (mLocker) {
			photo = getBitmapFromMemCache(photoUrl);
			if (photo != null) {
				if (DBG) {
					Log.i(TAG, "got it in ++++hardcache=======");;
					
				}
				return photo;				
			}
			
			// A soft entry may be present while its bitmap was already collected, so get() is
			// checked for null as well.
			if (mSoftImgCach.get(photoUrl) != null) {
				Bitmap bm = mSoftImgCach.get(photoUrl).get();
				if (bm != null) {
					photo = bm;
					// Back to the hard cache, since a view may now show it: the soft cache
					// recycles what it evicts.
					mSoftImgCach.remove(photoUrl);
					addBitmapToMemoryCache(photoUrl, bm);
					Log.i(TAG, "got it in ++++++++++++++++++++++++++++softcache=======");;
					return photo;
				} else {
					// Dropping the empty entry lets the next lookup miss cleanly and queue a
					// fetch.
					mSoftImgCach.remove(photoUrl);
					Log.d(TAG, "++++++++++++++++++++++++++++      ====>Bitmap has gc, should re-load it again" + "photoUrl:"+photoUrl);
				}
			}
		}
		Log.i(TAG, "++++not found, request it from server=======");
		return null;
	}
	
	private void requestLoadingInMainThread() {
		// The flag is cleared in handleMessage, so the next miss after the message is handled
		// schedules a new pass.
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}
	
	/**
	 * Runs on the thread that built this object. MESSAGE_PHOTOS_LOADED comes from the service
	 * callback, and MESSAGE_REQUEST_LOADING from requestLoadingInMainThread.
	 */
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		case MESSAGE_PHOTOS_LOADED: {
			processLoadedImages();
			break;
		}
		case MESSAGE_REQUEST_LOADING: {
			// Cleared before the pass is requested, so misses arriving after this point schedule
			// another message.
			mLoadingRequested = false;
			if (mLoaderThread == null) {
				// Created once, on the first pass, and reused until destroy() quits it.
				mLoaderThread = new LoaderThread(mContext);
				mLoaderThread.start();
			}
			mLoaderThread.requestLoading();
			break;
		}
		default:
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Each finished image, and the service connecting, trigger another pass while requests remain,
	 * because each pass sends at most MAX_REQ_COUNT requests.
	 */
	private void processLoadedImages() {
		if (!mPendingRequests.isEmpty()) {
			requestLoadingInMainThread();
		}
	}
	
	

	
	/**
	 * A HandlerThread whose Looper runs one loadImages pass per message, keeping service calls off
	 * the caller's thread.
	 */
	private class LoaderThread extends HandlerThread implements Handler.Callback {
		private final Context mContext;
		private final ArrayList<String> mImgUrls = new ArrayList<String>();
		private Handler mLoaderThreadHandler;

		public LoaderThread(Context context) {
			super(LOADER_THREAD_NAME);
			mContext = context;
		}
		
		public void requestLoading() {
			if (mLoaderThreadHandler == null) {
				// getLooper() waits until the started thread has prepared its Looper; the handler
				// is made once and reused.
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}
		
		public boolean handleMessage(Message msg) {
			loadImages();
			return true;
		}
		
		private void loadImages() {
			// Fills mImgUrls with the urls chosen for this pass and marks their requests LOADING.
			obtainImagePathToLoad(mImgUrls);
			ArrayList<String> urls = new ArrayList<String>(mImgUrls);
			int count = mImgUrls.size();
			Log.i(TAG, "loadImages__mImgUrls.size():" + mImgUrls.size());
			if (count != 0) {
				for (int i = 0; i < count; i++) {
					requestImgViaNetworkOrDB(mImgUrls.get(i));
				}
			}
		}
		
		private void requestImgViaNetworkOrDB(String url) {
			if (DBG) {
				Log.d(TAG, "requestImgViaNetworkOrDB  =url=" + url);
			}
			synchronized (mLocker) {
				// The url may have been cancelled or served from the cache since it was picked;
				// then no list is found.
				List<ReqInfo> reqInfos = mPendingRequests.get(url);
				int activityId;
				String imgPath;
				if (reqInfos != null && reqInfos.size() >= 0) {
					// The first waiter's url and activity id stand for the whole list, so the
					// service request id is filed under that one activity only.
					ReqInfo req = reqInfos.get(0);
					int reqID = -1;
					activityId = req.mActivityId;
					imgPath = req.mUrl;
					try {
						if (mImageService != null) {
							reqID = mImageService.getImage(mAppImageId, imgPath);
						} else {
							Log.e(TAG, "jdoe >>> mImageService  NULL!!!!!!");
						}
						// -1 means no request went out, so nothing is recorded; the waiting
						// entries go back to NEEDED below for the next pass.
						if (reqID != -1) {
							mRequestUrlMap.put(reqID, imgPath);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
					// Covers a missing service, a RemoteException and a -1 from the service. The
					// waiters become NEEDED so a later pass can select them again.
					if (reqID == -1) {
						Log.e(TAG, "reqID==-1");
						for (ReqInfo reqInfo : reqInfos) {
							reqInfo.mState = ReqInfo.NEEDED;
						}
					} else {
						if (mActivityReqList.containsKey(activityId)) {
							Set<Integer> set = mActivityReqList.get(activityId);
							set.add(reqID);
						} else {
							Set<Integer> set = new HashSet<Integer>();
							set.add(reqID);
							mActivityReqList.put(activityId, set);
						}
					}
				} else {
					Log.e(TAG, "requestImgViaNetworkOrDB()  reqInfos ==null!!" 
							+"    url:" + url);
				}

			}
		}
	}
	
	/**
	 * Starts the count at the number of requests in flight and walks the pending urls until it
	 * reaches MAX_REQ_COUNT. Each url walked uses a slot, even one skipped for not being NEEDED.
	 * Example: one in flight, then url A (LOADING) and B (NEEDED). A raises the count to 2 and is
	 * skipped, B raises it to 3 and is chosen, and the walk stops.
	 */
	private void obtainImagePathToLoad(ArrayList<String> imgUrls) {
		imgUrls.clear();
		synchronized (mLocker) {
			Iterator<String> iterator = mPendingRequests.keySet().iterator();
			int nCount = mRequestUrlMap.size();
			while (iterator.hasNext() && nCount < MAX_REQ_COUNT) {
				nCount++;
				String imgPath = iterator.next();
				if (DBG) {
					Log.d(TAG, "obtainImagePathToLoad: nCount:" + nCount + "   url:" + imgPath);
				}
				List<ReqInfo> reqInfos = mPendingRequests.get(imgPath);
				// Only the first entry's state is checked; every entry in a chosen list is set to
				// LOADING.
				if (reqInfos != null && reqInfos.size() != 0 && reqInfos.get(0).mState == ReqInfo.NEEDED) {
					Iterator<ReqInfo> reqIterator = reqInfos.iterator();
					while (reqIterator.hasNext()) {
						ReqInfo reqInfo = reqIterator.next();
						reqInfo.mState = ReqInfo.LOADING;
					}
					imgUrls.add(imgPath);
				}
			}
		}
	}
	
	/**
	 * Does nothing while the service is not connected. Otherwise it cancels at the service and
	 * tells every waiter with a null bitmap. It then empties the pending and in-flight maps, so
	 * responses that still arrive find no url and are dropped.
	 */
	public void cancelAllImages() {
		Log.i(TAG, "cancelAllImages");
		try {
			if (mImageService != null) {
				mImageService.cancelAllImages(mAppImageId);
				
				synchronized (mLocker) {
					Iterator<String> iterator = mPendingRequests.keySet().iterator();
					while (iterator.hasNext()) {
						String url = iterator.next();
						for (int i = 0; i < mPendingRequests.get(url).size(); i++) {
							ReqInfo reqInfo = mPendingRequests.get(url).get(i);
							if (reqInfo.mListener != null) {
								reqInfo.mListener.onReceiveImage(null, url, true);
							}
						}
					}
					
					mPendingRequests.clear();
					mRequestUrlMap.clear();
				}
			}
				
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the service requests filed under activityId, then removes that activity's waiters
	 * from every url list, telling each listener with a null bitmap. Urls left with no waiters are
	 * dropped by rebuilding the map.
	 */
	public void cancelReq(int activityId) {
		if (DBG) {
			Log.i(TAG, "cancelReq(" + activityId + ")");
		}
		try {
			if (mImageService != null) {
				HashMap<String, List<ReqInfo>> tmpMap;
				synchronized (mLocker) {
					if (mActivityReqList.containsKey(activityId)) {
						Iterator<Integer> iterator;
						Integer boxedReqID;
						Log.w(TAG, "mActivityReqList.get(" + activityId + ").size():" + mActivityReqList.get(activityId).size());
						iterator = mActivityReqList.get(activityId).iterator();
						while(iterator.hasNext()) {
							boxedReqID = iterator.next();
							int reqID = boxedReqID.intValue();
							// Ids come from mActivityReqList, where a request is filed under the
							// first waiter's activity only.
							mImageService.cancelImageByReqId(mAppImageId, reqID);
						}
						mActivityReqList.remove(activityId);
					}
				

					tmpMap = new HashMap<String, List<ReqInfo>>();
					Iterator<String> urlIterator = mPendingRequests.keySet().iterator();
					while (urlIterator.hasNext()) {
						String url = urlIterator.next();
						for (int i = 0; i < mPendingRequests.get(url).size(); i++) {
							ReqInfo reqInfo = mPendingRequests.get(url).get(i);
							if (reqInfo.mActivityId == activityId) {
								if (reqInfo.mListener != null) {
									reqInfo.mListener.onReceiveImage(null, url, true);
								}
								// Going back one index after the removal keeps the next element,
								// which shifted into slot i, from being skipped.
								mPendingRequests.get(url).remove(i);
								Log.d(TAG, "[" + reqInfo.mActivityId + "]: remove url:" + url);
								i--;
							}
						}
						if (mPendingRequests.get(url).size() != 0) {
							Log.d(TAG, "mPendingRequests.get(url).size==0" + "   url:" + url);
							tmpMap.put(url, mPendingRequests.get(url));
						}
					}
					mPendingRequests.clear();
					// The rebuilt map holds only urls that still have waiters, which also avoids
					// removing keys during the key iteration.
					mPendingRequests = tmpMap;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The reverse of cancelReq: every other activity's service requests and waiters are cancelled,
	 * and only activityId's stay queued.
	 */
	public void cancelOthersReq(int activityId) {
		if (DBG) {
			Log.i(TAG, "cancelOthersReq(" + activityId + ")");
		}
		HashMap<String, List<ReqInfo>> tmpMap;
		synchronized (mLocker) {
			if (mImageService == null) {
				return;
			}

			Integer boxedActivityId;
			// cancelReq removes entries from mActivityReqList, so iterate over a copy of the keys
			Iterator<Integer> iterator = new ArrayList<Integer>(mActivityReqList.keySet()).iterator();
			while(iterator.hasNext()) {
				boxedActivityId = iterator.next();
				int id = boxedActivityId.intValue();
				if (id != activityId) {
					// cancelReq takes mLocker again; Java monitors are reentrant, so this thread
					// can enter it.
					cancelReq(id);
					mActivityReqList.remove(id);
				}
			}

			tmpMap = new HashMap<String, List<ReqInfo>>();
			Iterator<String> urlIterator = mPendingRequests.keySet().iterator();
			while (urlIterator.hasNext()) {
				String url = urlIterator.next();
				for (int i = 0; i < mPendingRequests.get(url).size(); i++) {
					ReqInfo reqInfo = mPendingRequests.get(url).get(i);
					if (reqInfo.mActivityId != activityId) {
						if (reqInfo.mListener != null) {
							reqInfo.mListener.onReceiveImage(null, url, true);
						}
						mPendingRequests.get(url).remove(i);
						Log.d(TAG, "[" + reqInfo.mActivityId + "]: remove url:" + url);
						i--;
					}
				}
				if (mPendingRequests.get(url).size() != 0) {
					Log.d(TAG, "mPendingRequests.get(url).size==0" + "   url:" + url);
					tmpMap.put(url, mPendingRequests.get(url));
				}
			}
			mPendingRequests.clear();
			mPendingRequests = tmpMap;
		}
	}
	
	/**
	 * Recycles every bitmap in both caches, then empties them, so any view still showing one of
	 * them holds a recycled bitmap.
	 */
	public void clearBitmaps() {
		synchronized (mLocker) {
			if (DBG) {
				Log.d(TAG, "================================================");
				Log.d(TAG, "==   clearBitmaps ===");
				Log.d(TAG, "================================================");
			}
			// LruCache.snapshot() returns a new LinkedHashMap, so the cast holds and clearing it
			// leaves the cache untouched.
			HashMap<String, Bitmap> hardSnapShort = (HashMap<String, Bitmap>) mHardImgCach.snapshot();
			Collection<Bitmap> hardBitmaps = hardSnapShort.values();
			if (DBG) {
				Log.d(TAG, "==   hardBitmaps.size() ===" + hardBitmaps.size());
			}
			Iterator<Bitmap> iHard = hardBitmaps.iterator();
			while (iHard.hasNext()) {
				Bitmap bmp = iHard.next();
				if (bmp != null) {
					try {
						if (DBG) {
							Log.d(TAG, "== hardCache  bmp.recycle() ===");
						}
						bmp.recycle();
					} catch (Exception e) {
						Log.d(TAG, "clearBitmaps error:" + e);
						e.printStackTrace();
					}
				}
			}
			hardSnapShort.clear();
			try {
				// evictAll() reports each entry as evicted, so entryRemoved moves these already
				// recycled bitmaps into the soft cache before the soft pass below recycles and
				// evicts it.
				mHardImgCach.evictAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HashMap<String, SoftReference<Bitmap>> softSnapShort = (HashMap<String, SoftReference<Bitmap>>)mSoftImgCach.snapshot();
			Collection<SoftReference<Bitmap>> bitmaps = softSnapShort.values();
			Iterator<SoftReference<Bitmap>> iterator = bitmaps.iterator();
			if (DBG) {
				Log.d(TAG, "==   softSnapShort.size() ===" + softSnapShort.size());
			}
			while (iterator.hasNext()) {
				SoftReference<Bitmap> bm = iterator.next();
				if (bm != null && bm.get() != null) {
					bm.get().recycle();
					if (DBG) {
						Log.d(TAG, "==SoftCache   bm.get().recycle() ===");
					}
				} else {
					if (DBG) {
						Log.d(TAG, "==   bm :" + bm + "  bm.get():" + bm.get());;
					}
				}
			}		
			softSnapShort.clear();
			try {
				mSoftImgCach.evictAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Called by the service with the id getImage returned. It looks up the url, decodes on
	 * success, and notifies every waiter, with null on failure. It then clears the request's
	 * bookkeeping and asks the main thread for the next pass.
	 */
	class ImageCacheCallback extends IImageCacheCallback.Stub {
		 public void onImageGetResponse(int reqID, boolean bSuccess, Uri uri,
				int resultCode, String description) throws RemoteException {
			 int requestID = reqID;
	
			int httpStatusCode = resultCode;
			Log.w(TAG, "###################### CALLBACK RECEIVE <START> #####################");
			Log.d(TAG, "RECEIVED DATA : ReqID = [" + reqID + "], bSuccess = [" + bSuccess + "], URI = [" + uri + "], HttpStatusCode = [" + httpStatusCode + "], ErrCode = [" + description + "], SubErrCode = []");

			String imgUrl;
			synchronized (mLocker) {
				imgUrl = mRequestUrlMap.get(requestID);
			}
			// Ids unknown here, such as responses to requests cleared by cancelAllImages, are
			// ignored and trigger no new pass.
			if (imgUrl == null) {
				Log.e(TAG, "img url==null");
				return;
			}
			List<ReqInfo> reqInfos = mPendingRequests.get(imgUrl);
			Bitmap bitmap = null;
			
			if (bSuccess) {
				// On failure bitmap stays null, and the waiters below are still told, with null.
				bitmap = cachBitmap(uri, imgUrl);
			}

			if (reqInfos != null) {
				for (ReqInfo req : reqInfos) {
					ImageReceiveListener listener = req.mListener;
					ImageView iv = req.mIv;
					req.mState = ReqInfo.LOADED;
					if (iv != null) {
						String tag = (String) iv.getTag();
						// The tag check is case-insensitive and skips views whose tag changed to
						// another url since the request was made.
						if (tag != null && tag.equalsIgnoreCase(req.mUrl) && bitmap != null ) {
							Log.d(TAG, "set bitmap for imagview:" + iv);
							iv.setImageBitmap(bitmap);
						}
					} else {
						Log.d(TAG, "req.mIv == null");
					}
					if (listener != null) {
						listener.onReceiveImage(bitmap, imgUrl, true);
					}
				}
			} else {
				Log.e(TAG, "onImageGetResponse=======mPendingRequests.get(imgUrl)==null");
				Log.e(TAG, "mPendingRequests.size(): " + mPendingRequests.size());
				Log.e(TAG, "mActivityReqList .size(): " + mActivityReqList.size());
			}

			synchronized (mLocker) {
				// Removing the in-flight id frees a slot for MAX_REQ_COUNT in the next pass.
				mPendingRequests.remove(imgUrl);
				mRequestUrlMap.remove(requestID);
				
				Iterator<Set<Integer>> i = mActivityReqList.values().iterator();
				while (i.hasNext()) {
					Set<Integer> reqIds = i.next();
					// A request id is filed under one activity, so the search stops at the first
					// set that held it.
					if (reqIds.remove(requestID)) {
						Log.w(TAG, "remove reqId(" + requestID + ") in mActivityReqList");
						break;
					}
				}
			}
			// The main thread then calls processLoadedImages, which schedules a new pass while
			// urls are still pending.
			mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
		}
	};
	
	/**
	 * Returns an already cached bitmap for the url without reading the Uri. Otherwise it decodes
	 * the file the Uri points to, adds the result to the hard cache, and returns it, or null on
	 * failure.
	 */
	private Bitmap cachBitmap(Uri uri, String imgUrl) {
		Bitmap bitmap = null;
		bitmap = loadCachedPhoto(null, imgUrl);
		if (bitmap != null) {
			if (DBG) {
				Log.d(TAG, "cachBitmap  =Already cached this bitmap=" + uri);
			}
			return bitmap;
		} else {
			if (DBG) {
				Log.d(TAG, "cachBitmap  =uri=" + uri);
			}
		}
		
		
		if (uri != null) {
			ParcelFileDescriptor pfd = null;
			try {
				
				pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
				
			} catch (FileNotFoundException e) {

				Log.e(TAG, "saveImage() error: " + e.toString());
				e.printStackTrace();
				// Returns null, since the cache lookup above found nothing.
				return bitmap;
			}
			
			final InputStream is = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
			BitmapFactory.Options options = new BitmapFactory.Options();

			final float MAX_SIZE = 500 * 1024; 
			// The size of the file behind the descriptor in bytes, compared with MAX_SIZE = 512000
			// bytes.
			long size = pfd.getStatSize();
			if (DBG) {
				Log.d(TAG, "[ImageSize]:" + size /1024 + "kb");
				Log.d(TAG, "--->[URL]:" + uri);
				Log.d(TAG, "--->[imgUrl]:" + imgUrl);
			}
			// Large files are decoded at a quarter of their resolution
			if (size > MAX_SIZE) {
				Log.e(TAG, "size:" + size + "  > MAX_SIZE(" + MAX_SIZE + ")");
				// Example: a 600000-byte file holding a 2000x1600 image decodes to 500x400, one
				// sixteenth of the pixels.
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 1;
			}

			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is, null, options);
			}

			synchronized (mLocker) {                                                 
				if (is != null && bitmap != null) {
					// addBitmapToMemoryCache keeps an existing entry, so a bitmap cached for this
					// url meanwhile wins.
					addBitmapToMemoryCache(imgUrl, bitmap); 
				} else {
					Log.e(TAG, "is==null!! ||  bitmap==null");
					Log.e(TAG, "is:" + is);
					Log.e(TAG, "bitmap:" + bitmap);
				}
			}
			
			if (is != null) {
				try {
					// Closing the AutoCloseInputStream also closes the file descriptor opened
					// above.
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "saveImage() error closing inputStream: " + e.toString());
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Null until the service connects, and again after it disconnects.
	 */
	public IImageCacheService getImageService() {
		return mImageService;
	}
}
