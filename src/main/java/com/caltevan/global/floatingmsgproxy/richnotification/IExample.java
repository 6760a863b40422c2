package com.caltevan.global.floatingmsgproxy.richnotification;

import com.samsung.android.sdk.richnotification.SrnRichNotification;

/**
 * 示例提供的接口类
 */
public interface IExample {
	/**
	 * 创建 SamsungRichNotification 对象
	 */
	public SrnRichNotification createRichNoti();
}
