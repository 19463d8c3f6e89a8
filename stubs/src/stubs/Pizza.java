// Stand-in for the pizza finder API (/api/pizza/countries|cities|districts|places, read by
// pizza/PizzaFinderApi and app/pizza/finder) and for the map tile host (/tiles/{z}/{x}/{y}.png: a plain
// one-colour 256 px tile per Web-Mercator coordinate). Places come from stubs/data/pizza.json; distances are
// computed from the requested city or district centre. setPizzaRateLimit forces the 429 + Retry-After answer.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Pizza {
    private static final Pattern TILE = Pattern.compile("(\\d{1,2})/(\\d+)/(\\d+)\\.png");
    private static final List<String> TIERS = List.of("build", "custom", "other");
    private final JSONObject data;
    volatile int rateLimitSeconds;

    Pizza(Path dir) throws IOException {
        try {
            data = new JSONObject(Files.readString(dir.resolve("pizza.json")));
        } catch (JSONException e) {
            throw new IOException("bad pizza data in " + dir, e);
        }
    }

    StubServer.Reply api(String what, Map<String, String> q) throws JSONException {
        String city = q.getOrDefault("city", "");
        if (rateLimitSeconds > 0)
            return error(429, "rate_limited", "Too many searches. Please wait a moment.", city).header("Retry-After", String.valueOf(rateLimitSeconds));
        JSONArray countries = data.getJSONArray("countries");
        if (what.equals("countries")) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < countries.length(); i++) out.put(country(countries.getJSONObject(i)));
            return StubServer.json(200, new JSONObject().put("countries", out).put("attribution", data.getString("attribution")));
        }
        if (!Set.of("cities", "districts", "places").contains(what)) return error(404, "not_found", "Unknown endpoint.", city);
        if (q.getOrDefault("country", "").isBlank()) return error(400, "bad_request", "country is required.", city);
        JSONObject c = find(countries, "code", q.get("country").trim().toUpperCase(Locale.ROOT));
        if (c == null) return error(404, "unknown_country", "No cities are listed for that country.", city);
        if (what.equals("cities")) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < c.getJSONArray("cities").length(); i++) out.put(city(c.getJSONArray("cities").getJSONObject(i)));
            return StubServer.json(200, new JSONObject().put("country", country(c)).put("cities", out));
        }
        if (city.isBlank()) return error(400, "bad_request", "city is required.", city);
        JSONObject town = find(c.getJSONArray("cities"), "id", city);
        if (town == null) return error(404, "unknown_city", "That city is not listed.", city);
        if (what.equals("districts")) return StubServer.json(200, new JSONObject().put("city", city(town)).put("districts", town.getJSONArray("districts")));
        JSONObject centre = town;
        String label = town.getString("name"), district = q.getOrDefault("district", "").trim();
        double radius = 12000;
        if (!district.isEmpty()) {
            centre = find(town.getJSONArray("districts"), "id", district);
            if (centre == null) centre = find(town.getJSONArray("districts"), "name", district);
            if (centre == null) return error(404, "unknown_district", "That district is not listed.", label);
            label = centre.getString("name") + ", " + label;
            radius = 2500;
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = town.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = new JSONObject(places.getJSONObject(i).toString());
            double lat = p.getDouble("lat"), lon = p.getDouble("lon");
            double d = metres(centre.getDouble("lat"), centre.getDouble("lon"), lat, lon);
            if (d > radius) continue;
            String tier = p.optString("tier", "other");
            found.add(p.put("distance_m", Math.round(d)).put("tier_label", tier.equals("build") ? "Build your own" : tier.equals("custom") ? "Custom orders" : "Pizzeria")
                .put("osm_url", "https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lon + "#map=19/" + lat + "/" + lon));
        }
        found.sort(Comparator.comparingInt((JSONObject p) -> TIERS.indexOf(p.optString("tier", "other"))).thenComparingLong(p -> p.optLong("distance_m")));
        int build = 0, custom = 0;
        for (JSONObject p : found) {
            if (p.optString("tier").equals("build")) build++;
            if (p.optString("tier").equals("custom")) custom++;
        }
        return StubServer.json(200, new JSONObject()
            .put("center", new JSONObject().put("lat", centre.getDouble("lat")).put("lon", centre.getDouble("lon")).put("label", label))
            .put("radius_m", radius).put("places", new JSONArray(found)).put("counts", new JSONObject().put("build", build).put("custom", custom))
            .put("source", "stubs/data/pizza.json").put("cached", false).put("fetched_at", Instant.now().toString()));
    }

    private static JSONObject country(JSONObject c) throws JSONException {
        return new JSONObject().put("code", c.getString("code")).put("name", c.getString("name")).put("cities", c.getJSONArray("cities").length());
    }

    private static JSONObject city(JSONObject c) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "region", "lat", "lon", "population"}) o.put(k, c.get(k));
        return o.put("districts", c.getJSONArray("districts").length());
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(key).equalsIgnoreCase(value)) return a.getJSONObject(i);
        return null;
    }

    private StubServer.Reply error(int code, String error, String message, String place) throws JSONException {
        String search = "https://www.openstreetmap.org/search?query=" + URLEncoder.encode(("pizza " + place).trim(), UTF_8);
        return StubServer.json(code, new JSONObject().put("error", error).put("message", message)
            .put("retry_after", code == 429 ? Integer.valueOf(rateLimitSeconds) : JSONObject.NULL).put("fallback_url", search));
    }

    /** Great-circle distance on a sphere of 6,371 km. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    /** A plain tile: land colour in a checkerboard of two shades, so tile edges show; 404 outside the zoom's grid. */
    static StubServer.Reply tile(String zxy) throws JSONException {
        Matcher m = TILE.matcher(zxy);
        if (!m.matches()) return StubServer.error(404, "not_found", "Tiles are /tiles/{z}/{x}/{y}.png");
        int z = Integer.parseInt(m.group(1));
        long x = Long.parseLong(m.group(2)), y = Long.parseLong(m.group(3));
        if (z > 19 || x >= 1L << z || y >= 1L << z) return StubServer.error(404, "not_found", "No such tile.");
        return new StubServer.Reply(200, "image/png", png(256, (x + y) % 2 == 0 ? 0xE9EFE4 : 0xDCE5D6)).header("Cache-Control", "max-age=86400");
    }

    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + size * 3];
                for (int i = 0; i < size; i++) {
                    row[1 + 3 * i] = (byte) (rgb >> 16);
                    row[2 + 3 * i] = (byte) (rgb >> 8);
                    row[3 + 3 * i] = (byte) rgb;
                }
                for (int i = 0; i < size; i++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
