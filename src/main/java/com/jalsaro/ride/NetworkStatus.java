/*
 * Decides whether the device has a usable connection. A call returns true only when Wi-Fi or
 * mobile data is CONNECTED and an active network is reported. Otherwise it returns false, and it
 * shows a short toast when a network is connected but no active network is reported.
 */
package com.jalsaro.ride;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkStatus {

    
    private static final String TAG = NetworkStatus.class.getSimpleName();

    /**
     * Both states are overwritten on each call to getNetworkStatus.
     */
    NetworkInfo.State mobileDataNetwork, wifiNetwork;

    public boolean getNetworkStatus(Context context) {

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Checking mobile and wifi network state
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device with no mobile network info is treated as UNKNOWN, so only Wi-Fi can count as
        // connected.
        mobileDataNetwork = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.UNKNOWN;
        wifiNetwork = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();


        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();


        // Both isConnected branches below return true, so any non-null active network info is
        // enough once one of the two states is CONNECTED.
        if(wifiNetwork == NetworkInfo.State.CONNECTED || mobileDataNetwork == NetworkInfo.State.CONNECTED) {

            if(info == null){
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                return false;
            }else {
                if(info.isConnected())
                    return true;
                else
                    return true;
            }


        }else {
            return false;
        }


    }
}
