// Part of the stand-in for the app's backend server: the reply conventions and the calls that every
// part of the app shares (challenge key, login, SMS code, captcha image, drop-down lists).
package com.highsoft.gzmobile.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Core {
    /** The user fields that the app's UserView reads. */
    static final String[] USER_VIEW = { "userCode", "userName", "areaCode", "areaSubCode", "areaSubBc",
            "areaSubBusiCode", "address", "cardId", "inTouch", "telephone", "email", "touchAddress", "account",
            "accountName", "bankCode", "dkAccount", "isNew" };

    /** Seven-segment masks of the digits 0-9 (bits a..g). */
    private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

    static void register(StubServer s) {
        s.on("challengeMaker", Core::challengeMaker);
        s.on("loginMobile", Core::loginMobile);
        s.on("getTelMessage", Core::getTelMessage);
        s.on("verifyCode", Core::verifyCode);
        s.on("dropDownQuery", Core::dropDownQuery);
    }

    public static JSONObject reply(String result, String msg) {
        try {
            return new JSONObject().put("result", result).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject ok() {
        return reply("0", "");
    }

    public static JSONObject fail(String msg) {
        return reply("1", msg);
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** A one-time key kept in the session; the app encrypts passwords with it. */
    static Object challengeMaker(Request r) throws JSONException {
        r.session.challenge = Long.toString(Math.abs(StubServer.RANDOM.nextLong()), 36);
        return new JSONObject().put("changeCode", r.session.challenge);
    }

    /** typeCode 0 customer number, 1 nickname (both within areaCode), 2 phone, 3 ID card. */
    static Object loginMobile(Request r) throws JSONException {
        String[] by = { "userCode", "loginName", "telephone", "cardId" };
        int type = "0123".indexOf(r.param("typeCode"));
        if (type < 0) return fail("请选择登录方式。");
        if (!r.captchaMatches(r.param("checkCode"))) return fail("验证码不正确。");
        JSONObject user = null;
        JSONArray users = r.server.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.optString(by[type]).equals(r.param("accountNo"))
                    && (type > 1 || u.optString("areaCode").equals(r.param("areaCode")))) {
                user = u;
            }
        }
        String password = r.decrypt("password");
        if (user == null || password == null || !password.equals(user.optString("password"))) {
            return fail("您输入的账号或密码有误，请重新输入。");
        }
        r.session.user = user;
        r.session.attributes.remove("owner");
        r.server.loggedIn.put(user.getString("userCode"), r.session.id);
        String now = now("yyyy-MM-dd HH:mm:ss");
        // WelcomeActivity reads the welcome fields from inside userView.
        JSONObject view = userView(user).put("businessPlaceName", user.optString("businessPlaceName"))
                .put("rightNowLoginTime", now).put("lastLoginTime", user.optString("lastLoginTime", now))
                .put("userInfo", user.optJSONArray("userInfo") == null ? new JSONArray() : user.getJSONArray("userInfo"));
        JSONObject reply = ok().put("userView", view).put("userName", user.optString("userName"))
                .put("businessPlaceName", view.get("businessPlaceName"))
                .put("rightNowLoginTime", now).put("lastLoginTime", view.get("lastLoginTime"))
                .put("userInfo", view.get("userInfo"));
        user.put("lastLoginTime", now);
        return reply;
    }

    static JSONObject userView(JSONObject user) throws JSONException {
        JSONObject view = new JSONObject();
        for (String field : USER_VIEW) {
            view.put(field, user.optString(field));
        }
        return view;
    }

    /** Sends a code to the phone (kept in the outbox) for a later call to check. */
    static Object getTelMessage(Request r) throws JSONException {
        if (r.has("checkNo")) return ProgressEndpoints.phoneQuery(r); // AppProgressQueryActivity's query by phone
        String phone = r.param("telphone").trim();
        if (!phone.matches("1\\d{10}")) return fail("请您输入正确的11位手机号码。");
        r.server.sendSms(phone);
        return reply("0", "已将验证码发送到您的手机，请注意查收。").put("alertMsg", "100");
    }

    /** Draws the digits it is sent (seven-segment, no font needed) and answers the PNG as Base64 text. */
    static Object verifyCode(Request r) throws Exception {
        String code = r.param("checkCode");
        r.session.captcha = code;
        BufferedImage img = new BufferedImage(20 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4F1DE));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1D3557));
        for (int i = 0; i < code.length(); i++) {
            int x = 6 + 20 * i, y = 6, m = SEGMENTS[code.charAt(i) - '0'];
            int[][] rects = { { x + 2, y, 10, 2 }, { x + 12, y + 2, 2, 10 }, { x + 12, y + 14, 2, 10 },
                    { x + 2, y + 24, 10, 2 }, { x, y + 14, 2, 10 }, { x, y + 2, 2, 10 }, { x + 2, y + 12, 10, 2 } };
            for (int s = 0; s < 7; s++) {
                if ((m >> s & 1) == 1) g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * The drop-down list of typeCode from data.drops, kept to the items of areaCode (when sent) and
     * to the filters: filterName[i] = filterValue[i], joined left to right by filterOperator
     * ("and"/"or", "and" when missing).
     */
    static Object dropDownQuery(Request r) throws JSONException {
        JSONArray all = r.server.data.getJSONObject("drops").optJSONArray(r.param("typeCode"));
        if (all == null) return fail("无此下拉数据：" + r.param("typeCode"));
        List<String> names = split(r.param("filterName"));
        List<String> values = split(r.param("filterValue"));
        List<String> operators = split(r.param("filterOperator"));
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!r.param("areaCode").isEmpty() && !r.param("areaCode").equals(item.optString("areaCode"))) continue;
            boolean keep = true;
            for (int f = 0; f < names.size() && f < values.size(); f++) {
                boolean match = values.get(f).equals(item.optString(names.get(f)));
                boolean or = f > 0 && f - 1 < operators.size() && operators.get(f - 1).equals("or");
                keep = f == 0 ? match : or ? keep || match : keep && match;
            }
            if (keep) items.put(item);
        }
        return ok().put("items", items);
    }

    private static List<String> split(String joined) {
        return joined.isEmpty() ? new java.util.ArrayList<>() : java.util.Arrays.asList(joined.split(",", -1));
    }
}
