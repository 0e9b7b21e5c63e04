// Part of the stand-in for the app's backend server: bills, charts, itemised bills, recharge cards, bank deduction, e-bills.
package com.highsoft.gzmobile.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bills are computed from data.bills: each account (keyed by userCode) lists its monthly usage
 * by "ago" (months before the current one), so the bill months follow the calendar; the money is
 * priced on the tiers (meterClass "Y") or at the single price, and a month stays owed until a
 * recharge card or a bank deduction pays it.
 */
public class BillEndpoints {
    private static final DateTimeFormatter MON = DateTimeFormatter.ofPattern("yyyyMM");

    static void register(StubServer s) {
        s.on("queryArrearage", BillEndpoints::queryArrearage);
        s.on("queryUserBill", BillEndpoints::queryUserBill);
        s.on("queryDetailBill", BillEndpoints::queryDetailBill);
        s.on("getUserInfo", BillEndpoints::getUserInfo);
        s.on("chargeCard", BillEndpoints::chargeCard);
        s.on("userDebt", BillEndpoints::userDebt);
        s.on("checkBillStatu", BillEndpoints::checkBillStatu);
        s.on("billManage", BillEndpoints::billManage);
        s.on("billManageCancelAction", BillEndpoints::billManageCancelAction);
    }

    static JSONObject bills(Request r) throws JSONException {
        return r.server.data.getJSONObject("bills");
    }

    /** The stored account of the session user (created empty when the data has none). */
    static JSONObject account(Request r) throws JSONException {
        JSONObject accounts = bills(r).getJSONObject("accounts");
        String code = r.user().getString("userCode");
        if (!accounts.has(code)) accounts.put(code, new JSONObject().put("usage", new JSONArray()));
        return accounts.getJSONObject(code);
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    static String mon(int ago) {
        return YearMonth.now().minusMonths(ago).format(MON);
    }

    /** The month's money: each tier's share of the power at its price, or the single price. */
    static BigDecimal price(Request r, JSONObject account, int power) throws JSONException {
        if (!"Y".equals(account.optString("meterClass"))) {
            return money(power * bills(r).getDouble("singlePrice"));
        }
        BigDecimal total = BigDecimal.ZERO;
        for (Object[] t : tiers(r, power)) total = total.add((BigDecimal) t[2]);
        return total;
    }

    /** Per tier: the tier, its power and its money. */
    static List<Object[]> tiers(Request r, int power) throws JSONException {
        List<Object[]> out = new ArrayList<>();
        JSONArray tiers = bills(r).getJSONArray("tiers");
        int from = 0;
        for (int i = 0; i < tiers.length(); i++) {
            JSONObject tier = tiers.getJSONObject(i);
            int upTo = tier.optInt("upTo", Integer.MAX_VALUE);
            int share = Math.max(0, Math.min(power, upTo) - from);
            out.add(new Object[] { tier, share, money(share * tier.getDouble("price")) });
            from = upTo;
        }
        return out;
    }

    /** The list entry of one month of usage. */
    static JSONObject bill(Request r, JSONObject account, JSONObject usage) throws JSONException {
        int power = usage.getInt("power");
        return new JSONObject().put("mon", mon(usage.getInt("ago"))).put("monSn", usage.optString("sn", "1"))
                .put("totalPower", String.valueOf(power))
                .put("totalMoney", price(r, account, power).toPlainString());
    }

    /** What is owed for an unpaid month: the bill and a penalty for each month it is overdue. */
    static BigDecimal[] owed(Request r, JSONObject account, JSONObject usage) throws JSONException {
        BigDecimal owe = price(r, account, usage.getInt("power"));
        BigDecimal punish = owe.multiply(BigDecimal.valueOf(bills(r).getDouble("penaltyRate") * usage.getInt("ago")))
                .setScale(2, RoundingMode.HALF_UP);
        return new BigDecimal[] { owe, punish, owe.add(punish) };
    }

    /** The unpaid months, oldest first. */
    static List<JSONObject> unpaid(JSONObject account) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray usage = account.getJSONArray("usage");
        for (int i = 0; i < usage.length(); i++) {
            if (!usage.getJSONObject(i).optBoolean("paid")) out.add(usage.getJSONObject(i));
        }
        out.sort((a, b) -> b.optInt("ago") - a.optInt("ago"));
        return out;
    }

    static BigDecimal totalOwed(Request r, JSONObject account) throws JSONException {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject u : unpaid(account)) total = total.add(owed(r, account, u)[2]);
        return total;
    }

    static void pay(JSONObject usage, String by) throws JSONException {
        usage.put("paid", true).put("paidBy", by).put("paidAt", Core.now("yyyy-MM-dd HH:mm:ss"));
    }

    static Object queryArrearage(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        return Core.ok().put("oweMoney", totalOwed(r, account(r)).toPlainString());
    }

    /** queryDatas: the bills from beginMon to endMon (yyyyMM), newest first; queryNow: this month's. */
    static Object queryUserBill(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        String from, to;
        if (r.param("method").equals("queryNow")) {
            from = to = mon(0);
        } else if (r.param("method").equals("queryDatas") && r.param("beginMon").matches("\\d{6}")
                && r.param("endMon").matches("\\d{6}")) {
            from = r.param("beginMon");
            to = r.param("endMon");
        } else {
            return Core.fail("查询参数有误。");
        }
        JSONObject account = account(r);
        JSONArray usage = account.getJSONArray("usage");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < usage.length(); i++) {
            String mon = mon(usage.getJSONObject(i).getInt("ago"));
            if (mon.compareTo(from) >= 0 && mon.compareTo(to) <= 0) found.add(usage.getJSONObject(i));
        }
        found.sort((a, b) -> a.optInt("ago") - b.optInt("ago"));
        JSONObject reply = Core.ok();
        // No bill: the list is left out, which the screens read as "no records".
        if (found.isEmpty()) return reply;
        JSONArray list = new JSONArray();
        for (JSONObject u : found) list.put(bill(r, account, u));
        return reply.put("userBillInfo", list);
    }

    /** The itemised bill of one month: readings, and tier rows or single-rate rows. */
    static Object queryDetailBill(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        String openMon = r.param("openMon");
        JSONObject account = account(r);
        double factor = account.optDouble("factor", 1);
        List<JSONObject> ordered = new ArrayList<>();
        JSONArray usage = account.getJSONArray("usage");
        for (int i = 0; i < usage.length(); i++) ordered.add(usage.getJSONObject(i));
        ordered.sort((a, b) -> b.optInt("ago") - a.optInt("ago"));
        // The meter reading before each month is the start reading plus the older months' usage.
        JSONObject month = null;
        double reading = account.optDouble("startNum", 0), before = 0;
        int yearPower = 0;
        for (JSONObject u : ordered) {
            String mon = mon(u.getInt("ago"));
            if (openMon.length() >= 4 && mon.startsWith(openMon.substring(0, 4)) && mon.compareTo(openMon) <= 0) {
                yearPower += u.getInt("power");
            }
            if (mon.equals(openMon) && u.optString("sn", "1").equals(r.param("monSn"))) {
                month = u;
                before = reading;
            }
            reading += u.getInt("power") / factor;
        }
        if (month == null) return Core.fail("未找到该月的账单。");
        JSONObject user = r.user();
        int power = month.getInt("power");
        YearMonth ym = YearMonth.parse(openMon, MON);
        JSONObject detail = new JSONObject().put("userName", user.optString("userName"))
                .put("address", user.optString("address")).put("userNo", user.optString("userCode"))
                .put("businessName", user.optString("businessPlaceName"))
                .put("thisWriteTime", ym.atDay(15).toString()).put("lastWriteTime", ym.minusMonths(1).atDay(15).toString())
                .put("elecDate", String.valueOf(ChronoUnit.DAYS.between(ym.minusMonths(1).atDay(15), ym.atDay(15))))
                .put("yearTotalPower", String.valueOf(yearPower)).put("userFlag", "0")
                .put("meterClass", account.optString("meterClass", "N"))
                .put("totalMoney", price(r, account, power).toPlainString());
        detail.put("writeInfo", new JSONArray().put(new JSONObject().put("groupNo", "1")
                .put("assetsNo", account.optString("assetsNo")).put("functionCode", "有功(总)").put("timeSeg", "总")
                .put("startNum", String.valueOf(before)).put("endNum", String.valueOf(before + power / factor))
                .put("diffNum", String.valueOf(power / factor)).put("factorNum", String.valueOf(factor))
                .put("writePower", String.valueOf(power)).put("addPower", "0").put("sumPower", String.valueOf(power))
                .put("lossPower", "0").put("deductPower", "0")));
        if ("Y".equals(account.optString("meterClass"))) {
            JSONArray rows = new JSONArray();
            for (Object[] t : tiers(r, power)) {
                JSONObject tier = (JSONObject) t[0];
                rows.put(new JSONObject().put("stepType", tier.getString("stepType"))
                        .put("stepName", tier.getString("stepName")).put("ladderPrice", tier.getString("price"))
                        .put("totalPower", String.valueOf(t[1])).put("totalMoney", ((BigDecimal) t[2]).toPlainString()));
            }
            detail.put("ladderBillInfo", rows);
        } else {
            String total = price(r, account, power).toPlainString();
            detail.put("elecBillInfo", new JSONArray().put(new JSONObject().put("groupNo", "1")
                    .put("assetsNo", account.optString("assetsNo")).put("price", bills(r).getString("singlePrice"))
                    .put("numMoney", total).put("totalMoney", total)));
        }
        return Core.ok().put("userBillDetail", new JSONArray().put(detail));
    }

    /** A reply when userCode is not the session user's, else null. */
    static JSONObject otherUser(Request r, String userCode) {
        return userCode.equals(r.user().optString("userCode")) ? null : Core.fail("户号与登录用户不符。");
    }

    /** "05" with the amount owed less the prepaid balance, else "04" with the balance left over. */
    static Object getUserInfo(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        if (otherUser(r, r.param("userCode")) != null) return otherUser(r, r.param("userCode"));
        JSONObject account = account(r);
        BigDecimal owe = totalOwed(r, account).subtract(new BigDecimal(account.optString("remainMoney", "0")));
        if (owe.signum() > 0) return Core.reply("05", "").put("oweMoney", owe.toPlainString());
        return Core.reply("04", "").put("remainMoney", owe.negate().toPlainString());
    }

    /**
     * checkType: whether the area (data.bills.dfAreas) takes recharge cards. Else a recharge: the card (by number,
     * or by password when no number is sent) is used once; its amount goes to the balance, which
     * then pays the owed months, oldest first, that it covers in full.
     */
    static Object chargeCard(Request r) throws JSONException {
        if (r.param("type").equals("checkType")) {
            JSONArray areas = bills(r).getJSONArray("dfAreas");
            boolean on = false;
            for (int i = 0; i < areas.length(); i++) on |= areas.getString(i).equals(r.param("areaCode"));
            return Core.ok().put("checkFlag", on ? "true" : "false");
        }
        if (r.loginProblem() != null) return r.loginProblem();
        if (otherUser(r, r.param("userCode")) != null) return otherUser(r, r.param("userCode"));
        String password = r.decrypt("passWord");
        JSONObject card = null;
        JSONArray cards = bills(r).getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            boolean number = r.param("CZKKH").isEmpty() || c.getString("cardNo").equals(r.param("CZKKH"));
            if (number && c.getString("password").equals(password)) card = c;
        }
        if (card == null) return Core.reply("01", "充值卡卡号或密码不正确，请核对后重新输入。");
        if (card.optBoolean("used")) return Core.reply("02", "该充值卡已经使用过，不能重复充值。");
        JSONObject account = account(r);
        BigDecimal amount = new BigDecimal(card.getString("amount"));
        BigDecimal balance = new BigDecimal(account.optString("remainMoney", "0")).add(amount);
        for (JSONObject u : unpaid(account)) {
            BigDecimal due = owed(r, account, u)[2];
            if (balance.compareTo(due) < 0) break;
            balance = balance.subtract(due);
            pay(u, "card " + card.getString("cardNo"));
        }
        account.put("remainMoney", balance.toPlainString());
        card.put("used", true).put("usedBy", r.user().getString("userCode")).put("usedAt", Core.now("yyyy-MM-dd HH:mm:ss"));
        return Core.reply("08", "充值成功，充值金额" + amount.toPlainString() + "元。");
    }

    /** query: the owed months, oldest first; update: the bank deducts the months at the ticked positions. */
    static Object userDebt(Request r) throws JSONException {
        if (r.loginProblem() != null) return r.loginProblem();
        JSONObject account = account(r);
        List<JSONObject> owed = unpaid(account);
        JSONObject reply = Core.ok();
        if (r.param("method").equals("update")) {
            String bank = r.user().optString("dkAccount");
            if (bank.isEmpty()) return Core.fail("您未办理银行划扣，请致电95598服务热线或前往营业厅办理。");
            List<JSONObject> chosen = new ArrayList<>();
            for (String p : r.param("checkedOrder").split(",")) {
                if (p.isEmpty()) continue;
                if (!p.matches("\\d+") || Integer.parseInt(p) >= owed.size()) return Core.fail("所选账单有误，请重新查询。");
                chosen.add(owed.get(Integer.parseInt(p)));
            }
            if (chosen.isEmpty()) return Core.fail("请选择要代扣的账单。");
            JSONArray months = new JSONArray();
            BigDecimal sum = BigDecimal.ZERO;
            for (JSONObject u : chosen) {
                sum = sum.add(owed(r, account, u)[2]);
                months.put(mon(u.getInt("ago")));
                pay(u, "bank " + bank);
            }
            if (!account.has("deductions")) account.put("deductions", new JSONArray());
            account.getJSONArray("deductions").put(new JSONObject().put("dkAccount", bank).put("months", months)
                    .put("amount", sum.toPlainString()).put("time", Core.now("yyyy-MM-dd HH:mm:ss")));
            owed = unpaid(account);
        } else if (!r.param("method").equals("query")) {
            return Core.fail("查询参数有误。");
        }
        JSONArray info = new JSONArray();
        for (JSONObject u : owed) {
            BigDecimal[] o = owed(r, account, u);
            info.put(new JSONObject().put("mon", mon(u.getInt("ago"))).put("monSn", u.optString("sn", "1"))
                    .put("oweMoney", o[0].toPlainString()).put("owePunish", o[1].toPlainString())
                    .put("sumMoney", o[2].toPlainString()));
        }
        return reply.put("info", info);
    }

    /**
     * A reply of the e-bill calls when the session has no user or userNo is another user's, else
     * null (the open screen's first query sends its still empty form field).
     */
    static JSONObject ebillProblem(Request r, String userNo) throws JSONException {
        if (r.loginProblem() != null) return new JSONObject().put("statu", "100");
        if (!userNo.isEmpty() && !userNo.equals(r.user().optString("userCode"))) {
            return new JSONObject().put("error", "户号与登录用户不符。");
        }
        return null;
    }

    static JSONObject ebill(Request r) throws JSONException {
        JSONObject account = account(r);
        if (!account.has("ebill")) {
            account.put("ebill", new JSONObject().put("hasFlag", "0").put("dzzdStat", "未开通电子账单")
                    .put("email", "").put("telNo", "").put("smType", "N"));
        }
        return account.getJSONObject("ebill");
    }

    static Object checkBillStatu(Request r) throws JSONException {
        JSONObject problem = ebillProblem(r, r.param("userNo"));
        if (problem != null) return problem;
        JSONObject e = ebill(r);
        JSONObject info = new JSONObject().put("dzzdStat", e.getString("dzzdStat")).put("email", e.getString("email"))
                .put("telNo", e.getString("telNo")).put("smType", e.getString("smType"));
        return new JSONObject().put("dzzdInfo", new JSONArray().put(info)).put("hasFlag", e.getString("hasFlag"))
                .put("tdSMSNo", account(r).optString("tdSMSNo"));
    }

    /** Opens the e-bill (billState sent) or changes an opened one; problems come back as "error". */
    static Object billManage(Request r) throws JSONException {
        if (r.loginProblem() != null) return new JSONObject().put("error", "登录已失效，请您重新登录。");
        JSONObject problem = ebillProblem(r, r.param("userCode"));
        if (problem != null) return problem;
        JSONObject e = ebill(r);
        boolean open = r.has("billState");
        if (open && e.getString("hasFlag").equals("1")) {
            return new JSONObject().put("error", "您的电子账单已经开通，请勿重复开通。");
        }
        if (!open && !e.getString("hasFlag").equals("1")) {
            return new JSONObject().put("error", "您尚未开通电子账单，请开通后再进行变更。");
        }
        String mail = r.param("billEmail"), phone = r.param("smartMessageNum"), type = r.param("smartMessageType");
        if (mail.isEmpty() && phone.isEmpty()) return new JSONObject().put("error", "请输入电子邮箱或短信号码。");
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new JSONObject().put("error", "电子邮箱格式不正确。");
        }
        if (!phone.isEmpty() && (!phone.matches("1\\d{10}") || !type.matches("[PL]"))) {
            return new JSONObject().put("error", "短信号码或短信类型不正确。");
        }
        e.put("hasFlag", "1").put("dzzdStat", "已开通电子账单").put("email", mail).put("telNo", phone)
                .put("smType", phone.isEmpty() ? "N" : type);
        return new JSONObject().put("openFlag", "1").put("alertMsg", "100");
    }

    /** Cancels the ticked e-bill phone, e-bill mail and outage-SMS number; each must be the one on record. */
    static Object billManageCancelAction(Request r) throws JSONException {
        if (r.loginProblem() != null) {
            return new JSONObject().put("msgFlag", "100").put("alertMsg", "登录已失效，请您重新登录。");
        }
        JSONObject e = ebill(r);
        JSONObject account = account(r);
        String phone = r.param("cancelNo"), mail = r.param("cancelEmail"), sms = r.param("cancelTdSms");
        if (phone.isEmpty() && mail.isEmpty() && sms.isEmpty()) {
            return new JSONObject().put("msgFlag", "110").put("alertMsg", "请选择要取消的电子账单或停电通知。");
        }
        if ((!phone.isEmpty() && !phone.equals(e.getString("telNo"))) || (!mail.isEmpty() && !mail.equals(e.getString("email")))
                || (!sms.isEmpty() && !sms.equals(account.optString("tdSMSNo")))) {
            return new JSONObject().put("msgFlag", "101").put("alertMsg", "所选的号码或邮箱与登记的不符，请刷新后重试。");
        }
        if (!phone.isEmpty()) e.put("telNo", "").put("smType", "N");
        if (!mail.isEmpty()) e.put("email", "");
        if (e.getString("telNo").isEmpty() && e.getString("email").isEmpty()) {
            e.put("hasFlag", "0").put("dzzdStat", "未开通电子账单");
        }
        if (!sms.isEmpty()) account.put("tdSMSNo", "");
        return new JSONObject().put("msgFlag", "200").put("alertMsg", "您选择的通知已取消。");
    }
}
