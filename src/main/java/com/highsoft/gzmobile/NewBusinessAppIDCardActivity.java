/*
 * Handles the final step of a new electricity connection application: the user picks a certificate
 * type, an importance flag, a customer nature and a multi-person household flag, then enters a
 * certificate number and an application memo. Each spinner listener stores the code that matches
 * the chosen label in a field, and the submit handler reads those fields. On the next-step click
 * the input is checked and merged with the extras passed in from the earlier screen. The request
 * is then sent to the "newBusinessApp" service through HttpService, and onServiceResponse turns
 * the result code into a dialog.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

//新装用电，填写证件信息,提交申请
public class NewBusinessAppIDCardActivity extends HeaderFooterActivity {

	/**
	 * Each spinner's listener writes the code for its selection into cardType, isVIP, custInstance
	 * or houseFlag, which the submit handler reads later.
	 */
	private Spinner cardTypeSpinner, isVIPSpinner, custInstanceSpinner,
			houseFlagSpinner;
	/**
	 * cardNo is required before submission; applyInfo is optional but is limited to 500 characters
	 * after trimming.
	 */
	private EditText cardNo, applyInfo;
	/**
	 * Triggers validation and the service call; the screen never submits without this click.
	 */
	private Button nextStep;
	/**
	 * Display labels for certificate types, matched by index to tipCodes (16 entries each), so the
	 * two arrays must be edited together; e.g. choosing 护照 at position 8 sends tipCodes[8] = "09",
	 * and the last label maps to "99".
	 */
	private static final String[] types = { "居民身份证", "户口簿", "驾驶证", "军人证", "企业工商营业执照",
			"社会团体法人登记证书", "购房合同", "组织机构代码证", "护照", "房产证", "产权证", "建设规划许可证", "土地规划许可证",
			"施工许可证", "台胞证", " 其它" };

	/**
	 * Labels for the importance flag, matched by index to tipCodes1: position 0 "否" sends "0" and
	 * position 1 "是" sends "1".
	 */
	private static final String[] types1 = { "否", "是" };
	/**
	 * Four customer-nature labels matched by index to tipCodes2 ("01" to "04"); adding a label
	 * without a code would make the listener index past the end of tipCodes2.
	 */
	private static final String[] types2 = { "一户一表", "和表用户", "执行居民的非居用户",
			"其他" };
	/**
	 * Labels for the multi-person household flag, matched by index to tipCodes3.
	 */
	private static final String[] types3 = { "否", "是" };

	// 证件类型 cert_type，与types按位置对应，99其他
    private static final String[] tipCodes = {"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12", "13", "14", "15", "99"};

    // is_important（0：否；1：是）
    private static final String[] tipCodes1 = {"0", "1"};

    // 用户性质 cust_instance:是否和表用户:01一户一表)02和表用户)03执行居民的非居用户)04其他)
    private static final String[] tipCodes2 = {"01", "02", "03", "04"};

    // 是否“一户多人”,house_flag（0:否 1:是）
    private static final String[] tipCodes3 = {"0", "1"};

    // 证件类型
    private String cardType = "01";
    // is_important
    private String isVIP = "0";
    // 用户性质
    private String custInstance = "01";
    // 是否“一户多人”
    private String houseFlag = "0";

    // 提示标题
    protected String activityNameString = "新装用电";

    // 声明对象
    private ArrayAdapter<String> adapter, adapter1, adapter2, adapter3;

    /**
     * Response callback passed to callService; handlerJSONResponse returns false for result codes
     * "98", "97" and the empty string, and true for "0" and for any other code.
     */
    private HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
        @Override
        protected void init() {
            // Binds the handler to this activity through setContext.
            setContext(NewBusinessAppIDCardActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject jobject,
                                           HttpResponse response) {
            // 根据返回结果提示用户
            boolean result = true;

            // An empty result code is treated below as a network problem, separate from every
            // server-sent code.
            String resultCode = Util.getJsonValue(jobject, "result");
            // msg is shown to the user both on success and for unrecognised error codes.
            String msg = Util.getJsonValue(jobject, "msg");

            // "0" means the application was accepted: the server message is shown, and pressing OK
            // opens MainFunctionActivity.
            if ("0".equals(resultCode)) {
                MessageBox.showMessageDialog(
                        NewBusinessAppIDCardActivity.this, activityNameString,
                        msg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Opens the main function screen after the success dialog is
                                // dismissed; finish() is not called on this activity here.
                                Intent intent = new Intent(
                                        NewBusinessAppIDCardActivity.this,
                                        MainFunctionActivity.class);
                                startActivity(intent);
                            }
                        });
            } else {
                // "98" means the login has expired: the stored user view on the application object
                // is cleared and reLogin() is called once the dialog is closed.
                if ("98".equals(resultCode)) {
                    MessageBox.showMessageDialog(
                            NewBusinessAppIDCardActivity.this, activityNameString,
                            "登录已失效，请您重新登录。",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                    ((GDMAApplication) getApplication())
                                            .setUserView(null);
                                    // 登录失败时，显示登录页面
                                    reLogin();
                                }
                            });
                    // Set to false so the caller sees that the request did not succeed.
                    result = false;
                } else if ("97".equals(resultCode)) {
                    // "97" means the account is logged in elsewhere: OK clears the stored user
                    // view and calls reLogin(), while Cancel only closes the dialog and keeps the
                    // current state.
                    MessageBox.showConfirmDialog(
                            NewBusinessAppIDCardActivity.this, activityNameString,
                            "您的账号已在别处登录，是否强制登录？",
                            new MessageBox.ConfirmDialogListener() {
                                @Override
                                public void onOK(DialogInterface dialog,
                                                 int which) {
                                    dialog.cancel();
                                    ((GDMAApplication) getApplication())
                                            .setUserView(null);
                                    // 登录失败时，显示登录页面
                                    reLogin();
                                }

                                @Override
                                public void onCancel(DialogInterface dialog,
                                                     int which) {
                                    dialog.cancel();
                                }
                            });
                    result = false;
                } else if ("".equals(resultCode)) {
                    // No result code at all is reported as poor network conditions, whatever msg
                    // holds.
                    MessageBox
                            .showMessageDialog(NewBusinessAppIDCardActivity.this,
                                    activityNameString, "抱歉，网络状况不好，请稍后重试。");
                    result = false;
                } else {
                    // Any other code shows the server's msg as is, and result stays true.
                    MessageBox.showMessageDialog(
                            NewBusinessAppIDCardActivity.this, activityNameString,
                            msg);
                }
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, and resizes the layout when the
        // keyboard appears so the fields stay reachable.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.new_card_pic_app);

        setActivityHeaderTitle(activityNameString);
        // The right header button is unused on this screen.
        getHeaderRightButton().setVisibility(Button.GONE);

        cardTypeSpinner = (Spinner) findViewById(R.id.cardTypeDrop);
        cardNo = (EditText) findViewById(R.id.cardNo);
        isVIPSpinner = (Spinner) findViewById(R.id.isVIP);
        custInstanceSpinner = (Spinner) findViewById(R.id.custInstance);
        houseFlagSpinner = (Spinner) findViewById(R.id.houseFlag);
        applyInfo = (EditText) findViewById(R.id.applyInfo);
        nextStep = (Button) findViewById(R.id.nextStep);

        // 把数组数据适配到spinnerAdapter中去:主动加载代码
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types);
        // Each adapter is built from the label array that sits at the same index as its code
        // array, which is what keeps position and code aligned.
        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types1);
        adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types2);
        adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types3);

        // Only the drop-down rows use the dropdown item layout; the closed spinner keeps
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 把adapter适配到相应的spinner上
        cardTypeSpinner.setAdapter(adapter);
        isVIPSpinner.setAdapter(adapter1);
        custInstanceSpinner.setAdapter(adapter2);
        houseFlagSpinner.setAdapter(adapter3);

        // 选择监听器
        cardTypeSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    // position indexes straight into tipCodes, which has the same length as types,
                    // so every selectable position has a code.
                    @Override
                    // position:选择项的索引号(从0开始)
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // 保存所选项对应的代码
                        cardType = tipCodes[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

        // 选择监听器
        isVIPSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    // Maps position 0 or 1 to "0" or "1" for is_important.
                    @Override
                    // position:选择项的索引号(从0开始)
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // 保存所选项对应的代码
                        isVIP = tipCodes1[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

        // 选择监听器
        custInstanceSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    // Maps positions 0 to 3 onto "01" to "04" for cust_instance.
                    @Override
                    // position:选择项的索引号(从0开始)
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // 保存所选项对应的代码
                        custInstance = tipCodes2[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

        // 选择监听器
        houseFlagSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                    // Maps position 0 or 1 to "0" or "1" for house_flag.
                    @Override
                    // position:选择项的索引号(从0开始)
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // 保存所选项对应的代码
                        houseFlag = tipCodes3[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

        // 执行下一步按钮
        nextStep.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {// 检查值
                // Validation order: the certificate number must be non-blank after trimming before
                // the memo length is checked, so only one error dialog shows per click.
                if (cardNo.getText().toString().trim().equals("")) {
                    MessageBox.showMessageDialog(NewBusinessAppIDCardActivity.this,
                            activityNameString, "请填写证件号码。");
                } else {
                    // length() counts UTF-16 chars, so 500 Chinese characters are allowed and 501
                    // are rejected, with the count taken after trimming.
                    if (applyInfo.getText().toString().trim().length() > 500) {
                        MessageBox.showMessageDialog(NewBusinessAppIDCardActivity.this,
                                activityNameString, "申请内容不能多于500个汉字，请重新填写。");
                    } else {

                        // 参数清单
                        Intent intent = getIntent();
                        // Values from the earlier application steps come in as extras on the
                        // launching intent and are forwarded unchanged.
                        Bundle bundle = intent.getExtras();

                        // 保存客户名称
                        String cust_name = bundle.getString("cust_name");

                        // 申请类型
                        String apply_type = "A05";

                        // 用户类型
                        String custType = "111";

                        // 电压等级
                        String volt_level = "101";

                        // 用电分类
                        String elec_classifi = "5";

                        // apply_type, custType, volt_level and elec_classifi above are fixed
                        // constants sent with every submission; apply_capa is read from the
                        // extras.
                        String apply_capa = bundle.getString("apply_capa");

                        // 地市
                        String areaId = bundle.getString("areaCode");
                        // The extra "areaCode" is sent under the same request name, and area_no is
                        // passed separately.
                        String area_no = bundle.getString("area_no");

                        // 县区
                        String city = bundle.getString("city");

                        // 乡镇
                        String country = bundle.getString("country");

                        // 街道
                        String road = bundle.getString("road");

                        // 小区
                        String community = bundle.getString("community");

                        // 详细地址
                        String cust_addr = bundle.getString("cust_addr");

                        // 行业类别
                        String trade_type = bundle.getString("trade_type");

                        // elec_kind and city_tag are forwarded from the extras without being
                        // checked.
                        String elec_kind = bundle.getString("elec_kind");

                        // 城市乡村标志
                        String city_tag = bundle.getString("city_tag");

                        // 联系人
                        String contact = bundle.getString("contact");

                        // 联系电话
                        String mobilephone = bundle.getString("mobilephone");

                        // 固定电话
                        String cont_tel = bundle.getString("cont_tel");

                        // 证件类型
                        String cert_type = cardType;

                        // is_important
                        String is_vip = isVIP;

                        // 用户性质
                        String cust_instance = custInstance;

                        // 是否“一户多人”
                        String house_flag = houseFlag;

                        // 证件号码
                        String cert_num = cardNo.getText().toString().trim();

                        // 申请信息
                        String apply_memo = applyInfo.getText().toString().trim();

                        // 请求参数清单
                        String[] paramNames = {"areaCode", "cust_name", "apply_capa", "area_no",
                                "city", "country", "road", "community", "cust_addr",
                                "trade_type", "elec_kind", "city_tag", "contact",
                                "mobilephone", "cont_tel", "cert_type", "is_important",
                                "cust_instance", "house_flag", "cert_num", "apply_memo",
                                "apply_type", "volt_level", "elec_classifi", "cust_type"};

                        //参数值清单
                        String[] paramValues = {areaId, cust_name, apply_capa, area_no,
                                city, country, road, community, cust_addr,
                                trade_type, elec_kind, city_tag, contact,
                                mobilephone, cont_tel, cert_type, is_vip,
                                cust_instance, house_flag, cert_num, apply_memo,
                                apply_type, volt_level, elec_classifi, custType};

                        // paramNames and paramValues are parallel arrays of 25 entries each,
                        // matched by index, so cust_type at index 24 takes custType; inserting a
                        // name without a value at the same position would shift every later pair.
                        try {
                            // The response arrives at onServiceResponse, which decides which
                            // dialog to show from the result code.
                            HttpService.getInstance().callService(
                                    NewBusinessAppIDCardActivity.this,
                                    "newBusinessApp", paramNames,
                                    paramValues, onServiceResponse);
                        } catch (UnsupportedEncodingException e) {
                            // An UnsupportedEncodingException while building the request is shown
                            // as a generic service error, and nothing is sent.
                            MessageBox
                                    .showMessageDialog(NewBusinessAppIDCardActivity.this,
                                            activityNameString,
                                            "抱歉，网络服务出错，请您稍后重试。");
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the back key is handled: it finishes this activity and returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for every other key; super.onKeyDown is not called, so this method performs
        // no default handling for those keys.
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 当为返回按钮退出事件
            // Closes only this screen and returns to whatever activity lies below it in the back
            // stack.
            NewBusinessAppIDCardActivity.this.finish();
            ret = true;
        }
        return ret;
    }
}
