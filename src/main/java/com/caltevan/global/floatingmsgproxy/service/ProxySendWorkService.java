/*
 * Abstract IntentService base that lets a subclass resend an AirMessage through the shared
 * ProxyMgr a limited number of times. The count is kept per service instance.
 */
package com.caltevan.global.floatingmsgproxy.service;

import android.app.IntentService;

import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.caltevan.global.floatingmsgproxy.utils.Log;

public abstract class ProxySendWorkService extends IntentService{
    private static final String TAG = "ProxySenderWorkService";

    /**
     * Starts at 1 against a maximum of 2, so only the first retrySend call sends and raises the
     * count to 2. Later calls do nothing, since nothing here resets the count.
     */
    private int retryCount = 1;
    private static final int MAX_RETRY_COUNT = 2;

    public ProxySendWorkService(String name)
    {
        super(name);
    }

    public void retrySend(AirMessage airmsg)
    {
        if (retryCount < MAX_RETRY_COUNT) {
            Log.i(TAG,"retrySend count:"+retryCount);
            ProxyMgr.instance.send(airmsg);
            retryCount++;
        }
    }
}
