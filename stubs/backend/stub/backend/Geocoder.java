/*
 * Answers geocoding requests only for a small set of US places, rebuilt on every request from the
 * seeded restaurants' addresses plus MORE_PLACES, whereas Google's service resolves arbitrary
 * addresses worldwide. geocode normalises the query, then tries it as a zip code, then as a state,
 * then as a city, and result places a match at the average of the matching rows. Unlike the real
 * service, no API key parameter is read or required.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google's geocoding web service (not the real one): GET /maps/api/geocode/json?address=... answers
 * {"results":[{address_components, formatted_address, geometry.location, types}], "status"} as the app reads it,
 * computed from a small table of places: the seeded restaurants' zip codes, cities and states (names from the
 * seed's states) and a few more below. An address is a zip code ("zipcode 20024"), a state by name or code
 * ("Massachusetts, US", "OH, US", "Washington WA, US") or a city ("Boston", "Boston, MA"); anything else answers
 * ZERO_RESULTS. A state or city lies at the middle of its places. The app reaches it through its setting
 * pref.config_google_geocode_url.
 */
final class Geocoder {

    /** Places beside the seeded restaurants: zip, city, state code, state name, latitude, longitude. */
    private static final Object[][] MORE_PLACES = {
            {"20024", "Washington", "DC", "District of Columbia", 38.8776, -77.0172},
            {"02110", "Boston", "MA", "Massachusetts", 42.3575, -71.0515},
            {"10019", "New York", "NY", "New York", 40.7654, -73.9858},
            {"60611", "Chicago", "IL", "Illinois", 41.8925, -87.6262},
            {"43215", "Columbus", "OH", "Ohio", 39.9612, -82.9988},
            {"98101", "Seattle", "WA", "Washington", 47.6101, -122.3344},
            {"77002", "Houston", "TX", "Texas", 29.7572, -95.3632},
    };

    private final BackendServer srv;

    Geocoder(BackendServer srv) {
        this.srv = srv;
    }

    void register() {
        srv.on("/maps/api/geocode/json", this::geocode);
    }

    /** One row of the table. */
    private static final class Place {
        String zip;
        String city;
        String code;
        String state;
        double lat;
        double lng;
    }

    private List<Place> places() {
        List<Place> out = new ArrayList<>();
        for (JsonElement e : srv.store.restaurants()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject a = Json.o(r, "address");
            Place p = new Place();
            p.zip = Json.str(a, "zipCode");
            p.city = Json.str(a, "city");
            p.code = Json.str(a, "state");
            p.state = p.code;
            for (JsonElement s : Json.a(srv.store.seed, "states")) {
                if (p.code != null && p.code.equalsIgnoreCase(Json.str(s.getAsJsonObject(), "code"))) {
                    p.state = Json.str(s.getAsJsonObject(), "state");
                }
            }
            p.lat = Json.num(r, "latitude", 0);
            p.lng = Json.num(r, "longitude", 0);
            out.add(p);
        }
        for (Object[] row : MORE_PLACES) {
            Place p = new Place();
            p.zip = (String) row[0];
            p.city = (String) row[1];
            p.code = (String) row[2];
            p.state = (String) row[3];
            p.lat = (Double) row[4];
            p.lng = (Double) row[5];
            out.add(p);
        }
        return out;
    }

    private Object geocode(Req r) {
        String address = r.q("address");
        if (Json.blank(address)) {
            return Json.obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        }
        String q = address.trim().replaceAll("\\s+", " ")
                .replaceFirst("(?i)^zip ?code ", "")
                .replaceFirst("(?i),? (US|USA|United States)$", "")
                .trim();
        List<Place> all = places();
        JsonObject result = null;
        if (q.matches("\\d{5}(-\\d{4})?")) {
            for (Place p : all) {
                if (result == null && q.substring(0, 5).equals(p.zip)) {
                    result = result(p.zip, p.city, p.code, p.state, all);
                }
            }
        } else {
            Place state = state(q, all);
            if (state != null) {
                result = result(null, null, state.code, state.state, all);
            }
            // "City", "City ST", "City, ST", "City, State"; "State ST" names the state
            int cut = Math.max(q.lastIndexOf(','), q.lastIndexOf(' '));
            String head = cut < 0 ? q : q.substring(0, cut).replaceFirst(",$", "").trim();
            String tail = cut < 0 ? null : q.substring(cut + 1).trim();
            Place in = tail == null ? null : state(tail, all);
            for (Place p : all) {
                if (result == null && (head.equalsIgnoreCase(p.city) && (in == null || in.code.equals(p.code))
                        || q.equalsIgnoreCase(p.city))) {
                    result = result(null, p.city, p.code, p.state, all);
                }
            }
            if (result == null && in != null && head.equalsIgnoreCase(in.state)) {
                result = result(null, null, in.code, in.state, all);
            }
        }
        JsonArray results = new JsonArray();
        if (result != null) {
            results.add(result);
        }
        return Json.obj("results", results, "status", result == null ? "ZERO_RESULTS" : "OK");
    }

    /** The first place of the state named by its name or code, or null. */
    private static Place state(String name, List<Place> all) {
        for (Place p : all) {
            if (name.equalsIgnoreCase(p.state) || name.equalsIgnoreCase(p.code)) {
                return p;
            }
        }
        return null;
    }

    /** A geocoding result for a zip code (zip set), a city (city set) or a state, at the middle of its places. */
    private static JsonObject result(String zip, String city, String code, String state, List<Place> all) {
        double lat = 0;
        double lng = 0;
        int n = 0;
        for (Place p : all) {
            if (code.equals(p.code) && (city == null || city.equalsIgnoreCase(p.city)) && (zip == null || zip.equals(p.zip))) {
                lat += p.lat;
                lng += p.lng;
                n++;
            }
        }
        JsonArray components = new JsonArray();
        if (zip != null) {
            components.add(component(zip, zip, "postal_code"));
        }
        if (city != null) {
            components.add(component(city, city, "locality", "political"));
        }
        components.add(component(state, code, "administrative_area_level_1", "political"));
        components.add(component("United States", "US", "country", "political"));
        String type = zip != null ? "postal_code" : city != null ? "locality" : "administrative_area_level_1";
        String formatted = (city != null ? city + ", " + code : state) + (zip != null ? " " + zip : "") + ", USA";
        // Only address_components, formatted_address, geometry.location with location_type, and
        // types are filled in, while the real service's results also carry fields such as place_id
        // and geometry.viewport.
        return Json.obj("address_components", components, "formatted_address", formatted,
                "geometry", Json.obj("location", Json.obj("lat", lat / n, "lng", lng / n), "location_type", "APPROXIMATE"),
                "types", Json.arr(java.util.Arrays.asList(type, "political")));
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        return Json.obj("long_name", longName, "short_name", shortName, "types", Json.arr(java.util.Arrays.asList(types)));
    }
}
