/*
 * Callback contract for receiving each new Location fix as it arrives.
 */
package com.jalsaro.interfaces;

import android.location.Location;

public interface GPSCallback 
{
	public abstract void onGPSUpdate(Location location);
}
