// Part of the stand-in for the app's backend server: application progress, re-upload, change of service and of details.
package com.highsoft.gzmobile.stub;

import java.util.Base64;
import java.util.Iterator;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applications and work orders are the objects of data.applications (the new-connection calls store
 * theirs there as well); the change-type names are in data.progress. A stored application may carry
 * "workNo" (its work-order number, else the flow number stands for it), "channel" ("10" online, the
 * default, "20" at the counter), "content", "reply", and "reupload" {imagesType, returnstr}: the
 * documents the office sent back to be uploaded again.
 */
public class ProgressEndpoints {
    private static final String[] CHANGE_FIELDS = { "YWLB", "YWZL", "YDLB", "YHBH", "YHMC", "YDDZ", "ZJHM", "BZYL",
            "LXR", "LXDH", "EMAIL", "BZ", "YDQY", "DQBM", "GDDWBM" };
    private static final String[] DETAIL_FIELDS = { "changeType", "userNo", "userName", "address", "contactName",
            "contactPhone", "contactAddress", "accountName", "accountNo", "bankType", "cardNo" };

    static void register(StubServer s) {
        s.on("appProcessQuery", ProgressEndpoints::appProcessQuery);
        s.on("peopleAppQuery", ProgressEndpoints::peopleAppQuery);
        s.on("queryReuploadInfo", ProgressEndpoints::queryReuploadInfo);
        s.on("reuploadCommit", ProgressEndpoints::reuploadCommit);
        s.on("changeBusinessApp1", ProgressEndpoints::changeBusinessApp1);
        s.on("changeBusinessApp", ProgressEndpoints::changeBusinessApp);
        s.on("messageChangeCommit", ProgressEndpoints::messageChangeCommit);
    }

    /**
     * Work orders within areaCode. queryType "0": all of the session user's; "1": by flow or
     * work-order number (appNo); "2": by phone, only for the phone an SMS code was sent to
     * (checkPhone) and with that code (checkNo); "3": by ID number. The old tabbed screen sends appQt
     * and reads the old format.
     */
    static Object appProcessQuery(Request r) throws JSONException {
        if (r.has("appQt")) return oldQuery(r);
        String type = r.param("queryType");
        String no = r.param("appNo").trim();
        if (type.equals("0")) {
            JSONObject problem = r.loginProblem();
            if (problem != null) return problem;
            no = r.user().optString("userCode");
        } else if (type.equals("2") && (!no.equals(r.param("checkPhone")) || r.server.lastSms(no) == null)) {
            return Core.fail("请先获取手机验证码。");
        } else if (type.equals("2") && !r.smsMatches(no, r.param("checkNo").trim())) {
            return Core.fail("验证码不正确，请重新获取。");
        }
        int by = type.length() == 1 ? "0123".indexOf(type) : -1;
        if (by < 0) return Core.fail("请选择查询方式。");
        String field = new String[] { "userCode", "flowNo", "telephone", "cardId" }[by];
        String value = no;
        return Core.ok().put("appProcess", orders(r, a -> !value.isEmpty()
                && (value.equals(a.optString(field)) || field.equals("flowNo") && value.equals(a.optString("workNo")))));
    }

    /**
     * The old format (error, alertMsg "100", result = the orders): by number appSeqNo within the
     * channel appQt, or (appSeqNo empty) the session user's orders, for queryType "3" those under the
     * user's phone.
     */
    private static Object oldQuery(Request r) throws JSONException {
        String no = r.param("appSeqNo").trim();
        JSONObject user = r.user();
        if (no.isEmpty() && user == null) return new JSONObject().put("error", "登录已失效，请您重新登录。");
        return new JSONObject().put("alertMsg", "100").put("result", orders(r, a -> !no.isEmpty()
                ? (no.equals(a.optString("flowNo")) || no.equals(a.optString("workNo")))
                        && r.param("appQt").equals(a.optString("channel", "10"))
                : r.param("queryType").equals("3") ? user.optString("telephone").equals(a.optString("telephone"))
                        : user.optString("userCode").equals(a.optString("userCode"))));
    }

    /**
     * AppProgressQueryActivity's query by phone, which posts to getTelMessage: the orders under
     * telphone within areaCode once checkNo is the code sent to that phone, in the old format.
     */
    static Object phoneQuery(Request r) throws JSONException {
        String phone = r.param("telphone").trim();
        if (!phone.equals(r.param("checkPhone").trim()) || !r.smsMatches(phone, r.param("checkNo").trim())) {
            return new JSONObject().put("error", "验证码不正确，请重新获取。");
        }
        return new JSONObject().put("alertMsg", "100")
                .put("result", orders(r, a -> phone.equals(a.optString("telephone"))));
    }

    private static JSONArray orders(Request r, Predicate<JSONObject> match) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = r.server.list("applications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("areaCode").equals(r.param("areaCode")) && match.test(a)) list.put(workOrder(a));
        }
        return list;
    }

    /** One work order with the fields of both reply formats. */
    private static JSONObject workOrder(JSONObject a) throws JSONException {
        JSONArray steps = a.optJSONArray("steps");
        String step = steps == null || steps.length() == 0 ? ""
                : steps.getJSONObject(steps.length() - 1).optString("tacheName");
        String content = a.optString("content");
        JSONObject fields = a.optJSONObject("fields");
        for (String f : new String[] { "remark", "BZ", "detail" }) {
            if (content.isEmpty() && fields != null) content = fields.optString(f);
        }
        String workNo = a.optString("workNo");
        return new JSONObject().put("appType", a.optString("appType")).put("appDate", a.optString("appDate"))
                .put("appStatus", a.optString("appStatus")).put("inTouch", a.optString("inTouch"))
                .put("tel", a.optString("telephone")).put("appContent", content).put("appInfo", content)
                .put("appRely", a.optString("reply")).put("appNoPre", a.optString("flowNo"))
                .put("appNo", workNo.isEmpty() ? a.optString("flowNo") : workNo).put("appNo2", a.optString("workNo2"))
                .put("tacheName", step).put("comefrom", a.optString("channel", "10"));
    }

    /** The application of flow number appFlowNo within areaCode, or null. */
    private static JSONObject application(Request r) throws JSONException {
        JSONArray all = r.server.list("applications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("flowNo").equals(r.param("appFlowNo").trim())
                    && a.optString("areaCode").equals(r.param("areaCode"))) {
                return a;
            }
        }
        return null;
    }

    /**
     * The steps of an application, each in its stage (processStatus): "02" meter fitting, "03"
     * filing, "01" everything before.
     */
    static Object peopleAppQuery(Request r) throws JSONException {
        JSONObject a = application(r);
        if (a == null) return Core.fail("查不到此申请流水号。");
        JSONArray steps = a.optJSONArray("steps");
        JSONArray list = new JSONArray();
        for (int i = 0; steps != null && i < steps.length(); i++) {
            String name = steps.getJSONObject(i).optString("tacheName");
            list.put(new JSONObject().put("tacheName", name).put("taskCommitTime", steps.getJSONObject(i).optString("time"))
                    .put("processStatus", name.contains("归档") ? "03" : name.contains("装表") ? "02" : "01"));
        }
        return Core.ok().put("tacheList", list);
    }

    /** The documents sent back for an application, with the images stored for them. */
    static Object queryReuploadInfo(Request r) throws JSONException {
        JSONObject a = application(r);
        JSONObject back = a == null ? null : a.optJSONObject("reupload");
        if (back == null) return Core.fail("此申请流水号没有需要重新上传的资料。");
        JSONArray types = back.getJSONArray("imagesType");
        JSONObject stored = a.optJSONObject("images");
        JSONArray images = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            images.put(stored == null ? "" : stored.optString(part(types.getString(i))));
        }
        return Core.ok().put("info", new JSONObject().put("images", images).put("imagesType", types)
                .put("userName", a.optString("userName")).put("address", a.optString("address"))
                .put("returnstr", back.optString("returnstr")));
    }

    /** The part name that ModifyApplyDataDetailActivity gives a document of the type. */
    private static String part(String type) {
        return type.equals("01_02") ? "cardBack"
                : type.equals("01_01") || Integer.parseInt(type) < 7 ? "cardFront" : "property";
    }

    /** Replaces the stored images of the documents sent back with the uploaded ones (reply: message). */
    static Object reuploadCommit(Request r) throws JSONException {
        JSONObject a = application(r);
        JSONObject back = a == null ? null : a.optJSONObject("reupload");
        if (back == null) return new JSONObject().put("result", "1").put("message", "此申请流水号没有需要重新上传的资料。");
        JSONArray types = back.getJSONArray("imagesType");
        JSONObject uploaded = new JSONObject();
        for (int i = 0; i < types.length(); i++) {
            byte[] file = r.file(part(types.getString(i)));
            if (file == null || file.length == 0) {
                return new JSONObject().put("result", "1").put("message", "请为每份资料重新选择照片后再提交。");
            }
            uploaded.put(part(types.getString(i)), Base64.getEncoder().encodeToString(file));
        }
        if (a.optJSONObject("images") == null) a.put("images", new JSONObject());
        for (Iterator<String> k = uploaded.keys(); k.hasNext();) {
            String name = k.next();
            a.getJSONObject("images").put(name, uploaded.getString(name));
        }
        a.remove("reupload");
        if (a.optJSONArray("steps") == null) a.put("steps", new JSONArray());
        a.getJSONArray("steps").put(step("资料重新上传"));
        return new JSONObject().put("result", "0").put("message", "资料已重新上传，我们将尽快审核。");
    }

    /** The detailed change of service: YWZL must be a sub-type of YWLB, YHBH the user's own number. */
    static Object changeBusinessApp1(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        String type = changeType(r, r.param("YWLB"));
        if (type == null || !r.param("YWZL").startsWith(r.param("YWLB") + "-")) return Core.fail("请选择正确的变更类型。");
        if (!r.param("YHBH").equals(r.user().optString("userCode"))) return Core.fail("只能为本人的用电户申请变更。");
        if (r.param("LXR").trim().isEmpty() || r.param("LXDH").trim().isEmpty()) return Core.fail("请填写联系人和联系电话。");
        String flowNo = store(r, "changeBusinessApp1", r.param("YWZL"), type + "：" + r.param("BZ"),
                fields(r, CHANGE_FIELDS), new JSONObject(), r.param("LXR"), r.param("LXDH"));
        return Core.reply("0", "您的变更申请已受理，申请流水号：" + flowNo + "。");
    }

    /** The simple change of service. */
    static Object changeBusinessApp(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        String type = changeType(r, r.param("type"));
        if (type == null) return Core.fail("请选择正确的变更类型。");
        if (r.param("inTouch").trim().isEmpty() || r.param("tel").trim().isEmpty()) return Core.fail("请填写联系人和联系电话。");
        String flowNo = store(r, "changeBusinessApp", r.param("type"), type + "：" + r.param("detail"),
                fields(r, "inTouch", "tel", "detail", "type"), new JSONObject(), r.param("inTouch"), r.param("tel"));
        return Core.reply("0", "您的变更申请已受理，申请流水号：" + flowNo + "。");
    }

    /**
     * A change of customer details (changeType "01": contact, photos of both sides of the ID card)
     * or of payment details ("02": bank account, and a photo of the bank card), of the user's own
     * account and with the user's own ID number.
     */
    static Object messageChangeCommit(Request r) throws JSONException {
        JSONObject problem = r.loginProblem();
        if (problem != null) return problem;
        JSONObject user = r.user();
        String kind = r.server.data.getJSONObject("progress").getJSONObject("detailChangeTypes")
                .optString(r.param("changeType"), null);
        if (kind == null) return Core.fail("请选择变更类型。");
        if (!r.param("userNo").equals(user.optString("userCode"))) return Core.fail("只能变更本人用电户的资料。");
        if (!r.param("cardNo").trim().equalsIgnoreCase(user.optString("cardId"))) return Core.fail("证件号码与客户档案不符。");
        boolean bank = r.param("changeType").equals("02");
        JSONObject images = new JSONObject();
        for (int i = 1; i <= (bank ? 3 : 2); i++) {
            byte[] file = r.file("mImgPaths" + i);
            if (file == null || file.length == 0) return Core.fail("请上传所需的全部照片。");
            images.put("mImgPaths" + i, Base64.getEncoder().encodeToString(file));
        }
        String flowNo = store(r, "messageChangeCommit", r.param("changeType"), kind, fields(r, DETAIL_FIELDS), images,
                bank ? user.optString("inTouch") : r.param("contactName"),
                bank ? user.optString("telephone") : r.param("contactPhone"));
        return Core.reply("0", "您的" + kind + "申请已提交，申请流水号：" + flowNo + "。");
    }

    private static String changeType(Request r, String code) throws JSONException {
        return r.server.data.getJSONObject("progress").getJSONObject("changeTypes").optString(code, null);
    }

    private static JSONObject fields(Request r, String... names) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String name : names) {
            fields.put(name, r.param(name));
        }
        return fields;
    }

    private static JSONObject step(String name) throws JSONException {
        return new JSONObject().put("tacheName", name).put("time", Core.now("yyyy-MM-dd HH:mm"));
    }

    /** Stores a change request of the session user as an application accepted today; returns its flow number. */
    private static String store(Request r, String service, String applyType, String content, JSONObject fields,
            JSONObject images, String inTouch, String telephone) throws JSONException {
        JSONObject user = r.user();
        JSONArray all = r.server.list("applications");
        String flowNo = r.server.flowNo(all, user.optString("areaCode"));
        all.put(new JSONObject().put("flowNo", flowNo).put("service", service).put("applyType", applyType)
                .put("appType", "02").put("areaCode", user.optString("areaCode"))
                .put("userCode", user.optString("userCode")).put("userName", user.optString("userName"))
                .put("inTouch", inTouch).put("telephone", telephone).put("cardId", user.optString("cardId"))
                .put("address", user.optString("address")).put("appDate", Core.now("yyyy-MM-dd"))
                .put("appStatus", "1").put("content", content).put("steps", new JSONArray().put(step("业务受理")))
                .put("fields", fields).put("images", images));
        return flowNo;
    }
}
