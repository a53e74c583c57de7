// Stand-in for Google Play services: the outcome of connecting a GoogleApiClient (these stand-ins always connect).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
