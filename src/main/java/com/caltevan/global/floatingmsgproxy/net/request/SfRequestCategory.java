/*
 * Integer category codes a request carries; the manager logs them when inserting and removing.
 */
package com.caltevan.global.floatingmsgproxy.net.request;

public class SfRequestCategory {	

	public static final int CATEGORY_INVALID = -1;

	public static final int CATEGORY_NORMAL = 22;


}
