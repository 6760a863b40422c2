/*
 * Runs a background thread with its own Looper that does HTTP work for the image cache service.
 * initAndStart builds one shared HttpClient over a thread-safe connection pool, applies the system
 * proxy when one is set, then starts the thread. The thread's Handler takes PROCESS_HTTP_REQUEST
 * messages, each of which starts a new sending thread that is handed this manager. It also takes
 * PROCESS_HTTP_RESPONSE messages, whose response it forwards to the service's main handler as
 * PROCESS_RESPONSE. Pending GET requests sit in a shared list guarded by a one-permit semaphore;
 * enqueue, dequeue and abortRequest take it, and getSemaphore hands it to other callers.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ImageCacheHttpMgr extends Thread
{
	private static final String TAG = ImageCacheLogTag.COMMON;
	public static final String RECEIVED_FILE_DIR_NAME = "ReceivedFiles";
	/**
	 * One permit makes mSemaphore a mutual-exclusion lock over mHttpReqQueue.
	 */
	private static final int MAX_AVAILABLE = 1;

	private String mReceivedFileDir;

	private String mUserAgent;
	private HttpClient mHttpClient;
	private ClientConnectionManager mConnectionMgr;
	private HttpParams mHttpParams;
	private Context mAppContext;

	private final Semaphore mSemaphore = new Semaphore(MAX_AVAILABLE);
	/**
	 * Starts with no permits; run releases one after creating mHandler, so initAndStart blocks
	 * until the handler exists.
	 */
	private final Semaphore mHandlerReady = new Semaphore(0);
	/**
	 * Shared with sending threads through getHttpReqQueue; the methods here hold mSemaphore around
	 * every read and change of it except the emptiness check in deliverHttpResponse.
	 */
	private ArrayList<ImageCacheHttpGetRequest> mHttpReqQueue = new ArrayList<ImageCacheHttpGetRequest>();
	/**
	 * Created inside run, so it dispatches on this thread's Looper; it stays null until run
	 * reaches that point.
	 */
	private Handler mHandler;


    /**
     * Only stores the context; the client, params and directory path stay null until initAndStart
     * runs.
     */
    public ImageCacheHttpMgr(Context appContext)
    {
        this.mAppContext = appContext;
        mHttpClient = null;
        mUserAgent = null;
    }

    /**
     * Must be called once, while the thread is still NEW, since Thread.start throws on a second
     * call; ImageCacheService checks the state before calling.
     */
    public void initAndStart()
    {
	    //-------------------------
	    // Set up UserAgent
	    //-------------------------
        mUserAgent = "Samsung mobiles/android";

    	StringBuilder sb = new StringBuilder();
    	// Builds only the path string of a ReceivedFiles folder under the app's private files
    	// directory; no directory is created here.
    	sb.append(mAppContext.getFilesDir().getAbsolutePath()).append(File.separator).append(ImageCacheHttpMgr.RECEIVED_FILE_DIR_NAME);
    	mReceivedFileDir = sb.toString();

        // Create and initialize HTTP parameters
        mHttpParams = new BasicHttpParams();

        // Increase max total connection to default value  20 -> 30
        mHttpParams.setParameter("http.conn-manager.max-total", 30);

        // The per-route cap equals the total cap, so a single host can use all 30 pooled
        // connections.
        mHttpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));

        // Turns off Expect: 100-continue, so a request body is sent without first waiting for an
        // interim reply.
        mHttpParams.setParameter("http.protocol.expect-continue", false);

        // Set the timeout in milliseconds until a connection is established. (default: 0)
        int timeoutConnection = 40000;
        HttpConnectionParams.setConnectionTimeout(mHttpParams, timeoutConnection);

        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. (default:0)
        int timeoutSocket = 40000;
        HttpConnectionParams.setSoTimeout(mHttpParams, timeoutSocket);

        // Set the HTTP version setting its state to the default HTTP/1.1 version.
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);

        // When getHost gives null, DEFAULT_PROXY is left unset and the client connects directly.
        String proxy_addr = Proxy.getHost(mAppContext);

        if (proxy_addr != null) {
        	int port = Proxy.getPort(mAppContext);
        	HttpHost proxy = new HttpHost(proxy_addr, port);

        	mHttpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

        	Log.d(TAG, "XgImageCacheHttpMgr : initAndStart() : [android.net.Proxy.getHost] : Proxy Address = [" + proxy.toHostString() + "]");
		} else {
			Log.i(TAG, "XgImageCacheHttpMgr : initAndStart() : [android.net.Proxy.getHost] : NO PROXY ADDRESS");
		}


        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        mConnectionMgr = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);
        mHttpClient = new DefaultHttpClient(mConnectionMgr, mHttpParams);

        // Starting the thread last ensures run() sees the client and params already built; waiting
        // until run() has created the Handler lets getHandler() be used as soon as this returns.
        this.start();
        mHandlerReady.acquireUninterruptibly();
    }

    /**
     * SchemeRegistry.register replaces the entry with the same name, so this swaps the port-80
     * http scheme for one on the given port; it needs initAndStart to have built mHttpClient
     * first.
     */
    public void registerHttpScheme(int port)
    {
    	if (ImageCacheService.mbIsLoggable)	Log.d(TAG, "XgHttpMgr : registerHttpScheme() : Port = [" + port + "]");

    	mHttpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
    }

    /**
     * Prepares a Looper, builds the handler on it, signals initAndStart, then loops until
     * onDestroy in the service quits the looper.
     */
    @Override public void run()
    {
		//Make Looper for Message Passing
		Looper.prepare();

		mHandler = new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case ImageCacheThreadMessageType.PROCESS_HTTP_REQUEST:
	                // Each message starts its own thread, so several requests can be in flight at
	                // once.
	                invokeHttpSendingThread();
					break;
				case ImageCacheThreadMessageType.PROCESS_HTTP_RESPONSE:
					ImageCacheResponse httpRes = (ImageCacheResponse)msg.obj;
	        		deliverHttpResponse(httpRes);
					break;
				default:
					break;
				}

			}
		};
		// Released only after mHandler is assigned, so getHandler does not return null once
		// initAndStart has returned.
		mHandlerReady.release();

		Looper.loop();
    }
    /**
     * Runs on the manager thread. When no requests are pending, pooled connections idle for any
     * time at all (0 ms) are closed, then the response is posted to the service's main handler.
     */
    private void deliverHttpResponse(ImageCacheResponse httpRes)
    {
        if(mHttpReqQueue.isEmpty())
        {
        	mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }

        // Post result to main thread (PROCESS_RESPONSE)
        Handler hdr = ((ImageCacheService)mAppContext).getHandler();
        Message msg = hdr.obtainMessage();
        msg.what = ImageCacheThreadMessageType.PROCESS_RESPONSE;
        msg.obj = httpRes;
        hdr.sendMessage(msg);
    }

    public Handler getHandler()
    {
    	return this.mHandler;
    }

    private void invokeHttpSendingThread()
    {
		// The sending thread receives this manager and can reach the client, queue and semaphore
		// through its getters.
		Runnable runnable = new XgImageCacheHttpSendingThread(this);
		Thread thread = new Thread(
						null,
						runnable,
						"XgHttpSendingThread"
				);

		thread.start();
    }

    /**
     * The request object is built outside the lock; only the list add is guarded. IDs and URLs are
     * not checked for duplicates, so the same ID can be queued twice.
     */
    public void enqueueHttpRequest(int frameworkReqUniqueID, String url)
    {
    	//acquire semaphore
    	ImageCacheHttpGetRequest httpReq = new ImageCacheHttpGetRequest(frameworkReqUniqueID, url, this.mUserAgent);
        mSemaphore.acquireUninterruptibly();
        mHttpReqQueue.add(httpReq);
        //release semaphore
        mSemaphore.release();
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to httpReq and changes nothing if
     * none matches.
     */
    public void dequeueHttpRequest(ImageCacheHttpGetRequest httpReq)
    {
    	//acquire semaphore
        mSemaphore.acquireUninterruptibly();
        mHttpReqQueue.remove(httpReq);
        //release semaphore
        mSemaphore.release();
    }

    public HttpClient getHttpClient() {
		return mHttpClient;
	}

	public ClientConnectionManager getClientConnectionManager() {
		return mConnectionMgr;
	}

	public HttpParams getHttpParams() {
		return mHttpParams;
	}

	public String getReceivedFileDir() {
		return mReceivedFileDir;
	}

	/**
	 * Returns the live list, not a copy; hold getSemaphore() while using it.
	 */
	public ArrayList<ImageCacheHttpGetRequest> getHttpReqQueue() {
		return mHttpReqQueue;
	}

	public Context getContext() {
		return mAppContext;
	}

	public Semaphore getSemaphore() {
		return mSemaphore;
	}

	/**
	 * Under the lock, finds the first queued request with the given framework ID, aborts it if its
	 * sending flag is set, and removes it; an unknown ID or an empty queue changes nothing.
	 */
	public void abortRequest(int reqID)
	{
        mSemaphore.acquireUninterruptibly();

    	int queSize = mHttpReqQueue.size();
    	if (queSize > 0)
    	{
    		for (int idx = 0; idx < queSize; idx++){
    			ImageCacheHttpGetRequest httpReq = mHttpReqQueue.get(idx);
    			if (httpReq.getFwkReqID() == reqID)
    			{
    				if (httpReq.getSendingFlag())
    				{
    					//abort
            			httpReq.abort();
    				}
    				// Removing by index shifts later entries, which does no harm because the loop
    				// stops right after.
    				mHttpReqQueue.remove(idx);
    				break;
    			} else {
    				continue;
    			}
    		}
    	}
        mSemaphore.release();
	}
}
