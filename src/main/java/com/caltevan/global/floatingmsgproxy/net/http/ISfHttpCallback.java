/*
 * Receives one HTTP result: status code, error code and response text.
 */
package com.caltevan.global.floatingmsgproxy.net.http;

public abstract class ISfHttpCallback {
	public abstract void onResponse(int httpStatusCode, int errorCode, String data);
}
