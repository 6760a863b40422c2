/*
 * Android service that exposes the image cache through a binder interface: clients register a
 * callback to get an app ID, then request images by URL and may cancel them. Each getImage queues
 * an ImageCacheRequest with the framework and posts PROCESS_REQUEST to the main handler, which
 * calls the framework with the HTTP manager. PROCESS_RESPONSE messages from the manager thread are
 * passed to the framework as well. invokeCallback, run through a DoDeliverResponse runnable,
 * delivers results only to callbacks registered under the request's app ID.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.caltevan.global.floatingmsgproxy.utils.Log;

public class ImageCacheService extends Service
{
    private static final String TAG = ImageCacheLogTag.COMMON;
    
    /**
     * Next app ID to hand out; static, so one counter is shared by all instances, and it is only
     * ever incremented.
     */
    private static int mClientAppID = 0;
	/**
	 * Static flag that other classes, such as ImageCacheHttpMgr.registerHttpScheme, read to decide
	 * whether to log.
	 */
	public static boolean mbIsLoggable = false;
	
    private ImageCacheFramework mFramework;
    private ImageCacheHttpMgr mHttpMgr;
	private Handler mHandler;
    
	/**
	 * The cookie of each entry is the app ID returned when that callback was registered.
	 */
	private final RemoteCallbackList<IImageCacheCallback> mCallbacks = new RemoteCallbackList<IImageCacheCallback>();

    // --- IInterface
    private final IImageCacheService.Stub mImageCacheServiceBinder = new IImageCacheService.Stub()
    {
        // Synchronized on the stub, so two binder threads cannot register under the same ID.
        @Override
        public synchronized int registerCallback(IImageCacheCallback cb) throws RemoteException
        {
    		if (cb != null) {
    			// The callback is registered with the ID as its cookie; invokeCallback matches on
    			// that cookie. The ID returned is the value from before the increment, e.g. the
    			// first client gets 0.
    			mCallbacks.register(cb, mClientAppID);            

    			mClientAppID = mClientAppID + 1;
    			return mClientAppID - 1;
    		} else {
    			return -1;
    		}
        }

        @Override
        public void unregisterCallback(IImageCacheCallback cb) throws RemoteException {
    		if (cb != null)	mCallbacks.unregister(cb);
        }
        

        // Runs on a binder thread; returns -1 for a null URL, otherwise the ID the framework
        // assigns. clientAppID is used as given and is not checked against registered callbacks.
        @Override
        public int getImage(int clientAppID,String photoURL) throws RemoteException {
            Log.v(TAG, "liuwei >>>getImage ");
        	if (photoURL == null)	return -1;
        	
    		Log.d(TAG, "liuwei >>>getImage URL="+photoURL);
			ImageCacheRequest photoGetBodyReq = new ImageCacheRequest(clientAppID, photoURL);
			// send queues the request and posts PROCESS_REQUEST, so the framework's processing
			// runs later on the main thread.
			int reqID = photoGetBodyReq.send(mFramework,mHandler);
            
            return reqID;
        }       
        
        @Override
        public boolean cancelAllImages(int clientAppID) throws RemoteException {
        	return mFramework.abortAllImageReqsByAppID(mHttpMgr, clientAppID);
        }

        @Override
        public boolean cancelImageByReqId(int clientAppID, int reqId) throws RemoteException {
        	return mFramework.abortImageReqByRequestId(mHttpMgr, clientAppID, reqId);
        }
    }; 

	private void initMainThreadHandler()
	{
		// Created in onCreate on the service's main thread, so every framework call made from this
		// handler runs there.
		mHandler = new Handler(){
            @Override public void handleMessage(Message msg)
            {
                switch(msg.what){
                case ImageCacheThreadMessageType.PROCESS_TEST:
                    break;
                case ImageCacheThreadMessageType.PROCESS_RESPONSE:
                    ImageCacheResponse response = (ImageCacheResponse)msg.obj;
                    mFramework.processResponse(response);
                    break;
                case ImageCacheThreadMessageType.PROCESS_REQUEST:
                    mFramework.processRequest(mHttpMgr);
                    break;
                }// end of switch
            }// end ofhandleMessage
        };// end of Handler
	}
	
	/**
	 * Wraps the callback data so invokeCallback can run later, for example when posted to a
	 * handler.
	 */
	public Runnable newDeliverResponseRunnable(ImageCacheCallbackData callbackData)
	{
		return new DoDeliverResponse(callbackData);
	}

    private class DoDeliverResponse implements Runnable
    {
    		private ImageCacheCallbackData mCallbackData = null;
    		
    		DoDeliverResponse(ImageCacheCallbackData cbData)
    		{
    			mCallbackData = cbData;
    		}
    		
    		@Override public void run()
    		{
    			invokeCallback(mCallbackData);
    		}
    	}
    
	/**
	 * beginBroadcast and finishBroadcast must be paired around getBroadcastItem and
	 * getBroadcastCookie. Example: with clients registered as IDs 0 and 1 and data for app 1, only
	 * the second callback is called.
	 */
	private void invokeCallback(ImageCacheCallbackData callbackData)
	{
        Log.d(TAG, "invokeCallback() : reqID = [" + callbackData.getReqID() + "], result = [" + callbackData.isSuccess() + "]");

        // Deliver the result to the client registered with the request's app ID.
        final int N = mCallbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                Integer cookieAppID = (Integer)mCallbacks.getBroadcastCookie(i);
                if (cookieAppID != callbackData.getAppID()) {
                    continue;
                }
                mCallbacks.getBroadcastItem(i).onImageGetResponse(
                		callbackData.getReqID(),
    					callbackData.isSuccess(),
    					callbackData.getContentUri(),
    					callbackData.getStatusCode(),
    					callbackData.getDescription());
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            	e.printStackTrace();
            	break;
            }
        }
        mCallbacks.finishBroadcast();
	}


	public Handler getHandler() {
		return mHandler;
	}

	public ImageCacheFramework getFramework() {
		return mFramework;
	}
	
    public ImageCacheHttpMgr getHttpMgr() {
		return mHttpMgr;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "XgImageCacheService : onCreate() Called !!!");
        
        initMainThreadHandler();
        
        mFramework = new ImageCacheFramework(this);
        mHttpMgr = new ImageCacheHttpMgr(this);
        // Once this returns, getHttpMgr().getHandler() is ready to take messages.
        if (mHttpMgr.getState() == Thread.State.NEW){mHttpMgr.initAndStart();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "XgImageCacheService : onDestroy() Called !!!");
        // Quitting the manager's Looper ends Looper.loop in its run, so that thread stops taking
        // messages.
        mHttpMgr.getHandler().getLooper().quit();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
    	Log.i(TAG, "XgImageCacheService : onStartCommand() Called !!!");
    	
    	// Asks the system to restart the service with the last intent if its process is killed.
    	return START_REDELIVER_INTENT;
    }
    
    @Override 
    public IBinder onBind(Intent intent) { 
    	Log.i(TAG, "XgImageCacheService : onBind() Called !!!");
    	
    	// Only a bind intent whose action equals the interface's class name gets the binder; any
    	// other action gets null.
    	if (IImageCacheService.class.getName().equals(intent.getAction())) {
    		return mImageCacheServiceBinder; 
    	}
		return null;
    }
    
}
