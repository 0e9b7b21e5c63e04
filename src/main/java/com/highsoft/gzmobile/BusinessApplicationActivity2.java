/*
 * Collects a business change request: on creation it fills the form from the session's user
 * profile, showing a masked contact name while keeping the real one, and the header's right button
 * validates the fields and posts them to the "changeBusinessApp" service. Validation checks
 * contact, then phone, then description, and stops at the first failing field with a dialog. The
 * response handler turns the returned result code into a success dialog that closes the page, a
 * re-login path, a forced-login prompt or a plain message. realName and hideName are set in
 * onCreate and read back at submit time.
 */
package com.highsoft.gzmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessApplicationActivity2 extends HeaderFooterActivity {
	
	/**
	 * Used as the header title and as the title of every message dialog on this page.
	 */
	protected String activityNameString = "变更申请";
	protected Spinner typeSpinner;
	/**
	 * 联系人姓名，检测是否修改用。
	 */
	private String realName;
	/**
	 * 联系人姓名（隐藏后的显示值）
	 */
	private String hideName;
	
	/**
	 * Left header button: hides the soft keyboard for this window before finishing, so the
	 * keyboard goes away with the page.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	       imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a logged-in user gets the layout and form set up; otherwise nothing below runs.
		if (checkLogin()) {
			// 继承基类的页眉页脚
			setContentView(R.layout.business_application2);
			setActivityHeaderTitle(activityNameString);
			getHeaderRightButton().setVisibility(View.VISIBLE);
			getHeaderRightButton().setBackgroundResource(R.drawable.confirm_state);
			getHeaderLeftButton().setOnClickListener(onclick);

			// 变更类型
			typeSpinner = (Spinner) findViewById(R.id.change_type);
			// Labels come from chaBus_type, but rightBtnClick reads the same position from
			// chaBus_type_value, so both arrays must list their entries in the same order.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
					R.layout.spinner, getResources().getStringArray(R.array.chaBus_type));
			adapter.setDropDownViewResource(R.layout.spinner_item);
			typeSpinner.setAdapter(adapter);

			// 载入用户信息
			UserView uv = ((GDMAApplication) getApplication()).getUserView();
			// Without a user view the fields stay empty and realName and hideName stay null.
			if (uv != null) {
				EditText userNoEditText = (EditText) findViewById(R.id.userNoEdit);
				EditText userNameEditText = (EditText) findViewById(R.id.userNameEdit);
				EditText contactAddrEditText = (EditText) findViewById(R.id.contactAddress);
				EditText contactPerson = (EditText) findViewById(R.id.chaBus_contact);
				EditText contactPhone = (EditText) findViewById(R.id.contactPhone);
				userNameEditText.setText(FormatCommon.formatUserName(uv
						.getUserName()));
				userNoEditText.setText(FormatCommon.formatLeft(uv
						.getUserCode(), 2));
				contactAddrEditText.setText(uv.getAddress());
				/**
				 * 联系人取得真实值
				 */
				realName = uv.getInTouch();
				/**
				 * 联系人隐藏值
				 */
				hideName = FormatCommon.formatUserName(realName);
				// The masked form is shown; rightBtnClick swaps it back to realName if the user
				// leaves it unchanged.
				contactPerson.setText(hideName);
				contactPhone.setText(uv.getTelephone());
			}
		}

	}

	// 处理返回键，关闭当前页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page and is consumed; any other key returns false without reaching the
		// superclass.
		boolean f = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			f = true;
		}
		return f;
	}
	
	@Override
	public void rightBtnClick(View srcView) {
		super.rightBtnClick(srcView);
		// 表单输入框
		EditText contactPersonEditText=(EditText) findViewById(R.id.chaBus_contact);
		EditText contactPhoneEditText=(EditText) findViewById(R.id.contactPhone);
		EditText requestInfoEditText=(EditText) findViewById(R.id.requestInfo);
        //申请问题
        String[] dropListValues = getResources().getStringArray(R.array.chaBus_type_value);  
        // For example, picking the third label gives position 2, which sends the third entry of
        // chaBus_type_value.
        int position = typeSpinner.getSelectedItemPosition();
        String typeVal=dropListValues[position];
        Log.e("dadadfad", typeVal);
        
		String contactPersonVal = contactPersonEditText.getText().toString();
		String contactPhoneVal = contactPhoneEditText.getText().toString();
		String requestInfoVal = requestInfoEditText.getText().toString();
		//检测联系人，只能是4个字以内，第二次无加*，联系人作为参数时取真实值
		if (contactPersonVal == null || contactPersonVal.trim().length() == 0) {
			MessageBox.showMessageDialog(this, activityNameString,
					"请输入联系人。");
			return;
		} else if (contactPersonVal.length() > 4) {
			// The limit counts String.length() characters: a five-character name is rejected, and
			// a four-character one passes.
			MessageBox.showMessageDialog(this, activityNameString,
					"联系人字数为4个字以内。");
			return;
		} else {
			// An untouched masked name means the profile contact was kept, so the real name is
			// sent instead of the masked text; an edited name is sent as typed.
			if (contactPersonVal.equals(hideName)) {
				contactPersonVal = realName;
			}
		}
		
		//检测联系号码
		if (contactPhoneVal == null || contactPhoneVal.trim().length() == 0) {
			MessageBox.showMessageDialog(this, activityNameString,
					"请输入联系电话，手机、固定电话（0000-0000000）均可。");
			return;
		}else if (!FormCheck.checkIsPhoneOrTel(contactPhoneVal)) {
			MessageBox.showMessageDialog(this, activityNameString,
					"请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
			return;
		}
		
		//检测申请说明	
		if (requestInfoVal == null || requestInfoVal.trim().length() == 0) {
			MessageBox.showMessageDialog(this, activityNameString,
					"请输入申请说明（10-500个汉字）。");
			return;
		}else if (requestInfoVal.length() < 10){
			// The bounds are inclusive: 10 and 500 characters pass, while 9 and 501 are rejected.
			MessageBox.showMessageDialog(this, activityNameString,
			"请详细记录信息（不少于10个汉字），方便与您联系。");
			return;
		}else if (requestInfoVal.length() > 500){
			MessageBox.showMessageDialog(this, activityNameString,
			"申请说明不能多于500个汉字内容，请重新填写。");
			return;
		}
		
		// Parameter names and values are paired by index, so both arrays must keep the same order.
		String[] name = new String[] { "inTouch", "tel", "detail", "type" };
		String[] values = new String[] { contactPersonVal, contactPhoneVal, requestInfoVal, typeVal};
		
		HttpServiceHandler handler = new HttpServiceHandler() {

			@Override
			public boolean handlerJSONResponse(JSONObject json,
					HttpResponse response) {
				// Stays false for every outcome except result "0", which returns true.
				boolean f = false;
				String result;
				String retMsg;
				try {
					result = json.getString("result");
					// 服务器返回的提示信息
					retMsg = json.getString("msg");
				} catch (JSONException e) {
					// A missing "result" or "msg" key ends handling with a generic failure dialog.
					MessageBox.showMessageDialog(
							BusinessApplicationActivity2.this,
							activityNameString, "获取返回信息失败。");
					return f;
				}
				if (!"0".equals(result)) {
					if ("98".equals(result)) {
						// For "98", the stored user view is cleared and reLogin runs only after
						// the user dismisses the dialog.
						MessageBox.showMessageDialog(
								BusinessApplicationActivity2.this,
								activityNameString, "登录已失效，请您重新登录。",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										((GDMAApplication) getApplication()).setUserView(null);
										reLogin();
									}
								});
					} else if ("97".equals(result)) {
						// For "97", both answers clear the stored user view, but only OK goes on
						// to reLogin; Cancel leaves the user on this page.
						MessageBox.showConfirmDialog(
								BusinessApplicationActivity2.this,
								activityNameString, "您的账号已在别处登录，是否强制登录？",
								new MessageBox.ConfirmDialogListener() {

									public void onCancel(
											DialogInterface dialog, int which) {
										((GDMAApplication) getApplication())
												.setUserView(null);
										dialog.cancel();

									}

									public void onOK(DialogInterface dialog,
											int which) {
										dialog.cancel();
										((GDMAApplication) getApplication())
												.setUserView(null);
										reLogin();
									}
								});
					} else if ("".equals(result)) {
						// An empty result code shows a fixed network message instead of the
						// server's text.
						MessageBox.showMessageDialog(
								BusinessApplicationActivity2.this,
								activityNameString, "抱歉，网络状况不好，请稍后重试。");
					} else {
						// Any other non-zero code shows the server's msg as it is.
						MessageBox.showMessageDialog(
								BusinessApplicationActivity2.this,
								activityNameString, retMsg);
					}
				} else {
					// Pressing OK finishes the activity; because the dialog is cancelable,
					// dismissing it any other way keeps the page open.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							BusinessApplicationActivity2.this);
					dialog.setTitle("受理成功");
					dialog.setMessage(retMsg);
					dialog.setCancelable(true);
					dialog.setPositiveButton(R.string.messagebox_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					dialog.show();
					return true;
				}
				return f;
			}

		};
		try {
			HttpService.getInstance().callService(this, "changeBusinessApp",
					name, values, handler);
		} catch (UnsupportedEncodingException e) {
			// Only an encoding failure while building the request is caught here; the response
			// itself is handled by the handler.
			MessageBox.showMessageDialog(this, activityNameString,
					"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
		}
		
	}
}
