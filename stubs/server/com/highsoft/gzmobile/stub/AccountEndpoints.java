// Part of the stand-in for the app's backend server: log in and out, registration, passwords, customer record, linked accounts.
package com.highsoft.gzmobile.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountEndpoints {
    static void register(StubServer s) {
        s.on("announceQuery", AccountEndpoints::announceQuery);
        s.on("exitSystem", AccountEndpoints::exitSystem);
        s.on("register", AccountEndpoints::register);
        s.on("findPassword", AccountEndpoints::findPassword);
        s.on("registerUserInfo", AccountEndpoints::registerUserInfo);
        s.on("userModifyInfo", AccountEndpoints::userModifyInfo);
        s.on("userRelationNew", AccountEndpoints::userRelationNew);
    }

    /** The announcements of the area (data.announces), oldest first: the app shows the last one. */
    static Object announceQuery(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = r.server.list("announces");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("areaCode").equals(r.param("areaCode"))) list.put(all.get(i));
        }
        return Core.ok().put("announceList", list);
    }

    /** Ends the session's login. */
    static Object exitSystem(Request r) {
        if (r.user() != null) {
            r.server.loggedIn.remove(r.user().optString("userCode"), r.session.id);
            Object owner = r.session.attributes.remove("owner");
            if (owner != null) r.server.loggedIn.remove(((JSONObject) owner).optString("userCode"), r.session.id);
        }
        r.session.user = null;
        return Core.reply("0", "注销成功。");
    }

    /** The user of the area whose field has the value, or null. */
    private static JSONObject user(Request r, String field, String value, String areaCode) {
        JSONArray users = r.server.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (!value.isEmpty() && value.equals(u.optString(field))
                    && (areaCode == null || areaCode.equals(u.optString("areaCode")))) {
                return u;
            }
        }
        return null;
    }

    /** Opens online service for a customer number: ID card, phone (with its SMS code) and a nickname. */
    static Object register(Request r) throws JSONException {
        if (!r.captchaMatches(r.param("inputCheckCode"))) return Core.fail("验证码不正确。");
        String phone = r.param("telephone");
        if (!r.smsMatches(phone, r.param("validateCode"))) return Core.fail("手机验证码不正确。");
        String area = r.param("areaCode");
        JSONObject u = user(r, "userCode", r.param("userCode"), area);
        if (u == null) return Core.fail("该地区没有此客户编号。");
        if (!u.optString("cardId").equals(r.param("cardId"))) return Core.fail("证件号码与客户编号不符。");
        if (!u.optString("password").isEmpty()) return Core.fail("该客户编号已开通，请直接登录。");
        if (user(r, "loginName", r.param("loginName"), area) != null) return Core.fail("该客户昵称已被使用。");
        String password = r.decrypt("password");
        if (password == null || password.isEmpty()) return Core.fail("密码无法识别，请重新提交。");
        u.put("loginName", r.param("loginName")).put("telephone", phone).put("password", password);
        return Core.reply("0", "注册成功。");
    }

    /** typeCode 0 customer number, 1 nickname (within areaCode), 2 phone; the phone must be the account's. */
    static Object findPassword(Request r) throws JSONException {
        String[] by = { "userCode", "loginName", "telephone" };
        int type = "012".indexOf(r.param("typeCode"));
        if (type < 0) return Core.fail("请选择账号类型。");
        JSONObject u = user(r, by[type], r.param("accountNo"), type < 2 ? r.param("areaCode") : null);
        if (u == null || u.optString("password").isEmpty()) return Core.fail("您输入的账号不存在或未开通。");
        String phone = r.param("telephone");
        if (!u.optString("telephone").equals(phone)) return Core.fail("手机号码与账号登记的不一致。");
        if (!r.smsMatches(phone, r.param("validateCode"))) return Core.fail("手机验证码不正确。");
        String password = r.decrypt("password");
        if (password == null || password.isEmpty()) return Core.fail("密码无法识别，请重新提交。");
        u.put("password", password);
        return Core.reply("0", "密码已重置，请使用新密码登录。");
    }

    /** Changes the logged-in user's password. */
    static Object registerUserInfo(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        if (!r.captchaMatches(r.param("inputCheckCode"))) return Core.fail("验证码不正确。");
        String old = r.decrypt("oldPassword");
        String password = r.decrypt("newPassword");
        if (old == null || !old.equals(r.user().optString("password"))) return Core.fail("原密码不正确。");
        if (password == null || password.isEmpty()) return Core.fail("密码无法识别，请重新提交。");
        r.user().put("password", password);
        return Core.reply("0", "密码修改成功。");
    }

    /** The customer record (method query) or a change of its mobile and e-mail (method update). */
    static Object userModifyInfo(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        JSONObject u = r.user();
        String msg = "";
        if (r.param("method").equals("update")) {
            String phone = r.param("newTel2");
            String email = r.param("newEmail");
            if (!phone.matches("1\\d{10}|0\\d{2,3}-\\d{7,8}")) return Core.fail("手机号码格式不正确。");
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return Core.fail("邮箱地址格式不正确。");
            u.put("telephone", phone).put("email", email);
            msg = "用电档案修改成功。";
        } else if (!r.param("method").equals("query")) {
            return Core.fail("无此操作：" + r.param("method"));
        }
        JSONObject record = new JSONObject().put("userNo", u.optString("userCode"))
                .put("userName", u.optString("userName")).put("inTouch", u.optString("inTouch"))
                .put("tel", u.optString("tel")).put("tel2", u.optString("telephone"))
                .put("dfTel", u.optString("dfTel")).put("emailAddress", u.optString("email"))
                .put("lawAddress", u.optString("address")).put("postcode", u.optString("postcode"))
                .put("tel3", u.optString("tel3"));
        return Core.reply("0", msg).put("cimCustomer", record);
    }

    /**
     * The accounts linked to the logged-in user (data.relations, {userCode, relaUserCode}): GET lists
     * them, ADD links one (its ID card and phone, with the SMS code), CHANGE makes one the session's
     * active account, DEL unlinks one. The lists leave out the active account, which the app shows first.
     */
    static Object userRelationNew(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        JSONObject owner = (JSONObject) r.session.attributes.getOrDefault("owner", r.user());
        String ownerCode = owner.optString("userCode");
        String code = r.param("relaUserCode");
        JSONArray links = r.server.list("relations");
        int link = -1;
        for (int i = 0; i < links.length(); i++) {
            JSONObject l = links.getJSONObject(i);
            if (l.optString("userCode").equals(ownerCode) && l.optString("relaUserCode").equals(code)) link = i;
        }
        switch (r.param("type")) {
        case "GET":
            return Core.ok().put("relaUserCodeList", group(r, owner, links));
        case "ADD":
            if (!r.smsMatches(r.param("telephone"), r.param("validateCode"))) return Core.fail("手机验证码不正确。");
            JSONObject u = user(r, "userCode", code, r.param("areaCode"));
            if (u == null) return Core.fail("该地区没有此户号。");
            if (!u.optString("cardId").equals(r.param("relaCerNO"))) return Core.fail("证件号码与关联户号不符。");
            if (!u.optString("telephone").equals(r.param("telephone"))) return Core.fail("手机号码与关联户号登记的不一致。");
            if (code.equals(ownerCode)) return Core.fail("不能关联登录帐户本身。");
            if (link >= 0) return Core.fail("该户号已在您的关联列表中。");
            links.put(new JSONObject().put("userCode", ownerCode).put("relaUserCode", code));
            return Core.reply("0", "成功添加关联账户。");
        case "CHANGE":
            JSONObject target = code.equals(ownerCode) ? owner : link >= 0 ? user(r, "userCode", code, null) : null;
            if (target == null) return Core.fail("该户号不在您的关联列表中。");
            r.session.attributes.put("owner", owner);
            r.session.user = target;
            r.server.loggedIn.put(code, r.session.id);
            return Core.ok().put("relaUserView", Core.userView(target)).put("relaUserCodeList", group(r, owner, links));
        case "DEL":
            if (code.equals(ownerCode)) return Core.fail("不能删除登录帐户。");
            if (code.equals(r.user().optString("userCode"))) return Core.fail("该帐号正在使用中，请退出后删除。");
            if (link < 0) return Core.fail("该户号不在您的关联列表中。");
            links.remove(link);
            return Core.reply("0", "删除关联账户成功。");
        default:
            return Core.fail("无此操作：" + r.param("type"));
        }
    }

    /** The owner and the accounts linked to it, less the session's active account. */
    private static JSONArray group(Request r, JSONObject owner, JSONArray links) throws JSONException {
        JSONArray codes = new JSONArray().put(owner.optString("userCode"));
        for (int i = 0; i < links.length(); i++) {
            JSONObject l = links.getJSONObject(i);
            if (l.optString("userCode").equals(owner.optString("userCode"))) codes.put(l.optString("relaUserCode"));
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < codes.length(); i++) {
            JSONObject u = user(r, "userCode", codes.getString(i), null);
            if (u != null && u != r.user()) {
                list.put(new JSONObject().put("relaUserCode", u.optString("userCode"))
                        .put("relaUserName", u.optString("userName")));
            }
        }
        return list;
    }
}
