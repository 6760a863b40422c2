/*
 * Holds the single log tag shared by the image cache classes.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

public final class ImageCacheLogTag
{
	public static final String COMMON = "SPLASH_IMAGE_CACHE";
}
