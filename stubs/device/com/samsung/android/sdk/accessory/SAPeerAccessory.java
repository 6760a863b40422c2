// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessory;

/** The device (watch) a peer agent runs on. */
public class SAPeerAccessory {
    private final long id;
    private final String name;
    private final String address;
    private final String productId;
    private final String vendorId;
    private final int transportType;

    SAPeerAccessory(long id, String name, String address, String productId, String vendorId,
            int transportType) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.productId = productId;
        this.vendorId = vendorId;
        this.transportType = transportType;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public String getProductId() { return productId; }
    public String getVendorId() { return vendorId; }
    public int getTransportType() { return transportType; }
}
