/*
 * Second step of the new-connection flow. It collects a trade type, permanent or temporary use,
 * urban or rural location, a contact name, a mobile number and a home phone. Three plain spinners
 * show fixed Chinese labels, and the code for each label sits at the same index in a parallel
 * array; selection listeners copy the chosen code into a field. Picking a first-level trade
 * reloads the second-level GDMASpinner with a TRADE_TYPE filter. The next button checks the inputs
 * in order and stops at the first failure with a dialog; on success it copies the incoming
 * intent's extras forward with the new values and starts NewBusinessAppIDCardActivity.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.util.ArrayList;
import java.util.List;

public class NewBusinessAppContactInfoActivity extends HeaderFooterActivity {

	protected String activityNameString = "新装用电";
	/**
	 * First-level trade spinner. Its position indexes both types and tipCodes.
	 */
	private Spinner fristType;
	/**
	 * Second-level trade list, refilled each time a first-level trade is chosen. Its selected code
	 * becomes "trade_type".
	 */
	private GDMASpinner secondType;
	private Spinner isForever;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter2;
	private Spinner cityOrNo;
	private EditText contactName;
	private EditText contantPhone;
	private EditText homeTel;
	private Button button;
	private LinearLayout checkBoxLayout;
	private String dzzdType = "123";
	private RadioButton yesRadioButton;
	private RadioButton noRadioButton;
	private CheckBox emailCheckBox;
	private CheckBox telCheckBox;

	/**
	 * Labels and codes share an index. For example, choosing "临时" at position 1 stores
	 * tipCodes1[1], which is "0", in foreverValue.
	 */
	private static final String[] types1 = { "永久", "临时" };
	private static final String[] tipCodes1 = {"1","0"};
	/**
	 * Likewise, "城镇" at position 0 maps to "1" and "农村" at position 1 maps to "0" in cityValue.
	 */
	private static final String[] types2= {"城镇", "农村" };
	private static final String[] tipCodes2 = { "1","0" };
	private static final String[] types = { "城乡居民生活用电", "农林牧渔业", "工业-采矿业",
			"工业-制造业-其他", "工业-制造业-化学","工业-制造业-金属", "工业-制造业-通用及设备制造",
			"工业-制造业-交通运输","工业-电力、燃气及水的生产和供应业", "建筑业", "交通运输-仓储-邮政业",
			"计算机服务和软件业","商业、住宿和餐饮业", "金融、房地产、商务及居民服务业","公共事业及管理组织" };
	/**
	 * Must keep the same length and order as types, because onItemSelected reads
	 * tipCodes[position]. For example, "建筑业" at position 9 gives the filter value "10".
	 */
	private static final String[] tipCodes= { "1","2","3","4","5","6","7","8","9","10","11","12","13","14","15" };
	
	/**
	 * Set only in the next-button handler from the second-level selection.
	 */
	private String tradeType;
	/**
	 * Hold the codes from the last selection event and stay null until the matching listener first
	 * fires. They are forwarded as "elec_kind" and "city_tag".
	 */
	private String foreverValue;
	private String cityValue;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 解决进入页面默认弹出软键盘
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.new_contact_app);
		this.setActivityHeaderTitle(activityNameString);
		// This step hides the header confirm button and moves forward only through the next-step
		// button.
		getHeaderRightButton().setVisibility(View.GONE);

		// 获取UI组件
		this.fristType = (Spinner) this.findViewById(R.id.frist_Type);
		this.secondType = (GDMASpinner) this.findViewById(R.id.second_Type);
		this.isForever = (Spinner) this.findViewById(R.id.is_Forever);
		this.cityOrNo = (Spinner) this.findViewById(R.id.city_Or_No);
		this.contactName = (EditText) this.findViewById(R.id.contant_name);
		this.contantPhone = (EditText) this.findViewById(R.id.contant_phone);
		this.homeTel = (EditText) this.findViewById(R.id.home_tel);

		// 将可选内容与ArrayAdapter连接起来
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types1);
		// 设置用电性质下拉列表的风格
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到用电性质下拉列表上
		isForever.setAdapter(adapter1);
		// 将可选内容与ArrayAdapter连接起来
		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types2);
		// 设置城镇/农村下拉列表的风格
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到城镇/农村下拉列表上
		cityOrNo.setAdapter(adapter2);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		// 设置一级行业类型下拉列表的风格
		adapter.setDropDownViewResource(R.layout.spinner_item);
		// 将adapter 添加到一级行业类型下拉列表上
		fristType.setAdapter(adapter);
		// 添加事件Spinner事件监听
		fristType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Each selection builds a new ParamKey with filter name "typeCode" and the code for
			// this position. It then re-adds the please-choose entry and sets the key, so the
			// second-level list follows the current first-level choice.
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// 刷选
				ParamKey typeitems = new ParamKey();
				typeitems.setTypeCode("TRADE_TYPE");
				List<String> typefilterName = new ArrayList<String>();
				typefilterName.add("typeCode");
				typeitems.setFilterName(typefilterName);
				List<String> typefilterValue = new ArrayList<String>();
				typefilterValue.add(tipCodes[position]);
				typeitems.setFilterValue(typefilterValue);

				// 将二级下面的行业类型显示出来
				secondType.addPleaseChooseDrop();
				secondType.setKey(typeitems);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		isForever.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the code by spinner position, which relies on adapter1 being built from
				// types1 in the same order.
				foreverValue = tipCodes1[position];
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		cityOrNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					cityValue = tipCodes2[position];
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		
		// 下一步的Button
		button = (Button) this.findViewById(R.id.nextStep);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reading the code can throw, for example when no item is selected and getCode is
				// called on null. Any exception here shows the same choose-a-trade prompt. A
				// selected code of "9999" is also rejected.
				try {
					tradeType = ((GDMASpinner.CodeValue) secondType
									.getSelectedItem()).getCode();
					if (secondType.getAdapter() == null || tradeType.equals("9999")) {
						MessageBox
								.showMessageDialog(
										NewBusinessAppContactInfoActivity.this,
										activityNameString, "请选择行业类型。");
						return;
					}
				} catch (Exception e) {
					MessageBox
							.showMessageDialog(
									NewBusinessAppContactInfoActivity.this,
									activityNameString, "请选择行业类型。");
					return;
					
				}
				
				if (contactName.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "请填写联系人名称。");
					return;
				}
				if (contactName.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "请填写联系人名称。");
					return;
				}
				// Length limits are measured on the trimmed text with Util.getWideLength. A name
				// whose wide length is 11 is rejected.
				if (Util.getWideLength(contactName.getText().toString().trim()) > 10) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "联系人字数为10个字以内。");
					return;
				}
				if (contantPhone.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "请填写手机号码。");
					return;
				}
				// The mobile field must pass FormCheck.isPhone. The home phone is checked with
				// checkIsPhoneOrTel, the same check the first form uses for its contact phone.
				if (!FormCheck.isPhone(contantPhone
						.getText().toString().trim())) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "请输入正确的手机号码。");
					return;
				}
				if (homeTel.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "请填写家庭电话。");
					return;
				}
				if (!FormCheck.checkIsPhoneOrTel(homeTel
						.getText().toString().trim())) {
					MessageBox.showMessageDialog(
							NewBusinessAppContactInfoActivity.this,
							activityNameString, "请输入正确的家庭电话。");
					return;
				}
							
				// Earlier-step extras are copied forward under their original keys.
				Intent intent1 = getIntent();
				// This assumes the previous step started this activity with extras. getExtras
				// returns null when no extras were supplied, and the getString calls below would
				// then fail. Missing keys come through as null and are forwarded as null.
				Bundle bundle1 = intent1.getExtras();
				String name = bundle1.getString("cust_name");// 姓名
				String applyCapa = bundle1.getString("apply_capa");
				String areaNo = bundle1.getString("area_no");
				String areaCode = bundle1.getString("areaCode");
				String city = bundle1.getString("city");
				String country = bundle1.getString("country");
				String road = bundle1.getString("road");
				String community = bundle1.getString("community");
				String custAddr = bundle1.getString("cust_addr");
				// Every value is read after validation passes, so only a form that passed all
				// checks produces this intent.
				Intent intent = new Intent(
						NewBusinessAppContactInfoActivity.this,
						NewBusinessAppIDCardActivity.class);

				String isForeverType = foreverValue;
				String cityNo = cityValue;
				String contactNameTwo = contactName.getText().toString().trim();
				String contantPhoneTwo = contantPhone.getText().toString().trim();
				String homeTelTwo = homeTel.getText().toString().trim();		
						
				intent.putExtra("cust_name", name);
				intent.putExtra("apply_capa", applyCapa);
				intent.putExtra("areaCode", areaCode);
				intent.putExtra("area_no", areaNo);
				intent.putExtra("city", city);
				intent.putExtra("country", country);
				intent.putExtra("road", road);
				intent.putExtra("community", community);
				intent.putExtra("cust_addr", custAddr);
				
				// New values from this step are added under their own keys next to the forwarded
				// ones. The receiving activity depends on these exact key strings.
				intent.putExtra("trade_type", tradeType);
				intent.putExtra("elec_kind", isForeverType);
				intent.putExtra("city_tag", cityNo);
				intent.putExtra("contact", contactNameTwo);
				intent.putExtra("mobilephone", contantPhoneTwo);
				intent.putExtra("cont_tel", homeTelTwo);
				
				startActivity(intent);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back finishes this step and returns to whichever activity started it. Every other
			// key returns false without calling super.
			NewBusinessAppContactInfoActivity.this.finish();
			return true;
		}
		return false;
	}

	private class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 根据选中的单选按钮显示或隐藏复选框区域
			if (v == yesRadioButton) {
				dzzdType = "123";
				checkBoxLayout.setVisibility(View.VISIBLE);
			} else if (v == noRadioButton) {
				dzzdType = "0";
				checkBoxLayout.setVisibility(View.GONE);
			}

		}
	}

}
