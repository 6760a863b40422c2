// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends notifications to the watch. The watch's screen is one static list shared by all managers.
 *
 * Watch-side entry points for tests:
 * shown() - notifications the watch received, oldest first;
 * clearShown() - empties that list.
 */
public class SrnRichNotificationManager {
    public interface EventListener {
        void onRead(UUID id);

        void onRemoved(UUID id);

        void onError(UUID id, ErrorType errorType);
    }

    /** This stand-in never reports errors, so there are no values. */
    public enum ErrorType {
    }

    private static final List<SrnRichNotification> shown = new CopyOnWriteArrayList<>();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public SrnRichNotificationManager(Context context) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void registerRichNotificationListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterRichNotificationListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Shows the notification on the watch; the manager must be started. */
    public UUID notify(SrnRichNotification notification) {
        if (!started) {
            throw new IllegalStateException("Manager is not started");
        }
        if (notification == null) {
            throw new IllegalArgumentException("notification is null");
        }
        shown.add(notification);
        return UUID.randomUUID();
    }

    /** Watch side: notifications the watch received, oldest first. */
    public static List<SrnRichNotification> shown() {
        return new ArrayList<>(shown);
    }

    /** Watch side: clears the watch's list. */
    public static void clearShown() {
        shown.clear();
    }
}
