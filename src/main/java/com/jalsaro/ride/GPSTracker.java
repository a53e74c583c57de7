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
	private final Context mContext;
	private final LocationManager locationManager;

	// provider states read when the tracker is made
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	public GPSTracker(Context context)
	{
		this.mContext = context;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		checkProviders();
	}

	/**
	 * Reads whether the GPS and the network providers are enabled
	 */
	private void checkProviders()
	{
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
