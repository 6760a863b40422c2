package com.caltevan.global.floatingmsgproxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.caltevan.global.floatingmsgproxy.net.authorize.SfTokenAuthorizer;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessage;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessageCallback;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.richnotification.CommonMessage;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationService;
import com.caltevan.global.floatingmsgproxy.richnotification.SmallHeaderExample;
import com.caltevan.global.floatingmsgproxy.wechat.WechatSendService;
import com.caltevan.standin.GatewayServer;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.actions.SrnRemoteInputAction;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The gateway and WeChat web API stand-in for one test, and the app's side of talking to it: the
 * ISfAirMessage calls, the watch's text reply, the network going down and up.
 */
public final class Gateway extends ExternalResource {
    /** Where the app keeps the watch's last reply: its own files. */
    public File datas;
    public GatewayServer server;
    public Application app;
    public ISfAirMessage service;
    public SfTokenWcOpen open;
    public SfTokenWcPublic pub;

    /** What one callback said. */
    public static final class Answer {
        public int reqId;
        public boolean success;
        public int errorCode;
        public Map<?, ?> data;
    }

    public interface Call {
        int make(ISfAirMessage service, ISfAirMessageCallback callback) throws RemoteException;
    }

    @Override
    protected void before() throws Throwable {
        server = GatewayServer.start();
        // Set before the app sends any request, so those requests go to this server's port; after
        // clears it.
        System.setProperty("sf.server", "127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        // Startup work the app has posted runs now, before the singletons below are reset.
        shadowOf(Looper.getMainLooper()).idle();
        // Singletons of the app outlive the Application Robolectric makes for each test.
        ProxyMgr.instance = null;
        ProxyMgr.init(app);
        // The private static mInstance is set to null by reflection, so the next use builds an
        // authorizer for this test's Application; renaming that field breaks this line.
        Field authorizer = SfTokenAuthorizer.class.getDeclaredField("mInstance");
        authorizer.setAccessible(true);
        authorizer.set(null, null);
        // Cleared so the assertions see only this test's reply status.
        RichNotificationService.mReplyStatus = null;
        datas = new File(app.getFilesDir(), "datas.txt");
        // Removed so a read after reply or fromWatch sees only what this test wrote.
        datas.delete();
        service = ProxyApplication.getInstance().getSfAirMessage();
        // Token 1 is the open token and 2 the public one; the casts fail if that numbering
        // changes.
        open = (SfTokenWcOpen) ProxyApplication.getInstance().getSvcMgr().getTokenMgr().getToken(1);
        pub = (SfTokenWcPublic) ProxyApplication.getInstance().getSvcMgr().getTokenMgr().getToken(2);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("sf.server");
    }

    /** Makes one ISfAirMessage call and waits for its callback. */
    public Answer call(Call call) throws Exception {
        // The callback may arrive on another thread; what it writes before countDown is visible
        // after await returns. The HTTP code, error message and result Uri are dropped.
        Answer answer = new Answer();
        CountDownLatch done = new CountDownLatch(1);
        answer.reqId = call.make(service, new ISfAirMessageCallback.Stub() {
            @Override
            public void onResponse(int reqID, boolean bSuccess, int httpCode, int errorCode, String errorMsg, Uri result, Map wz) {
                answer.success = bSuccess;
                answer.errorCode = errorCode;
                answer.data = wz;
                done.countDown();
            }
        });
        // Fails the test if no callback comes within 10 seconds.
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    /**
     * Takes key, value, key, value...; an odd count throws on the last key.
     */
    public static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** Gets the app id from the gateway and lets a WeChat user allow it: the app holds an OAuth code. */
    public void signIn() throws Exception {
        // GetAppID must come first: open.getAppId() has to hold the id the server authorizes.
        call((s, cb) -> s.GetAppID(bundle("app_id", "AirMessageProxy"), cb));
        // Stores the code directly, as WXEntryActivity does for a successful answer.
        open.setCode(server.authorize(open.getAppId()));
    }

    /** Signs in and fetches the open token (by the code) and the public token through the gateway. */
    public void tokens() throws Exception {
        signIn();
        // The open token is fetched with the code from signIn, so this order matters.
        call((s, cb) -> s.GetAccessToken(bundle("token", "get_open_token"), cb));
        call((s, cb) -> s.GetAccessToken(bundle("token", "get_public_token"), cb));
    }

    /** The watch user types text on the notification of a text message from senderId. */
    public void reply(String text, String senderId, String messageId) {
        CommonMessage message = new CommonMessage();
        message.setSenderId(senderId);
        message.setMessageId(messageId);
        message.setThreadId("thread-" + senderId);
        message.setMimeType("text");
        message.setMsgContent("Are you coming?");
        // Only the remote-input action carries the typed text; the idle delivers what its callback
        // intent starts.
        for (SrnAction action : new SmallHeaderExample(app, message).getActions()) {
            if (action instanceof SrnRemoteInputAction) {
                ((SrnRemoteInputAction) action).getCallbackIntent().fire(app, text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the send the app starts on its own thread, passing over other starts, then runs it. */
    public void runSend() throws Exception {
        // Drops started services other than WechatSendService until that one is next, failing
        // after 10 seconds if it never starts.
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedService();
            if (next != null && !new ComponentName(app, WechatSendService.class).equals(next.getComponent())) {
                shadowOf(app).getNextStartedService();
                return false;
            }
            return next != null;
        });
        // Runs the send and any service starts queued behind it.
        Host.runStartedServices();
    }

    /** Wi-Fi and mobile go down or come up, and the system says so. */
    public void network(boolean up) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Both types change, so no network stays up when down is asked for.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        // The broadcast is delivered only by the idle that follows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms and fails after 10 seconds; the main looper is not run, so the condition
     * must be met by work on other threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
