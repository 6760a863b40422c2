/*
 * Feeds two incoming WeChat messages through a simulated WeChat install and checks they become two
 * watch notifications in arrival order. The first sender's message is a text with smiley codes;
 * the second's is a voice file with decoded audio. WechatApp holds the messages, and sendNotifyMsg
 * tells the app. Idling the main looper delivers that, and Host.runStartedServices runs the
 * services that build the notifications.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.Host;
import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.R;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteInputAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteLaunchAction;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wechatapp.WechatApp;

@RunWith(RobolectricTestRunner.class)
public class WechatReceiveTest {

    @Test
    public void newMessagesOfTwoSendersBecomeNotificationsOnTheWatch() throws Exception {
        ProxyApplication app = ProxyApplication.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        WechatApp wechat = WechatApp.install();
        // Empties the shared record so indexes 0 and 1 refer to this test's notifications only.
        SrnRichNotificationManager.clearShown();
        // The screen is turned off before the messages arrive, the state in which SendToGearTest
        // shows a message reaching the watch.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        wechat.receive("open-alice", "Alice", 1, "Hi [Smile] and [微笑] \ue415!");
        wechat.receive("open-bob", "Bob", 2, "/wechat/voice/1.amr");
        // Ties the stored voice file to a decoded PCM file; the launch action's data must carry
        // the PCM path and the 8000 rate.
        wechat.setDecodedVoice("/wechat/voice/1.amr", "/wechat/voice/1.pcm", 8000, 16, 2, 1);

        // The notify, the looper idle and the service run must happen in this order, or the
        // notifications are not built yet when counted.
        wechat.sendNotifyMsg(app);
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();

        List<SrnRichNotification> shown = SrnRichNotificationManager.shown();
        assertEquals(2, shown.size());
        SrnRichNotification text = shown.get(0);
        assertEquals("Alice", text.getTitle());
        // "[Smile]" and "[微笑]" both become the same emoji, while the private-use code becomes a
        // different one.
        assertEquals("Hi \ud83d\ude0a and \ud83d\ude0a \ud83d\ude06!", body(text));
        assertEquals(Arrays.asList(SrnRemoteInputAction.class, SrnRemoteLaunchAction.class, SrnHostAction.class),
                actionClasses(text));

        SrnRichNotification voice = shown.get(1);
        assertEquals("Bob", voice.getTitle());
        assertTrue(body(voice).startsWith(app.getString(R.string.voice)));
        assertEquals(Arrays.asList(SrnRemoteLaunchAction.class, SrnRemoteInputAction.class, SrnHostAction.class),
                actionClasses(voice));
        String voiceData = ((SrnRemoteLaunchAction) voice.getActions().get(0)).getData().toString();
        // The JSON text escapes each slash, so the expected fragment writes the path with "\/".
        // The data is passed as the message to show it on failure.
        assertTrue(voiceData, voiceData.contains("\"voice_path\":\"\\/wechat\\/voice\\/1.pcm\""));
        assertTrue(voiceData, voiceData.contains("\"sample_rate\":8000"));
    }

    private static String body(SrnRichNotification notification) {
        // Assumes the primary template is an SrnStandardTemplate; any other template makes the
        // cast throw.
        return ((SrnStandardTemplate) notification.getPrimaryTemplate()).getBody();
    }

    private static List<Class<?>> actionClasses(SrnRichNotification notification) {
        // Keeps the actions' order so the comparison checks their sequence as well as their types.
        List<Class<?>> classes = new ArrayList<>();
        for (SrnAction action : notification.getActions()) {
            classes.add(action.getClass());
        }
        return classes;
    }
}
