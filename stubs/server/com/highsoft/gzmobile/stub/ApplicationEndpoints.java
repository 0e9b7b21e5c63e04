// Part of the stand-in for the app's backend server: new-connection applications.
package com.highsoft.gzmobile.stub;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * newBusinessApp (five parameter sets), newBusinessApp1 and LowNewBusinessApp: each checks the fields
 * its callers must send, stores the application in data "applications" under a new flow number and
 * answers that number in msg.
 */
public class ApplicationEndpoints {
    /** Readable names of the application kinds (apply_type, YWLB, the short form). */
    static final Map<String, String> TYPE_NAMES = new HashMap<>();

    static {
        String[] pairs = { "1", "低压居民用电", "2", "中高压用电", "A05", "低压居民新装", "A06", "低压新装",
                "A01", "高压新装", "low", "新装用电", "F-CSG-MK0512-01", "大客户新装、增容",
                "F-CSG-MK0513-01", "高压新装、增减容", "F-CSG-MK0513-02", "低压单相新装、增减容",
                "F-CSG-MK0513-03", "零散居民新装", "F-CSG-MK0513-04", "批量新装", "F-CSG-MK0513-05", "直驳用电" };
        for (int i = 0; i < pairs.length; i += 2) TYPE_NAMES.put(pairs[i], pairs[i + 1]);
    }

    /** The field names each form sends (newBusinessApp: the union of its five sets). */
    static final String[] APP_FIELDS = { "areaCode", "userName", "certNum", "address", "inTouch", "contactAddress", "tel",
            "email", "remark", "checkCode", "apply_capa", "apply_type", "cust_name", "accept_man", "area_no", "city",
            "country", "road", "community", "cust_addr", "trade_type", "elec_kind", "city_tag", "contact", "mobilephone",
            "cont_tel", "cert_type", "is_important", "cust_instance", "house_flag", "cert_num", "apply_memo",
            "volt_level", "elec_classifi", "cust_type", "power_tag", "is_zx", "add_col3", "add_col4", "plan_capa",
            "add_col1", "add_col2", "plan_time", "defore_time", "complete_time" };
    static final String[] APP1_FIELDS = { "YWLB", "YWZL", "DQBM", "GDJ", "GDDWBM", "YDLB", "YDDZ", "BZYL", "YHBH", "YHMC",
            "ZJHM", "LXR", "LXDH", "KKYH", "KHQC", "YHZH", "YQSDRQ", "YYSMRQ", "BZ", "checkCode" };
    static final String[] LOW_FIELDS = { "inTouch", "tel", "detail", "areaCode", "areaSubCode", "address", "userNo" };

    static void register(StubServer s) {
        s.on("newBusinessApp", ApplicationEndpoints::newBusinessApp);
        s.on("newBusinessApp1", ApplicationEndpoints::newBusinessApp1);
        s.on("LowNewBusinessApp", ApplicationEndpoints::lowNewBusinessApp);
    }

    /**
     * The one-page form (apply_type "1"/"2", with a captcha) or the multi-step forms (apply_type
     * A05/A06/A01; an A01 with accept_man comes from the calendar steps, without it from the
     * supplement page, which also sends the area and the planned capacity and energy).
     */
    static Object newBusinessApp(Request r) throws JSONException {
        if (r.user() != null && r.loginProblem() != null) return r.loginProblem();
        String type = r.param("apply_type");
        String missing;
        if (type.equals("1") || type.equals("2")) {
            missing = missing(r, "areaCode", "userName", "certNum", "address", "inTouch", "contactAddress", "tel", "email",
                    "remark", "checkCode");
            if (missing != null) return Core.fail(missing);
            if (!r.captchaMatches(r.param("checkCode"))) return Core.fail("验证码不正确。");
            return store(r, "newBusinessApp", type, APP_FIELDS, r.param("userName"), r.param("inTouch"), r.param("tel"),
                    r.param("certNum"), r.param("address"));
        }
        if (!type.matches("A0[156]")) return Core.fail("申请类型不正确。");
        missing = missing(r, "cust_name", "cert_type", "cert_num", "contact", "mobilephone");
        if (missing == null && type.equals("A01")) missing = missing(r, "plan_time", "defore_time", "complete_time");
        if (missing == null && !r.has("accept_man")) missing = missing(r, "areaCode");
        if (missing == null && type.equals("A01") && !r.has("accept_man")) missing = missing(r, "plan_capa", "add_col1", "add_col2");
        if (missing != null) return Core.fail(missing);
        return store(r, "newBusinessApp", type, APP_FIELDS, r.param("cust_name"), r.param("contact"),
                r.param("mobilephone"), r.param("cert_num"), r.param("cust_addr"));
    }

    /** The resident form of the busCode "1" areas (pinyin field names); the bureau must be in the area. */
    static Object newBusinessApp1(Request r) throws JSONException {
        if (r.user() != null && r.loginProblem() != null) return r.loginProblem();
        String missing = missing(r, "YWLB", "YWZL", "DQBM", "GDJ", "YDLB", "YDDZ", "BZYL", "YHMC", "ZJHM", "LXR", "LXDH",
                "KKYH", "KHQC", "YHZH", "YQSDRQ", "YYSMRQ", "BZ", "checkCode");
        if (missing != null) return Core.fail(missing);
        if (!r.captchaMatches(r.param("checkCode"))) return Core.fail("验证码不正确。");
        if (drop(r, "BUSINESS_PLACE_INFO", r.param("GDJ"), r.param("DQBM")) == null) return Core.fail("所选供电局不属于该区域。");
        return store(r, "newBusinessApp1", r.param("YWLB"), APP1_FIELDS, r.param("YHMC"), r.param("LXR"), r.param("LXDH"),
                r.param("ZJHM"), r.param("YDDZ"));
    }

    /** The short form: contact, phone, description and an area with one of its districts. */
    static Object lowNewBusinessApp(Request r) throws JSONException {
        String missing = missing(r, "inTouch", "tel", "detail", "areaCode", "areaSubCode");
        if (missing != null) return Core.fail(missing);
        if (drop(r, "AREA_SUB", r.param("areaSubCode"), r.param("areaCode")) == null) return Core.fail("所属区县不在所选区域内。");
        return store(r, "LowNewBusinessApp", "low", LOW_FIELDS, "", r.param("inTouch"), r.param("tel"), "",
                r.param("address"));
    }

    /** A message naming the first field that is missing or blank, or null. */
    private static String missing(Request r, String... names) {
        for (String name : names) {
            if (r.param(name).trim().isEmpty()) return "申请信息不完整：" + name;
        }
        return null;
    }

    /** The item of drop-down list typeCode with this code and areaCode, or null. */
    private static JSONObject drop(Request r, String typeCode, String code, String areaCode) throws JSONException {
        JSONArray items = r.server.data.getJSONObject("drops").getJSONArray(typeCode);
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.optString("code").equals(code) && o.optString("areaCode").equals(areaCode)) return o;
        }
        return null;
    }

    /** Stores the application under a new flow number and answers that number in msg. */
    private static JSONObject store(Request r, String service, String applyType, String[] names, String userName,
            String inTouch, String telephone, String cardId, String address) throws JSONException {
        JSONArray apps = r.server.list("applications");
        String flowNo = r.server.flowNo(apps, "");
        JSONObject fields = new JSONObject();
        for (String name : names) {
            if (r.has(name)) fields.put(name, r.param(name));
        }
        String now = Core.now("yyyy-MM-dd HH:mm");
        apps.put(new JSONObject().put("flowNo", flowNo).put("service", service).put("applyType", applyType)
                .put("appType", TYPE_NAMES.get(applyType) == null ? "新装用电" : TYPE_NAMES.get(applyType))
                .put("areaCode", r.param(r.has("DQBM") ? "DQBM" : "areaCode"))
                .put("userCode", r.user() != null ? r.user().optString("userCode") : r.param("userNo"))
                .put("userName", userName).put("inTouch", inTouch).put("telephone", telephone).put("cardId", cardId)
                .put("address", address).put("appDate", now.substring(0, 10)).put("appStatus", "1")
                .put("steps", new JSONArray().put(new JSONObject().put("tacheName", "受理").put("time", now)))
                .put("fields", fields).put("images", new JSONObject()));
        return Core.reply("0", "您的新装用电申请已受理，申请流水号：" + flowNo + "，请凭此号查询办理进度。");
    }
}
