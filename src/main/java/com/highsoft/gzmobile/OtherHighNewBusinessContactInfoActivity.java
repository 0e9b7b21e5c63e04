/*
 * Collects contact details and a two-level trade classification for a new electricity connection,
 * then forwards them to OtherHighNewBusinessIDCardActivity. onCreate binds four spinners to fixed
 * label arrays. Their selection listeners turn the chosen position into a code from a parallel
 * array and store it in a field; the first spinner also reloads secondType with a filter built
 * from its code. The next-step button checks the trade type and then the text fields in a fixed
 * order, and shows a dialog for the first failure only. When every check passes, it copies the
 * incoming extras plus the collected codes into a new Intent.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class OtherHighNewBusinessContactInfoActivity extends HeaderFooterActivity{

	private static final String[] types1 = {"永久" , "临时"};
	private static final String[] types2 = {"城镇" , "农村"};
	private static final String[] types3 = {"大用户"};
	private static final String[] types = {"城乡居民生活用电", "农林牧渔业", "工业-采矿业", "工业-制造业-其他", "工业-制造业-化学",
										   "工业-制造业-金属", "工业-制造业-通用及设备制造", "工业-制造业-交通运输", "工业-电力、燃气及水的生产和供应业",
										   "建筑业", "交通运输-仓储-邮政业", "计算机服务和软件业", "商业、住宿和餐饮业", "金融、房地产、商务及居民服务业",
										   "公共事业及管理组织"};

	
	/**
	 * Parallel to types, so both arrays must stay the same length and order: position i gives code
	 * i+1. For example, picking "工业-制造业-其他" at index 3 yields "4".
	 */
	private static final String[] tipCodes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
	/**
	 * Parallel to types1: "永久" maps to "1" and "临时" maps to "0".
	 */
	private static final String[] tipCodes1 = {"1", "0"};
	/**
	 * Parallel to types2: "城镇" maps to "1" and "农村" maps to "0".
	 */
	private static final String[] tipCodes2 = {"1", "0"};
	/**
	 * custType offers a single option, so custTypeValue can only ever become "22".
	 */
	private static final String[] tipCodes3 = {"22"};
	
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	
	private Spinner fristType;
	
	private String dzzdType = "123";
	
	//高新
	private Spinner isForever;
	private Spinner cityOrNo;
	private EditText contactName;
	private EditText contantPhone;
	private EditText homeTel;
	private GDMASpinner secondType;
	/**
	 * Read from secondType's selected item in the click handler, not from a listener.
	 */
	private String tradeType;
	private String cityValue;
	/**
	 * foreverValue, cityValue and custTypeValue stay null until their spinner's listener runs.
	 */
	private String foreverValue;
	private Button button;
	private Spinner custType;
	private String custTypeValue;
	
	//其他
	private LinearLayout checkBoxLayout;
	private CheckBox telCheckBox;
	private CheckBox emailCheckBox;
	
	private RadioButton yesRadioButton;
	private RadioButton noRadioButton;
	
	//Acvity名称
	protected String activityNameString = "新装用电";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The keyboard stays hidden when the screen opens, and the window resizes rather than
        // covering the fields once it appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        setContentView(R.layout.other_high_new_contact);
        
        setActivityHeaderTitle(activityNameString);
        
        initHeader();
        
        fristType = (Spinner)findViewById(R.id.frist_Type);
        secondType = (GDMASpinner)findViewById(R.id.second_Type);
        custType = (Spinner)findViewById(R.id.cust_type);
        isForever = (Spinner)findViewById(R.id.is_Forever);
        cityOrNo = (Spinner)findViewById(R.id.city_Or_No);
        contactName = (EditText)findViewById(R.id.contant_name);
        contantPhone = (EditText)findViewById(R.id.contant_phone);
        homeTel = (EditText)findViewById(R.id.home_tel);
        
        adapter1 = new ArrayAdapter<String>(this,
										android.R.layout.simple_spinner_item, types1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        isForever.setAdapter(adapter1);
        
        adapter2 = new ArrayAdapter<String>(this,
										android.R.layout.simple_spinner_item, types2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityOrNo.setAdapter(adapter2);
        
        adapter3= new ArrayAdapter<String>(this,
										android.R.layout.simple_spinner_item, types3);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        custType.setAdapter(adapter3);
        
        adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);

		// Unlike the other three spinners, this dropdown uses the app's own row layout instead of
		// the platform one.
		adapter.setDropDownViewResource(R.layout.spinner_item);

		fristType.setAdapter(adapter);
        
		// Android reports the spinner's initial selection through onItemSelected, so secondType is
		// configured for position 0 without any user action.
		fristType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
			
				// Builds the lookup for secondType: type code "TRADE_TYPE", filtered on "typeCode"
				// equal to the chosen first-level code. For example, position 2 filters by "3".
				ParamKey typeitems = new ParamKey();
				
				typeitems.setTypeCode("TRADE_TYPE");
				
				List<String> typefilterName = new ArrayList<String>();
				typefilterName.add("typeCode");
				typeitems.setFilterName(typefilterName);

				List<String> typefilterValue = new ArrayList<String>();
				typefilterValue.add(tipCodes[position]);
				typeitems.setFilterValue(typefilterValue);
				
				// Runs before setKey on every first-level change, so secondType is reset each time
				// the parent type changes.
				secondType.addPleaseChooseDrop();
		        secondType.setKey(typeitems);	
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		
		isForever.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
			
				// The position indexes tipCodes1 directly, so types1 and tipCodes1 must stay
				// aligned.
				foreverValue = tipCodes1[position];
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		
		cityOrNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
			
				// Same position-to-code mapping, using tipCodes2.
				cityValue = tipCodes2[position];
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		
		custType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
			
				// With one entry, position is always 0 here.
				custTypeValue = tipCodes3[position];
			}

			public void onNothingSelected(AdapterView<?> arg0)
			{

			}
		});
		
        button = (Button)findViewById(R.id.nextStep);
        
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The selected item is cast to GDMASpinner.CodeValue. If nothing is selected
					// or the item has another type, the call throws, and the catch below shows the
					// same prompt.
					tradeType = ((GDMASpinner.CodeValue) secondType.getSelectedItem()).getCode();
					// The empty branch means the trade type is accepted. A missing adapter or the
					// code "9999" falls to the else branch, which prompts and stops before the
					// text checks.
					if(!(secondType.getAdapter()==null || tradeType.equals("9999"))){
						
					}
					else{
						MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请选择行业类型。");
						return ;
					}
				} catch (Exception e) {
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请选择行业类型。");
					return ;
				}
				
				// The checks run as one else-if chain, so only the first failing field produces a
				// dialog and nothing is forwarded.
				if(contactName.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请填写联系人名称。");
				}
				else if(contactName.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请填写联系人名称。");
				}
				else if(Util.getWideLength(contactName.getText().toString().trim()) > 10.0f){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "联系人字数为10个字以内。");
				}
				else if(contantPhone.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请填写手机号码。");
				}
				else if(!FormCheck.isPhone(contantPhone.getText().toString().trim())){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请输入正确的手机号码。");
				}
				else if(homeTel.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请填写家庭电话。");
				}
				else if(!FormCheck.checkIsPhoneOrTel(homeTel.getText().toString().trim())){
					MessageBox.showMessageDialog(OtherHighNewBusinessContactInfoActivity.this, activityNameString, "请输入正确的家庭电话。");
				}
				else{
						// Assumes the Intent that launched this screen carried extras; the values
						// from the previous step come from here.
						Intent intent1 = getIntent();
						
						Bundle bundle = intent1.getExtras();
						
						// Each value is read under the same key it is later forwarded with, so the
						// next screen sees the earlier fields unchanged.
						String userName=bundle.getString("cust_name");
						String applyCapa=bundle.getString("apply_capa");
						String applyCity=bundle.getString("areaCode");
						String applyArea=bundle.getString("area_no");
						String userCity=bundle.getString("city");
						String userArea=bundle.getString("country");
						String userRoad=bundle.getString("road");
						String userBlock=bundle.getString("community");
						String userAddress=bundle.getString("cust_addr");
						String elecType=bundle.getString("elec_classifi");
						String elecLevel=bundle.getString("volt_level");
				
						Intent intent = new Intent(OtherHighNewBusinessContactInfoActivity.this, OtherHighNewBusinessIDCardActivity.class);	
						
						// The spinner codes are whatever the listeners last stored, so they may be
						// null if a listener never ran.
						String tradeTypeStr = tradeType;
						String isForeverStr = foreverValue;
						String cityOrCountryStr = cityValue ;
						String contactNameStr = contactName.getText().toString().trim();
						String contantPhoneStr = contantPhone.getText().toString().trim();
						String homeTelStr = homeTel.getText().toString().trim();
						String custTypeStr = custTypeValue;
						
						intent.putExtra("cust_name", userName);
						intent.putExtra("apply_capa", applyCapa);
						intent.putExtra("areaCode", applyCity);
						intent.putExtra("area_no", applyArea);
						intent.putExtra("city", userCity);
						intent.putExtra("country", userArea);
						intent.putExtra("road", userRoad);
						intent.putExtra("community", userBlock);
						intent.putExtra("cust_addr", userAddress);
						intent.putExtra("elec_classifi", elecType);
						intent.putExtra("volt_level", elecLevel);
						
						// New keys added by this screen: trade_type comes from secondType,
						// elec_kind and city_tag from the two code spinners, and cust_type from
						// custType.
						intent.putExtra("trade_type", tradeTypeStr);
						intent.putExtra("elec_kind", isForeverStr);
						intent.putExtra("city_tag", cityOrCountryStr);
						intent.putExtra("contact", contactNameStr);
						intent.putExtra("mobilephone", contantPhoneStr);
						intent.putExtra("cont_tel", homeTelStr);
						intent.putExtra("cust_type", custTypeStr);
					    // startActivity is called without finish(), so this screen stays on the
					    // back stack and the user can return to edit the fields.
					    startActivity(intent);
					}
			}
		});
	}
	
	/**
	 * The left header button is wired to go back, and the right one is hidden because this screen
	 * has no use for it.
	 */
	protected void initHeader() {
		ImageButton headerLeftButton = (ImageButton) findViewById(R.id.headerLeftButton);
		headerLeftButton.setBackgroundResource(R.drawable.back_state);

		headerLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard using the clicked button's window token before finishing, so
				// it does not stay open over the previous screen.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				finish();
			}
		});

		ImageButton headerRightButton = (ImageButton) findViewById(R.id.headerRightButton);
		headerRightButton.setVisibility(ImageButton.GONE);
	}
	
	
	/**
	 * Back finishes the activity and reports the key as handled. Every other key returns false
	 * without calling super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			OtherHighNewBusinessContactInfoActivity.this.finish();
			flag = true;
		}
		return flag;
	}
}
