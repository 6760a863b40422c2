// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessory;

/** The app on the watch that the phone-side agent talks to. */
public class SAPeerAgent {
    private final SAPeerAccessory accessory;
    private final String peerId;
    private final String appName;
    private final String containerId;
    private final String profileVersion;
    private final int maxAllowedDataSize;

    SAPeerAgent(SAPeerAccessory accessory, String peerId, String appName, String containerId,
            String profileVersion, int maxAllowedDataSize) {
        this.accessory = accessory;
        this.peerId = peerId;
        this.appName = appName;
        this.containerId = containerId;
        this.profileVersion = profileVersion;
        this.maxAllowedDataSize = maxAllowedDataSize;
    }

    public SAPeerAccessory getAccessory() { return accessory; }
    public long getAccessoryId() { return accessory.getId(); }
    public String getPeerId() { return peerId; }
    public String getAppName() { return appName; }
    public String getContainerId() { return containerId; }
    public String getProfileVersion() { return profileVersion; }
    /** Largest payload one send may carry; SASocket rejects bigger ones. */
    public int getMaxAllowedDataSize() { return maxAllowedDataSize; }
}
