// Stand-in for Google Play services maps: a marker image, kept as the drawable resource id it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    // Stand-in accessor: the resource id given to BitmapDescriptorFactory.fromResource.
    public int getResourceId() {
        return resourceId;
    }
}
