/*
 * Checks how many watch notifications one text message adds for each mix of screen state and the
 * "wechat" and "notifi" preferences, by counting what SrnRichNotificationManager recorded. It also
 * checks how QQSmileyManager.checkSpan rewrites smiley and emoji codes. For each case, sentWith
 * sets the screen first, then writes the preferences, then sends one message.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendToGearTest {

    @Test
    public void wechatOffSendsNothingUnlimitedSendsAlwaysOtherwiseOnlyWithTheScreenOff() throws Exception {
        ProxyApplication app = ProxyApplication.getInstance();
        // Runs work the application posted to the main looper while starting, so it cannot fire in
        // the middle of a count.
        shadowOf(Looper.getMainLooper()).idle();
        // Starts the shared record of shown notifications empty; sentWith measures differences, so
        // earlier entries would not change the results.
        SrnRichNotificationManager.clearShown();

        // Screen on with wechat 0 and notifi 0 is expected to send nothing.
        assertEquals(0, sentWith(app, Intent.ACTION_SCREEN_ON, 0, 0));
        // Screen off with both set to 1 sends one notification, but with both set to 2 the next
        // row expects none. Screen on with wechat 1 and notifi 2 expects one again.
        assertEquals(1, sentWith(app, Intent.ACTION_SCREEN_OFF, 1, 1));
        assertEquals(0, sentWith(app, Intent.ACTION_SCREEN_OFF, 2, 2));
        assertEquals(1, sentWith(app, Intent.ACTION_SCREEN_ON, 1, 2));
    }

    @Test
    public void smileyCodesBecomeEmojiAndEmojiCodesTheirUnicode() {
        Context context = ProxyApplication.getInstance();
        // The unknown "[x]", the bare "!/" and the trailing unclosed "[" must pass through
        // unchanged while the known codes around them are replaced.
        assertEquals("\ud83d\udc1e\ud83d\ude0a!/[x]\ud83c\udf81[",
                QQSmileyManager.checkSpan(context, "[Ladybug][微笑]!/[x]\ue112[", 50));
    }

    /** How many notifications one text message brings to the watch with these screen and settings. */
    private static int sentWith(ProxyApplication app, String screenAction, int wechat, int notifi) throws Exception {
        // The screen broadcast is delivered and idled before the send, so the screen state is
        // already recorded when the message arrives.
        app.sendBroadcast(new Intent(screenAction));
        shadowOf(Looper.getMainLooper()).idle();
        // commit() writes synchronously, so SendMsgToGear reads these values and not the ones from
        // the previous call.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putInt("wechat", wechat).putInt("notifi", notifi).commit();
        // Taking the size first makes the result the number of notifications added by this single
        // message.
        int before = SrnRichNotificationManager.shown().size();
        AirMessage message = new AirMessage("open-alice", "Alice", AirMessage.TYPE_TEXT, "open-alice", "1", 0);
        Bundle data = new Bundle();
        data.putString("content", "Hi");
        message.setData(data);
        app.getGearService().SendMsgToGear(message);
        return SrnRichNotificationManager.shown().size() - before;
    }
}
