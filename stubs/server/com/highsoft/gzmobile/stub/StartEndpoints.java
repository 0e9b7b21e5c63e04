// Part of the stand-in for the app's backend server: the start-up calls (function switches, version check, update download).
package com.highsoft.gzmobile.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartEndpoints {
    static void register(StubServer s) {
        s.on("visitRightAction", StartEndpoints::visitRightAction);
        s.on("mobileAppVersionQuery", StartEndpoints::mobileAppVersionQuery);
        s.on("appDownload", StartEndpoints::appDownload);
    }

    /** The per-function switches of data.start.rights: funId, isEnabled ("0" = off), disabledDescribe. */
    static Object visitRightAction(Request r) throws Exception {
        JSONArray items = new JSONArray();
        JSONArray rights = r.server.data.getJSONObject("start").getJSONArray("rights");
        for (int i = 0; i < rights.length(); i++) {
            JSONObject right = rights.getJSONObject(i);
            items.put(new JSONObject().put("funId", right.getString("funId"))
                    .put("isEnabled", right.getString("isEnabled"))
                    .put("disabledDescribe", right.optString("disabledDescribe")));
        }
        return Core.ok().put("getRightFlag", true).put("rightItemList", items);
    }

    /**
     * The newest release of data.start.versions for the platform sent that runs on the Android API
     * level sent (field version), or a JSON null when there is none.
     */
    static Object mobileAppVersionQuery(Request r) throws Exception {
        int api = r.param("version").matches("\\d+") ? Integer.parseInt(r.param("version")) : 0;
        JSONObject newest = null;
        JSONArray versions = r.server.data.getJSONObject("start").getJSONArray("versions");
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getString("platform").equals(r.param("platform")) && v.getInt("minApi") <= api
                    && (newest == null || v.getInt("version") > newest.getInt("version"))) {
                newest = v;
            }
        }
        if (newest == null) return Core.ok().put("mobileAppVersion", JSONObject.NULL);
        return Core.ok().put("mobileAppVersion", new JSONObject().put("version", newest.getString("version"))
                .put("publishDate", newest.getString("publishDate"))
                .put("forcedUpdate", newest.getBoolean("forcedUpdate"))
                .put("downloadPath", "appDownload?platform=" + newest.getString("platform")
                        + "&version=" + newest.getString("version")));
    }

    /** The package of one release: a zip (as an APK is) holding the release's version record. */
    static Object appDownload(Request r) throws Exception {
        JSONArray versions = r.server.data.getJSONObject("start").getJSONArray("versions");
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (v.getString("platform").equals(r.param("platform")) && v.getString("version").equals(r.param("version"))) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("version.properties"));
                    zip.write(("versionCode=" + v.getString("version") + "\nversionName=" + v.getString("versionName")
                            + "\n").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                return bytes.toByteArray();
            }
        }
        return Core.fail("无此版本：" + r.param("version"));
    }
}
