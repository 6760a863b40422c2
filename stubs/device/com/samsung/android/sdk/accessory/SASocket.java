// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service connection to the watch peer.
 *
 * Watch-side entry points for tests:
 * onReceive(int, byte[]) - call directly to deliver data from the watch;
 * sentToWatch() - everything send/secureSend delivered, in order;
 * close() - the watch drops the connection: onServiceConnectionLost(513) runs.
 */
public abstract class SASocket {
    private static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;

    /** One payload that reached the watch. */
    public static final class Sent {
        public final int channelId;
        public final byte[] data;
        public final boolean secure;

        Sent(int channelId, byte[] data, boolean secure) {
            this.channelId = channelId;
            this.data = data;
            this.secure = secure;
        }

        /** The payload decoded with the platform default charset, as the app encodes it. */
        public String text() {
            return new String(data);
        }
    }

    private final List<Sent> sent = new CopyOnWriteArrayList<>();
    private volatile SAPeerAgent peer;

    protected SASocket(String name) {
    }

    void connectTo(SAPeerAgent peerAgent) {
        peer = peerAgent;
    }

    /** The peer while connected, null otherwise. */
    public SAPeerAgent getConnectedPeerAgent() {
        return peer;
    }

    public void send(int channelId, byte[] data) throws IOException {
        deliver(channelId, data, false);
    }

    public void secureSend(int channelId, byte[] data) throws IOException {
        deliver(channelId, data, true);
    }

    private void deliver(int channelId, byte[] data, boolean secure) throws IOException {
        SAPeerAgent p = peer;
        if (p == null) {
            throw new IOException("Socket is not connected");
        }
        if (data == null || data.length > p.getMaxAllowedDataSize()) {
            throw new IllegalArgumentException("Payload is null or larger than "
                    + p.getMaxAllowedDataSize() + " bytes");
        }
        sent.add(new Sent(channelId, data.clone(), secure));
    }

    /** Watch side: what has reached the watch over this socket, oldest first. */
    public List<Sent> sentToWatch() {
        return new ArrayList<>(sent);
    }

    /** Watch side: disconnects and reports onServiceConnectionLost(513); no-op if not connected. */
    public void close() {
        if (peer != null) {
            peer = null;
            onServiceConnectionLost(CONNECTION_LOST_PEER_DISCONNECTED);
        }
    }

    public abstract void onReceive(int channelId, byte[] data);

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onServiceConnectionLost(int reason);
}
