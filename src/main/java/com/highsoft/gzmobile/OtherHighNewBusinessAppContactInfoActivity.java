/*
 * Collects the contact details and the e-bill preference for a new connection, then forwards them
 * to OtherHighNewBussinessAppAppointTimeActivity. The fields are checked in a fixed order and only
 * the first failure is shown. The screen also passes on the values it received in its intent
 * extras from the previous screen. dzzdType is shared between the radio listener and the next-step
 * handler: "0" means no e-bill, "123" means e-bill wanted but the kind not yet resolved, and the
 * handler turns "123" into "1", "2" or "3" from the two checkboxes.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;

//联系人信息
public class OtherHighNewBusinessAppContactInfoActivity extends HeaderFooterActivity {
    protected String activityNameString = "新装用电";

    private EditText contactName, contantPhone, homeTel, contactEmail;
    private RadioButton yesRadioButton, noRadioButton;
    private CheckBox telCheckBox, emailCheckBox;
    private LinearLayout checkBoxLayout;
    private Button button;

    /**
     * Starts as "123" to match the yes radio button, which onCreate checks by default.
     */
    private String dzzdType = "123";          //是否需要开通电子账单标志


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //始终隐藏软键盘，弹出时调整页面大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.other_high_new_contact_app);
        setActivityHeaderTitle(activityNameString);
        getHeaderRightButton().setVisibility(View.GONE);

        contactName = (EditText) findViewById(R.id.contant_name);
        contantPhone = (EditText) findViewById(R.id.contant_phone);
        homeTel = (EditText) findViewById(R.id.home_tel);
        contactEmail = (EditText) findViewById(R.id.contant_email);
        yesRadioButton = (RadioButton) findViewById(R.id.RadioButton1);
        yesRadioButton.setChecked(true);
        BtnListener btnLinster = new BtnListener();
        yesRadioButton.setOnClickListener(btnLinster);
        noRadioButton = (RadioButton) findViewById(R.id.RadioButton2);
        noRadioButton.setOnClickListener(btnLinster);
        checkBoxLayout = (LinearLayout) findViewById(R.id.checkBoxLayout);
        telCheckBox = (CheckBox) findViewById(R.id.telCheckBox);
        emailCheckBox = (CheckBox) findViewById(R.id.emailCheckBox);

        button = (Button) findViewById(R.id.nextStep);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The name is checked first, then its wide length (at most 10), the mobile number,
                // and the home phone. Each empty or invalid field stops the handler with its own
                // dialog.
                if (contactName.getText().toString().trim().equals("")) {
                    MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                            "请填写联系人名称。");
                } else if (Util.getWideLength(contactName.getText().toString().trim()) > 10) {
                    MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                            "联系人字数为10个字以内。");
                } else if (contantPhone.getText().toString().trim().equals("")) {
                    MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                            "请填写手机号码。");
                } else if (!FormCheck.isPhone(contantPhone.getText().toString().trim())) {
                    MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                            "请输入正确的手机号码。");
                } else if (homeTel.getText().toString().trim().equals("")) {
                    MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                            "请填写家庭电话。");
                } else if (!FormCheck.checkIsPhoneOrTel(homeTel.getText().toString().trim())) {
                    MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                            "请输入正确的家庭电话。");
                } else {
                    //获取电子账单类型
                    if (!dzzdType.equals("0")) {
                        if (telCheckBox.isChecked() && !emailCheckBox.isChecked()) {
                            dzzdType = "1";
                        } else if (!telCheckBox.isChecked() && emailCheckBox.isChecked()) {
                            dzzdType = "2";
                        } else if (telCheckBox.isChecked() && emailCheckBox.isChecked()) {
                            dzzdType = "3";
                        } else if (!telCheckBox.isChecked() && !emailCheckBox.isChecked()) {
                            MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                                    "请选择电子账单类型。");
                            return;
                        }
                    }
                    Log.e("dzzzzzzzzzzzzzzzz", dzzdType);
                    //校验邮箱
                    if ((dzzdType.equals("2") || dzzdType.equals("3")) && contactEmail.getText().toString().trim().equals("")) {
                        MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                                "请填写邮箱。");
                    } else if ((dzzdType.equals("2") || dzzdType.equals("3")) && !FormCheck.checkEmailByValue(contactEmail.getText().toString().trim())) {
                        MessageBox.showMessageDialog(OtherHighNewBusinessAppContactInfoActivity.this, activityNameString,
                                "请填写正确的邮箱。");
                    } else {
                        // Reads the extras supplied by the previous screen; this handler expects
                        // the starting intent to carry a bundle.
                        Intent intent1 = getIntent();
                        Bundle bundle1 = intent1.getExtras();
                        String unitName = bundle1.getString("unitName");
                        String cardType = bundle1.getString("cardType");
                        String cardNo = bundle1.getString("cardNo");

                        String mImgPaths1 = bundle1.getString("mImgPaths1");
                        String mImgPaths2 = bundle1.getString("mImgPaths2");
                        String mImgPaths3 = bundle1.getString("mImgPaths3");

                        // certificateType and approveType are only passed through, and mImgPaths4
                        // is forwarded together with them.
                        String certificateType = bundle1.getString("certificateType");           //证件是否外部传入
                        String approveType = bundle1.getString("approveType");                   //证件类型
                        String mImgPaths4 = bundle1.getString("mImgPaths4");                     //证件类型为0时，传入证件图片

                        String addressStr = bundle1.getString("address");
                        String latitude = bundle1.getString("latitude");
                        String longitude = bundle1.getString("longitude");
                        String cityName = bundle1.getString("cityName");

                        String contactNameStr = contactName.getText().toString().trim();
                        String contantPhoneStr = contantPhone.getText().toString().trim();
                        String homeTelStr = homeTel.getText().toString().trim();

                        //传递到下一个页面地址信息
                        Intent intent = new Intent(OtherHighNewBusinessAppContactInfoActivity.this, OtherHighNewBussinessAppAppointTimeActivity.class);
                        // Three keys are renamed on the way: unitName becomes cust_name, cardType
                        // becomes cert_type, and cardNo becomes cert_num. Every other value keeps
                        // its incoming key.
                        intent.putExtra("cust_name", unitName);
                        intent.putExtra("cert_type", cardType);
                        intent.putExtra("cert_num", cardNo);
                        intent.putExtra("mImgPaths1", mImgPaths1);
                        intent.putExtra("mImgPaths2", mImgPaths2);
                        intent.putExtra("mImgPaths3", mImgPaths3);
                        intent.putExtra("certificateType", certificateType);
                        intent.putExtra("approveType", approveType);
                        intent.putExtra("mImgPaths4", mImgPaths4);

                        intent.putExtra("address", addressStr);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);

                        intent.putExtra("contact", contactNameStr);
                        intent.putExtra("mobilephone", contantPhoneStr);
                        intent.putExtra("cont_tel", homeTelStr);
                        // The email text is forwarded in every case, even when it was not
                        // validated because dzzdType is "0" or "1".
                        intent.putExtra("emailAddress", contactEmail.getText().toString().trim());
                        intent.putExtra("dzzdType", dzzdType);
                        intent.putExtra("cityName", cityName);
                        startActivity(intent);
                    }
                }
            }
        });

    }


    /**
     * Both radio buttons share this listener. Yes resets dzzdType to "123" and shows the
     * checkboxes, so the kind is worked out again on the next click; no sets "0" and hides them.
     */
    private class BtnListener implements View.OnClickListener {

        public void onClick(View v) {
            if (v == yesRadioButton) {
                dzzdType = "123";
                checkBoxLayout.setVisibility(View.VISIBLE);
            } else if (v == noRadioButton) {
                dzzdType = "0";
                checkBoxLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainFunctionActivity rather than returning to the previous screen; any other
        // key returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainFunctionActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }
}
