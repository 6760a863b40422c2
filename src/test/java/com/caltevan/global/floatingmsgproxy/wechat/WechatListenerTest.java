/*
 * Checks that each broadcast the app listens for leads to exactly one register request to a
 * simulated WeChat install, ON or OFF as expected, and that a failing register is retried.
 * expectedOps collects every op a test expects, so each settle(op) compares the whole ordered
 * history of requests, not just the last one. It also checks that the app id's registration
 * matches that op. The steps of a test build on one another, so their order matters.
 */
package com.caltevan.global.floatingmsgproxy.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.Host;
import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.receiver.AirMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wechatapp.WechatApp;

@RunWith(RobolectricTestRunner.class)
public class WechatListenerTest {
    private static final int ON = WechatConstants.REGISTER_OP_ON;
    private static final int OFF = WechatConstants.REGISTER_OP_OFF;

    private ProxyApplication app;
    private SfTokenWcOpen token;
    private WechatApp wechat;
    private final List<Integer> expectedOps = new ArrayList<>();

    @Before
    public void start() {
        app = ProxyApplication.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        token = (SfTokenWcOpen) app.getSvcMgr().getTokenMgr().getToken(1);
        wechat = WechatApp.install();
        // Each test begins with the helper's flag for the app id being registered with WeChat set
        // to false.
        WechatHelper.getInstance().setIsRegisteredAppidToWX(false);
    }

    @Test
    public void eachReceiverActionTurnsTheListenerOnOrOff() throws Exception {
        // The available package name must be this app's own for the broadcast to turn the listener
        // on.
        send(new Intent("com.caltevan.airmessage.intent.action.AIRMESSAGE_AVAILABLE")
                .putExtra("com.caltevan.airmessage.intent.extra.available_package_name", app.getPackageName()), ON);
        // WeChat reported as unsupported turns the listener off.
        send(new Intent("com.caltevan.airmessage.intent.action.SUPPORTED_CHANGED")
                .putExtra("com.caltevan.airmessage.intent.extra.supported_package_name", WechatConstants.PACKAGE_NAME)
                .putExtra("com.caltevan.airmessage.intent.extra.supported_app_state", false), OFF);
        send(new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE), ON);
        send(new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE).putExtra("status_onoff", false), OFF);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), ON);
        send(new Intent("android.settings.AIRMESSAGE_CHANGED").putExtra("AirMessage", 0), OFF);
        token.setAppId("wx-app-id"); // the app id arrives: the app sends status.appid itself
        // No broadcast precedes this settle; the request comes from setting the app id alone.
        settle(ON);
        send(new Intent("android.settings.AIRMESSAGE_CHANGED").putExtra("AirMessage", 1)
                .putExtra("isSupportWeChat", false), OFF);
        send(new Intent("com.caltevan.repeatregister"), ON);
        wechat.restart(app); // dropped the registration, so the next register goes to WeChat again
        settle(ON);
    }

    @Test
    public void aFailedRegisterIsTriedAgainAndAskedForAgainNextTime() throws Exception {
        // The first four register requests fail.
        wechat.failRegisters(4);
        // One status-change broadcast yields three ON requests and still no registration, so one
        // request is tried three times before it is given up.
        app.sendBroadcast(new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE));
        settle();
        assertEquals(Arrays.asList(ON, ON, ON), wechat.registerOps());
        assertFalse(wechat.isRegistered(token.getAppId()));

        // The next broadcast adds two requests: the fourth fails and the fifth succeeds, so the
        // history holds five ONs and the app id ends registered.
        app.sendBroadcast(new Intent(AirMessageReceiver.ACTION_REQUEST_STATUS_CHANGE));
        settle();
        assertEquals(Arrays.asList(ON, ON, ON, ON, ON), wechat.registerOps());
        assertTrue(wechat.isRegistered(token.getAppId()));
    }

    private void send(Intent intent, int op) throws Exception {
        app.sendBroadcast(intent);
        settle(op);
    }

    /** Delivers the broadcasts, runs the services they start and checks WeChat got one request of op. */
    private void settle(int op) throws Exception {
        // The main looper runs first so receivers have handled the broadcasts and started their
        // services. Then Host runs those services, which are what talk to WeChat.
        settle();
        expectedOps.add(op);
        assertEquals(expectedOps, wechat.registerOps());
        // Registration must follow the latest op: on after ON, off after OFF.
        assertEquals(op == ON, wechat.isRegistered(token.getAppId()));
    }

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
    }
}
