// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import com.samsung.android.sdk.richnotification.templates.SrnPrimaryTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A notification for the watch; keeps what was set so a caller can read it back. */
public class SrnRichNotification {
    public enum AlertType {
        SOUND_AND_VIBRATION
    }

    private final List<SrnAction> actions = new ArrayList<>();
    private String title;
    private String readoutTitle;
    private String readoutBody;
    private SrnPrimaryTemplate primaryTemplate;
    private AlertType alertType;
    private SrnImageAsset icon;

    public SrnRichNotification(Context context) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setReadout(String title, String body) {
        this.readoutTitle = title;
        this.readoutBody = body;
    }

    public String getReadoutTitle() {
        return readoutTitle;
    }

    public String getReadoutBody() {
        return readoutBody;
    }

    public void setPrimaryTemplate(SrnPrimaryTemplate template) {
        this.primaryTemplate = template;
    }

    public SrnPrimaryTemplate getPrimaryTemplate() {
        return primaryTemplate;
    }

    /** Appends the actions, keeping their order. */
    public void addActions(List<SrnAction> actions) {
        this.actions.addAll(actions);
    }

    public List<SrnAction> getActions() {
        return Collections.unmodifiableList(new ArrayList<>(actions));
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public void setIcon(SrnImageAsset icon) {
        this.icon = icon;
    }

    public SrnImageAsset getIcon() {
        return icon;
    }
}
