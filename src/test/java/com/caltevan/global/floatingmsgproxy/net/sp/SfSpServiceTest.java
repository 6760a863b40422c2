/*
 * Exercises the ISfAirMessage calls of the service through the Gateway rule. The rule supplies a
 * fake server, the open and public token stores, and a call helper whose answer carries the
 * success flag, error code and data. Each test makes calls through gateway.call, then checks the
 * token stores, the server's command log or the broadcasts the app sent. In the first test the app
 * id call must come before the code and token calls, because the code is authorized against the
 * stored app id. The network test drives the retry timer by idling the request manager's looper
 * and then advancing the main looper.
 */
package com.caltevan.global.floatingmsgproxy.net.sp;

import static com.caltevan.global.floatingmsgproxy.Gateway.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.Gateway;
import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the ISfAirMessage calls of SfSpService get the app id and the tokens. */
@RunWith(RobolectricTestRunner.class)
public class SfSpServiceTest {
    @Rule
    public Gateway gateway = new Gateway();

    /**
     * Reports whether any broadcast so far had the app id status action with status_on_off true;
     * the main looper is idled first so broadcasts posted by answers already received are
     * delivered and recorded.
     */
    private boolean appIdBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : new ArrayList<>(shadowOf(gateway.app).getBroadcastIntents())) {
            if ("com.caltevan.global.floatingmsgproxy.status.appid".equals(intent.getAction())
                    && intent.getBooleanExtra("status_on_off", false)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appIdAndTokensComeFromTheGateway() throws Exception {
        // Asking for the app id stores the answer's AppID in the open token store and announces it
        // with the app id status broadcast.
        Gateway.Answer answer = gateway.call((s, cb) -> s.GetAppID(bundle("app_id", "AirMessageProxy"), cb));
        assertTrue(answer.success);
        assertEquals(answer.data.get("AppID"), gateway.open.getAppId());
        assertTrue(appIdBroadcast());

        // The fake server issues the code for the stored app id, so get_open_token works only
        // after GetAppID has filled that id in.
        gateway.open.setCode(gateway.server.authorize(gateway.open.getAppId()));
        assertTrue(gateway.call((s, cb) -> s.GetAccessToken(bundle("token", "get_open_token"), cb)).success);
        String first = gateway.open.getAccessToken();
        // refresh_open_token must replace the access token, which is why the first value was kept
        // for comparison.
        assertTrue(gateway.call((s, cb) -> s.GetAccessToken(bundle("token", "refresh_open_token"), cb)).success);
        assertNotEquals(first, gateway.open.getAccessToken());
        assertTrue(gateway.call((s, cb) -> s.GetAccessToken(bundle("token", "get_public_token"), cb)).success);
        assertFalse(gateway.pub.getAccessToken().isEmpty());
        assertFalse(gateway.pub.getTimeStamp().isEmpty());
    }

    @Test
    public void directCallsStoreTheTokensTheHeadImageAndTheVerifyResult() throws Exception {
        // Direct calls pass appid, secret and code in the bundle themselves rather than using the
        // stored app id.
        String code = gateway.server.authorize("wx-app");
        gateway.call((s, cb) -> s.GetAccessTokenDirect(bundle("appid", "wx-app", "secret", "secret",
                "code", code, "grant_type", "authorization_code"), cb));
        String first = gateway.open.getAccessToken();
        gateway.call((s, cb) -> s.GetRefreshAccessToken(bundle("appid", "wx-app", "grant_type", "refresh_token",
                "refresh_token", gateway.open.getRefreshToken()), cb));
        assertNotEquals(first, gateway.open.getAccessToken());
        assertFalse(gateway.open.getAccessToken().isEmpty());

        gateway.call((s, cb) -> s.GetAccessTokenPublicDirect(bundle("grant_type", "client_credential",
                "appid", "wx-app", "secret", "secret"), cb));
        // The open id saved by the direct token calls names the user whose info is fetched, and
        // the head image URL is then kept under that id in the public store's image map.
        String openId = gateway.open.getOpenId();
        assertTrue(gateway.call((s, cb) -> s.GetUserInfo(bundle("access_token", gateway.pub.getAccessToken(),
                "openid", openId, "lang", "en"), cb)).success);
        assertTrue(gateway.pub.getImageUrlMap().get(openId).endsWith("/headimg/" + openId + "/0"));

        // With a signature registered for that package, GetVerifyRet needs no bundle and stores 1
        // as the verify result.
        gateway.server.registerSignature("com.tencent.mm", "YOUR_APP_SIGNATURE");
        gateway.call((s, cb) -> s.GetVerifyRet(null, cb));
        assertEquals(1, gateway.open.getVerifyRet());
    }

    @Test
    public void refusedAppIdCodeAndRefreshTokenAreRenewedOrCleared() throws Exception {
        // the app id the app is built with is not one the gateway issued
        assertEquals(4006, gateway.call((s, cb) -> s.GetAccessToken(bundle("token", "get_open_token"), cb)).errorCode);
        // After 4006 the service asks the server for an app id again (command "1") and the stored
        // id moves off LOCAL_APP_ID; waitFor is used because this can finish after the failing
        // answer arrives.
        Gateway.waitFor(() -> gateway.server.commands().contains("1") && !SfTokenWcOpen.LOCAL_APP_ID.equals(gateway.open.getAppId()));

        // A code the server never issued gives 4004 and empties the stored code; an unissued
        // refresh token gives 4003 and empties the stored refresh token.
        gateway.open.setCode("code-not-issued");
        assertEquals(4004, gateway.call((s, cb) -> s.GetAccessToken(bundle("token", "get_open_token"), cb)).errorCode);
        assertEquals("", gateway.open.getCode());
        gateway.open.setRefreshToken("refresh-token-not-issued");
        assertEquals(4003, gateway.call((s, cb) -> s.GetAccessToken(bundle("token", "refresh_open_token"), cb)).errorCode);
        assertEquals("", gateway.open.getRefreshToken());
    }

    @Test
    public void lostNetworkFailsRequestsWith2009AndTheAppIdIsAskedAgainOnTheTimer() throws Exception {
        gateway.network(false);
        Gateway.Answer answer = gateway.call((s, cb) -> s.GetAppID(bundle("app_id", "AirMessageProxy"), cb));
        assertEquals(2009, answer.errorCode);
        // the timer's first retry goes at once and meets the lost network too
        shadowOf(ProxyApplication.getInstance().getSvcMgr().getRequestMgrHandler().getLooper()).idle();
        // No command reaches the server while the network is down.
        assertTrue(gateway.server.commands().isEmpty());

        gateway.network(true);
        // Ten seconds on the main looper let the timer fire its next retry, which now reaches the
        // server once as command 1 and sends the app id broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Gateway.waitFor(() -> gateway.server.commands().equals(List.of("1")));
        Gateway.waitFor(this::appIdBroadcast);
    }
}
