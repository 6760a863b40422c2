/*
 * Application subclass that, at process start, logs the grant state of several permissions,
 * initializes ProxyMgr and FormatChecker, creates an SfSvcMgr and binds two in-package services by
 * AIDL interface name. It stores itself in a static singleton so other code can reach it through
 * getInstance. The two ServiceConnection callbacks set or clear the service fields asynchronously.
 * Because of that, getSfAirMessage and getGearService return null until a connection completes and
 * again after a disconnect. onTerminate unbinds both connections.
 */
package com.caltevan.global.floatingmsgproxy;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.caltevan.global.floatingmsgproxy.net.sp.ISfAirMessage;
import com.caltevan.global.floatingmsgproxy.net.sp.SfSvcMgr;
import com.caltevan.global.floatingmsgproxy.richnotification.IGearService;
import com.caltevan.global.floatingmsgproxy.utils.Log;
import com.caltevan.global.floatingmsgproxy.wechat.format.FormatChecker;

public class ProxyApplication extends Application
{
    public static final String TAG = "ProxyApplication";

    // --------------------------------------------------------------------
    // class variable
    private static ProxyApplication mInstance = null;

    // --------------------------------------------------------------------
    // instance variable
    private SfSvcMgr mSvcMgr;
    /**
     * Assigned only by mSfReqConnection's callbacks; stays null until the bind completes.
     */
    private ISfAirMessage mSfService = null;
    /**
     * Assigned only by mGearServiceConnection's callbacks; stays null until the bind completes.
     */
    private IGearService mGearService = null;

    // --------------------------------------------------------------------
    // service connection
    private ServiceConnection mGearServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mGearService = null;
            Log.i(TAG, "mGearServiceConnection() : ISfAirMessage Disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // asInterface returns null for a null binder, which is the case the branch below logs.
            mGearService = IGearService.Stub.asInterface(service);
            if (null == mGearService) {
                Log.i(TAG, "mGearServiceConnection! mGearService = =null");
            } else {
                Log.i(TAG, "mGearServiceConnection! mGearService is connected");
            }

        }
    };

    private ServiceConnection mSfReqConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mSfService = null;
            Log.i(TAG, "onServiceDisconnected() : ISfAirMessage Disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mSfService = ISfAirMessage.Stub.asInterface(service);
            if (null == mSfService) {
                Log.i(TAG, "onServiceConnected! ISfAirMessage = =null");
            } else {
                Log.i(TAG, "onServiceConnected! ISfAirMessage is connected");
            }

        }
    };

    /**
     * Each log line ends in the value from checkCallingOrSelfPermission, which is
     * PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    private void printPermission(Context context) {
        Log.d(TAG, "---com.tencent.mm.ext.permission.READ-"+context.checkCallingOrSelfPermission("com.tencent.mm.ext.permission.READ"));

        Log.d(TAG, "---com.tencent.mm.ext.permission.WRITE-"+context.checkCallingOrSelfPermission("com.tencent.mm.ext.permission.WRITE"));

        Log.d(TAG, "---android.permission.RECEIVE_BOOT_COMPLETED-"+context.checkCallingOrSelfPermission("android.permission.RECEIVE_BOOT_COMPLETED"));

        Log.d(TAG, "---android.permission.ACCESS_NETWORK_STATE-"+context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE"));

        Log.d(TAG, "---com.caltevan.airmessage.permission.BIND_SERVICE-"+context.checkCallingOrSelfPermission("com.caltevan.airmessage.permission.BIND_SERVICE"));

        Log.d(TAG, "---com.caltevan.global.floatingmsgproxy.permission.receiver_for_gear3:"+context.checkCallingOrSelfPermission("com.caltevan.global.floatingmsgproxy.permission.receiver_for_gear3"));

        Log.d(TAG, "---com.caltevan.global.floatingmsgproxy.permission.send_from_gear3:"+context.checkCallingOrSelfPermission("com.caltevan.global.floatingmsgproxy.permission.send_from_gear3"));
    }

    // --------------------------------------------------------------------
    // life cycle
    @Override
    public void onCreate()
    {
        Log.i(TAG, "++++onCreate+++++");
        super.onCreate();
        // Runs after super.onCreate so the Application context is fully set up before permission
        // checks and init use it.
        printPermission(this);
        init();
    }

    @Override
    public void onTerminate()
    {
        Log.i(TAG, "++++onTerminate+++++");

        // Releases the two bindings made in init.
        if (null != mSfReqConnection) {
            unbindService(mSfReqConnection);
        }
        if (null != mGearServiceConnection) {
            unbindService(mGearServiceConnection);
        }
        super.onTerminate();
    }

    private void init()
    {
        // The singleton is published before the initializers below run, so getInstance already
        // succeeds while they execute.
        mInstance = ProxyApplication.this;

        // core
        ProxyMgr.init(mInstance);
        FormatChecker.init(mInstance);
        mSvcMgr = new SfSvcMgr(getApplicationContext());

        // service
        bindService(new Intent(ISfAirMessage.class.getName()).setPackage(getPackageName()), mSfReqConnection,
                Context.BIND_AUTO_CREATE);
        // Each Intent uses the interface's class name as its action and is restricted to this
        // package. BIND_AUTO_CREATE starts the service if needed. The matching field is filled in
        // later, in onServiceConnected.
        bindService(new Intent(IGearService.class.getName()).setPackage(getPackageName()), mGearServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    // --------------------------------------------------------------------
    // getter methods
    public static ProxyApplication getInstance() throws IllegalStateException
    {
        // Fails when called before onCreate has run init, for example from a ContentProvider,
        // which the platform creates before Application.onCreate.
        if (null == mInstance) {
            throw new IllegalStateException("ProxyApplication is NOT created !!!");
        }
        return mInstance;
    }

    public SfSvcMgr getSvcMgr()
    {
        return mSvcMgr;
    }

    /**
     * May return null before the connection completes or after a disconnect, so callers must check
     * it.
     */
    public ISfAirMessage getSfAirMessage()
    {
        return mSfService;
    }

    /**
     * May return null before the connection completes or after a disconnect, so callers must check
     * it.
     */
    public IGearService getGearService()
    {
        return mGearService;
    }

}
