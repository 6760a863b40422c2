/*
 * Runs as an accessory-SDK service agent that finds a peer agent, opens one service connection to
 * it, and offers send helpers to other code. onCreate sets up the SDK and calls connect. connect
 * clears the remembered peer and starts discovery. onFindPeerAgentResponse requests a connection
 * to the first peer it gets, and onServiceConnectionResponse stores the socket that comes back.
 * When the socket reports closing through onSocketClosed, both peer and socket are cleared so a
 * later connect can start over. isConnected and every send method depend on mSocket being set.
 */
package com.caltevan.global.floatingmsgproxy.floatingmsgclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAccessory;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements SATestConnection.ISocketNotiAcceptor so that the socket, once initialized with this
 * agent, can report its own closing through onSocketClosed.
 */
public class SAServiceProviderImpl extends SAAgent implements SATestConnection.ISocketNotiAcceptor{
    public static final String TAG = "floatingmsgclient";

    /**
     * Set in the constructor, so it stays null until the service is constructed. A later instance
     * overwrites it, which lets static callers reach the most recent agent.
     */
    public static SAServiceProviderImpl agent = null;

    private SA mAccessory = null;
    /**
     * Acts as a guard: it is non-null once a connection has been requested for a found peer.
     * connect and onSocketClosed reset it.
     */
    private SAPeerAgent mPeerAgent = null;
    /**
     * Non-null only from a connection response that carried a socket until that socket reports
     * closing.
     */
    private SATestConnection mSocket = null;

    public SAServiceProviderImpl() {
        // Registers SATestConnection as the socket class, which is why the cast in
        // onServiceConnectionResponse holds.
        super("SATestProvider", SATestConnection.class);
        Log.d(TAG, "SAServiceProviderImpl()");
        agent = this;
    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int code) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onAuthenticationResponse()");
        logPeerAgent(peerAgent);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "<<< SAServiceProviderImpl.onCreate()");
        super.onCreate();
        mAccessory = new SA();
        // SsdkUnsupportedException is swallowed, so the service keeps running without ever
        // connecting. Any other failure stops the service.
        try {
            mAccessory.initialize(this);
            mAccessory.isFeatureEnabled(0);
            connect();
        } catch (SsdkUnsupportedException e) {
            // Unsupported device: ignored
        } catch (Exception e1) {
            Log.e(TAG, "Cannot initialize SAccessory package.");
            e1.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "<<< SAServiceProviderImpl.onDestroy()");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching it lets super.onDestroy still run.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was never registered
        }
        super.onDestroy();
    }

    @Override
    protected void onError(String errorMessage, int errorCode) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onError()");
        Log.d(TAG, "    errorMessage : " + errorMessage);
        // The codes are only turned into names for the log. No recovery or retry happens on any
        // error.
        switch (errorCode) {
            case 1025:
                Log.d(TAG, "    errorCode : ERROR_CONNECTION_INVALID_PARAM");
                break;
            case 2048:
                Log.d(TAG, "    errorCode : ERROR_FATAL");
                break;
            case 2049:
                Log.d(TAG, "    errorCode : ERROR_SDK_NOT_INITIALIZED");
                break;
            default:
                Log.d(TAG, "    errorCode : " + errorCode);
                break;
        }
    }

    @Override
    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onPeerAgentUpdated()");
        Log.d(TAG, "    errorMessage : " + peerAgent);
        switch (result) {
            case 1:
                Log.d(TAG, "    result : PEER_AGENT_AVAILABLE");
                break;
            case 2:
                Log.d(TAG, "    result : PEER_AGENT_UNAVAILABLE");
                break;
            default:
                Log.d(TAG, "    result : " + result );
                break;
        }
        logPeerAgent(peerAgent);
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onServiceConnectionRequested()");
        logPeerAgent(peerAgent);
        Log.d(TAG, ">>> SAAgent.acceptServiceConnectionRequest(peerAgent)");
        // Every incoming request is accepted; neither the peer nor any other condition is checked
        // first.
        acceptServiceConnectionRequest(peerAgent);
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onFindPeerAgentResponse()");
        switch (result) {
            case 1793:
                Log.d(TAG, "    result : FINDPEER_DEVICE_NOT_CONNECTED");
                break;
            case 3085:
                Log.d(TAG, "    result : FINDPEER_DUPLICATE_REQUEST");
                break;
            case 1794:
                Log.d(TAG, "    result : FINDPEER_SERVICE_NOT_FOUND");
                break;
            case 0:
                Log.d(TAG, "    result : PEER_AGENT_FOUND");
                break;
            default:
                Log.d(TAG, "    result : " + result);
                break;
        }
        logPeerAgent(peerAgent);
        // Suppose discovery reports twice: the first response sets mPeerAgent and requests a
        // connection, and the second only logs "Already requested". The result code is never
        // checked, so any non-null peer triggers a request.
        if (mPeerAgent != null) {
            Log.d(TAG, "Already requested");
        } else if (peerAgent != null) {
            Log.d(TAG, ">>> SAAgent.requestServiceConnection(peerAgent)");
            requestServiceConnection(peerAgent);
            // Set after the request and not cleared by a failed connection response, so only
            // connect or onSocketClosed lets a new request through.
            mPeerAgent = peerAgent;
        }
    }

    @Override
    protected void onServiceConnectionResponse(SASocket socket, int result) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onServiceConnectionResponse()");
        Log.d(TAG, "    socket : " + socket);
        switch (result) {
            case 1029:
                Log.d(TAG, "    result : CONNECTION_ALREADY_EXIST");
                break;
            case 1028:
                Log.d(TAG, "    result : CONNECTION_FAILURE_DEVICE_UNREACHABLE");
                break;
            case 1033:
                Log.d(TAG, "    result : CONNECTION_FAILURE_INVALID_PEERAGENT");
                break;
            case 1280:
                Log.d(TAG, "    result : CONNECTION_FAILURE_NETWORK");
                break;
            case 1030:
                Log.d(TAG, "    result : CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
                break;
            case 1031:
                Log.d(TAG, "    result : CONNECTION_FAILURE_PEERAGENT_REJECTED");
                break;
            case 1037:
                Log.d(TAG, "    result : CONNECTION_FAILURE_SERVICE_LIMIT_REACHED");
                break;
            case 0:
                Log.d(TAG, "    result : CONNECTION_SUCCESS");
                break;
            default:
                Log.d(TAG, "    result : " + result);
                break;
        }
        // Only a null check decides whether the socket is kept; the result code plays no part.
        if (socket != null) {
            SATestConnection socketImpl = (SATestConnection) socket;
            // Hands the socket this agent, which implements ISocketNotiAcceptor, so its close
            // later reaches onSocketClosed.
            socketImpl.initialize(this, this);
            mSocket = socketImpl;
            Log.d(TAG, "Socket added   : " + socketImpl);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "<<< SAServiceProviderImpl.onBind()");
        Log.d(TAG, "action : " + intent.getAction());
        Log.d(TAG, "###### Intent arrived ######");
        // Logs each extra of the binding intent as "[key] value" for diagnostics only.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> ks = extras.keySet();
            Iterator<String> iter = ks.iterator();
            while (iter.hasNext()) {
               String key = iter.next();
               Log.d(TAG, "[" + key +"] " + extras.get(key));
            }
        }
        Log.d(TAG, "###### Intent end ######");
        // Returning null gives bindService clients no binder, so other code reaches the agent
        // through the static field instead.
        return null;
    }

    @Override
    public void onSocketClosed(SATestConnection socket) {
        // Clearing both fields returns the agent to its state before discovery: isConnected turns
        // false and the next connect may request again.
        mSocket = null;
        mPeerAgent = null;
        Log.d(TAG, "Socket removed : " + socket);
    }

    public void connect() {
        Log.d(TAG, "### Try to connect ###");
        // Cleared before discovery, so the response that follows is not blocked by the guard in
        // onFindPeerAgentResponse.
        mPeerAgent = null;
        findPeerAgents();
    }

    public boolean isConnected()
    {
        // Connection state is judged only by whether a socket is stored, not by asking the socket
        // itself.
        if( mSocket == null )
            return false;

        return true;
    }

    public void sendData() {
        Log.d(TAG, "### Try to send ###");
        if (mSocket == null) {
            Log.d(TAG, "Connection is not established.");
        } else {
            try {
                // Sends a fixed 64-character digit string as a test payload.
                mSocket.secureSend("0123456789012345678901234567890123456789012345678901234567890123");
            } catch (IOException e) {
                Log.e(TAG, "Fail to send");
                e.printStackTrace();
            }
        }
    }

    public void sendData(String data) {
        Log.d(TAG, "### Try to send data :" + data);
        if (mSocket == null) {
            Log.d(TAG, "Connection is not established.");
        } else {
            try {
                // An IOException is logged and not rethrown, so the caller cannot tell that the
                // send failed.
                mSocket.secureSend(data);
            } catch (IOException e) {
                Log.e(TAG, "Fail to send");
                e.printStackTrace();
            }
        }
    }

    public void sendFile(String data) {
        Log.d(TAG, "### Try to send File :" + data);
        if (mSocket == null) {
            Log.d(TAG, "Connection is not established.");
        } else {
            try {
                // Catches any Exception, not only IOException, so every failure of the file send
                // is logged and then swallowed.
                mSocket.sendFile(data);

            } catch (Exception e) {
                Log.e(TAG, "Fail to send");
                e.printStackTrace();
            }
        }
    }

    /**
     * Logging only: it prints the peer's fields and then its accessory's fields, and a null peer
     * prints just the header line.
     */
    private void logPeerAgent(SAPeerAgent peerAgent) {
        Log.d(TAG, "    peerAgent : " + peerAgent);
        if (peerAgent != null) {
            Log.d(TAG, "        accessoryId : " + peerAgent.getAccessoryId());
            Log.d(TAG, "        appName : " + peerAgent.getAppName());
            Log.d(TAG, "        containerId : " + peerAgent.getContainerId());
            Log.d(TAG, "        maxAllowedDataSize : " + peerAgent.getMaxAllowedDataSize());
            Log.d(TAG, "        peerId : " + peerAgent.getPeerId());
            Log.d(TAG, "        profileVersion : " + peerAgent.getProfileVersion());
            Log.d(TAG, "        accessory : " + peerAgent.getAccessory());
            // The accessory is fetched a second time so that each of its fields can be logged
            // separately.
            SAPeerAccessory acc = peerAgent.getAccessory();
            Log.d(TAG, "            address : " + acc.getAddress());
            Log.d(TAG, "            id : " + acc.getId());
            Log.d(TAG, "            name : " + acc.getName());
            Log.d(TAG, "            productId : " + acc.getProductId());
            Log.d(TAG, "            transportType : " + acc.getTransportType());
            Log.d(TAG, "            vendorId : " + acc.getVendorId());
        }
    }

    /**
     * Logs the action and every extra of each received intent, then passes the intent on.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver.onReceive()");
            Log.d(TAG, "action : " + intent.getAction());
            Log.d(TAG, "###### Intent arrived ######");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Set<String> ks = extras.keySet();
                Iterator<String> iter = ks.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Log.d(TAG, "[" + key + "] " + extras.get(key));
                }
            }
            Log.d(TAG, "###### Intent end ######");
            // Sends the same intent again, with the same action, through the service's
            // sendBroadcast.
            sendBroadcast(intent);
        }
    };
}
