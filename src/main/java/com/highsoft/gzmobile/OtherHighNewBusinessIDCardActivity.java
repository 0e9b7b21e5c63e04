/*
 * Collects identity-document and customer-classification codes for an application and passes them
 * on to OtherHighNewBusinessElecActivity, together with the values received from the previous
 * screen. Each of the six spinners shows a fixed list of labels. Its listener turns the chosen
 * position into the code at the same index of a parallel tipCodes array and stores that code in a
 * field. The code fields start at the position-0 codes, so a spinner the user never touches still
 * submits a valid code. The next button checks the certificate number, then copies the incoming
 * extras and the current codes into a new Intent and starts the next screen.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.MessageBox;

public class OtherHighNewBusinessIDCardActivity extends HeaderFooterActivity{

	private Spinner cardTypeSpinner;
	private Spinner isVIPSpinner;
	private Spinner custInstanceSpinner;
	private Spinner houseFlagSpinner;
	private Spinner powerTagSpinner;
	private Spinner ZXTagSpinner;

	private EditText cardNo;
	private EditText applyInfo;

	private Button nextStep;

	/**
	 * Each field holds the code last chosen in its spinner. The initial values equal element 0 of
	 * the matching tipCodes array, which is the item a spinner shows first, so the field agrees
	 * with the screen even before any listener fires.
	 */
	private String cardType = "01";;
	private String isVIP = "0";
	private String custInstance = "01";
	private String houseFlag = "0";
	private String powerTag = "0";
	private String ZXTag = "0";

	/**
	 * One adapter per spinner, in order: adapter wraps types, and adapterN wraps typesN.
	 */
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	private ArrayAdapter<String> adapter4;
	private ArrayAdapter<String> adapter5;

	/**
	 * Labels for the certificate-type spinner. Index i must line up with tipCodes[i], so adding,
	 * removing or reordering a label needs the same change in tipCodes. Both arrays hold 16
	 * entries.
	 */
	private static final String[] types = new String[] { "居民身份证", "户口簿","驾驶证", "军人证", "企业工商营业执照", "社会团体法人登记证书", "购房合同", "组织机构代码证", "护照" ,"房产证", "产权证", "建设规划许可证", "土地规划许可证", "施工许可证", "台胞证"," 其它"};
	private static final String[] types1 = new String[] { "否", "是" };
	private static final String[] types2 = new String[] { "一户一表", "和表用户", "执行居民的非居用户", "其他"};
	private static final String[] types3 = new String[] { "否", "是" };
	private static final String[] types4 = new String[] { "单电源", "双电源", "多电源" };
	private static final String[] types5 = new String[] { "否", "是" };

	/**
	 * The codes actually submitted, parallel by index to the label arrays above. Matching lengths
	 * keep the position lookup in the listeners within bounds. For example, the third power option
	 * (index 2) stores tipCodes4[2], which is "30".
	 */
	private static final String[] tipCodes = new String[] { "01", "02","03", "04", "05", "06", "07", "08", "09" ,"10", "11", "12", "13", "14", "15", "99"};
	private static final String[] tipCodes1 = new String[] { "0", "1" };
	private static final String[] tipCodes2 = new String[] { "01", "02", "03", "04"};
	private static final String[] tipCodes3 = new String[] { "0", "1" };
	private static final String[] tipCodes4 = new String[] { "10", "20", "30" };
	private static final String[] tipCodes5 = new String[] { "0", "1" };
	
	/**
	 * Used both as the header title and as the title of the validation dialog.
	 */
	protected String activityNameString = "新装用电";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the layout while the keyboard is open. STATE_ALWAYS_HIDDEN keeps
		// the keyboard closed when the screen first appears, even though cardNo can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.other_high_new_card_pic);
		
		//set action bar
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);

		cardTypeSpinner = (Spinner)findViewById(R.id.cardTypeDrop);
		cardNo = (EditText)findViewById(R.id.cardNo);
		isVIPSpinner = (Spinner)findViewById(R.id.isVIP);
		custInstanceSpinner = (Spinner)findViewById(R.id.custInstance);
		houseFlagSpinner = (Spinner)findViewById(R.id.houseFlag);
		powerTagSpinner = (Spinner)findViewById(R.id.powerTag);
		ZXTagSpinner = (Spinner)findViewById(R.id.ZXTag);

		nextStep = (Button)findViewById(R.id.nextStep);

		// 将可选内容与ArrayAdapter连接起来   
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);   
		adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types1);   
		adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types2);   
		adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types3); 
		adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types4);
		adapter5 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types5);
		// 设置下拉列表的风格   
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 

		// 将adapter 添加到spinner中   
		cardTypeSpinner.setAdapter(adapter);
		isVIPSpinner.setAdapter(adapter1);
		custInstanceSpinner.setAdapter(adapter2);
		houseFlagSpinner.setAdapter(adapter3);
		powerTagSpinner.setAdapter(adapter4);
		ZXTagSpinner.setAdapter(adapter5);

		// 添加Spinner事件监听   
		cardTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   

			@Override   
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   
				// position indexes the adapter built on types, so it maps straight into tipCodes.
				// For example, the last label, at index 15, stores "99".
				cardType = tipCodes[position];
			}   

			// Nothing happens when the selection is cleared, so cardType keeps its previous code.
			// The same holds for every spinner below.
			@Override   
			public void onNothingSelected(AdapterView<?> parent) {   
			}   
		});   

		isVIPSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   

			@Override   
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   
				isVIP = tipCodes1[position];
			}   

			@Override   
			public void onNothingSelected(AdapterView<?> parent) {   
			}   
		});  

		custInstanceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   
			@Override   
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   
				custInstance = tipCodes2[position];
			}   

			@Override   
			public void onNothingSelected(AdapterView<?> parent) {   
			}   
		});  

		houseFlagSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   

			@Override   
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   
				houseFlag = tipCodes3[position];
			}   

			@Override   
			public void onNothingSelected(AdapterView<?> parent) {   
			}   
		});  

		powerTagSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   

			@Override   
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   
				// Picking the third entry (index 2) sets powerTag to "30". The first entry sets it
				// to "10".
				powerTag = tipCodes4[position];
			}   

			@Override   
			public void onNothingSelected(AdapterView<?> parent) {   
			}   
		});  

		ZXTagSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   

			@Override   
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {   

				ZXTag = tipCodes5[position];
			}   

			@Override   
			public void onNothingSelected(AdapterView<?> parent) {   
			}   
		});  

		nextStep.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The number is trimmed before the check, so input made only of spaces counts as
				// empty. In that case the dialog is shown and the screen stays open without
				// navigating.
				if(cardNo.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(OtherHighNewBusinessIDCardActivity.this, activityNameString, "请填写证件号码。");
				}else{
					// Requires the launching Intent to carry extras. Bundle.getString returns null
					// for any key that is missing, and that null is forwarded as is.
					Intent i = getIntent();
					//从上个页面获取基础信息
					Bundle bundle = i.getExtras();
					final String userName=bundle.getString("cust_name");
					final String applyCapa=bundle.getString("apply_capa");
					final String applyCity=bundle.getString("areaCode");
					final String applyArea=bundle.getString("area_no");
					final String userCity=bundle.getString("city");
					final String userArea=bundle.getString("country");
					final String userRoad=bundle.getString("road");
					final String userBlock=bundle.getString("community");
					final String userAddress=bundle.getString("cust_addr");
	
					final String elecType=bundle.getString("elec_classifi");
					final String elecLevel=bundle.getString("volt_level");
					final String tradeType=bundle.getString("trade_type");
					final String isForever=bundle.getString("elec_kind");
					final String cityOrCountry=bundle.getString("city_tag");
	
					final String contactName=bundle.getString("contact");
					final String contantPhone=bundle.getString("mobilephone");
					final String homeTel=bundle.getString("cont_tel");
					final String custType=bundle.getString("cust_type");
	
					
					// The codes are copied when the button is clicked, so the values sent are the
					// selections current at that moment.
					final String cardTypeStr = cardType;
					final String isVIPStr = isVIP;
					final String custInstanceStr = custInstance;
					final String houseFlagStr = houseFlag;
					// The trimmed text is sent, so leading and trailing spaces the user typed are
					// not forwarded.
					final String cardNoStr = cardNo.getText().toString().trim();;
					final String powerTagStr = powerTag;
					final String ZXTagStr = ZXTag;
	
	
					// The incoming values are forwarded under the same keys they arrived with.
					// This screen adds its seven values under cert_type, is_important,
					// cust_instance, house_flag, cert_num, power_tag and is_zx.
					final Intent intent = new Intent(OtherHighNewBusinessIDCardActivity.this, OtherHighNewBusinessElecActivity.class);
	
					intent.putExtra("cust_name", userName);
					intent.putExtra("apply_capa", applyCapa);
					intent.putExtra("areaCode", applyCity);
					intent.putExtra("area_no",applyArea);
					intent.putExtra("city", userCity);
					intent.putExtra("country",userArea);
					intent.putExtra("road", userRoad );
					intent.putExtra("community", userBlock);
					intent.putExtra("cust_addr", userAddress);
	
					intent.putExtra("elec_classifi", elecType);
					intent.putExtra("volt_level", elecLevel);
					intent.putExtra("trade_type", tradeType);
					intent.putExtra("elec_kind", isForever);
					intent.putExtra("city_tag", cityOrCountry);
	
					intent.putExtra("contact", contactName );
					intent.putExtra("mobilephone", contantPhone );
					intent.putExtra("cont_tel", homeTel );
					intent.putExtra("cust_type",custType );
	
					intent.putExtra("cert_type", cardTypeStr );
					intent.putExtra("is_important", isVIPStr );
					intent.putExtra("cust_instance", custInstanceStr );
					intent.putExtra("house_flag", houseFlagStr );
					intent.putExtra("cert_num", cardNoStr );
					intent.putExtra("power_tag", powerTagStr );
					intent.putExtra("is_zx", ZXTagStr );
	
	
					// This screen is not finished here, so it stays on the back stack beneath the
					// next one.
					startActivity(intent);
				}

			}

		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is consumed: it closes the screen and returns true. Every other key
		// returns false without calling the superclass, so it is reported as not handled.
		boolean flag = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();

			flag = true;
		}
		return flag;
	}

}
