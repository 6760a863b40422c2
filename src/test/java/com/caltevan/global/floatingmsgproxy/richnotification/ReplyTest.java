/*
 * Follows a reply typed on the watch through the Gateway rule to the fake server's send-message
 * log. gateway.reply hands over the reply, gateway.runSend carries the send out, and
 * RichNotificationService.mReplyStatus holds the reply id and result reported back, 0 after a sent
 * message and 1 after a failure. gateway.datas is the saved copy of the reply, kept after a failed
 * send and removed after a successful one. Other tests cover a refused token being refreshed,
 * answers that arrive before the authorizer waits, a resend asked for with result 3, and a voice
 * file uploaded and sent by media id.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltevan.global.floatingmsgproxy.Gateway;
import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.airmsg.ReplyStatus;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;

import android.net.Uri;
import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.net.authorize.SfTokenAuthorizer;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessage;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessageCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a text reply typed on the watch reaches WeChat's send-message API. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    @Rule
    public Gateway gateway = new Gateway();

    @Test
    public void textReplyFromWatchIsSentToTheSenderAndItsSavedCopyDropped() throws Exception {
        gateway.signIn();
        gateway.reply("On my way", "friend-1", "msg-1");
        gateway.runSend();

        JSONObject sent = gateway.server.messages().get(0);
        assertEquals("friend-1", sent.getString("touser"));
        assertEquals("text", sent.getString("msgtype"));
        assertEquals("On my way", sent.getJSONObject("text").getString("content"));
        // The reply id reported back is the message id given to reply.
        assertEquals("msg-1", RichNotificationService.mReplyStatus.getReplyId());
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
        assertFalse(gateway.datas.exists());
    }

    @Test
    public void refusedTokenIsClearedAndTheSendRetriedWithARefreshedToken() throws Exception {
        gateway.tokens();
        // A token the server never issued forces a refresh; the message then goes out with the new
        // token, and the log shows the refresh_token command.
        gateway.open.setAccessToken("token-not-issued");
        gateway.reply("On my way", "friend-1", "msg-1");
        gateway.runSend();

        assertEquals(gateway.open.getAccessToken(), gateway.server.messages().get(0).getString("access_token"));
        assertTrue(gateway.server.commands().contains("2:refresh_token"));
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
    }

    @Test
    public void tokensAnsweredBeforeTheAuthorizerWaitsAreTaken() throws Exception {
        gateway.signIn();
        // a service that answers each call before the call returns
        ISfAirMessage answersFirst = (ISfAirMessage) Proxy.newProxyInstance(ISfAirMessage.class.getClassLoader(),
                new Class<?>[] {ISfAirMessage.class}, (proxy, method, args) -> {
                    // args[1] is the caller's callback; the wrapper forwards each answer to it and
                    // counts the latch down, so the proxy returns the request id only after the
                    // answer was delivered.
                    ISfAirMessageCallback callback = (ISfAirMessageCallback) args[1];
                    CountDownLatch answered = new CountDownLatch(1);
                    Object reqId = method.invoke(gateway.service, args[0], new ISfAirMessageCallback.Stub() {
                        @Override
                        public void onResponse(int reqID, boolean ok, int http, int error, String reason, Uri uri, Map data) throws android.os.RemoteException {
                            callback.onResponse(reqID, ok, http, error, reason, uri, data);
                            answered.countDown();
                        }
                    });
                    answered.await();
                    return reqId;
                });
        // The proxy replaces the authorizer's private service field by reflection, so every token
        // call the authorizer makes is answered before its own call returns.
        Field service = SfTokenAuthorizer.class.getDeclaredField("mISfAirMessage");
        service.setAccessible(true);
        service.set(SfTokenAuthorizer.getInstance(gateway.app), answersFirst);

        // an answer the authorizer missed would leave it waiting until this wakes it
        Thread sender = Thread.currentThread();
        // Daemon timer, first firing at 10000 ms and then every 10000 ms, so it cannot keep the
        // JVM running; any wake-up means the elapsed-time check below fails.
        Timer waking = new Timer(true);
        waking.schedule(new TimerTask() {
            @Override
            public void run() {
                sender.interrupt();
            }
        }, 10000, 10000);
        long start = System.currentTimeMillis();
        try {
            gateway.reply("On my way", "friend-1", "msg-1"); // the open token by the code, then the public token
            gateway.runSend();
            assertEquals(0, RichNotificationService.mReplyStatus.getResult());
            // Clearing the access token makes the second reply get the open token by the refresh
            // token, covering that answer path as well.
            gateway.open.setAccessToken("");
            gateway.reply("Soon", "friend-1", "msg-2"); // the open token by the refresh token
            gateway.runSend();
        } finally {
            waking.cancel();
            // Clears an interrupt the timer may have left so it does not reach later tests.
            Thread.interrupted();
        }
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals("msg-2", RichNotificationService.mReplyStatus.getReplyId());
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
        // Across the two sends the server must have seen 2, 4 and 2:refresh_token.
        assertTrue(gateway.server.commands().containsAll(List.of("2", "4", "2:refresh_token")));
    }

    @Test
    public void failedSendIsReportedAndResultThreeResendsTheSavedReply() throws Exception {
        gateway.tokens();
        gateway.network(false);
        gateway.reply("On my way", "friend-1", "msg-1");
        gateway.runSend();
        // With the network down the send ends with result 1, nothing reaches the server and the
        // saved copy stays.
        assertEquals(1, RichNotificationService.mReplyStatus.getResult());
        assertTrue(gateway.server.messages().isEmpty());
        assertTrue(gateway.datas.exists());

        gateway.network(true);
        // Result 3 for msg-1 asks for the saved reply to be sent again; it goes out with the
        // original text and the copy is removed.
        ProxyApplication.getInstance().getGearService().UpdateStatusForGear(new ReplyStatus("msg-1", 3));
        gateway.runSend();
        assertEquals("On my way", gateway.server.messages().get(0).getJSONObject("text").getString("content"));
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
        assertFalse(gateway.datas.exists());
    }

    @Test(timeout = 30000)
    public void voiceReplyIsUploadedThenSentByMediaIdAndAnotherTypeEndsWith4008() throws Exception {
        gateway.tokens();
        File voice = File.createTempFile("reply", ".amr");
        // The content only has to round-trip: the server must hold the same bytes under the media
        // id the message names.
        Files.write(voice.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', 0, -1, 13, 10});
        Gateway.Answer answer = gateway.call((s, cb) -> s.SentMsgToWechat(Gateway.bundle("msgType", "voice",
                "send_content", voice.getPath(), "openid", "friend-1"), cb));
        assertTrue(answer.success);
        JSONObject sent = gateway.server.messages().get(0);
        assertEquals("voice", sent.getString("msgtype"));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), gateway.server.file(sent.getJSONObject("voice").getString("media_id")));

        // Through the direct call the image type is refused with error 4008.
        answer = gateway.call((s, cb) -> s.SentMsgToWechat(Gateway.bundle("msgType", "image", "openid", "friend-1"), cb));
        assertFalse(answer.success);
        assertEquals(4008, answer.errorCode);

        // The same type sent through ProxyMgr must report result 1 for its reply id instead of
        // leaving the send waiting.
        AirMessage image = new AirMessage("friend-1", "Friend", "image", "msg-2", 0);
        image.setReplyId("msg-2");
        image.setData(new Bundle());
        long start = System.currentTimeMillis();
        ProxyMgr.instance.send(image);
        gateway.runSend(); // a lost answer would leave the send waiting until the timeout interrupts it
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals("msg-2", RichNotificationService.mReplyStatus.getReplyId());
        assertEquals(1, RichNotificationService.mReplyStatus.getResult());
    }
}
