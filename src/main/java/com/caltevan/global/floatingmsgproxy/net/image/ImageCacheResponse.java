/*
 * Holder that carries a framework request ID, an HTTP status code and the response body as text
 * from the HTTP manager thread to the service's main handler.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

public class ImageCacheResponse {
    
	//--- Http status
	private int mHttpStatusCode; //from HTTP Response
	
	//--- Framework disposal
	private int mFwkID;
    
	//--- From HTTP Response
	private String mContent;
	
	public ImageCacheResponse(int fwkID, int httpStatusCode, String content) {
		this.mFwkID = fwkID;
		this.mHttpStatusCode = httpStatusCode;
		this.mContent = content;
	}
	
	public int getFwkID() {
		return mFwkID;
	}
	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}
	public String getContent()
	{
		return mContent;
	}
}
