// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.content.Intent;

/**
 * A button on a notification shown on the watch.
 *
 * Watch-side entry point for tests: CallbackIntent.fire(Context, String) - the user picked the
 * action on the watch.
 */
public abstract class SrnAction {
    private final String label;
    private SrnImageAsset icon;
    private CallbackIntent callbackIntent;

    protected SrnAction(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public SrnImageAsset getIcon() {
        return icon;
    }

    public void setCallbackIntent(CallbackIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }

    public CallbackIntent getCallbackIntent() {
        return callbackIntent;
    }

    /** The phone-side intent sent when the action is used on the watch. */
    public static final class CallbackIntent {
        public static final String EXTRA_ACTION_DATA = "extra_action_data";

        private final Intent intent;
        private final boolean broadcast;

        private CallbackIntent(Intent intent, boolean broadcast) {
            if (intent == null) {
                throw new IllegalArgumentException("intent is null");
            }
            this.intent = intent;
            this.broadcast = broadcast;
        }

        public static CallbackIntent getBroadcastCallback(Intent intent) {
            return new CallbackIntent(intent, true);
        }

        public static CallbackIntent getActivityCallback(Intent intent) {
            return new CallbackIntent(intent, false);
        }

        public Intent getIntent() {
            return intent;
        }

        public boolean isBroadcast() {
            return broadcast;
        }

        /**
         * Watch side: sends a copy of the intent carrying actionData (if not null) as
         * "extra_action_data", as a broadcast or as an activity start in a new task.
         * Returns the intent that was sent.
         */
        public Intent fire(Context context, String actionData) {
            Intent copy = new Intent(intent);
            if (actionData != null) {
                copy.putExtra(EXTRA_ACTION_DATA, actionData);
            }
            if (broadcast) {
                context.sendBroadcast(copy);
            } else {
                copy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(copy);
            }
            return copy;
        }
    }
}
