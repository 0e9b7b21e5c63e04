/*
 * Runs the online message form: it validates the entered fields, sends them to the
 * "leavingMessage" service, and reacts to the result code. onCreate builds the form only after
 * checkLogin succeeds and links the city spinner to the business-place spinner. restoreStateLogon
 * prefills the form from the logged-in user and shows a masked name and address. On submit, if a
 * masked value is still unchanged, the real value from the user record is sent instead. The HTTP
 * handler branches on the returned result code. Codes 98 and 97 lead to re-login, and 0 offers a
 * return to the main screen.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 在线留言
 */
public class LeavingMessageActivity extends HeaderFooterActivity {

	/**
	 * Used both as the header title and as the title of every dialog this screen shows.
	 */
	protected String activityNameString = "在线留言";

	private EditText infoEditText;

	private EditText nameEditText;

	private EditText phoneEditText;

	private EditText faxnumEditText;
	
	private EditText emailEditText;

	private EditText addressEditText;

	private Button submit;

	private Button queryButton;

	private Spinner yesnoSpinner;

	private GDMASpinner citySpinner;

	private GDMASpinner businessSpinner;

	private GDMASpinner areaSpinner;// 供电单位

	private GDMASpinner placeSpinner;// 供电所

	// true：结果页，false非结果页面
	private boolean resFlag = false;

	private TextView textareaTextView;

	/**
	 * realName and hideName are set together in restoreStateLogon; until then they are null, so
	 * equals(hideName) is false and the typed name is sent.
	 */
	private String realName;

	private String hideName;

	/**
	 * Same pairing as the name: hideAddress is shown, realAddress is sent if the field is left
	 * untouched.
	 */
	private String realAddress;

	private String hideAddress;

	protected View.OnClickListener onclick = new View.OnClickListener() {

		// The soft keyboard is hidden before finish so it does not stay on screen over the
		// previous activity.
		public void onClick(View v) {
			// 隐藏输入法之后，finish该Activity
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}
	};

	private AdapterView.OnItemSelectedListener yesnoSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * 在线留言信息查询
	 */
	private View.OnClickListener lmQueryHandler = new View.OnClickListener() {
		// Both branches open MessageQueryActivity, so the login state does not change the
		// destination.
		public void onClick(View v) {
			UserView userView = ((GDMAApplication) getApplication()).getUserView();
			if (userView != null) {
				Intent intent = new Intent();
				intent.setClass(LeavingMessageActivity.this, MessageQueryActivity.class);
				LeavingMessageActivity.this.startActivity(intent);
			} else {

				Intent intent = new Intent();
				intent.setClass(LeavingMessageActivity.this, MessageQueryActivity.class);
				LeavingMessageActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * click submit button
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		

		public void onClick(View v) {
			// Validation and sending run only while resFlag is false; checks run in order and the
			// first failure shows a dialog and stops.
			if(!resFlag){
			String InfoVal = infoEditText.getText().toString();
			// Lengths count characters: 9 characters is rejected, 10 to 500 pass, 501 is rejected.
			if (InfoVal.equals("")) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"请输入详细内容。");
				return;
			} else if (InfoVal.length() < 10) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"详细内容不能少于10个汉字，请重新填写。");
				return;
			} else if (InfoVal.length() > 500) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"详细内容不能多余500个汉字，请重新填写。");
				return;
			}

			String nameVal = nameEditText.getText().toString();
			if (nameVal.equals("")) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"请输入您的姓名。");
				return;
			} else if (nameVal.length() > 10) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"姓名字数为10个字以内。");
				return;
			}else if(nameVal.equals(hideName)){
				nameVal=realName;
			}			

			String telVal = phoneEditText.getText().toString();
			// Phone and email are optional and are format-checked only when not empty.
			if (!telVal.equals("") && !FormCheck.checkIsPhoneOrTel(telVal)) {
				MessageBox
						.showMessageDialog(LeavingMessageActivity.this, activityNameString, "请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
				return;
			}
			

			String emailVal = emailEditText.getText().toString();
			if (!emailVal.equals("") && !FormCheck.checkEmailByValue(emailVal)) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"您输入的邮箱地址有误，请输入正确的邮箱地址。");
				return;
			}

			String addressVal = addressEditText.getText().toString();
			// An address over 100 characters is rejected before the masked-address substitution is
			// tried.
			if (!addressVal.equals("") && addressVal.length() > 100) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString, "联系地址字数为100字以内。");
				return;
			}else if(addressVal.equals(hideAddress)){
				addressVal=realAddress;
			}
			// 选择：“是”,联系电话和电子邮箱不能都为空，
			String yesnoVal = yesnoSpinner.getSelectedItem().toString();
			// Choosing "是" (contact me) requires at least one of phone or email.
			if (yesnoVal.equals("是")&& telVal.equals("") && emailVal.equals("")) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"请您填写联系电话或是电子邮箱。");
				return;
			}

			// A null adapter means the spinner list has not loaded; the code "9999" is treated as
			// no choice.
			if (citySpinner.getAdapter() == null) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"请选择区域。");
				return;
			} else if (((GDMASpinner.CodeValue) citySpinner.getSelectedItem()).getCode().equals("9999")) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"请选择区域。");
				return;
			}
			String cityCodeVal = ((GDMASpinner.CodeValue) citySpinner.getSelectedItem()).getCode();

			if (businessSpinner.getAdapter() == null) {
				MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
						"请选择营业所。");
				return;
			} else {
				String placeCodeVal = ((GDMASpinner.CodeValue) businessSpinner.getSelectedItem()).getCode();
				if (placeCodeVal.equals("9999")) {
					MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
							"请选择营业所。");
					return;
				}
			
			String faxCodeVal = faxnumEditText.getText().toString();
			String lmAppType = "";
			// name and value are paired by index, so the two arrays must keep the same order and
			// length; lmAppArea carries the business-place code and lmAppType is sent empty.
			String name[] = { "lmAppType", "lmAppDetailContent", "lmAppUserName", "lmAppAreaCode", "lmAppArea",
					"lmAppTel", "lmAppFax", "lmAppEmail", "lmAppAddr" };
			String value[] = { lmAppType, InfoVal, nameVal, cityCodeVal, placeCodeVal, telVal, faxCodeVal, emailVal,
					addressVal };
			{
				try {
					// If encoding fails, the exception is caught and the user gets no dialog.
					HttpService.getInstance().callService(LeavingMessageActivity.this, "leavingMessage", name, value,
							onServiceResponse);
				} catch (UnsupportedEncodingException e) {
				
				}
			}
			}
		}
		}
	};

	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		
		// Gives the handler this activity as its context before any response is handled.
		protected void init() {
			setContext(LeavingMessageActivity.this);
		}
		
		// Any result other than "0" shows a dialog and returns false: 99 shows msgFlag, an empty
		// result shows a network message, 98 clears the user and re-logs in, and 97 asks first (OK
		// re-logs in, cancel only clears the user).
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			if (!result.equals("0")) {
				if ("99".equals(result)) {
					MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString, Util.getJsonValue(
							json, "msgFlag"));
				} else if ("".equals(result)) {
					MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
							"抱歉，网络状况不好，请稍后重试。");
				} else if ("98".equals(result)) {
					MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString,
							"登录已失效，请您重新登录。", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							((GDMAApplication) getApplication()).setUserView(null);
							reLogin();
						}
					});
				}else if ("97".equals(result)) {
					MessageBox.showConfirmDialog(LeavingMessageActivity.this, activityNameString, "您的账号已在别处登录，是否强制登录？", new MessageBox.ConfirmDialogListener() {
						public void onOK(DialogInterface dialog, int which) {
							dialog.cancel();
							((GDMAApplication) getApplication()).setUserView(null);
							reLogin();
						}
						public void onCancel(DialogInterface dialog, int which) {
							((GDMAApplication) getApplication()).setUserView(null);
							dialog.cancel();
						}
					});
				} else {
					MessageBox.showMessageDialog(LeavingMessageActivity.this, activityNameString, msg);
				}
				return false;
			} else {

				resFlag = false;
				// On success the server message is shown, and OK opens MainFunctionActivity
				// without finishing this screen.
				if ("0".equals(result)) {
					MessageBox.showConfirmDialog2(LeavingMessageActivity.this, activityNameString, msg,
							new MessageBox.ConfirmDialogListener2() {
								
								public void onOK(DialogInterface dialog, int which) {
									dialog.cancel();
									
									Intent intent = new Intent();
									intent.setClass(LeavingMessageActivity.this, MainFunctionActivity.class);
									LeavingMessageActivity.this.startActivity(intent);
								}

							});
				}
			}
			return true;
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkLogin fails, no layout is set and every view field stays null.
		if(checkLogin()){
		setContentView(R.layout.leaving_message);
		// init title
		setActivityHeaderTitle(activityNameString);
		// set header left button event
		getHeaderLeftButton().setOnClickListener(onclick);

		// init city and business place
		citySpinner = (GDMASpinner) findViewById(R.id.city);
		businessSpinner = (GDMASpinner) findViewById(R.id.place);
		this.registePersistenView("LeavingMessageArea", citySpinner);
		this.registePersistenView("LeavingMessageBusinessPlace", businessSpinner);
		citySpinner.addPleaseChooseDrop();
		ParamKey cityitems = new ParamKey();
		// The city list loads the "CSG_AREA" type; the business list is filtered by areaCode,
		// starts with no values, and is registered as the city spinner's sub-spinner.
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.setKey(cityitems);
		// set businessSpinner
		ParamKey businessitems = new ParamKey();
		businessitems.setTypeCode("BUSINESS_PLACE_INFO");
		List<String> businessfilterName = new ArrayList<String>();
		businessfilterName.add("areaCode");
		List<String> businessfilterValue = new ArrayList<String>();
		businessitems.setFilterName(businessfilterName);
		businessitems.setFilterValue(businessfilterValue);
		businessSpinner.addPleaseChooseDrop();
		businessSpinner.setKey(businessitems);
		citySpinner.setSubSpinner(businessSpinner);

		
		infoEditText = (EditText) findViewById(R.id.info);
		nameEditText = (EditText) findViewById(R.id.name);
		phoneEditText = (EditText) findViewById(R.id.phone);
		faxnumEditText = (EditText) findViewById(R.id.fax_number);
		emailEditText = (EditText) findViewById(R.id.email);
		addressEditText = (EditText) findViewById(R.id.address);
		yesnoSpinner = (Spinner) findViewById(R.id.yes_no);
		yesnoSpinner.setOnItemSelectedListener(yesnoSelectListener);
		// The submit check compares the selected text of this yes/no array with "是", so the array
		// entry must match exactly.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, R.id.text1, getResources()
				.getStringArray(R.array.yes_no));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		yesnoSpinner.setAdapter(adapter);

		submit = (Button) findViewById(R.id.button1);
		queryButton = (Button) findViewById(R.id.button2);
		submit.setOnClickListener(submitClickListener);
		queryButton.setOnClickListener(lmQueryHandler);
		
	}
	}

	/**
	 * Back finishes the screen; other keys return false without calling the superclass, so they
	 * are reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * 登录后用用户信息填充表单，姓名和地址以隐藏形式显示。
	 */
	protected void restoreStateLogon(UserView uv) {
		// Selects area and business place by the user's stored codes, then fills the contact
		// fields.
		citySpinner.setSelectedCode(uv.getAreaCode());
		businessSpinner.setSelectedCode(uv.getAreaSubBc());

		realName = uv.getInTouch();
		hideName = FormatCommon.formatUserName(realName);
		nameEditText.setText(hideName);
		phoneEditText.setText(uv.getTelephone());
		emailEditText.setText(uv.getEmail());

		realAddress = uv.getAddress();
		// The address shown is the result of FormatCommon.formatRight with 6; the unmasked address
		// is kept in realAddress.
		hideAddress = FormatCommon.formatRight(realAddress, 6);
		addressEditText.setText(hideAddress);

	}

	/**
	 * set businessSpinner drop event
	 */
	private AdapterView.OnItemSelectedListener businessChangeListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the null-adapter case does anything (a debug log); the other branches are
			// empty.
			if (parent.getAdapter() == null) {
				Log.d(activityNameString, "adapt is null");
			} else if (citySpinner.getSelectedItem() == null) {

			} else if (businessSpinner.getSelectedItem() == null) {

			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private GDMASpinner.GDMASpinnerSelectedListener citySelectedListener = new GDMASpinner.GDMASpinnerSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// 供电单位、营业所联动
			ParamKey businessitems = new ParamKey();
			businessitems.setTypeCode("BUSINESS_PLACE_INFO");
			List<String> businessfilterName = new ArrayList<String>();
			businessfilterName.add("protBusiCode");
			businessfilterName.add("protBusiCode");
			businessfilterName.add("areaCode");
			List<String> businessfilterValue = new ArrayList<String>();
			businessfilterValue.add("2");
			businessfilterValue.add("3");
			List<String> businessfilterOperate = new ArrayList<String>();
			businessfilterOperate.add("or");
			businessfilterOperate.add("and");
			businessitems.setFilterName(businessfilterName);
			businessitems.setFilterValue(businessfilterValue);
			businessitems.setFilterOperator(businessfilterOperate);
			businessSpinner.addPleaseChooseDrop();
			businessSpinner.setKey(businessitems);

		}

	};

	private GDMASpinner.GDMASpinnerSelectedListener areaSelectedListener = new GDMASpinner.GDMASpinnerSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reads the selected area code and reloads the place spinner with type
			// "yk_query_qu_suo" for that area; areaSpinner and placeSpinner must be assigned first
			// or this throws NullPointerException.
			String fc = ((GDMASpinner.CodeValue) areaSpinner.getSelectedItem()).getCode();
			ParamKey placeitems = new ParamKey();
			placeitems.setTypeCode("yk_query_qu_suo");
			placeitems.setAreaCode(fc);
			placeSpinner.setKey(placeitems);

		}

	};

}
