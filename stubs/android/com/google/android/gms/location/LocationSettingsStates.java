// Stand-in for Google Play services location: the state of the location settings (the app reads nothing from it).
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
