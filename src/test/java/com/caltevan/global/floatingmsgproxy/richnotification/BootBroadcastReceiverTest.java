/*
 * Sends BOOT_COMPLETED and checks which services the app starts in response. bootStarts idles the
 * main looper and clears the recorded starts before sending, so only starts caused by the boot
 * broadcast are counted, and it returns their class names. One test expects the notification
 * service and the watch agent, and the agent connected once started services run; the other lowers
 * versionCode to 99 and expects nothing to start.
 */
package com.caltevan.global.floatingmsgproxy.richnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.caltevan.global.floatingmsgproxy.Host;
import com.caltevan.global.floatingmsgproxy.floatingmsgclient.SAServiceProviderImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the system's BOOT_COMPLETED starts the services that reach the watch. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> bootStarts() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            // Intents without a component name no class and are left out of the list.
            if (intent.getComponent() != null) {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    @Test
    public void bootStartsTheNotificationServiceAndTheWatchAgentThatConnects() throws Exception {
        List<String> started = bootStarts();
        assertTrue(started.contains(RichNotificationService.class.getName()));
        assertTrue(started.contains(SAServiceProviderImpl.class.getName()));
        // runStartedServices makes the started services actually run, and that run is what
        // connects the agent.
        Host.runStartedServices();
        assertTrue(SAServiceProviderImpl.agent.isConnected());
    }

    @Test
    public void versionCodeUnder100StartsNothing() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // 99 is just under the 100 in the test's name; the package is reinstalled so the package
        // manager reports the lowered code when the boot broadcast is handled.
        info.versionCode = 99;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertEquals(new ArrayList<String>(), bootStarts());
    }
}
