// Part of the stand-in for the app's backend server: service outlets, self-service terminals and EV chargers.
package com.highsoft.gzmobile.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteEndpoints {
    /** Mean earth radius in kilometres, for the haversine distance. */
    static final double EARTH_KM = 6371.0;
    /** The site fields the app's list builders and map marks read. */
    static final String[] FIELDS = { "siteName", "address", "businessTime", "windowsNum", "waitNum", "priceInfo",
            "latitude", "longitude" };

    static void register(StubServer s) {
        s.on("electCartAction", SiteEndpoints::electCartAction);
    }

    /**
     * The sites of data.sites of one type (siteType, or types from the keyword search; 01 outlets,
     * 03 terminals, 04 chargers), kept to the area (areaCode, areaSub when not empty), to the
     * keywords (siteName split at spaces, each in the name or the address) and, with findFlag
     * "true", to those within limit km of longtitude/latitude, nearest first.
     */
    static Object electCartAction(Request r) throws JSONException {
        String type = r.has("siteType") ? r.param("siteType") : r.param("types");
        boolean near = "true".equals(r.param("findFlag"));
        double lat = 0, lon = 0, limit = 0;
        if (near) {
            try {
                lat = Double.parseDouble(r.param("latitude"));
                lon = Double.parseDouble(r.param("longtitude"));
                limit = Double.parseDouble(r.param("limit"));
            } catch (NumberFormatException e) {
                return Core.fail("定位信息有误，请您重新定位。");
            }
        }
        String[] keywords = r.param("siteName").trim().split("\\s+");
        JSONArray all = r.server.list("sites");
        List<JSONObject> found = new ArrayList<>();
        Map<JSONObject, Double> away = new HashMap<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject site = all.getJSONObject(i);
            if (!type.isEmpty() && !type.equals(site.optString("siteType"))) continue;
            if (!r.param("areaCode").isEmpty() && !r.param("areaCode").equals(site.optString("areaCode"))) continue;
            if (!r.param("areaSub").isEmpty() && !r.param("areaSub").equals(site.optString("areaSub"))) continue;
            if (!matches(site, keywords)) continue;
            if (near) {
                double km = distance(lat, lon, site.optDouble("latitude", 0), site.optDouble("longitude", 0));
                if (km > limit) continue;
                away.put(site, km);
            }
            found.add(site);
        }
        if (near) found.sort((a, b) -> Double.compare(away.get(a), away.get(b)));
        JSONArray rows = new JSONArray();
        for (JSONObject site : found) {
            JSONObject row = new JSONObject();
            for (String field : FIELDS) {
                if (site.has(field)) row.put(field, site.getString(field));
            }
            rows.put(row);
        }
        return Core.ok().put("mhSiteInfo", rows);
    }

    private static boolean matches(JSONObject site, String[] keywords) {
        String text = site.optString("siteName") + " " + site.optString("address");
        for (String keyword : keywords) {
            if (!keyword.isEmpty() && !text.contains(keyword)) return false;
        }
        return true;
    }

    /** Great-circle distance in km between two points given in degrees (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(h));
    }
}
