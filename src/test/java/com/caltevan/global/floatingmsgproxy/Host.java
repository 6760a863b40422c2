package com.caltevan.global.floatingmsgproxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of Android that Robolectric leaves to the caller: running the services the app starts.
 * (The app's bound services are Robolectric's own, with -Drobolectric.bindRealServices=true.)
 */
public final class Host {
    /**
     * Robolectric makes a new Application for each test, so services kept for an earlier one are
     * dropped when it changes.
     */
    private static Application owner;
    private static final Map<Class<?>, Service> running = new HashMap<>();

    /**
     * Runs each service start the app asked for, and those these runs ask for, until none is left.
     * An IntentService handles its intent on this thread in a new instance; another service is
     * created once and gets every start.
     */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            owner = app;
            running.clear();
        }
        // onHandleIntent is protected; calling it directly handles the intent on this thread, so
        // the work is done when this method returns.
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // getNextStartedService is read again on every turn, so starts queued during the loop are
        // run too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // Robolectric lists the bindService intents here too
            }
            // Throws if the component class is not on the classpath or is not a Service.
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(cls)) {
                Service service = Robolectric.buildService(cls, intent).create().get();
                onHandleIntent.invoke(service, intent);
                // Destroyed after each intent, as an IntentService stops once its queue is empty.
                service.onDestroy();
            } else {
                final Intent first = intent;
                // Built with the first intent it received; every start is passed with flags 0 and
                // start id 1.
                running.computeIfAbsent(cls, c -> Robolectric.buildService(cls, first).create().get())
                        .onStartCommand(intent, 0, 1);
            }
        }
    }
}
