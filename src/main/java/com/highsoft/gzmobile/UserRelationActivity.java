/*
 * Manages the accounts linked to the logged-in account: it shows the active account, lists the
 * linked accounts, and lets the user add, switch to or remove a link. Every relation request calls
 * HttpService with the one service name SERVICENAME and a "type" parameter of GET, ADD, CHANGE or
 * DEL; a separate getTelMessage call sends a phone check code. Each request names an
 * HttpServiceHandler field, and that field's handlerJSONResponse reads "result" and "msg" from the
 * reply. The list is rebuilt from GET and CHANGE replies with the active account as its first row,
 * and a successful ADD or DEL goes back through reInit to fetch the list again. The svcLocked flag
 * keeps ADD, CHANGE and DEL requests from overlapping, and mainUserCode and mainAreaCode hold the
 * account these requests are made for.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.adapt.UserRelaAdapter;
import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.NoScrollListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现用户的号关联功能。
 */
public class UserRelationActivity extends DetailListActivity {
    /**
     * Used as the header title and as the title of every dialog this activity shows.
     */
    protected String activityNameString = "多户号关联";
    // 服务名称
    protected String SERVICENAME = "userRelationNew";

    /**
     * Lists the active account in row 0, then the linked accounts; each row's map holds a display
     * "userCode", a "userName" and the raw "realCode".
     */
    private ListView listView;
    /**
     * Shows the active account code after formatting by FormatCommon.formatRight; it is set by
     * reInit and again after a successful switch.
     */
    private TextView activeAccountTextView;
    /**
     * The relation form inputs: linked account code, certificate number, phone number and SMS
     * check code. addRelationHandler reads all four, and reInit clears them.
     */
    private TextView relaUserCodeBox;
    private TextView relaCerNoBox;
    private TextView phoneNoBox;
    private TextView phoneCheckCodeBox;
    /**
     * Sends the phone check code request through applyTelCheckCode.
     */
    private Button phoneCheckBtn;

    /**
     * Set just before an ADD, CHANGE or DEL request is sent and cleared in that request's response
     * handler, in the catch of a failed send, and in reInit, so a second tap while a request is
     * pending does nothing.
     */
    private boolean svcLocked = false;
    /**
     * Account code sent as "userCode" in GET and ADD and as "userCode" in CHANGE; reInit and a
     * successful CHANGE update it from the session UserView.
     */
    private String mainUserCode;
    /**
     * Area code sent with every relation request; only reInit sets it, so a switch leaves it
     * unchanged.
     */
    private String mainAreaCode;

    private final int LIST_ITEM_HEIGHT = 55;

    /**
     * Builds the screen in code and from R.layout.user_relation, then loads the list; nothing is
     * built when checkLogin returns false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkLogin fails none of the view fields are assigned and reInit is not called, so
        // the handlers below must not run in that case.
        if (this.checkLogin()) {
            setActivityHeaderTitle(activityNameString);
            // The header's left button hides the keyboard and closes the activity through onclick.
            getHeaderLeftButton().setOnClickListener(onclick);
            // 初始化画面并加载资料
            final LinearLayout activeAccountLayout = new LinearLayout(this);
            // layoutParams fills the width and is shared by the label row and the list; textParams
            // wraps both label TextViews.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            activeAccountLayout.setLayoutParams(layoutParams);
            // 初始化当前活跃账号字样
            TextView currTextView = new TextView(this);
            currTextView.setLayoutParams(textParams);
            currTextView.setTextColor(getResources().getColor(
                    R.color.text_blue));
            currTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            currTextView.setText("当前活跃账号:");
            // 活跃账号数据
            activeAccountTextView = new TextView(this);
            activeAccountTextView.setLayoutParams(textParams);
            activeAccountTextView.setTextColor(getResources().getColor(
                    R.color.text_blue));
            activeAccountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            // 加入画面
            activeAccountLayout.addView(currTextView);
            activeAccountLayout.addView(activeAccountTextView);
            // The views are added in this order: the active-account row, then the list, then the
            // inflated form.
            this.addView(activeAccountLayout);

            // 关联户号的画面
            listView = new NoScrollListView(this, null);
            // NoScrollListView is built with a null attribute set and given the full-width
            // parameters.
            listView.setLayoutParams(layoutParams);
            this.addView(listView);

            // 加入画面
            LinearLayout content = (LinearLayout) this
                    .addViewById(R.layout.user_relation);
            // 初始化对应的控件
            // 所有关联表单控件获取
            relaUserCodeBox = (TextView) content
                    .findViewById(R.id.userrela_rels_usercode);
            relaCerNoBox = (TextView) content.findViewById(R.id.userrela_curr_no);
            phoneNoBox = (TextView) content.findViewById(R.id.phone_no);
            phoneCheckCodeBox = (TextView) content
                    .findViewById(R.id.phone_check_code);
            phoneCheckBtn = (Button) content.findViewById(R.id.phone_check_btn);
            // The check code request needs only a valid phone number, not the other form fields.
            phoneCheckBtn.setOnClickListener(applyTelCheckCode);
            // 关联按钮领取
            Button relaCommit = (Button) content
                    .findViewById(R.id.userrela_rela_commit);
            // These lookups and listener bindings must run before reInit, because reInit writes to
            // the form boxes and the label.
            relaCommit.setOnClickListener(addRelationHandler);
            // 列表刷新
            reInit();
        }
    }

    /**
     * The back key closes the activity and is reported as handled. Any other key returns false, so
     * this method does not consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = true;
        }
        return ret;
    }

    /**
     * Resets the screen and reloads the list: clears the lock and the form, reads the main account
     * from the session UserView, shows it, and sends a GET request whose reply goes to
     * onGetListSvcResponse.
     */
    private void reInit() {
        // Clearing the lock here lets the next ADD, CHANGE or DEL go through after a successful
        // add or delete has called this method.
        svcLocked = false;
        // 初始化各项表单值
        relaUserCodeBox.setText("");
        relaCerNoBox.setText("");
        phoneNoBox.setText("");
        phoneCheckCodeBox.setText("");

        // 进行相关服务的调用
        UserView uv = ((GDMAApplication) this.getApplication()).getUserView();
        // These values come from the session each time, so after a switch they follow the new
        // active account.
        mainUserCode = uv.getUserCode();
        mainAreaCode = uv.getAreaCode();
        activeAccountTextView.setText(FormatCommon
                .formatRight(((GDMAApplication) this.getApplication())
                        .getUserView().getUserCode(), 2));
        // GET requests the relation list for the main account; the names and values arrays are
        // matched by position.
        String names[] = { "type", "userCode", "areaCode" };
        String values[] = { "GET", mainUserCode, mainAreaCode };
        try {
            HttpService.getInstance().callService(UserRelationActivity.this,
                    SERVICENAME, names, values, onGetListSvcResponse);
        } catch (UnsupportedEncodingException e) {
            // If the request cannot be encoded, only a dialog is shown and the list stays as it
            // was.
            MessageBox.showMessageDialog(UserRelationActivity.this,
                    activityNameString, "登录已失效，请重新登录。");
        }
    }

    /**
     * Hides the soft keyboard for the clicked view's window before finishing, so the keyboard does
     * not stay on screen after the activity closes.
     */
    protected View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 获取键盘管理器
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Closes the activity without any server call.
            UserRelationActivity.this.finish();
        }
    };

    /**
     * Handles the GET reply. Results "98" and "97" clear the session and offer to log in again.
     * Any result other than "0" or "1" shows an error. Otherwise the list is rebuilt with the main
     * account first.
     */
    protected HttpServiceHandler onGetListSvcResponse = new HttpServiceHandler() {
        @Override
        protected void init() {
            setContext(UserRelationActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject jsonResponse,
                HttpResponse httpResponse) {
            // An empty result is treated below as a network problem, and msg is shown for other
            // error codes.
            String result = Util.getJsonValue(jsonResponse, "result");
            String msg = Util.getJsonValue(jsonResponse, "msg");
            // After the user confirms, the session UserView is set to null and reLogin is called;
            // the method returns false at once, while the dialog is still open.
            if ("98".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "登录已失效，请您重新登录。",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }
                        });
                return false;
            } else if ("97".equals(result)) {
                // Both buttons clear the session UserView, but only OK calls reLogin.
                MessageBox.showConfirmDialog(UserRelationActivity.this,
                        activityNameString, "您的账号已在别处登录，是否强制登录？",
                        new MessageBox.ConfirmDialogListener() {
                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog,
                                    int which) {
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                // Cancel only closes the dialog after clearing the session and
                                // starts no new login.
                                dialog.cancel();
                            }
                        });
                return false;
            } else if (!"0".equals(result) && !"1".equals(result)) {
                // 请求异常
                if ("".equals(result)) {
                    // An empty result gets a fixed network message, because msg has nothing to
                    // show in that case.
                    MessageBox.showMessageDialog(UserRelationActivity.this,
                            activityNameString, "抱歉，网络状况不好，请稍后重试。");
                } else {
                    MessageBox.showMessageDialog(UserRelationActivity.this,
                            activityNameString, msg);
                }
                return false;
            }

            // 服务响应成功
            // 重新加载数据进入列表
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            // Row 0 is always the main account, built from mainUserCode and the session user name,
            // whether or not any linked accounts come back.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userCode", FormatCommon.formatRight(mainUserCode, 2));
            String username = ((GDMAApplication) UserRelationActivity.this
                    .getApplication()).getUserView().getUserName();
            // A null user name gives an empty label; otherwise the formatted name is wrapped in
            // parentheses.
            map.put(
                    "userName",
                    (username == null ? "" : ("("
                            + FormatCommon.formatUserName(username) + ")")));
            // realCode keeps the code unformatted, so it can be compared with typed input in the
            // duplicate check.
            map.put("realCode", mainUserCode);
            list.add(map);
            JSONArray array = null;
            // A missing relaUserCodeList is ignored: array stays null and only row 0 is shown.
            try {
                array = jsonResponse.getJSONArray("relaUserCodeList");
            } catch (JSONException e) {
            }
            // Linked rows are added only for result "0"; result "1" passes the error check but
            // shows row 0 alone.
            if ("0".equals(result) && array != null && array.length() > 0) {
                JSONObject object = null;
                for (int i = 0; i < array.length(); i++) {
                    try {
                        object = array.optJSONObject(i);
                        String userCode = object.getString("relaUserCode");
                        String userNameStr = null;
                        // Names longer than 10 characters keep their first 9 and gain "...": a
                        // 12-character name becomes 9 characters plus "...", while a 10-character
                        // name is kept whole.
                        if (object.getString("relaUserName").length() > 10) {
                            userNameStr = object.getString("relaUserName")
                                    .substring(0, 9) + "...";
                        } else {
                            userNameStr = object.getString("relaUserName");
                        }
                        map = new HashMap<String, String>();
                        // Linked rows use the same three keys as row 0, so the adapter and the
                        // duplicate check treat every row the same way.
                        map.put("userCode",
                                FormatCommon.formatRight(userCode, 2));
                        map.put("userName",
                                (userNameStr == null ? ""
                                        : ("(" + FormatCommon
                                                .formatUserName(userNameStr) + ")")));
                        map.put("realCode", userCode);
                        list.add(map);
                    } catch (JSONException e) {
                        // A row with a missing field is skipped and the loop goes on, so one bad
                        // entry does not empty the list.
                        e.printStackTrace();
                    }
                }
            }
            // The adapter binds "userCode" to R.id.userrela_account and "userName" to
            // R.id.userrela_name; it is built anew on each reply and replaces the old one.
            UserRelaAdapter adapter = new UserRelaAdapter(
                    UserRelationActivity.this, list,
                    R.layout.user_relation_item, new String[] { "userCode",
                            "userName" }, new int[] { R.id.userrela_account,
                            R.id.userrela_name });
            // The divider is cleared each time the adapter is set.
            listView.setDivider(null);
            listView.setAdapter(adapter);
            return true;
        }
    };
    /**
     * Checks the phone box and then requests an SMS check code. This request does not use
     * svcLocked.
     */
    private View.OnClickListener applyTelCheckCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String telphone = phoneNoBox.getText().toString();
            // The empty check sees the untrimmed text, while the request below sends the trimmed
            // number.
            if (telphone == null || "".equals(telphone)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "请输入手机号码。");
            } else if (!FormCheck.checkIsPhone(telphone)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
            } else {
                // 调用远程服务，并注册监听后的处理程序
                String names[] = { "telphone", "smType" };
                // "smType" is sent as the fixed value "03" with the trimmed phone number.
                String values[] = { telphone.trim(), "03" };
                try {
                    HttpService.getInstance().callService(
                            UserRelationActivity.this, "getTelMessage",
                            names, values, onGetCheckNoSuccess);
                } catch (UnsupportedEncodingException e) {
                    MessageBox.showMessageDialog(UserRelationActivity.this,
                            activityNameString, "抱歉，操作失败，请稍后重试。");
                }
            }
        }
    };

    /**
     * Handles the check code reply: only result "0" counts as sent; an empty result shows a
     * network message, and any other result shows the server's msg.
     */
    protected HttpServiceHandler onGetCheckNoSuccess = new HttpServiceHandler() {
        @Override
        protected void init() {
            setContext(UserRelationActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject jsonResponse,
                HttpResponse httpResponse) {
            String result = Util.getJsonValue(jsonResponse, "result");
            String msg = Util.getJsonValue(jsonResponse, "msg");
            // Any result other than "0", including the session codes handled elsewhere, is shown
            // as a plain dialog here.
            if (!"0".equals(result)) {
                // 服务响应不成功
                if ("".equals(result)) {
                    MessageBox.showMessageDialog(UserRelationActivity.this,
                            activityNameString, "网络状况不好，请稍后再试。");
                } else {
                    MessageBox.showMessageDialog(UserRelationActivity.this,
                            activityNameString, msg);
                }
                return false;
            }
            // 向用户发送信息
            MessageBox.showMessageDialog(UserRelationActivity.this,
                    activityNameString, "已将验证码发送到您的手机，请注意查收。");
            return true;
        }
    };

    /**
     * Validates the form and sends an ADD request. Checks run in order, and the first failure
     * shows its message and stops: each of the four fields must be filled, the account must differ
     * from the session account, and it must not already be in the list.
     */
    private View.OnClickListener addRelationHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 获取各自的服务值
            String relaUserCode = relaUserCodeBox.getText().toString();
            String relaCerNo = relaCerNoBox.getText().toString();
            String telephone = phoneNoBox.getText().toString();
            String validateCode = phoneCheckCodeBox.getText().toString();
            // These checks compare exact text with no trimming, so input made only of spaces
            // passes.
            if (relaUserCode.equals("")) {
                // 关联账户不可以为空
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "关联帐号不能为空。");
            } else if (relaCerNo.equals("")) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "证件号码不能为空。");
            } else if (telephone.equals("")) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "手机号码不能为空。");
            } else if (validateCode.equals("")) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "手机验证码不能为空。");
            } else {
                UserView uv = ((GDMAApplication) UserRelationActivity.this
                        .getApplication()).getUserView();
                // The self check compares against the session UserView's code, not against
                // mainUserCode.
                if (relaUserCode.equals(uv.getUserCode())) {
                    // 关联账户不可以为自身
                    MessageBox.showMessageDialog(UserRelationActivity.this,
                            activityNameString, "不能关联登录帐户本身。");
                } else {
                    // 不能关联两个相同的账户
                    UserRelaAdapter adapter = (UserRelaAdapter) listView
                            .getAdapter();
                    // Before the first list response arrives the adapter is null and the duplicate
                    // check is skipped. The comparison uses each row's unmasked realCode value,
                    // the first row included.
                    if (adapter != null) {
                        // For example, typing the code stored as realCode in row 2 stops at i = 2
                        // with the duplicate message, and no request is sent.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            String uc = ((HashMap<String, String>) adapter
                                    .getItem(i)).get("realCode");
                            if (relaUserCode.equals(uc)) {
                                MessageBox.showMessageDialog(
                                        UserRelationActivity.this,
                                        activityNameString, "该户号已在您的关联列表中。");
                                return;
                            }
                        }
                    }
                    // 进行远程服务的调用处理
                    if (!svcLocked) {
                        // The lock is taken only after all checks pass; a failed check leaves it
                        // clear.
                        svcLocked = true;
                        String names[] = { "type", "userCode", "relaUserCode",
                                "areaCode", "relaCerNO", "telephone",
                                "validateCode" };
                        // The relation fields are sent as typed, untrimmed, alongside mainUserCode
                        // and mainAreaCode.
                        String values[] = { "ADD", mainUserCode, relaUserCode,
                                mainAreaCode, relaCerNo, telephone,
                                validateCode };
                        try {
                            HttpService.getInstance().callService(
                                    UserRelationActivity.this, SERVICENAME,
                                    names, values, addRelationSvc);
                        } catch (UnsupportedEncodingException e) {
                            // An encoding failure releases the lock right away, because no
                            // response will arrive to release it.
                            svcLocked = false;
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the ADD reply. The lock is released first, whatever the outcome. On "0" a toast is
     * shown and reInit clears the form and reloads the list. Other results show a dialog and keep
     * the typed values for another try.
     */
    protected HttpServiceHandler addRelationSvc = new HttpServiceHandler() {
        @Override
        protected void init() {
            setContext(UserRelationActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(final JSONObject jsonResponse,
                HttpResponse httpResponse) {
            // Clearing the lock before checking the result lets a new request go out even after an
            // error.
            svcLocked = false;
            String result = Util.getJsonValue(jsonResponse, "result");
            String msg = Util.getJsonValue(jsonResponse, "msg");
            if ("0".equals(result)) {
                Toast.makeText(UserRelationActivity.this, "成功添加关联账户。",
                        Toast.LENGTH_SHORT).show();
                // reInit sends a new GET, so the added account shows up only when that reply
                // arrives.
                reInit();
                return true;
            } else if ("98".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "登录已失效，请您重新登录。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }
                        });
            } else if ("97".equals(result)) {
                MessageBox.showConfirmDialog(UserRelationActivity.this,
                        activityNameString, "您的账号已在别处登录，是否强制登录？",
                        new MessageBox.ConfirmDialogListener() {
                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog,
                                    int which) {
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                dialog.cancel();
                            }
                        });
            } else if ("".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "抱歉，网络状况不好，请稍后重试。");
            } else {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, msg);
            }
            // All non-success branches reach this return after their dialog is set up.
            return false;
        }
    };

    /**
     * Click listener bound to one account code, given at construction, that asks the server to
     * switch the active account to that code with a CHANGE request.
     */
    public class OnViewAccountListener implements View.OnClickListener {
        private String lookCode;

        public OnViewAccountListener(String lookCode) {
            super();
            this.lookCode = lookCode;
        }

        public String getLookCode() {
            return lookCode;
        }

        @Override
        public void onClick(View v) {
            String viewAccount = getLookCode();
            UserView uv = ((GDMAApplication) UserRelationActivity.this
                    .getApplication()).getUserView();
            // Choosing the account that is already active shows a message and sends nothing.
            if (uv.getUserCode().equals(viewAccount)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "该户号正在使用中。");
            } else {
                // A click while another ADD, CHANGE or DEL is pending does nothing.
                if (!svcLocked) {
                    svcLocked = true;
                    String names[] = { "type", "relaUserCode", "areaCode",
                            "userCode" };
                    // CHANGE sends the chosen code as "relaUserCode" and the current main account
                    // as "userCode".
                    String values[] = { "CHANGE", viewAccount, mainAreaCode,
                            mainUserCode };
                    try {
                        HttpService.getInstance().callService(
                                UserRelationActivity.this, SERVICENAME, names,
                                values, changeViewSvcResponse);
                    } catch (UnsupportedEncodingException e) {
                        svcLocked = false;
                    }
                }
            }
        }
    }
    /**
     * Converts a dp value to pixels with the screen density, adding 0.5 before the int cast so
     * positive results round to the nearest pixel.
     */
    static public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 33 dp at density 1.5 gives 49.5 + 0.5 = 50.0, which is cast to 50.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Handles the CHANGE reply. On "0" it replaces the session UserView with the reply's
     * relaUserView, updates the label, rebuilds the list from relaUserCodeList with the new active
     * account first, and updates mainUserCode. Other results show the same dialogs as the other
     * handlers.
     */
    protected HttpServiceHandler changeViewSvcResponse = new HttpServiceHandler() {
        @Override
        protected void init() {
            setContext(UserRelationActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject jsonResponse,
                HttpResponse httpResponse) {
            // The lock is released before the result is read, so every reply frees it.
            svcLocked = false;
            String result = Util.getJsonValue(jsonResponse, "result");
            String msg = Util.getJsonValue(jsonResponse, "msg");
            if ("0".equals(result)) {
                // 视图切换成功
                UserView userView = null;
                try {
                    // If relaUserView is missing, the handler returns true at once with the
                    // session, label and list left as they were.
                    userView = UserView.getInstance(jsonResponse
                            .getJSONObject("relaUserView"));
                } catch (JSONException e) {
                    return true;
                }
                // 保存用户信息
                ((GDMAApplication) UserRelationActivity.this.getApplication())
                        .setUserView(userView);
                // The session must be replaced before the list is built, because row 0 below reads
                // its code and name from the session.
                activeAccountTextView.setText(FormatCommon.formatRight(
                        userView.getUserCode(), 2));

                // 数据加载完毕
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();
                // Row 0 now holds the new active account, read back from the session that was just
                // set.
                String activeUserCode = ((GDMAApplication) UserRelationActivity.this
                        .getApplication()).getUserView().getUserCode();
                map.put("userCode", FormatCommon.formatRight(activeUserCode, 2));
                String username = ((GDMAApplication) UserRelationActivity.this
                        .getApplication()).getUserView().getUserName();
                map.put(
                        "userName",
                        (username == null ? "" : ("("
                                + FormatCommon.formatUserName(username) + ")")));
                map.put("realCode", activeUserCode);
                list.add(map);
                JSONArray array;
                // If relaUserCodeList is missing, the handler returns here. The session and the
                // active label have already switched and mainUserCode follows them, but the list
                // and the toast are skipped.
                try {
                    array = jsonResponse.getJSONArray("relaUserCodeList");
                } catch (JSONException e1) {
                    mainUserCode = userView.getUserCode();
                    return true;
                }
                JSONObject object = null;
                // The loop repeats the GET handler's row building, including skipping bad entries
                // and cutting names longer than 10 characters to 9 plus "...".
                for (int i = 0; i < array.length(); i++) {
                    try {
                        object = array.optJSONObject(i);
                        String userCode = object.getString("relaUserCode");
                        String userNameStr2 = null;
                        if (object.getString("relaUserName").length() > 10) {
                            userNameStr2 = object.getString("relaUserName")
                                    .substring(0, 9) + "...";
                        } else {
                            userNameStr2 = object.getString("relaUserName");
                        }
                        map = new HashMap<String, String>();
                        map.put("userCode",
                                FormatCommon.formatRight(userCode, 2));
                        map.put("userName",
                                (userNameStr2 == null ? ""
                                        : ("(" + FormatCommon
                                                .formatUserName(userNameStr2) + ")")));
                        map.put("realCode", userCode);
                        list.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 更换adapter
                UserRelaAdapter adapter = new UserRelaAdapter(
                        UserRelationActivity.this, list,
                        R.layout.user_relation_item,
                        new String[] { "userCode", "userName" }, new int[] {
                                R.id.userrela_account, R.id.userrela_name });
                // Replacing the adapter makes later duplicate checks in addRelationHandler use
                // this new list.
                listView.setDivider(null);
                listView.setAdapter(adapter);

                // 重新获取主户号
                UserView uv = ((GDMAApplication) UserRelationActivity.this
                        .getApplication()).getUserView();
                // mainUserCode follows the new active account, so later GET and ADD requests are
                // made for it; mainAreaCode is not changed.
                mainUserCode = uv.getUserCode();

                Toast.makeText(UserRelationActivity.this, "切换账户成功。",
                        Toast.LENGTH_SHORT).show();
                // True is returned only on this path and on the two early returns above.
                return true;
            } else if ("".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "抱歉，网络状况不好，请稍后重试。");
            } else if ("98".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "登录已失效，请您重新登录。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }

                        });
            } else if ("97".equals(result)) {
                MessageBox.showConfirmDialog(UserRelationActivity.this,
                        activityNameString, "您的账号已在别处登录，是否强制登录？",
                        new MessageBox.ConfirmDialogListener() {
                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog,
                                    int which) {
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                dialog.cancel();
                            }
                        });
            } else {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, msg);
            }
            // Every failure branch ends here after its dialog has been set up.
            return false;
        }
    };

    /**
     * Click listener bound to one account code, given at construction, that sends a DEL request
     * removing that account from the relation list.
     */
    public class OnDelAccountListener implements View.OnClickListener {
        private String lookCode;

        public OnDelAccountListener(String lookCode) {
            super();
            this.lookCode = lookCode;
        }

        public String getLookCode() {
            return lookCode;
        }

        @Override
        public void onClick(View v) {
            String delAccount = getLookCode();
            UserView uv = ((GDMAApplication) UserRelationActivity.this
                    .getApplication()).getUserView();
            String userCode = uv.getUserCode();

            // The active account cannot be deleted; the user gets a message and no request is
            // sent.
            if (userCode.equals(delAccount)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "该帐号正在使用中，请退出后删除。");
            } else {
                if (!svcLocked) {
                    svcLocked = true;
                    String names[] = { "type", "userCode", "relaUserCode",
                            "areaCode" };
                    // DEL sends the session UserView's code as "userCode", not mainUserCode.
                    String values[] = { "DEL", userCode, delAccount,
                            mainAreaCode };
                    try {
                        HttpService.getInstance().callService(
                                UserRelationActivity.this, SERVICENAME, names,
                                values, delRelationSvcResponse);
                    } catch (UnsupportedEncodingException e) {
                        svcLocked = false;
                    }
                }
            }
        }
    }

    /**
     * Handles the DEL reply. The lock is released first. On "0" the server's msg is shown as a
     * toast and reInit reloads the list. Other results show dialogs.
     */
    protected HttpServiceHandler delRelationSvcResponse = new HttpServiceHandler() {
        @Override
        protected void init() {
            setContext(UserRelationActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject jsonResponse,
                HttpResponse httpResponse) {
            svcLocked = false;
            String result = Util.getJsonValue(jsonResponse, "result");
            String msg = Util.getJsonValue(jsonResponse, "msg");
            if ("0".equals(result)) {
                // The success toast shows the server's msg text, not a fixed message.
                Toast.makeText(UserRelationActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
                // reInit also clears the form, so any text typed before the delete is lost.
                reInit();
                return true;
            } else if ("98".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "登录已失效，请您重新登录。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }
                        });
            } else if ("97".equals(result)) {
                MessageBox.showConfirmDialog(UserRelationActivity.this,
                        activityNameString, "您的账号已在别处登录，是否强制登录？",
                        new MessageBox.ConfirmDialogListener() {
                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                reLogin();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog,
                                    int which) {
                                ((GDMAApplication) getApplication())
                                        .setUserView(null);
                                dialog.cancel();
                            }
                        });
            } else if ("".equals(result)) {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, "抱歉，网络状况不好，请稍后重试。");
            } else {
                MessageBox.showMessageDialog(UserRelationActivity.this,
                        activityNameString, msg);
            }
            // Failure branches leave the current list and the form unchanged.
            return false;
        }
    };

}
