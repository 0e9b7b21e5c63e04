/*
 * Collects the first page of a new electricity-connection application and forwards it to
 * NewBusinessAppInfoActivity2. City, bureau and business values arrive as intent extras and are
 * passed on unchanged. Two linked spinners choose a category and a sub-type, and a third chooses
 * the usage class; each visible label is mapped to a code by its index in a parallel array. The
 * next-step button checks the required text fields in a fixed order and starts the next screen
 * only when all of them pass.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;

public class NewBusinessAppInfoActivity extends HeaderFooterActivity{
	/**
	 * Category labels for the first spinner; the index selected here is the row used in types2,
	 * typeValue and typesValue2.
	 */
	private static final String[] types = {
		"大客户新装、增容", "高压新装、增减容", "低压单相新装、增减容", 
		"零散居民新装", "批量新装", "直驳用电"};
		/**
		 * Sub-type labels per category; row lengths (4,4,4,3,1,2) must match typesValue2 row for
		 * row, or the lookup on submit goes out of bounds.
		 */
		private static final String[][] types2 = {
		{	"大客户新装", "大客户增容", "大客户临时用电", "分期投运"},
		{	"高压新装", "高压增容", "高压减容", "高压临时用电"},
		{	"低压单相(三相)新装", "低压单相(三相)增容", "低压单相(三相)减容", "低压单相(三相)临时用电"},
		{	"零散居民新装", "零散居民增容", "零散居民减容"},	
		{	"批量新装"},
		{	"直驳临时用电", "直驳永久用电"}};
	
		/**
		 * Codes sent as applyType1, in the same order as types.
		 */
		private static final String[] typeValue = {
		"F-CSG-MK0512-01", "F-CSG-MK0513-01", "F-CSG-MK0513-02",
		"F-CSG-MK0513-03", "F-CSG-MK0513-04", "F-CSG-MK0513-05"};
		/**
		 * Codes sent as applyType2; for example, category 3 with sub-type 1 sends
		 * "F-CSG-MK0513-03-02".
		 */
		private static final String[][] typesValue2 = {
		{ "F-CSG-MK0512-01-01", "F-CSG-MK0512-01-02", "F-CSG-MK0512-01-03", "F-CSG-MK0512-01-04"},
		{ "F-CSG-MK0513-01-01", "F-CSG-MK0513-01-02", "F-CSG-MK0513-01-03", "F-CSG-MK0513-01-04"},
		{ "F-CSG-MK0513-02-01", "F-CSG-MK0513-02-02", "F-CSG-MK0513-02-03", "F-CSG-MK0513-02-04"},
		{ "F-CSG-MK0513-03-01", "F-CSG-MK0513-03-02", "F-CSG-MK0513-03-03"},	
		{ "F-CSG-MK0513-04-01"},
		{ "F-CSG-MK0513-05-01", "F-CSG-MK0513-05-02"}};
	
	private Button button;
	private EditText userAddr, applyLevel, userNo, userName, cardNo, contantName, contantPhone;
	private Spinner typeSpinner, typeSpinner2;
	private ArrayAdapter<String> adapter, adapter2;
	
	private Spinner elecTypeSpinner;
	/**
	 * Usage-class labels; each index pairs with elecValue, so both arrays must keep the same
	 * length (11) and order.
	 */
	private String[] elecType = { "大工业用电", "商业", "趸售", "居民生活", "非居民", "农业生产", "农业排灌", "其它用电", "非工业", "普通工业", "工商业及其它用电" };
	private String[] elecValue = { "100", "300", "400", "500", "600", "700", "800", "900", "260", "200", "110" };	

	/**
	 * Index of the current first-spinner choice; it starts at 0 to match the types2[0] list loaded
	 * into the second spinner in onCreate.
	 */
	private int typePosition;
	
	private String citySelectDropVal;
	private String areaSubDropVal;
	private String gdjString;
	
	protected String activityNameString = "新装用电";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden when the screen opens, and the window resizes so the form can
		// scroll above it once it appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_business_app_info);
		
		initHeader();
		
		/*** 获取地市、类型、供电局*/
		citySelectDropVal = this.getIntent().getExtras().getString("city");
		// Read here and forwarded on submit only, never used on this screen.
		areaSubDropVal = this.getIntent().getExtras().getString("business");
		gdjString = this.getIntent().getExtras().getString("gdj");
		
		/*** 下拉列表一*/ 
		typeSpinner = (Spinner)findViewById(R.id.newAppTypeDrop1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			//为下拉列表定义一个选择服监听事件
			public void onItemSelected(AdapterView<?> arg0, View arg1, int selectIndex, long arg3) {
				// Rebuilds the second spinner for the chosen category, which resets its selection
				// to the first sub-type; typeSpinner2 must already be assigned when this callback
				// runs.
				adapter2 = new ArrayAdapter<String>(NewBusinessAppInfoActivity.this, android.R.layout.simple_spinner_item, types2[selectIndex]);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner2.setAdapter(adapter2);
				typePosition = selectIndex;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		/*** 下拉列表二*/
		typeSpinner2 = (Spinner)findViewById(R.id.newAppTypeDrop2);
		// Starts with the first category's sub-types, so the form is consistent before any
		// selection callback fires.
		adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types2[0]);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner2.setAdapter(adapter2);

		/*** 用电类别下拉*/
		elecTypeSpinner = (Spinner) findViewById(R.id.elecType);
		// This local adapter shadows the field, so the field keeps referring to the category
		// adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, elecType);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		elecTypeSpinner.setAdapter(adapter);
		
		userAddr = (EditText)findViewById(R.id.user_addr);
		applyLevel = (EditText)findViewById(R.id.apply_level);
		userNo = (EditText)findViewById(R.id.user_no_new);
		userName = (EditText)findViewById(R.id.user_name_new);
		cardNo = (EditText)findViewById(R.id.card_no);
		contantName = (EditText)findViewById(R.id.contant_name);
		contantPhone = (EditText)findViewById(R.id.contant_phone);
		
		button = (Button)findViewById(R.id.nextStep);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure, showing one dialog per
				// tap; the user number field is not checked and may be sent empty.
				if(userAddr.getText().toString().trim().equals("")) {MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"请填写用电地址。");}
				else if(applyLevel.getText().toString().trim().equals("")) {MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"请填写申请容量。");}
				else if(userName.getText().toString().trim().equals("")) {MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"请填写客户名称。");}
				else if(cardNo.getText().toString().trim().equals("")) {MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"请填写证件号码。");}
				else if(contantName.getText().toString().trim().equals("")) {MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"请填写联系人。");}
				else if(contantPhone.getText().toString().trim().equals("")) {MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"请填写联系人电话。");}
				else if(!FormCheck.checkIsPhone(contantPhone.getText().toString().trim())){
					// Non-empty phone numbers are also rejected when FormCheck.checkIsPhone
					// returns false.
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity.this,activityNameString,"您输入的手机号码有误，请您重新输入11位手机号码。");
				}
				else{
										
					/*** 业务一、业务二、用电性质、用电地址、申请容量、**/
					String applyType1 = typeValue[typePosition];
					// The sub-type code comes from the category row and the second spinner's
					// position; both spinners are rebuilt from the same row, so the index stays in
					// range.
					String applyType2 = typesValue2[typePosition][typeSpinner2.getSelectedItemPosition()];
					String elecTypeStr = elecValue[elecTypeSpinner.getSelectedItemPosition()];
					String userAddrStr = userAddr.getText().toString().trim();
					String applyLevelStr = applyLevel.getText().toString().trim();
					String userNoStr = userNo.getText().toString().trim();
					
					/** 客户名称、证件号码、联系人、电话**/
					String userNameStr = userName.getText().toString().trim();
					String cardNoStr = cardNo.getText().toString().trim();		
					String contantNameStr = contantName.getText().toString().trim();
					String contantPhoneStr = contantPhone.getText().toString().trim();
					
					// Every value is sent as a separate string extra; the next activity reads them
					// by these keys.
					Intent intent = new Intent(NewBusinessAppInfoActivity.this, NewBusinessAppInfoActivity2.class);
					intent.putExtra("applyType1", applyType1);
					intent.putExtra("applyType2", applyType2);		
						
					intent.putExtra("city", citySelectDropVal);
					intent.putExtra("gdj", gdjString);
					intent.putExtra("business", areaSubDropVal);
					intent.putExtra("elecType", elecTypeStr);
					intent.putExtra("userAddr", userAddrStr);
					intent.putExtra("applyLevel", applyLevelStr);
					intent.putExtra("userNo", userNoStr);
					intent.putExtra("userName", userNameStr);
					intent.putExtra("cardNo", cardNoStr);
					intent.putExtra("contantName", contantNameStr);
					intent.putExtra("contantPhone", contantPhoneStr);
					startActivity(intent);

				 
				}
								
			}
		});
		
	
	} 
		/*** 返回事件*/
	public boolean onKeyDown(int keyCode, KeyEvent event){	
		boolean result = false;
		// Back finishes this screen directly; other keys return false so the framework handles
		// them.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		}
		return result;
	}
	
	protected void initHeader(){
		ImageButton headerLeftButton = (ImageButton) findViewById(R.id.headerLeftButton);
		headerLeftButton.setBackgroundResource(R.drawable.back_state);
		headerLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before closing, so it does not stay open over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		ImageButton headerRightButton = (ImageButton) findViewById(R.id.headerRightButton);
		// This screen has no right-hand header action, so that button is removed from the layout.
		headerRightButton.setVisibility(View.GONE);
	}
		/**
		 * Listener with the same effect as the header back button, hiding the keyboard and then
		 * finishing the activity.
		 */
		protected View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}
	};
}
