/*
 * Caches one SfHttpClient per host URI string and evicts it after a quiet period. Each
 * getHttpClient call starts a fresh Timer. After KEEPALIVE_DURATION, that timer's task removes the
 * entry and closes the client's idle connections. A repeat call for the same host cancels the
 * entry's previous timer and stores the new one, so the window restarts. Callers and timer threads
 * share the map, so both lock on the manager instance.
 */
package com.caltevan.global.floatingmsgproxy.net.http;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SfHttpMgr {
	/**
	 * Milliseconds, as Timer.schedule expects: 100 * 1000 is 100 seconds.
	 */
	public static final long KEEPALIVE_DURATION = 100 * 1000;
	
	private Map<String, SfHttpClientUnit> mHttpClientMap = new HashMap<String, SfHttpClientUnit>();
	
	public synchronized SfHttpClient getHttpClient(final String hostUri) {
		Log.d("ProxyApplication", "SfHttpMgr : getHttpClient() -  hostUri = " + hostUri);
		
		// drops the cached client and its idle connections once the keep-alive period expires
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("ProxyApplication", "SfHttpMgr : TimerTask : run() - remove client hostUri = " + hostUri);
				SfHttpClientUnit unit;
				synchronized (SfHttpMgr.this) {
					unit = mHttpClientMap.remove(hostUri);
				}
				if(unit != null) {
					unit.mKeepAliveTimer.cancel();
					
					unit.mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
					Log.d("ProxyApplication", "SfHttpMgr : TimerTask : run() - connection close");
				}
			}
		}, SfHttpMgr.KEEPALIVE_DURATION);

		SfHttpClient client;
		// Example: calls at 0 s and 60 s for one host return the same client, which is evicted at
		// 160 s unless another call comes first.
		if(mHttpClientMap.containsKey(hostUri)){
			Log.d("ProxyApplication", "SfHttpMgr : getHttpClient() - contain client hostUri = " + hostUri);
			SfHttpClientUnit unit = mHttpClientMap.get(hostUri);
			unit.mKeepAliveTimer.cancel();
			
			unit.mHttpClient.setKeepAlive();
			// A fresh unit is stored so the entry holds the new timer, whose task is the only one
			// still able to evict it.
			mHttpClientMap.put(hostUri, new SfHttpClientUnit(unit.mHttpClient, timer));
			client = unit.mHttpClient;
		}
		else{
			Log.d("ProxyApplication", "SfHttpMgr : getHttpClient() - create client hostUri = " + hostUri);
			client = new SfHttpClient(); 
			client.setKeepAlive();
			mHttpClientMap.put(hostUri, new SfHttpClientUnit(client, timer));
		}
		
		return client;
	}
	
	
	class SfHttpClientUnit {
		SfHttpClient mHttpClient;
		Timer mKeepAliveTimer;
		
		SfHttpClientUnit(SfHttpClient httpClient, Timer timer) {
			mHttpClient = httpClient;
			mKeepAliveTimer = timer;
		}
	}
}
