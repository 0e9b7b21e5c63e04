// Part of the stand-in for the app's backend server: outage notices, service promise, news, tips, FAQ.
package com.highsoft.gzmobile.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Seed data under data.info: {@code outages} (announced outages of an area and business place),
 * {@code blackouts} (outages and restorations of a customer), {@code notices} (news "7", energy tips
 * "MH01", the service promise "MH02", FAQ answers under their type id; areaCode "" = every area)
 * and {@code questionTypes} (the FAQ types).
 */
public class InfoEndpoints {
    static void register(StubServer s) {
        s.on("tdAnnounce", InfoEndpoints::tdAnnounce);
        s.on("myBlackout", InfoEndpoints::myBlackout);
        s.on("serverPromise", InfoEndpoints::serverPromise);
        s.on("systemNoticeTitle", InfoEndpoints::systemNoticeTitle);
        s.on("systemNoticeContent", InfoEndpoints::systemNoticeContent);
        s.on("commonQuestion", InfoEndpoints::commonQuestion);
    }

    private static JSONArray info(Request r, String key) throws JSONException {
        return r.server.data.getJSONObject("info").getJSONArray(key);
    }

    /** "2026-12-20 08:00" or "2026-12-20" → "20261220". */
    private static String day(String time) {
        return time.length() < 10 ? time : time.substring(0, 10).replace("-", "");
    }

    /** The outages of type "1" (planned) or "2" (temporary) of the place that overlap the dates. */
    static Object tdAnnounce(Request r) throws JSONException {
        String from = day(r.param("beginTime")), to = day(r.param("endTime"));
        if (from.length() != 8 || to.length() != 8) return Core.fail("请选择查询日期。");
        JSONArray items = new JSONArray();
        JSONArray all = info(r, "outages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString("areaCode").equals(r.param("areaCode")) && o.optString("busiCode").equals(r.param("busiCode"))
                    && o.optString("type").equals(r.param("type"))
                    && day(o.optString("beginTime")).compareTo(to) <= 0 && day(o.optString("endTime")).compareTo(from) >= 0) {
                items.put(new JSONObject().put("bsName", o.optString("bsName")).put("beginTime", o.optString("beginTime"))
                        .put("endTime", o.optString("endTime")).put("pcRange", o.optString("pcRange")));
            }
        }
        return Core.ok().put("tdItemList", items);
    }

    /** The logged-in customer's outages and restorations that fall within beginTime..endTime (yyyyMMdd). */
    static Object myBlackout(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        String from = r.param("beginTime"), to = r.param("endTime");
        JSONArray list = new JSONArray();
        JSONArray all = info(r, "blackouts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (!b.optString("userCode").equals(r.user().optString("userCode"))) continue;
            String off = day(b.optString("beginTime")), on = day(b.optString("endTime"));
            boolean offIn = !off.isEmpty() && off.compareTo(from) >= 0 && off.compareTo(to) <= 0;
            boolean onIn = !on.isEmpty() && on.compareTo(from) >= 0 && on.compareTo(to) <= 0;
            if (offIn || onIn) {
                list.put(new JSONObject().put("beginTime", offIn ? b.optString("beginTime") : "")
                        .put("endTime", onIn ? b.optString("endTime") : ""));
            }
        }
        return Core.ok().put("blackoutList", list);
    }

    /** Notices of the type for the area (those for every area included). */
    private static JSONArray notices(Request r, String type, String areaCode) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = info(r, "notices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String area = n.optString("areaCode");
            if (n.optString("noticeType").equals(type) && (area.isEmpty() || area.equals(areaCode))) out.put(n);
        }
        return out;
    }

    /** MH02: the service promise text; any other noticeType: the titles of that list. */
    static Object serverPromise(Request r) throws JSONException {
        JSONArray found = notices(r, r.param("noticeType"), r.param("areaCode"));
        if (r.param("noticeType").equals("MH02")) {
            if (found.length() == 0) return Core.ok().put("error", "暂无服务承诺信息。");
            JSONObject n = found.getJSONObject(0);
            return Core.ok().put("error", "").put("promiseTitle", n.optString("title"))
                    .put("promiseContext", n.optString("pageContent"));
        }
        JSONArray titles = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            JSONObject n = found.getJSONObject(i);
            titles.put(new JSONObject().put("noticeTopic", n.optString("title")).put("objectId", n.optString("objectId")));
        }
        return Core.ok().put("titleList", titles);
    }

    /** One page (pageNo from 1, pageSize titles) of the notices of noticeType, with the page count. */
    static Object systemNoticeTitle(Request r) throws JSONException {
        int pageNo, pageSize;
        try {
            pageNo = Integer.parseInt(r.param("pageNo"));
            pageSize = Integer.parseInt(r.param("pageSize"));
        } catch (NumberFormatException e) {
            return Core.fail("分页参数有误。");
        }
        if (pageNo < 1 || pageSize < 1) return Core.fail("分页参数有误。");
        JSONArray found = notices(r, r.param("noticeType"), r.param("areaCode"));
        JSONArray titles = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < found.length() && i < pageNo * pageSize; i++) {
            JSONObject n = found.getJSONObject(i);
            titles.put(new JSONObject().put("objectId", n.optString("objectId")).put("noticeTitle", n.optString("title")));
        }
        return Core.ok().put("pageCount", (found.length() + pageSize - 1) / pageSize).put("titleList", titles);
    }

    static Object systemNoticeContent(Request r) throws JSONException {
        JSONObject n = null;
        JSONArray all = info(r, "notices");
        for (int i = 0; i < all.length() && n == null; i++) {
            if (all.getJSONObject(i).optString("objectId").equals(r.param("objectId"))) n = all.getJSONObject(i);
        }
        if (n == null) return Core.fail("该信息不存在或已撤下。");
        return Core.ok().put("title", n.optString("title")).put("releaseDate", n.optString("date"))
                .put("noticeStartDate", n.optString("date")).put("pageContent", n.optString("pageContent"));
    }

    static Object commonQuestion(Request r) throws JSONException {
        return Core.ok().put("questionTypeList", info(r, "questionTypes"));
    }
}
