// Stand-in for the app's backend, which cannot be had: the small table of places it knows, and
// Google's geocode and place autocomplete answered over that table (maps.googleapis.com).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers geocode and place autocomplete queries from a fixed table of fourteen places in four
 * cities, using text matching and great-circle distance rather than any map data.
 */
public class Places {

    /** A place: its name, area, city, state, and where it is. */
    public record Place(String name, String area, String city, String state, double lat, double lng) {
        public String description() {
            return name + ", " + area + ", " + city + ", " + state + ", India";
        }
    }

    /** The four cities the app serves: their names as written in addresses, other spellings, centre. */
    public record City(String name, String alias, String state, double lat, double lng) {}

    public static final List<City> CITIES = List.of(
            new City("Bengaluru", "Bangalore", "Karnataka", 12.9787, 77.5724),
            new City("New Delhi", "Delhi", "Delhi", 28.6139, 77.2090),
            new City("Gurgaon", "Gurugram", "Haryana", 28.4700, 77.0300),
            new City("Noida", "Noida", "Uttar Pradesh", 28.5700, 77.3200));

    public static final List<Place> PLACES = List.of(
            new Place("MG Road", "Ashok Nagar", "Bengaluru", "Karnataka", 12.9756, 77.6066),
            new Place("Forum Mall", "Koramangala", "Bengaluru", "Karnataka", 12.9346, 77.6113),
            new Place("Indiranagar Metro Station", "Indiranagar", "Bengaluru", "Karnataka", 12.9784, 77.6386),
            new Place("ITPL", "Whitefield", "Bengaluru", "Karnataka", 12.9866, 77.7366),
            new Place("Infosys Campus", "Electronic City", "Bengaluru", "Karnataka", 12.8507, 77.6650),
            new Place("Kempegowda International Airport", "Devanahalli", "Bengaluru", "Karnataka", 13.1986, 77.7066),
            new Place("Connaught Place", "Central Delhi", "New Delhi", "Delhi", 28.6315, 77.2167),
            new Place("Karol Bagh Metro Station", "Karol Bagh", "New Delhi", "Delhi", 28.6440, 77.1888),
            new Place("Indira Gandhi International Airport", "Palam", "New Delhi", "Delhi", 28.5562, 77.1000),
            new Place("Cyber Hub", "DLF Cyber City", "Gurgaon", "Haryana", 28.4950, 77.0890),
            new Place("Ambience Mall", "NH 48", "Gurgaon", "Haryana", 28.5050, 77.0960),
            new Place("Sector 18 Market", "Sector 18", "Noida", "Uttar Pradesh", 28.5707, 77.3260),
            new Place("#21 Atta Market", "Sector 27", "Noida", "Uttar Pradesh", 28.5720, 77.3210),
            new Place("Botanical Garden Metro Station", "Sector 38", "Noida", "Uttar Pradesh", 28.5641, 77.3344));

    /** Great-circle distance in km. */
    public static double km(double[] a, double[] b) {
        double r = Math.PI / 180, dLat = (b[0] - a[0]) * r, dLng = (b[1] - a[1]) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Where a text names: a known place it mentions, else a city it mentions, else null. */
    public static double[] locate(String text) {
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (Place p : PLACES)
            if (t.contains(p.name.toLowerCase(Locale.ROOT))) return new double[] {p.lat, p.lng};
        for (Place p : PLACES)
            if (t.contains(p.area.toLowerCase(Locale.ROOT))) return new double[] {p.lat, p.lng};
        City c = cityIn(t);
        return c == null ? null : new double[] {c.lat, c.lng};
    }

    /** The city a text names (by name or other spelling), or null. */
    public static City cityIn(String text) {
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (City c : CITIES)
            if (t.contains(c.name.toLowerCase(Locale.ROOT)) || t.contains(c.alias.toLowerCase(Locale.ROOT))) return c;
        return null;
    }

    /** The centre of the city a text names, or null. */
    public static double[] cityCentre(String text) {
        City c = cityIn(text);
        return c == null ? null : new double[] {c.lat, c.lng};
    }

    /** The nearest place to a point, or null when none is within 100 km. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestKm = 100;
        for (Place p : PLACES) {
            double d = km(new double[] {lat, lng}, new double[] {p.lat, p.lng});
            if (d <= bestKm) { best = p; bestKm = d; }
        }
        return best;
    }

    /** geocode/json: latlng=lat,lng gives the nearest place; address=text gives the place it names. */
    static String geocode(Map<String, String> q) {
        List<Object> results = new ArrayList<>();
        Place p = null;
        String latlng = q.getOrDefault("latlng", "");
        if (!latlng.isEmpty()) {
            double[] ll = Backend.latLng(latlng);
            if (ll != null) p = nearest(ll[0], ll[1]);
        } else {
            String a = q.getOrDefault("address", "").toLowerCase(Locale.ROOT);
            double[] ll = a.isEmpty() ? null : locate(a);
            if (ll != null) p = nearest(ll[0], ll[1]);
        }
        if (p != null) {
            List<Object> comps = List.of(
                    comp(p.name, p.name, "point_of_interest"), comp(p.area, p.area, "sublocality"),
                    comp(p.city, p.city, "locality"), comp(p.state, p.state, "administrative_area_level_1"),
                    comp("India", "IN", "country"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("address_components", comps);
            r.put("formatted_address", p.description());
            r.put("geometry", Map.of("location", Map.of("lat", p.lat, "lng", p.lng)));
            // Ids are table positions such as stub-place-0, not Google place ids.
            r.put("place_id", placeId(p));
            r.put("types", List.of("point_of_interest"));
            results.add(r);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("results", results);
        out.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return Http.json(out);
    }

    private static Map<String, Object> comp(String longName, String shortName, String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("long_name", longName);
        m.put("short_name", shortName);
        m.put("types", List.of(type, "political"));
        return m;
    }

    private static String placeId(Place p) {
        return "stub-place-" + PLACES.indexOf(p);
    }

    /** place/autocomplete/json: the places where every word of the input starts a word of the place. */
    static String autocomplete(Map<String, String> q) {
        String[] words = q.getOrDefault("input", "").toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<Object> predictions = new ArrayList<>();
        for (Place p : PLACES) {
            City c = cityIn(p.city);
            String[] own = (p.description() + " " + c.alias).toLowerCase(Locale.ROOT).split("[\\s,]+");
            boolean all = words.length > 0;
            for (String w : words) {
                if (w.isEmpty()) continue;
                boolean found = false;
                for (String o : own) if (o.startsWith(w)) { found = true; break; }
                all &= found;
            }
            if (!all || String.join("", words).isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("description", p.description());
            m.put("place_id", placeId(p));
            m.put("types", List.of("establishment"));
            predictions.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("predictions", predictions);
        out.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
        return Http.json(out);
    }
}
