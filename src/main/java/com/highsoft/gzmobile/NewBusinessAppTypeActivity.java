/*
 * Lets the user pick a region, a supply bureau and a sub-area through three chained spinners, then
 * opens one of two information-entry screens. The city spinner's listener stores the chosen item's
 * getNewOne value in busCode. Two later steps read that field: the sub-area completion listener
 * uses it to show or hide hideLayout, and the next-step handler uses it to pick the target
 * activity. Each spinner is linked to the next with setSubSpinner: the business spinner declares
 * the filter name areaCode and the sub-area spinner declares businessPlaceCode. The query and
 * modify buttons each open their own screen, and the header left button and the back key both
 * finish this one.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.widget.GDMASpinner;
import com.highsoft.gzmobile.widget.GDMASpinner.CodeValue;
import com.highsoft.gzmobile.widget.GDMASpinner.GDMASpinnerCompletedListener;
import com.highsoft.gzmobile.widget.GDMASpinner.GDMASpinnerSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class NewBusinessAppTypeActivity extends HeaderFooterActivity {
    /**
     * Used both as the header title and as the title of every validation dialog.
     */
    protected String activityNameString = "新装用电";

    //业务申请办理导航页第一个页面

    private Button button;

    private Button queryButton;

    private Button modifyButton;     //修改申请资料

    private GDMASpinner citySpinner;
    private GDMASpinner businessSpinner;
    private GDMASpinner areaSubSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //始终隐藏软键盘，弹出时调整页面大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.new_business_app_type);
        setActivityHeaderTitle(activityNameString);
        getHeaderRightButton().setVisibility(View.GONE);
        getHeaderLeftButton().setOnClickListener(onclick);


        // hideLayout must be assigned here, before the completion listener below can change its
        // visibility; the field itself is declared near the end of the class.
        hideLayout = (LinearLayout) findViewById(R.id.hide2);

        citySpinner = (GDMASpinner) findViewById(R.id.citySelectDrop);
        ParamKey cityitems = new ParamKey();
        cityitems.setTypeCode("CSG_AREA");
        citySpinner.addPleaseChooseDrop();
        citySpinner.setKey(cityitems);

        citySpinner.setGdmaSpinnerSelectedListener(new GDMASpinnerSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                CodeValue cv = (CodeValue) parent.getSelectedItem();
                // busCode is read by two later steps: the completion listener and the next-step
                // handler. Until a city is picked it stays null, and both steps then take their
                // non-"1" branch.
                busCode = cv.getNewOne();

            }
        });


        businessSpinner = (GDMASpinner) findViewById(R.id.busiSelectDrop);
        ParamKey businessitems = new ParamKey();
        businessitems.setTypeCode("BUSINESS_PLACE_INFO");
        List<String> businessfilterName = new ArrayList<String>();
        businessfilterName.add("areaCode");
        businessitems.setFilterName(businessfilterName);
        businessSpinner.addPleaseChooseDrop();
        businessSpinner.setKey(businessitems);

        // Makes businessSpinner the dependent of citySpinner, using the areaCode filter name set
        // above.
        citySpinner.setSubSpinner(businessSpinner);


        areaSubSpinner = (GDMASpinner) findViewById(R.id.areaSubSelectDrop);
        ParamKey subitems = new ParamKey();
        subitems.setTypeCode("gds");
        List<String> subfilterName = new ArrayList<String>();
        subfilterName.add("businessPlaceCode");
        List<String> subfilterValue = new ArrayList<String>();
        // The filter value list is empty at this point; only the businessPlaceCode filter name is
        // set.
        subitems.setFilterName(subfilterName);
        subitems.setFilterValue(subfilterValue);

        areaSubSpinner.addPleaseChooseDrop();
        areaSubSpinner.setKey(subitems);

        businessSpinner.setSubSpinner(areaSubSpinner);

        // Runs when the sub-area spinner finishes loading. Because addPleaseChooseDrop adds one
        // prompt entry, a count of 1 means no real sub-areas. For example, when busCode is "1", a
        // count of 3 shows hideLayout and a count of 1 hides it.
        areaSubSpinner.setGdmaSpinnerCompletedListener(new GDMASpinnerCompletedListener() {

            @Override
            public void onCpmpleted() {
                if (busCode != null && "1".equals(busCode)) {
                    if (areaSubSpinner.getAdapter().getCount() > 1) {
                        Log.e("size", areaSubSpinner.getAdapter().getCount() + "");
                        hideLayout.setVisibility(View.VISIBLE);
                    } else {//请选择
                        hideLayout.setVisibility(View.GONE);
                    }
                } else {
                    hideLayout.setVisibility(View.GONE);
                }
            }
        });


        button = (Button) findViewById(R.id.nextStep);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //将当前数据传入到信息页面
                Bundle bundle = new Bundle();

                // All three selections are cast to CodeValue and read before any adapter check, so
                // each spinner must already hold a CodeValue selection.
                String citySelectDropVal = ((CodeValue) citySpinner.getSelectedItem()).getCode();

                String businessDropVal = ((CodeValue) businessSpinner.getSelectedItem()).getCode();

                String areaSubDropVal = ((CodeValue) areaSubSpinner.getSelectedItem()).getCode();


                // A code of "9999" counts as nothing chosen. The region is checked before the
                // bureau, so only the first missing choice is reported.
                if (citySpinner.getAdapter() != null && !citySelectDropVal.equals("9999")) {
                    if (businessSpinner.getAdapter() != null && !businessDropVal.equals("9999")) {
                        // The sub-area is optional: an unchosen sub-area is passed on as an empty
                        // string rather than blocking the next step.
                        if (areaSubDropVal.equals("9999")) areaSubDropVal = "";
                        Intent intent = null;

                        //1.居民用户  级联行 大于1 显示 等于1则隐藏。 下一步时  if 相等 ，则进入2步的填写信息页（3分则隐藏）
                        // 否则进入
                        // 3步的填写信息页
                        if (busCode != null && "1".equals(busCode)) {
                            // When busCode is "1" the user goes to NewBusinessAppInfoActivity; any
                            // other value, including null, leads to NewBusinessAppInfoActivity3.
                            intent = new Intent(NewBusinessAppTypeActivity.this, NewBusinessAppInfoActivity.class);
                        } else {
                            intent = new Intent(NewBusinessAppTypeActivity.this, NewBusinessAppInfoActivity3.class);
                        }

                        //保存地区
                        bundle.putString("city", citySelectDropVal);
                        // The business spinner's code travels under the key "gdj", and the
                        // sub-area code travels under "business".
                        bundle.putString("gdj", businessDropVal);
                        bundle.putString("business", areaSubDropVal);

                        intent.putExtras(bundle);

                        startActivity(intent);
                    } else {
                        MessageBox.showMessageDialog(NewBusinessAppTypeActivity.this, activityNameString,
                                "请选择供电局。");
                    }
                } else {
                    MessageBox.showMessageDialog(NewBusinessAppTypeActivity.this, activityNameString,
                            "请选择区域。");
                }


            }
        });

        queryButton = (Button) findViewById(R.id.queryApp);

        queryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewBusinessAppTypeActivity.this, AppProgressQueryNewActivity.class);
                startActivity(intent);
            }
        });

        modifyButton = (Button) findViewById(R.id.modifyData);
        modifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewBusinessAppTypeActivity.this, ModifyApplyDataActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Hides the soft keyboard for the tapped view's window, then closes this screen.
     */
    protected View.OnClickListener onclick = new View.OnClickListener() {

        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            finish();
        }
    };
    private LinearLayout hideLayout;
    private String busCode;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. Any other key returns false and is not passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }
}
