/*
 * Builds an outgoing HTTP request from a framework request ID, a method name, a URI and two
 * Bundles of header and body fields. It extends HttpPost to carry an entity but overrides
 * getMethod, which HttpRequestBase uses for the request line, so any method name goes out. The
 * body Bundle chooses between a multipart file upload and a UTF-8 byte body, and toString renders
 * the request for logs.
 */
package com.caltevan.global.floatingmsgproxy.net.http;

import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class SfHttpRequest extends HttpPost {
	public static final String _FILENAME = "filename";
	public static final String _BODY = "body";
	public static final String _CONTENT_TYPE = "Content-Type";
	public static final String _MULTIPART_FORM_DATA = "multipart/form-data";

	final String CONTENT_ENCODING_UTF_8 = "UTF-8";
	
	InputStream mInputStream;
	int mFwkReqID;
	String mHttpMethod;
			
	public SfHttpRequest(int reqID, String httpMethod, String reqUri){
		super(reqUri);
		
		mFwkReqID = reqID;
		mHttpMethod = httpMethod;	

	}
	
	public SfHttpRequest(int reqID, String httpMethod, String reqUri, Bundle header, Bundle body){
		this(reqID, httpMethod, reqUri);
	
		try {
			// set http header
			if(header != null) {
				// Only string values are copied: Bundle.getString returns null for absent or
				// non-string values, and those keys are skipped.
				Set<String> headerSet = header.keySet();
				for(String key : headerSet){
					String value = header.getString(key);
					if(value != null){
						addHeader(key, value);
					}
				}
			}
			
			// set http body
			if(body != null && !body.isEmpty()) {
				// Content-Type is read from the body Bundle, not the header Bundle, and picks the
				// entity kind; the multipart match ignores case.
				String contentType = body.getString(SfHttpRequest._CONTENT_TYPE);
							
				if(contentType != null && contentType.equalsIgnoreCase(_MULTIPART_FORM_DATA)) {
					String fileName = body.getString(SfHttpRequest._FILENAME);
					// A missing filename throws, and the catch below only logs it, so the request
					// leaves the constructor with headers but no entity.
					if(fileName == null) {
						throw new Exception("SfHttpRequest : omitted FileName error. All of SPs MUST have FileName key for media uploading.");
					}
					else {
						MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
						// Without filepath an empty multipart entity is still set; with it, the
						// file is attached as the part named file.
						if(body.getString("filepath") != null) {
							FileBody fileBody = new FileBody(new File(body.getString("filepath")));
							reqEntity.addPart("file", fileBody);
						}
						this.setEntity(reqEntity);
					}
				}
				else {
					if(body.getString(SfHttpRequest._BODY) == null) {
						throw new Exception("SfHttpRequest : omitted Body error");
					}
					else {
						// Example: body "<a/>" with no Content-Type becomes four UTF-8 bytes sent
						// as text/xml with content encoding UTF-8; a given Content-Type is used as
						// is, with no encoding set.
						ByteArrayEntity be = new ByteArrayEntity(body.getString(SfHttpRequest._BODY).getBytes(CONTENT_ENCODING_UTF_8));
						
						if(contentType != null) {
							be.setContentType(contentType);
						}
						else {
							be.setContentType("text/xml");
							be.setContentEncoding(CONTENT_ENCODING_UTF_8);
						}
						this.setEntity(be);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("ProxyApplication", e.getMessage());
		}
	}
	
	public int getFwkReqID() {
		return mFwkReqID;
	}
	
	public void closeInputStream() {
		try {
			mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getMethod() {
		return mHttpMethod;
	}
	
	@Override
	public String toString() {
   		// Shows request ID, method, URL and, only when at least one exists, each header; the
   		// entity is left out.
   		StringBuilder sb = new StringBuilder();
   		sb.append("##########################################################################################\n");    	
   		sb.append("<< REQUEST >> \n");
   		sb.append("reqID = " + mFwkReqID + "\n");  
   		sb.append("method = " + mHttpMethod + "\n");
   		sb.append("url = " + this.getURI().toString() + "\n"); 
   		
   		if(this.getAllHeaders().length > 0) {
   			sb.append("header = \n");
   			for(Header header : this.getAllHeaders()){
   				sb.append(header);
   				sb.append("\n");
   			}
   		}
   		sb.append("##########################################################################################\n");
   		return sb.toString();
    }
}
