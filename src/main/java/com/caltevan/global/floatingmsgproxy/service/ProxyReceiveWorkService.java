/*
 * Base for IntentService subclasses that pass each received AirMessage to the shared ProxyMgr
 * instance. A subclass supplies the worker name and calls sendToAirMessage from its own intent
 * handling.
 */
package com.caltevan.global.floatingmsgproxy.service;

import android.app.IntentService;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public abstract class ProxyReceiveWorkService extends IntentService {
    private static final String TAG = "ProxyReceiverWorkService";

    public ProxyReceiveWorkService(String name)
    {
        super(name);
    }

    protected void sendToAirMessage(AirMessage airmsg)
    {
        Log.i(TAG,"sendToAirMessage -->" + airmsg);
        // Logs first, then forwards. Nothing here catches a failure from receive.
        ProxyMgr.instance.receive(airmsg);
    }

    /**
     * Returns true unconditionally. Because it is protected and not final, a subclass can override
     * it.
     */
    protected boolean isAirMsgOn()
    {
        return true;
    }
}
