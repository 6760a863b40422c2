package com.caltevan.global.floatingmsgproxy.net.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * The client SfHttpMgr keeps per host; SfHttpThreads share it, so its connections are pooled.
 * When the system property sf.server (host:port) is set, every request goes there over plain
 * http with its own path, query and Host header.
 */
public class SfHttpClient extends DefaultHttpClient {

	public SfHttpClient() {
		super(new PoolingClientConnectionManager());
	}

	/**
	 * Idle connections are kept as long as SfHttpMgr keeps this client.
	 */
	public void setKeepAlive() {
		setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				return SfHttpMgr.KEEPALIVE_DURATION;
			}
		});
	}

	@Override
	public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
		String server = System.getProperty("sf.server");
		if (server == null) {
			return super.execute(request);
		}
		URI uri = request.getURI();
		request.setHeader("Host", uri.getHost());
		return super.execute(HttpHost.create("http://" + server), request);
	}
}
