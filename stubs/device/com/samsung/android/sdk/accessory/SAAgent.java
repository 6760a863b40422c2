// Stand-in of the Gear device SDK (com.samsung.android.sdk) for running under Robolectric.
package com.samsung.android.sdk.accessory;

import android.app.Service;

import java.lang.reflect.Constructor;

/**
 * Phone-side accessory agent. There is always exactly one watch peer; every call answers
 * synchronously through the callbacks.
 *
 * Watch-side entry points for tests:
 * requestConnectionFromWatch() - the watch asks to connect, so onServiceConnectionRequested runs;
 * lastSocket() - the socket most recently connected by this agent.
 */
public abstract class SAAgent extends Service {
    private final Class<? extends SASocket> socketClass;
    private final SAPeerAgent watchPeer = new SAPeerAgent(
            new SAPeerAccessory(1L, "Gear stand-in", "02:00:00:00:00:01", "stand-in", "stand-in", 1),
            "watch-peer-1", "watch app stand-in", "watch-container-1", "2.0", 64 * 1024);
    private SASocket lastSocket;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    /** Answers onFindPeerAgentResponse(watch peer, 0). */
    public void findPeerAgents() {
        onFindPeerAgentResponse(watchPeer, 0);
    }

    public void requestServiceConnection(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    public void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    /** Watch side: makes onServiceConnectionRequested run; returns the socket if the agent accepted. */
    public SASocket requestConnectionFromWatch() {
        SASocket before = lastSocket;
        onServiceConnectionRequested(watchPeer);
        return lastSocket != before ? lastSocket : null;
    }

    /** Watch side: the socket this agent connected most recently, or null. */
    public SASocket lastSocket() {
        return lastSocket;
    }

    private void connect(SAPeerAgent peerAgent) {
        if (peerAgent == null) {
            throw new IllegalArgumentException("peerAgent is null");
        }
        SASocket socket;
        try {
            Constructor<? extends SASocket> constructor = socketClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            socket = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + socketClass.getName(), e);
        }
        socket.connectTo(peerAgent);
        lastSocket = socket;
        onServiceConnectionResponse(socket, 0);
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionResponse(SASocket socket, int result);

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken,
            int code) {
    }

    protected void onError(String errorMessage, int errorCode) {
    }
}
