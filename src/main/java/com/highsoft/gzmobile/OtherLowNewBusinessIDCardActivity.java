/*
 * Gathers ID-document and customer-classification choices for a new electricity connection, merges
 * them with values the launching Intent carried in its extras, and submits everything to the
 * "newBusinessApp" service. onCreate binds four spinners to display arrays, and their selection
 * listeners keep four code fields in step with what the user picked. The next-step button checks
 * the two text fields, builds parallel name and value arrays and passes them to HttpService along
 * with onServiceResponse. That handler turns the result code into a dialog: success leads to
 * MainFunctionActivity, codes "98" and "97" clear the stored user and log in again, and an empty
 * code reports a network problem.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

/**
 * 新装用电证件信息填写页面
 */
public class OtherLowNewBusinessIDCardActivity extends HeaderFooterActivity {
	
	/**
	 * Display labels for the document-type spinner, index-aligned with tipCodes: picking position
	 * i sends tipCodes[i]. For example, choosing the third label (position 2) sends "03", and the
	 * last label sends "99".
	 */
	private static final String[] types = { "居民身份证", "户口簿", "驾驶证", "军人证","企业工商营业执照",
		"社会团体法人登记证书","购房合同","组织机构代码证","护照","房产证","产权证","建设规划许可证","土地规划许可证",
		"施工许可证","台胞证", " 其它" };
	/**
	 * Labels for the isVIP spinner; position 0 maps to "0" and position 1 maps to "1" in
	 * tipCodes1.
	 */
	private static final String[] types1 = { "否", "是" };
	/**
	 * Labels for the customer-instance spinner, aligned one-to-one with the four codes "01" to
	 * "04" in tipCodes2.
	 */
	private static final String[] types2 = { "一户一表", "和表用户", "执行居民的非居用户", "其他"};
	/**
	 * Labels for the houseFlag spinner, aligned with tipCodes3.
	 */
	private static final String[] types3 = { "否", "是" };
	/**
	 * Codes sent as cert_type. This array must keep the same length and order as types, or a
	 * selection will send the wrong code or index past the end.
	 */
	private static final String[] tipCodes = { "01", "02", "03", "04","05"
		,"06","07","08","09","10"
		,"11","12","13","14","15","99" };
	private static final String[] tipCodes1 = { "0", "1"};
	private static final String[] tipCodes2 = { "01", "02", "03", "04"};
	private static final String[] tipCodes3 = { "0", "1"};
	
	private Spinner cardTypeSpinner;
	private Spinner isVIPSpinner;
	private Spinner custInstanceSpinner;
	private Spinner houseFlagSpinner;
	private EditText cardNo;
	private EditText applyInfo; 
	private Button nextStep;

	/**
	 * The defaults equal each code array's entry at position 0, so the request still carries the
	 * code of the initially shown item even before any listener has run.
	 */
	private String cardType = "01";
	private String isVIP = "0";
	private String custInstance = "01";
	private String houseFlag = "0";
	
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private ArrayAdapter<String> adapter3;
	
	protected String activityNameString = "新装用电";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it does
		// appear, so the button stays reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setContentView(R.layout.other_low_new_card_pic);
		
		setActivityHeaderTitle(activityNameString);
		
		getHeaderRightButton().setVisibility(View.GONE);
		cardTypeSpinner = (Spinner) findViewById(R.id.cardTypeDrop);
		cardNo = (EditText) findViewById(R.id.cardNo);
		isVIPSpinner = (Spinner) findViewById(R.id.isVIP);
		custInstanceSpinner = (Spinner) findViewById(R.id.custInstance);
		houseFlagSpinner = (Spinner) findViewById(R.id.houseFlag);
		applyInfo = (EditText)findViewById(R.id.applyInfo);
		
		nextStep = (Button) findViewById(R.id.nextStep);
	
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types1);
		adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types2);
		adapter3 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types3);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		cardTypeSpinner.setAdapter(adapter);
		isVIPSpinner.setAdapter(adapter1);
		custInstanceSpinner.setAdapter(adapter2);
		houseFlagSpinner.setAdapter(adapter3);
		
		cardTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id)
			{	
				// Converts the spinner position straight into a code. This relies on types and
				// tipCodes having equal lengths.
				cardType = tipCodes[position];
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		isVIPSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id)
			{	
				// Position 0 or 1 becomes "0" or "1".
				isVIP = tipCodes1[position];
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		custInstanceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id)
			{	
				// Position 0 to 3 becomes "01" to "04".
				custInstance = tipCodes2[position];
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		houseFlagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id)
			{	
				// Stores "0" or "1" for the house_flag parameter.
				houseFlag = tipCodes3[position];
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		
		nextStep.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {				
				
				// A card number made only of spaces counts as empty, because it is trimmed first.
				if(cardNo.getText().toString().trim().equals(""))
					MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
							activityNameString, "请填写证件号码。");
				else if(applyInfo.getText().toString().trim().length()>500)
					MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
							activityNameString, "申请内容不能多于500个汉字，请重新填写。");
				else{
					//获取intent的Bundle对象
					Intent intent = getIntent();
					// The earlier screen must have put its form values in the extras. A key that
					// is absent gives null, and that null ends up in the values array.
					Bundle bundle = intent.getExtras();
					//获取对应key的值
					String userName   = bundle.getString("cust_name");
					String applyCapa  = bundle.getString("apply_capa");
					String applyCity		= bundle.getString("areaCode");
					String applyArea		= bundle.getString("area_no");
					String userCity     = bundle.getString("city");
					String userArea     = bundle.getString("country");
					String userRoad		= bundle.getString("road");
					String userBlock	= bundle.getString("community");
					String userAddress  = bundle.getString("cust_addr");
					String elecType  	= bundle.getString("elec_classifi");
					String elecLevel	= bundle.getString("volt_level");
					String tradeType  	= bundle.getString("trade_type");
					String isForever 	= bundle.getString("elec_kind");
					String cityOrCountry= bundle.getString("city_tag");  
					String contactName	= bundle.getString("contact");
					String contantPhone = bundle.getString("mobilephone");
					String homeTel      = bundle.getString("cont_tel");
					String custType		= bundle.getString("cust_type");
					
					// The current spinner codes are read at click time, so the last selection
					// before the press is what gets submitted.
					String cardTypeStr    = cardType;
					String isVIPStr    	 = isVIP;
					String custInstanceStr    = custInstance;
					String houseFlagStr    = houseFlag;
					String cardNoStr    = cardNo.getText().toString().trim();
					String applyInfoStr = applyInfo.getText().toString().trim();
					// The request type is fixed as "A06" for every submission from this screen.
					String applyType 			= "A06";
					
					// params and values are parallel arrays of 25 entries, matched by index. Index
					// 0 pairs "areaCode" with applyCity, and index 15 pairs "cert_type" with
					// cardTypeStr. Adding or moving a name without changing values the same way
					// shifts every later pair.
					String[] params= new String[]{"areaCode", "cust_name", "apply_capa", "area_no", "city",
						"country","road", "community", "cust_addr", "trade_type", "elec_kind", "city_tag",
						"contact", "mobilephone", "cont_tel", "cert_type", "is_important","cust_instance",
						"house_flag","cert_num",	
						"apply_memo", "apply_type", "volt_level", "elec_classifi","cust_type"};
					String[] values= new String[]{applyCity, userName, applyCapa, applyArea, userCity,userArea, 
						userRoad, userBlock, userAddress, tradeType, isForever, cityOrCountry, contactName, 
						contantPhone,  homeTel, cardTypeStr, isVIPStr, custInstanceStr, houseFlagStr, cardNoStr, 
						applyInfoStr, applyType, elecLevel, elecType,custType};
					
					try {
						// The reply is not returned here; it goes to onServiceResponse.
						HttpService.getInstance().callService(OtherLowNewBusinessIDCardActivity.this, "newBusinessApp", params, values, onServiceResponse);
					} catch (UnsupportedEncodingException e) {
						// An encoding failure while building the request is shown to the user as a
						// general network error.
						MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
								activityNameString, "抱歉，网络服务出错，请您稍后重试。");
					}					
				}
			}
		});
		
	}
	
	/**
	 * 用电申请http服务响应处理
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			// Ties the handler to this activity so it can show dialogs and start screens from it.
			setContext(OtherLowNewBusinessIDCardActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jo, HttpResponse response) {
			// Stays false for codes "98", "97" and the empty code, which return early. The success
			// code and any other code fall through and return true.
			boolean handled = false;
			String result = Util.getJsonValue(jo, "result");
			String msg = Util.getJsonValue(jo, "msg");
			// "0" means the application was accepted, and the server's msg is shown to the user.
			if ("0".equals(result)) {
				MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
						activityNameString, msg, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Opens the main function screen when the dialog is confirmed.
								// This activity is not finished here.
								Intent intent = new Intent(OtherLowNewBusinessIDCardActivity.this, MainFunctionActivity.class);
								startActivity(intent);
							}					
				});
			} else if ("98".equals(result)) {// 登录失效
				// Code "98" is handled by clearing the cached user view and sending the user back
				// to log in.
				MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
						activityNameString, "登录已失效，请您重新登录。", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication)getApplication()).setUserView(null);
								reLogin();
							}	
				});
				return handled;
			} else if ("97".equals(result)) {// 账号已在别处登录
				// Code "97" asks for confirmation first. Only onOK clears the user and logs in
				// again; onCancel just closes the dialog.
				MessageBox.showConfirmDialog(OtherLowNewBusinessIDCardActivity.this,
						activityNameString, "您的账号已在别处登录，是否强制登录？", new MessageBox.ConfirmDialogListener(){
							@Override
							public void onOK(DialogInterface dialog, int id){
								dialog.cancel();
								((GDMAApplication)getApplication()).setUserView(null);
								reLogin();
							}

							@Override
							public void onCancel(DialogInterface dialog, int id){
								dialog.cancel();	
							}
				});
				return handled;
			} else if ("".equals(result)) {
				// An empty result is treated as a failed or unreadable network reply rather than a
				// server error.
				MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
						activityNameString, "抱歉，网络状况不好，请稍后重试。");
				return handled;
			} else {
				// Any other code shows the server's msg text as it arrived.
				MessageBox.showMessageDialog(OtherLowNewBusinessIDCardActivity.this,
						activityNameString, msg);
			}
			return true;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes this screen and reports the key as consumed. Every other key returns false
		// without being passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}
		return handled;
    }
	
}
