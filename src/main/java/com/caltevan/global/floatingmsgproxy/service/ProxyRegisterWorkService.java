/*
 * Abstract IntentService base for registration work. It only passes the worker name on to
 * IntentService.
 */
package com.caltevan.global.floatingmsgproxy.service;

import android.app.IntentService;

public abstract class ProxyRegisterWorkService extends IntentService{
    private static final String TAG = "ProxyRegisterWorkService";

    public ProxyRegisterWorkService(String name)
    {
        super(name);
    }
}
