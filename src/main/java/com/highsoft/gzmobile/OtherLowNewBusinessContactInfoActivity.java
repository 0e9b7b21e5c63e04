/*
 * Collects the contact and classification part of a new electricity-connection application and
 * forwards it to OtherLowNewBusinessIDCardActivity, together with the extras received from the
 * previous screen. Four spinners are bound to fixed label arrays. Their selection listeners turn
 * each chosen position into the code at the same index of a parallel array and store it in a
 * field. The industry spinner also reloads the second-level GDMASpinner through a ParamKey filter.
 * The next-step button checks the second-level industry, contact name, mobile and home phone in
 * that order, and builds the outgoing Intent only when every check passes.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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

/*
 *新装用电联系人信息
 */
public class OtherLowNewBusinessContactInfoActivity extends HeaderFooterActivity {
	private Spinner fristType;
	private Spinner isForever;
	private Spinner cityOrNo;
	private Spinner custType;
	private EditText contactName;
	private EditText contantPhone;
	private EditText homeTel;
	/**
	 * foreverValue, cityValue and custTypeValue stay null until their spinner reports a selection;
	 * whatever they hold at click time is sent unchanged.
	 */
	private String foreverValue;
	private String cityValue;
	private String tradeType;
	private String custTypeValue;
	private RadioButton yesRadioButton;
	private RadioButton noRadioButton ;
	private LinearLayout checkBoxLayout;
	private CheckBox telCheckBox;
	private CheckBox emailCheckBox;
	/**
	 * Written only by BtnListener, which sets "123" for the yes button and "0" for the no button.
	 */
	private String dzzdType = "123";
	// 行业大类
	private static final String[] types = { "城乡居民生活用电", "农林牧渔业", "工业-采矿业","工业-制造业-其他", "工业-制造业-化学", "工业-制造业-金属",
		"工业-制造业-通用及设备制造", "工业-制造业-交通运输", "工业-电力、燃气及水的生产和供应业", "建筑业", "交通运输-仓储-邮政业",
		"计算机服务和软件业", "商业、住宿和餐饮业", "金融、房地产、商务及居民服务业","公共事业及管理组织" };
	// 类型编码数组
	private static final String[] tipCodes = { "1", "2", "3", "4", "5", "6", "7","8" ,"9", "10","11", "12", "13", "14", "15" };
	
	/**
	 * Each label array pairs by index with the tipCodes array of the same suffix, so their lengths
	 * and order must stay aligned.
	 */
	private static final String[] types1 = { "永久", "临时" };
	private static final String[] types2 = { "城镇", "农村" };
	private static final String[] types3 = { "小用户", "中用户" };
	/**
	 * Example: choosing 临时, which sits at position 1 of types1, stores tipCodes1[1], which is "0".
	 */
	private static final String[] tipCodes1={ "1","0" };
    private static final String[] tipCodes2={ "1","0" };
    private static final String[] tipCodes3={ "111","131" };
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	private Button button;
	private GDMASpinner secondType;
	/**
	 * Used both as the header title and as the title of every validation dialog.
	 */
	protected String activityNameString="新装用电";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 键盘弹出时调整布局大小，进入页面时隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.other_low_new_contact);	
		setActivityHeaderTitle( activityNameString);
		// The header's right-hand button is hidden on this screen.
		this.getHeaderRightButton().setVisibility(android.view.View.GONE);
		fristType = (Spinner) findViewById(R.id.frist_Type);
		secondType = (GDMASpinner) findViewById(R.id.second_Type);
		custType = (Spinner) findViewById(R.id.cust_type);
		isForever = (Spinner) findViewById(R.id.is_Forever);
		cityOrNo = (Spinner) findViewById(R.id.city_Or_No);
        contactName=(EditText)findViewById(R.id.contant_name);
        contantPhone=(EditText)findViewById(R.id.contant_phone);
        homeTel=(EditText)findViewById(R.id.home_tel);
        
		// 绑定数据(临时永久)
		adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types1);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		isForever.setAdapter(adapter1);
		// 绑定数据(城镇农村)
		adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cityOrNo.setAdapter(adapter2);
		// 绑定数据(小中用户)
		adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types3);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		custType.setAdapter(adapter3);
		// 设置适配器
		adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, types);
		// The first-level list uses the app's own spinner_item layout for its dropdown, while the
		// other three use the platform dropdown layout.
		adapter.setDropDownViewResource(R.layout.spinner_item);
		fristType.setAdapter(adapter);
		//行业分类
		fristType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds a TRADE_TYPE lookup filtered on typeCode. Example: position 2 (工业-采矿业)
				// filters on tipCodes[2], which is "3", so types and tipCodes must keep the same
				// length and order.
				ParamKey typeitems=new ParamKey();
				typeitems.setTypeCode("TRADE_TYPE");
				List<String> typefilterName=new ArrayList<String>();
				typefilterName.add("typeCode");
				typeitems.setFilterName(typefilterName);
				List<String> typefilterValue=new ArrayList<String>();
				typefilterValue.add(tipCodes[position]);
				typeitems.setFilterValue(typefilterValue);
				// Runs on every first-level change, before the new key is handed to secondType.
				secondType.addPleaseChooseDrop();
				secondType.setKey(typeitems);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		isForever.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The code is sent later as elec_kind.
				foreverValue=tipCodes1[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cityOrNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The code is sent later as city_tag.
				cityValue=tipCodes2[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		custType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Example: 中用户 at position 1 gives "131", which is sent as cust_type.
				custTypeValue=tipCodes3[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		button=(Button)findViewById(R.id.nextStep);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				try{
					// A null selection leaves tradeType null, which the next check rejects;
					// otherwise the item is read as a GDMASpinner.CodeValue and its code is kept.
					Object selected = secondType.getSelectedItem();
					tradeType = selected == null ? null : ((GDMASpinner.CodeValue)selected).getCode();
					// Rejects the click when there is no adapter, no code, or the code "9999" that
					// the existing comment marks as the please-choose entry; the return stops all
					// further checks.
					if(secondType.getAdapter() == null || tradeType == null || tradeType.equals("9999")){//请选择
						MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请选择行业类型。");
						return;
					}
				}catch(Exception e){
					
				}
				// The else-if chain means only the first failing check shows a dialog, and the
				// Intent is built only in the final else.
				if(contactName.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请填写联系人名称。");
				}else if(contactName.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请填写联系人名称。");
				}else if(Util.getWideLength(contactName.getText().toString().trim())>10){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "联系人字数为10个字以内。");
					
				}else if(contantPhone.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请填写手机号码。");
				}else if(!FormCheck.isPhone(contantPhone.getText().toString().trim())){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请输入正确的手机号码。");
				}else if(homeTel.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请填写家庭电话。");
				}else if(!FormCheck.checkIsPhoneOrTel(homeTel.getText().toString().trim())){
					MessageBox.showMessageDialog(OtherLowNewBusinessContactInfoActivity.this,activityNameString, "请输入正确的家庭电话。");
				}else{
					Intent lastInt=getIntent();
					// These extras come from the activity that started this one, and each is
					// copied forward under the same key.
					Bundle bundle=lastInt.getExtras();
					String cust_name=bundle.getString("cust_name");
					String applyCapa=bundle.getString("apply_capa");
					String areaCode=bundle.getString("areaCode");
					String areaNo=bundle.getString("area_no");
					String city=bundle.getString("city");
					String country=bundle.getString("country");
					String road=bundle.getString("road");
					String community=bundle.getString("community");
					String custAddr=bundle.getString("cust_addr");
					String elec_classifi=bundle.getString("elec_classifi");
				
					String volt_level=bundle.getString("volt_level");
					// The next step is the ID-card screen; it receives the earlier fields plus
					// everything gathered here.
					Intent intent1= new Intent(OtherLowNewBusinessContactInfoActivity.this,OtherLowNewBusinessIDCardActivity.class);
					String contact=contactName.getText().toString().trim();
				    String mobilePhone=contantPhone.getText().toString().trim();
					String homePhone=homeTel.getText().toString().trim();
					
					intent1.putExtra("cust_name", cust_name);
					intent1.putExtra("apply_capa", applyCapa);
					intent1.putExtra("areaCode", areaCode);
					intent1.putExtra("area_no", areaNo);
					intent1.putExtra("city", city);
					intent1.putExtra("country", country);
					intent1.putExtra("road", road);
					intent1.putExtra("community", community);
					intent1.putExtra("cust_addr", custAddr);
					intent1.putExtra("elec_classifi", elec_classifi);
					intent1.putExtra("volt_level", volt_level);
					// tradeType was set during the industry check at the start of this click.
					intent1.putExtra("trade_type", tradeType);
					intent1.putExtra("elec_kind", foreverValue);
					intent1.putExtra("city_tag", cityValue);
					intent1.putExtra("contact", contact);
					// The mobile number goes under "mobilephone" and the home phone under
					// "cont_tel".
					intent1.putExtra("mobilephone", mobilePhone);
					intent1.putExtra("cont_tel", homePhone);
					// custTypeValue is the code taken from tipCodes3 by the custType listener.
					intent1.putExtra("cust_type", custTypeValue);				
					startActivity(intent1);
				}
				
				
			}
			
		});

	}
	/**
	 * The back key closes the screen and reports the event as handled; every other key returns
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn=false;

		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			finish();
			rtn=true;
		}
		return rtn;
	}
	/**
	 * On the yes button, shows checkBoxLayout and sets dzzdType to "123"; on the no button, hides
	 * it and sets "0". It needs yesRadioButton, noRadioButton and checkBoxLayout to hold the real
	 * views, because it matches buttons by reference.
	 */
	private class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(v==yesRadioButton){
				dzzdType="123";
				checkBoxLayout.setVisibility(android.view.View.VISIBLE);
			}else if(v==noRadioButton){
				dzzdType="0";
				checkBoxLayout.setVisibility(android.view.View.GONE);
			}
			
		}
	}
}
