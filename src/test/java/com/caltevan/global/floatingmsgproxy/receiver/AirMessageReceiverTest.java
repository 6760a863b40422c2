/*
 * Sends the openthread status broadcast with the receiver's category and a send_id, then checks
 * that the installed test double of the chat app opened exactly one chat, for that id. The main
 * looper is idled before the double is installed so startup work is done, and again after sending
 * so the broadcast is delivered.
 */
package com.caltevan.global.floatingmsgproxy.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wechatapp.WechatApp;

@RunWith(RobolectricTestRunner.class)
public class AirMessageReceiverTest {

    @Test
    public void openThreadOpensTheSendersChatInWechat() {
        ProxyApplication app = ProxyApplication.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        WechatApp wechat = WechatApp.install();

        app.sendBroadcast(new Intent("com.caltevan.global.floatingmsgproxy.status.openthread")
                .addCategory(AirMessageReceiver.CATEGORY).putExtra("send_id", "open-alice"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("open-alice"), wechat.openedChats());
    }
}
