/*
 * Runs one SfHttpRequest on its own thread and reports the outcome to an ISfHttpCallback from that
 * thread. run holds a partial wake lock around the exchange and maps each failure type to an
 * SfSpErrorCode after aborting the request. It reads the body as UTF-8 text only when the request
 * was not aborted. The finally block calls the callback before releasing the wake lock, and -1
 * marks a code that was never set.
 */
package com.caltevan.global.floatingmsgproxy.net.http;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpErrorCode;
import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

public class SfHttpThread extends Thread {
	HttpResponse mResponse;
	SfHttpRequest mHttpRequest;
	ISfHttpCallback mCallback;
	SfHttpClient mHttpClient;
		
	/**
	 * All three arguments are required; a null fails here at once instead of later inside run.
	 */
	public SfHttpThread(SfHttpClient httpClient, SfHttpRequest httpRequest, ISfHttpCallback callback){
		if(httpClient == null || httpRequest == null || callback == null)
			throw new RuntimeException("parameters MUST not be null.");
		
		mHttpRequest = httpRequest;
		mCallback = callback;
		mHttpClient = httpClient;
	}
	
	@Override
	public void run(){
		// Success leaves errorCode at -1 and sets status and body; a failure sets errorCode and
		// leaves status at -1 and the body usually null.
		int httpStatusCode = -1;
		int errorCode = -1;
		String resultBody = null;		
		WakeLock wakeLock = null;
		
		Log.v("ProxyApplication", "SfHttpThread : run() : START~ reqID = " + mHttpRequest.mFwkReqID);
		try{
			// The partial wake lock keeps the CPU running while the device would otherwise sleep,
			// so the exchange is not stalled midway.
			PowerManager pm = (PowerManager)ProxyApplication.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
		    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ProxyApplication");
		    wakeLock.acquire();
			try {
				mResponse = mHttpClient.execute(mHttpRequest);
				Log.v("ProxyApplication", "SfHttpThread : run() : httpClient.execute(req) - CALLED~ reqID = " + mHttpRequest.mFwkReqID);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("ProxyApplication", "SfHttpThread : run() : Error in the HTTP protocol!!");
				
	    		// for the fast release of connection !!!!!!
	    		mHttpRequest.abort();
	    		// EC_HTTP_ABORTED (3001) is the catch-all code; the other branches give 3004 for
	    		// interruption or timeout, 3005 for an unreachable network and 3006 for an unknown host.
	    		errorCode = SfSpErrorCode.EC_HTTP_ABORTED;
			} catch (InterruptedIOException e) {
				// Socket timeouts land here, since SocketTimeoutException extends
				// InterruptedIOException.
				Log.e("ProxyApplication", "SfHttpThread : run() : InterruptedIOException : " + e.getMessage());
				Log.e("ProxyApplication", "SfHttpThread : run() : The process reading/writing to a stream has been interrupted OR Socket timeout occurs before the request has completed!!");

	    		// for the fast release of connection !!!!!!
	    		mHttpRequest.abort();
	    		errorCode = SfSpErrorCode.EC_HTTP_INTERRUPTED_IO;
			}
			catch (SocketException e) {
				e.printStackTrace();
				Log.e("ProxyApplication", "SfHttpThread : run() : Error during socket creation or setting options!!");
				
	    		// for the fast release of connection !!!!!!
	    		mHttpRequest.abort();
	    		// Exact, case-sensitive match on the message; any other SocketException text gets
	    		// the catch-all code.
	    		if("Network unreachable".equals(e.getMessage())){
	    			errorCode = SfSpErrorCode.EC_HTTP_NETWORK_UNREACHABLE;
	    		}
	    		else{
	    			errorCode = SfSpErrorCode.EC_HTTP_ABORTED;
	    		}
			}
			catch (UnknownHostException e) {
				e.printStackTrace();
				
	    		// for the fast release of connection !!!!!!
	    		mHttpRequest.abort();
				// no network
				errorCode = SfSpErrorCode.EC_HTTP_UNKNOWN_HOST;
			} 
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e("ProxyApplication", "SfHttpThread : run() : The method is invoked with an argument which it can not reasonably deal with!!");
	    		// for the fast release of connection !!!!!!
	    		mHttpRequest.abort();
	    		errorCode = SfSpErrorCode.EC_HTTP_ABORTED;
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e("ProxyApplication", "SfHttpThread : run() : Exception");
				
	    		// for the fast release of connection !!!!!!
	    		mHttpRequest.abort();
	    		errorCode = SfSpErrorCode.EC_HTTP_ABORTED;
			}
			
			// An abort from a catch above or from abort() skips body reading; a null response
			// without an abort becomes an exception for the outer catch.
			if(!mHttpRequest.isAborted()) {
				if(mResponse == null )
				{
					Log.e("ProxyApplication", "SfHttpThread : run() - mResponse is NULL !!!!!!! ");
					throw new Exception("Response is Null.");
				}
			
				// An answer without a body (204, HEAD) reads as an empty one.
				InputStream is = mResponse.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : mResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 256);
				StringBuilder sb = new StringBuilder();
				
				String line = null;
				
				// readLine drops line terminators, so a body of lines "a" and "b" is reported as
				// "ab".
				while ((line = reader.readLine()) != null) 
				{
					sb.append(line);
				}
				is.close();
				resultBody = sb.toString();
				
				Log.d("ProxyApplication", "+++ result = +++" + resultBody);
				
				// Read only after the whole body, so a failure while reading leaves the status at
				// -1.
				httpStatusCode = mResponse.getStatusLine().getStatusCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// releases the connection of a body that failed midway
			mHttpRequest.abort();
		    errorCode = SfSpErrorCode.EC_HTTP_ABORTED;
		}
		finally {
			// The single report for this request, delivered on this worker thread rather than the
			// one that started it.
			mCallback.onResponse(httpStatusCode, errorCode, resultBody);
			if(wakeLock != null){
				wakeLock.release();
				wakeLock = null;
			}
		}
    }
	
	/**
	 * Callable from another thread; if it lands before the isAborted check, run skips the body and
	 * still reports through the callback.
	 */
	public void abort() {
		mHttpRequest.abort();
	}
}
