// Stand-in for the device's geocoder (android.location.Geocoder), which the host (Robolectric) answers
// with nothing: registered for every run in robolectric.properties, it answers from the places that
// Google's geocode (the stand-in in Places) knows, the address line as Google writes it, or nothing
// farther than 100 km from them.
package stubserver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class DeviceGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> out = new ArrayList<>();
        Places.Place p = Places.nearest(lat, lng);
        if (p != null) {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, p.description());
            a.setFeatureName(p.name());
            a.setLocality(p.city());
            a.setAdminArea(p.state());
            a.setCountryName("India");
            a.setLatitude(p.lat());
            a.setLongitude(p.lng());
            out.add(a);
        }
        return out;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        double[] ll = Places.locate(name);
        return ll == null ? new ArrayList<>() : getFromLocation(ll[0], ll[1], max);
    }
}
