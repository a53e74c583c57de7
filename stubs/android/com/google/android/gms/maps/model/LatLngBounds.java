// Stand-in for Google Play services maps: only the Builder is constructed by the app.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {

        public Builder() {
        }
    }
}
