package com.jalsaro.ride;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.jalsaro.validation.ErrorMessageClass;

/**
 * Tells whether the device can give a location: a location provider (GPS or network) is enabled
 * in the platform LocationManager. The fixes themselves are received and stored by the callers.
 */
public class GPSTracker
{
	// read from the provider states when the tracker is made
	private final boolean canGetLocation;

	public GPSTracker(Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;
		if (locationManager != null)
		{
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		canGetLocation = isGPSEnabled || isNetworkEnabled;
		Log.v(ErrorMessageClass.getLogTag(), "GPS enabled: " + isGPSEnabled + ", network enabled: " + isNetworkEnabled);
	}

	/**
	 * @return true when the GPS or the network provider is enabled
	 */
	public boolean canGetLocation()
	{
		return canGetLocation;
	}
}
