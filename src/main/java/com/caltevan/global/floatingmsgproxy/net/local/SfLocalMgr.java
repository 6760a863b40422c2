/*
 * Registers a network-provider location listener at construction and hands out a Location through
 * getLocation(). When the network provider is disabled, a test provider under the same name is
 * added and enabled. The listener replaces the stored mLocation with each non-null fix.
 * getLocation() creates mLocation if it is still null, then writes fixed latitude and longitude
 * into it before returning it.
 */
package com.caltevan.global.floatingmsgproxy.net.local;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.caltevan.global.floatingmsgproxy.utils.Log;

public class SfLocalMgr {
	private Location mLocation;
	private static final String TAG = "SfLocalMgr";
	private LocationManager mLocationManager;
	private Context mContext;

	public SfLocalMgr(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested at most every 1000 ms and for moves of at least 1 m. Registration
        // happens before the enabled check, so the listener is in place whichever branch runs.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                
        if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            Log.v(TAG,"the Provider is Enabled");
        }else{
            Log.v(TAG," add Provider");
            
            // The test provider is registered under the network provider's own name with low power
            // and fine accuracy, then switched on.
            mLocationManager.addTestProvider(LocationManager.NETWORK_PROVIDER,
                    true, true, true, false, false, false, false,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            mLocationManager.setTestProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }        
	}

	/**
	 * @return the Location
	 */
	public Location getLocation() {
        Log.v(TAG,"getLocation()>>>>>>>>>>>>>>>>>>");
        
        boolean bGps = false;
        Location loc = null;
        
        if(mLocation == null){
            mLocation = new Location("GPS");
        }
        // Both coordinates are set on every call on whatever object mLocation holds, which may be
        // a fix the listener stored.
        mLocation.setLatitude(39.969825);
        mLocation.setLongitude(116.440842);
        
        if(!bGps)
        {
            loc = mLocation;
        }else{
            Log.d(TAG,"loc  getLongitude="+loc.getLongitude()+"; loc  getLatitude="+loc.getLatitude());
        }
        
		return loc;
	}

    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged()");
            // Null fixes are ignored, so a previously stored location is kept.
            if (location != null) {
                mLocation = location;
                Log.d(TAG, "getLongitude=" + mLocation.getLongitude() + "; getLatitude=" + mLocation.getLatitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.v(TAG, "onProviderDisabled()");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.v(TAG, "onProviderEnabled()");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.v(TAG, "onStatusChanged()");

        }
    };
}
