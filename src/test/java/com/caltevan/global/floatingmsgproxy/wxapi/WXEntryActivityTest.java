/*
 * Walks a watch reply through Gateway with no token available. The first send reports result 1 and
 * starts WXEntryActivity, which asks WeChat for a code. The test then plays WeChat's answer into
 * that activity, and the same reply sent again reaches the server with result 0.
 */
package com.caltevan.global.floatingmsgproxy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.Gateway;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: with nothing to get a token by, a send asks WeChat for an OAuth code; its answer is kept. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Rule
    public Gateway gateway = new Gateway();

    @Test
    public void sendWithoutTokensAsksWechatForACodeThatTheNextSendUses() throws Exception {
        gateway.call((s, cb) -> s.GetAppID(Gateway.bundle("app_id", "AirMessageProxy"), cb));
        // Queues the reply text for friend-1 under message id msg-1; runSend then tries to deliver
        // it.
        gateway.reply("On my way", "friend-1", "msg-1");
        gateway.runSend();
        assertEquals(1, RichNotificationService.mReplyStatus.getResult());
        // The code request shows up as an activity start recorded on the application's shadow.
        Intent ask = shadowOf(gateway.app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, ask).setup();

        // WeChat answers the app's entry activity the way its SDK builds the answer
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = gateway.server.authorize(gateway.open.getAppId());
        // The state repeats the reply's message id, the same value the second send uses.
        resp.state = "msg-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = gateway.app.getPackageName();
        // The response URI names the same app id the code was authorized for.
        args.content = "weixin://sendresp?appid=" + gateway.open.getAppId();
        args.bundle = bundle;
        // Overriding the package name makes the sent message appear to come from WeChat's package.
        MMessageActV2.send(new ContextWrapper(gateway.app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // MMessageActV2.send starts an activity; launching that intent hands WeChat's answer to
        // WXEntryActivity, which keeps the code.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(gateway.app).getNextStartedActivity()).setup();

        gateway.reply("On my way", "friend-1", "msg-1");
        gateway.runSend();
        // The server's first stored message carries the reply text under text.content, so the kept
        // code let this send through.
        assertEquals("On my way", gateway.server.messages().get(0).getJSONObject("text").getString("content"));
        assertEquals(0, RichNotificationService.mReplyStatus.getResult());
    }
}
