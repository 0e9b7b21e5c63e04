// Part of the stand-in for the app's backend server: online messages, fault reports, complaints, energy service, tariff calculations.
package com.highsoft.gzmobile.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submissions are kept under data.messages (leaving, faultRepairs, complaints, energyApplications);
 * the meter data of the users (meters) and the tariffs per area (tariffs: monthly tier limits, tier
 * prices, time-of-use prices and tier surcharges, merged-meter price, the month tiered prices began
 * and the single price before) are read from there too.
 */
public class MessageEndpoints {
    static void register(StubServer s) {
        s.on("leavingMessage", MessageEndpoints::leavingMessage);
        s.on("zxAppQuery", MessageEndpoints::zxAppQuery);
        s.on("faultRepairApp", r -> application(r, "faultRepairs", "GZ", "故障报修已受理"));
        s.on("complainReport", r -> application(r, "complaints", "TS", "投诉举报已受理"));
        s.on("energyApplication", r -> r.loginProblem() != null ? r.loginProblem()
                : application(r, "energyApplications", "JN", "节能服务申请已受理"));
        s.on("userComLadderBill", MessageEndpoints::userComLadderBill);
        s.on("LadderMoneyCom", MessageEndpoints::ladderMoneyCom);
        s.on("outUserComLadderBill", MessageEndpoints::outUserComLadderBill);
    }

    static JSONArray list(Request r, String key) throws JSONException {
        return StubServer.list(r.server.data.getJSONObject("messages"), key);
    }

    /** Stores the message for the session user; it is unanswered until the utility replies. */
    static Object leavingMessage(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        String type = r.param("lmAppType");
        list(r, "leaving").put(new JSONObject().put("userCode", r.user().getString("userCode"))
                .put("userName", r.param("lmAppUserName")).put("address", r.param("lmAppAddr"))
                .put("tel", r.param("lmAppTel")).put("fax", r.param("lmAppFax")).put("email", r.param("lmAppEmail"))
                .put("areaCode", r.param("lmAppAreaCode")).put("areaSub", r.param("lmAppArea"))
                .put("type", type.isEmpty() ? "咨询" : type).put("status", "未回复").put("remark", "")
                .put("content", r.param("lmAppDetailContent")).put("appTime", Core.now("yyyy-MM-dd HH:mm:ss")));
        return Core.reply("0", "您的留言已提交，我们会尽快答复。");
    }

    /** The session user's messages left between beginTime and endTime (days, or months "yyyy/MM"), newest first. */
    static Object zxAppQuery(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        String begin = r.param("beginTime").replace('/', '-'), end = r.param("endTime").replace('/', '-');
        if (begin.length() == 7) begin += "-01";
        if (end.length() == 7) end += "-31";
        JSONArray all = list(r, "leaving"), found = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject m = all.getJSONObject(i);
            String day = m.getString("appTime").substring(0, 10);
            if (m.getString("userCode").equals(r.user().getString("userCode"))
                    && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
                found.put(m);
            }
        }
        return Core.ok().put("subItemList", found);
    }

    /**
     * Stores a fault report, complaint or energy-service application with every field sent (and the
     * user when logged in) and answers with its flow number. A captcha, when sent, must be the one
     * the session drew last.
     */
    static Object application(Request r, String key, String prefix, String msg) throws JSONException {
        if (r.has("checkCode") && !r.captchaMatches(r.param("checkCode"))) return Core.fail("验证码不正确。");
        JSONArray stored = list(r, key);
        String flowNo = r.server.flowNo(stored, prefix);
        JSONObject app = new JSONObject().put("flowNo", flowNo).put("appTime", Core.now("yyyy-MM-dd HH:mm:ss"))
                .put("userCode", r.user() == null ? "" : r.user().getString("userCode"));
        for (String field : new String[] { "areaCode", "areaSub", "contactPerson", "contactTel", "address",
                "applyContent", "customName", "certType", "certNo", "email", "contactAddress", "postAddress", "postCode" }) {
            if (r.has(field)) app.put(field, r.param(field));
        }
        stored.put(app);
        return Core.reply("0", msg + "，流水号：" + flowNo + "。");
    }

    /**
     * The session user's meter (method "": the account, previous readings and the bill of the last
     * month's consumption) or the bill of a new reading (comFlag "0") or of a consumption
     * (comFlag "1") for the months from startTime to endTime.
     */
    static Object userComLadderBill(Request r) throws JSONException {
        if (r.loginProblem() != null) return Core.reply("invalid", "登录已失效，请重新登录。");
        JSONObject meter = StubServer.find(list(r, "meters"), "userCode", r.user().getString("userCode"));
        if (meter == null || !meter.optString("meterClass").equals("Y")) {
            return Core.ok().put("list", new JSONArray().put(new JSONObject().put("meterClass", "N")));
        }
        JSONObject tariff = StubServer.find(list(r, "tariffs"), "areaCode", r.user().getString("areaCode"));
        boolean timeOfUse = !meter.optString("tsFlag", "0").equals("0");
        BigDecimal factor = new BigDecimal(meter.getString("factorNum"));
        JSONObject row;
        if (r.param("method").isEmpty()) {
            row = timeOfUse ? bill(tariff, 1, numbers(meter.getJSONArray("lastPowers")))
                    : bill(tariff, 1, new BigDecimal(meter.getString("lastPower")));
            row.put("preMoney", row.getString("totalMoney"));
        } else {
            boolean readings = r.param("comFlag").equals("0");
            int months = months(r.param("startTime"), r.param("endTime"));
            if (timeOfUse) {
                BigDecimal[] used = new BigDecimal[3];
                String[] p = { "p", "n", "v" };
                for (int i = 0; i < 3; i++) {
                    used[i] = new BigDecimal(r.param(p[i] + "Num"));
                    if (readings) used[i] = used[i].subtract(new BigDecimal(meter.getString(p[i] + "EndNum"))).multiply(factor);
                }
                row = bill(tariff, months, used);
            } else {
                BigDecimal used = new BigDecimal(r.param("chkValue"));
                if (readings) used = used.subtract(new BigDecimal(meter.getString("endNum"))).multiply(factor);
                row = bill(tariff, months, used);
            }
        }
        for (String f : new String[] { "tsFlag", "endNum", "assetsNo", "mon", "factorNum", "pEndNum", "nEndNum", "vEndNum" }) {
            row.put(f, meter.optString(f));
        }
        row.put("meterClass", "Y");
        return Core.ok().put("list", new JSONArray().put(row));
    }

    /** The merged-meter (合表) price of the area. */
    static Object ladderMoneyCom(Request r) throws JSONException {
        JSONObject tariff = StubServer.find(list(r, "tariffs"), "areaCode", r.param("areaCode"));
        if (tariff == null) return Core.fail("该区域暂无合表电价。");
        return Core.ok().put("ladderInfo", tariff.getString("mergedPrice"));
    }

    /**
     * The tier bill of the consumption chkValue (tsFlag "0") or the time-of-use bill of ppNum, nnNum
     * and vvNum (tsFlag "1") in the area, for the months from startTime to endTime; a period that
     * ends before the area's tiered prices began is also priced at the single old price
     * (comtypeFlag "1").
     */
    static Object outUserComLadderBill(Request r) throws JSONException {
        JSONObject tariff = StubServer.find(list(r, "tariffs"), "areaCode", r.param("areaCode"));
        if (tariff == null) return Core.fail("该区域暂无阶梯电价。");
        int months = months(r.param("startTime"), r.param("endTime"));
        JSONObject row = r.param("tsFlag").equals("1")
                ? bill(tariff, months, new BigDecimal[] { new BigDecimal(r.param("ppNum")),
                        new BigDecimal(r.param("nnNum")), new BigDecimal(r.param("vvNum")) })
                : bill(tariff, months, new BigDecimal(r.param("chkValue")));
        boolean old = r.param("endTime").substring(0, 7).compareTo(tariff.getString("ladderFrom")) < 0;
        if (old) {
            BigDecimal price = new BigDecimal(tariff.getString("oldPrice"));
            BigDecimal total = new BigDecimal(row.getString("totalPower"));
            row.put("oldPower", total.toPlainString()).put("oldPrice", price.toPlainString())
                    .put("oldTotalMoney", money(total.multiply(price)));
        }
        return Core.ok().put("comtypeFlag", old ? "1" : "0").put("list", new JSONArray().put(row));
    }

    /** Months from start to end, both counted ("yyyy-MM" or "yyyy-MM-dd"); 1 when not sent. */
    static int months(String start, String end) {
        if (start.length() < 7 || end.length() < 7) return 1;
        int b = Integer.parseInt(start.substring(0, 4)) * 12 + Integer.parseInt(start.substring(5, 7));
        int e = Integer.parseInt(end.substring(0, 4)) * 12 + Integer.parseInt(end.substring(5, 7));
        return Math.max(1, e - b + 1);
    }

    static BigDecimal[] numbers(JSONArray a) throws JSONException {
        BigDecimal[] n = new BigDecimal[a.length()];
        for (int i = 0; i < n.length; i++) n[i] = new BigDecimal(a.getString(i));
        return n;
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The consumption split over the tiers (monthly limits times months) at the tier prices. */
    static JSONObject bill(JSONObject tariff, int months, BigDecimal total) throws JSONException {
        return tiers(tariff, months, total, tariff.getJSONArray("ladderPrices"), new JSONObject());
    }

    /**
     * Time-of-use: peak, flat and valley at their prices, and the total split over the tiers at the
     * tier surcharges.
     */
    static JSONObject bill(JSONObject tariff, int months, BigDecimal[] used) throws JSONException {
        JSONObject row = new JSONObject();
        JSONArray prices = tariff.getJSONArray("timePrices");
        String[] p = { "p", "n", "v" };
        BigDecimal total = BigDecimal.ZERO, sum = BigDecimal.ZERO;
        for (int i = 0; i < 3; i++) {
            String m = money(used[i].multiply(new BigDecimal(prices.getString(i))));
            row.put(p[i] + "WritePower", used[i].stripTrailingZeros().toPlainString())
                    .put(p[i] + "Price", prices.getString(i)).put(p[i] + "TotalMoney", m);
            total = total.add(used[i]);
            sum = sum.add(new BigDecimal(m));
        }
        tiers(tariff, months, total, tariff.getJSONArray("ladderAdds"), row);
        return row.put("totalMoney", money(sum.add(new BigDecimal(row.getString("totalMoney")))));
    }

    static JSONObject tiers(JSONObject tariff, int months, BigDecimal total, JSONArray prices, JSONObject row)
            throws JSONException {
        JSONArray limits = tariff.getJSONArray("ladderLimits");
        BigDecimal low = BigDecimal.ZERO, sum = BigDecimal.ZERO;
        for (int t = 0; t < 3; t++) {
            BigDecimal high = t < 2 ? BigDecimal.valueOf((long) limits.getInt(t) * months) : null;
            BigDecimal power = total.subtract(low).max(BigDecimal.ZERO);
            if (high != null) power = power.min(high.subtract(low));
            String m = money(power.multiply(new BigDecimal(prices.getString(t))));
            row.put("ladderLimit" + (t + 1), high == null ? "不限" : high.toPlainString())
                    .put("ladderPower" + (t + 1), power.stripTrailingZeros().toPlainString())
                    .put("ladderPrice" + (t + 1), prices.getString(t)).put("ladderMoney" + (t + 1), m);
            sum = sum.add(new BigDecimal(m));
            if (high != null) low = high;
        }
        return row.put("totalPower", total.stripTrailingZeros().toPlainString()).put("totalMoney", money(sum));
    }
}
