/*
 * Checks the state the application is left in under Robolectric: after the main looper runs what
 * startup queued, the proxy and format singletons exist, token ids 1 and 2 give the open and
 * public WeChat tokens, and both bound services are reachable.
 */
package com.caltevan.global.floatingmsgproxy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSpService;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcOpen;
import com.caltevan.global.floatingmsgproxy.net.sp.wechat.token.SfTokenWcPublic;
import com.caltevan.global.floatingmsgproxy.richnotification.RichNotificationService;
import com.caltevan.global.floatingmsgproxy.wechat.format.FormatChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyApplicationTest {

    @Test
    public void startSetsUpManagersAndBindsBothServices() {
        ProxyApplication app = ProxyApplication.getInstance();
        // Runs the queued main-thread work, which is where service connections are delivered.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ProxyMgr.instance);
        assertNotNull(FormatChecker.instance);
        assertTrue(app.getSvcMgr().getTokenMgr().getToken(1) instanceof SfTokenWcOpen);
        assertTrue(app.getSvcMgr().getTokenMgr().getToken(2) instanceof SfTokenWcPublic);
        assertNotNull(app.getSvcMgr().getRequestMgrHandler());
        // A fresh manager, never run on a looper, already has its handler.
        assertNotNull("requests can be queued at once", new SfSvcMgr(app).getRequestMgrHandler());
        // A prefix match also accepts nested classes of the service, such as a binder it returns.
        assertTrue(app.getSfAirMessage().getClass().getName().startsWith(SfSpService.class.getName()));
        assertTrue(app.getGearService().getClass().getName().startsWith(RichNotificationService.class.getName()));
    }
}
