/*
 * Collects the supplementary details of a new electricity connection application and sends them,
 * together with the fields passed in the launching Intent, to the "newBusinessApp" service.
 * onCreate binds three text fields, an application-content box, two yes/no spinners and three date
 * pickers. The spinner listeners keep the add_col3 and add_col4 codes in fields that the "next"
 * click handler reads at submit time. That handler validates the input in a fixed order and calls
 * checkTime, then builds parallel key and value arrays for HttpService. The server's reply arrives
 * in onServiceResponse, which branches on the returned result code.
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
import com.highsoft.gzmobile.widget.DateEdit;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/***************************************************************************
 * 
 * @NAME： OtherHighNewBusinessElecActivity.java
 * 
 * @FUNCTION：新装用电申请的补充信息填写与提交
 **************************************************************************/

public class OtherHighNewBusinessElecActivity extends HeaderFooterActivity
{

    /** add_col3 下拉选项 */
    private static final String[] types =
    { "否", "是" };

    /** add_col4 下拉选项 */
    private static final String[] types1 =
    { "否", "是" };

    /** add_col3 取值（是：1，否：0） */
    private static final String[] tipCodes =
    { "0", "1" };

    /** add_col4 取值（是：1，否：0） */
    private static final String[] tipCodes1 =
    { "0", "1" };

    /** spinner适配器 */
    private ArrayAdapter<String> adapter;

    /**
     * Adapter for the add_col4 spinner, kept apart from adapter even though both show the same two
     * labels.
     */
    private ArrayAdapter<String> adapter1;

    /**
     * Starts at "0" to match the spinner's initial position 0 ("否"), so it holds a valid code
     * before any selection event arrives.
     */
    private String add_col3 = "0";// 否(0)，是(1)

    /**
     * Starts at "0" for the same reason as add_col3, to match position 0 of the add_col4 spinner.
     */
    private String add_col4 = "0";// 否(0)，是(1)

    private Button nextStep;

    private Spinner addCol3Spinner;

    private Spinner addCol4Spinner;

    /** 计划投产容量 */
    private EditText planCapa;

    /** 计划投产电量 */
    private EditText addCol1;

    /** 投产容量 */
    private EditText addCol2;

    /** 申请内容 */
    private EditText applyInfo;

    /** 计划完成时间 */
    private DateEdit planTime;

    /** 可提前完成时间 */
    private DateEdit deforeTime;

    /** 接火送电时间 */
    private DateEdit completeTime;

    /**
     * Used as the header title and as the title of every dialog this activity shows.
     */
    protected String activityNameString = "新装用电";

    /**
     * All submission logic sits in the click listener set up here; onCreate itself only wires
     * views, adapters and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens and resizes the window when it
        // appears, so the lower fields and the button stay reachable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.other_high_new_elec);

        setActivityHeaderTitle(activityNameString);
        // This screen has no use for the header's right-hand button, so it is removed from the
        // layout.
        getHeaderRightButton().setVisibility(View.GONE);

        addCol3Spinner = (Spinner) findViewById(R.id.add_col3);
        addCol4Spinner = (Spinner) findViewById(R.id.add_col4);
        // 计划投产容量
        planCapa = (EditText) findViewById(R.id.plan_capa);
        // 计划投产电量
        addCol1 = (EditText) findViewById(R.id.add_col1);
        // 投产容量
        addCol2 = (EditText) findViewById(R.id.add_col2);

        // 申请内容
        applyInfo = (EditText) findViewById(R.id.applyInfo);

        // 下一步
        nextStep = (Button) findViewById(R.id.nextStep);

        // 计划完成时间
        planTime = (DateEdit) findViewById(R.id.plan_time);
        // 可提前完成时间
        deforeTime = (DateEdit) findViewById(R.id.defore_time);
        // 接火送电时间
        completeTime = (DateEdit) findViewById(R.id.complete_time);

        // One Date instance seeds all three pickers, so they all start at the moment the screen
        // was created.
        Date dt = new Date();
        planTime.setDate(dt);
        deforeTime.setDate(dt);
        completeTime.setDate(dt);

        // The adapters display the labels, and a label's position doubles as the index into
        // tipCodes or tipCodes1 in the listeners below.
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types);
        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types1);
        // 设置下拉风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addCol3Spinner.setAdapter(adapter);
        addCol4Spinner.setAdapter(adapter1);

        addCol3Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {

                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // The position maps straight to a code, so choosing position 1 ("是") sets
                        // "1". This depends on types and tipCodes having the same length and
                        // order.
                        add_col3 = tipCodes[position];
                    }

                    // When nothing is selected, the last chosen code is kept.
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });
        addCol4Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {

                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // Same mapping as for add_col3, using tipCodes1: position 0 gives "0" and
                        // position 1 gives "1".
                        add_col4 = tipCodes1[position];
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });

        // 点击下一步
        nextStep.setOnClickListener(new Button.OnClickListener()
        {

            // The checks run as one else-if chain, so only the first failing check shows a
            // message. The request is sent only when every check and checkTime pass.
            @Override
            public void onClick(View v)
            {
                // The text is trimmed first, so input made only of spaces counts as missing.
                if (planCapa.getText().toString().trim().equals(""))
                {
                    MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                            activityNameString, "请填写计划投产容量。");
                } else if (addCol1.getText().toString().trim().equals(""))
                {
                    MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                            activityNameString, "请填写计划投产电量（月）。");
                } else if (addCol2.getText().toString().trim().equals(""))
                {
                    MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                            activityNameString, "请填写投产容量。");
                } else if (applyInfo.getText().toString().trim().length() > 500)
                {
                    // Counts characters after trimming, so 500 is accepted and 501 is rejected. An
                    // empty application content is allowed.
                    MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                            activityNameString, "申请内容不能多于500个汉字，请重新填写。");
                }
                // 校验各时间均不早于当前时间
                else if (checkTime())
                {
                    // The remaining application data comes from the extras of the Intent that
                    // started this screen. For any key that is absent, Bundle.getString returns
                    // null, and that null is sent as the value.
                    Intent srcIntent = getIntent();
                    Bundle srcBundle = srcIntent.getExtras();
                    String cust_name = srcBundle.getString("cust_name");
                    String apply_capa = srcBundle.getString("apply_capa");
                    String areaCode = srcBundle.getString("areaCode");
                    String area_no = srcBundle.getString("area_no");
                    String city = srcBundle.getString("city");
                    String country = srcBundle.getString("country");
                    String road = srcBundle.getString("road");
                    String community = srcBundle.getString("community");
                    String cust_addr = srcBundle.getString("cust_addr");
                    
                    String elec_classifi = srcBundle.getString("elec_classifi");
                    String volt_level = srcBundle.getString("volt_level");
                    String trade_type = srcBundle.getString("trade_type");
                    String elec_kind = srcBundle.getString("elec_kind");
                    String city_tag = srcBundle.getString("city_tag");
                    
                    String contact = srcBundle.getString("contact");
                    String mobilephone = srcBundle.getString("mobilephone");
                    String cont_tel = srcBundle.getString("cont_tel");
                    String cust_type = srcBundle.getString("cust_type");
                    String cert_type = srcBundle.getString("cert_type");
                    String is_important = srcBundle.getString("is_important");
                    String cust_instance = srcBundle.getString("cust_instance");
                    String house_flag = srcBundle.getString("house_flag");
                    String cert_num = srcBundle.getString("cert_num");
                    String power_tag = srcBundle.getString("power_tag");
                    String is_zx = srcBundle.getString("is_zx");
                    
                    // Every submission from this screen uses the fixed application type "A01".
                    String apply_type = "A01";
                    
                    String addcol3 = add_col3;
                    String addcol4 = add_col4;
                    String planCapacity = planCapa.getText().toString().trim();

                    String col1 = addCol1.getText().toString().trim();
                    String col2 = addCol2.getText().toString().trim();
                    String applyContent = applyInfo.getText().toString().trim();

                    // The request takes its date strings from getQueryDate, while checkTime
                    // validates the Date objects returned by getDate.
                    String plan_time = planTime.getQueryDate();
                    String defore_time = deforeTime.getQueryDate();
                    String complete_time = completeTime.getQueryDate();

                    // params and values are parallel arrays with 35 entries each: entry i of
                    // params is the key for entry i of values. A new field must go in at the same
                    // index in both arrays. The application content, for example, goes out under
                    // the key "apply_memo".
                    String[] params = new String[]
                    { "areaCode", "cust_name", "apply_capa", "area_no", "city",
                            "country", "road", "community", "cust_addr", "trade_type",
                            "elec_kind", "city_tag", "contact", "mobilephone", "cont_tel",
                            "cert_type", "is_important", "cust_instance", "house_flag",
                            "cert_num", "apply_memo", "apply_type", "volt_level",
                            "elec_classifi", "cust_type", "power_tag", "is_zx",
                            "add_col3", "add_col4", "plan_capa", "add_col1", "add_col2",
                            "plan_time", "defore_time", "complete_time" };
                    String[] values = new String[]
                    { areaCode, cust_name, apply_capa, area_no, city, country, road,
                            community, cust_addr, trade_type, elec_kind, city_tag,
                            contact, mobilephone, cont_tel, cert_type, is_important,
                            cust_instance, house_flag, cert_num, applyContent,
                            apply_type, volt_level, elec_classifi, cust_type, power_tag,
                            is_zx, addcol3, addcol4, planCapacity, col1, col2,
                            plan_time, defore_time, complete_time };
                    try
                    {
                        // The reply is delivered to onServiceResponse. Only an encoding failure is
                        // caught here, and it is reported as a general network error.
                        HttpService.getInstance().callService(
                                OtherHighNewBusinessElecActivity.this, "newBusinessApp",
                                params, values, onServiceResponse);
                    } catch (UnsupportedEncodingException e)
                    {
                        MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                                activityNameString, "抱歉，网络服务出错，请您稍后重试。");
                    }
                }
            }
        });

    }

    /**
     * 判断计划完成时间、可提前完成时间和接火送电时间是否合理
     * 
     * @return 合理返回true，不合理则返回false
     */
    private boolean checkTime()
    {
        // Stays false unless all three dates pass the checks below.
        boolean result = false;
        Date currentTime = new Date();
        Calendar ctime = Calendar.getInstance();
        ctime.setTime(currentTime);
        // 计划完成时间
        Date date1 = planTime.getDate();
        Calendar pltime = Calendar.getInstance();
        pltime.setTime(date1);
        // 可提前完成时间
        Date date2 = deforeTime.getDate();
        Calendar dttime = Calendar.getInstance();
        dttime.setTime(date2);
        // 接火送电时间
        Date date3 = completeTime.getDate();
        Calendar cttime = Calendar.getInstance();
        cttime.setTime(date3);
        // Calendar.after is strict and compares full timestamps, so a time equal to now passes but
        // one a minute earlier fails. For example, with now at 10:00 and a planned time of 09:59
        // on the same day, the first message is shown. Each date is checked against now in the
        // order plan, early-completion, power-on, and only the first failure is reported. The
        // dates are never compared with each other.
        if (ctime.after(pltime))
        {
            MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                    activityNameString, "计划完成时间应大于现在时间，请重新选择。");
        } else if (ctime.after(dttime))
        {
            MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                    activityNameString, "可提前完成时间应大于现在时间，请重新选择。");
        } else if (ctime.after(cttime))
        {
            MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                    activityNameString, "接火送电时间应大于现在时间，请重新选择。");
        } else
        {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Reads the key code from the event rather than the keyCode parameter. Back closes this
        // screen and is consumed, while other keys return false so they are not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Handles the service reply. init binds the handler to this activity, and handlerJSONResponse
     * branches on the "result" string returned by the server.
     */
    private HttpServiceHandler onServiceResponse = new HttpServiceHandler()
    {

        @Override
        protected void init()
        {
            setContext(OtherHighNewBusinessElecActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject jsonObject, HttpResponse response)
        {
            // False is returned from the "98", "97" and empty-result branches, and true from the
            // success branch and the fallback branch.
            boolean isDelayHandler = false;
            final String result = Util.getJsonValue(jsonObject, "result");
            final String msg = Util.getJsonValue(jsonObject, "msg");
            // "0" means success. The server's msg is shown, and confirming it opens
            // MainFunctionActivity without finishing this screen.
            if ("0".equals(result))
            {
                MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                        activityNameString, msg, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();

                                Intent nextIntent = new Intent(
                                        OtherHighNewBusinessElecActivity.this,
                                        MainFunctionActivity.class);
                                startActivity(nextIntent);

                            }
                        });
            } else if ("98".equals(result))
            {
                // "98" means the session has expired. Confirming clears the user view stored on
                // the application and then calls reLogin.
                MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                        activityNameString, "登录已失效，请您重新登录。", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                                ((GDMAApplication) getApplication()).setUserView(null);
                                reLogin();
                            }

                        });
                return isDelayHandler;
            } else if ("97".equals(result))
            {
                // "97" means the account is active elsewhere. OK clears the user view and calls
                // reLogin, while cancel only closes the dialog and leaves the form as it is.
                MessageBox.showConfirmDialog(OtherHighNewBusinessElecActivity.this,
                        activityNameString, "您的账号已在别处登录，是否强制登录？",
                        new MessageBox.ConfirmDialogListener()
                        {
                            @Override
                            public void onOK(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                                ((GDMAApplication) getApplication()).setUserView(null);
                                reLogin();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                return isDelayHandler;
            } else if ("".equals(result))
            {
                // An empty result string is reported to the user as a poor network rather than as
                // a server error.
                MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                        activityNameString, "抱歉，网络状况不好，请稍后重试。");
                return isDelayHandler;
            } else
            {
                // Any other result code shows the server's own msg text.
                MessageBox.showMessageDialog(OtherHighNewBusinessElecActivity.this,
                        activityNameString, msg);
            }
            return true;
        }

    };
}
