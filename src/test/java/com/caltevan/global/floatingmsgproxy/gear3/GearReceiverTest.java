/*
 * Sends the gear3 broadcasts through the application, so only receivers declared in the manifest
 * can answer them, and checks their effects: a reply broadcast ends as a text message at the
 * gateway server, and a register broadcast sets the flag GearMgr reports.
 */
package com.caltevan.global.floatingmsgproxy.gear3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.Gateway;
import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the gear3 broadcasts reach GearReceiver through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class GearReceiverTest {
    @Rule
    public Gateway gateway = new Gateway();

    private void broadcast(Intent intent) {
        gateway.app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so this runs the receiver before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyMessageBroadcastIsSentToTheSender() throws Exception {
        // The app needs an OAuth code to get the tokens the send uses.
        gateway.signIn();
        AirMessage reply = new AirMessage("friend-1", "Friend", "text", "thread-1", "msg-1", 0);
        reply.setReplyId("msg-1");
        Bundle data = new Bundle();
        data.putString("content", "Later");
        reply.setData(data);
        broadcast(new Intent("com.caltevan.global.floatingmsgproxy.gear3.replymsg").putExtra(GearReceiver.EXTRA_AIRMESSAGE, reply));
        // The receiver only starts the send; this runs it so the gateway server sees the message.
        gateway.runSend();

        JSONObject sent = gateway.server.messages().get(0);
        assertEquals("friend-1", sent.getString("touser"));
        assertEquals("Later", sent.getJSONObject("text").getString("content"));
        assertEquals("msg-1", RichNotificationService.mReplyStatus.getReplyId());
    }

    @Test
    public void registerBroadcastStoresTheFlagGearMgrReads() {
        broadcast(new Intent("com.caltevan.global.floatingmsgproxy.gear3.register").putExtra("register_onoff", true));
        assertTrue(GearMgr.getGearStatus());
        // Turning it off again shows the flag follows each broadcast rather than staying set.
        broadcast(new Intent("com.caltevan.global.floatingmsgproxy.gear3.register").putExtra("register_onoff", false));
        assertFalse(GearMgr.getGearStatus());
    }
}
