/*
 * Runs the login screen, which offers four login types (customer ID, nickname, phone, ID card) and
 * keeps per-account passwords in the "SP" preferences under keys of the form type + DELIMITER +
 * account, plus + DELIMITER + area for the first two types. Text watchers rebuild that key as the
 * user types and fill the password field from it. onCreate restores the key recorded as
 * "lastLogin". Login takes two requests. The login button only asks for a challenge.
 * challengeMaker then validates the form, encrypts the password with the challenge and calls
 * "loginMobile". loginHandler saves or drops the password and passes the response to
 * WelcomeActivity. Keys in the "PAGE_CODE_MAP" preferences block the open-account and
 * password-reset screens.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.highsoft.gzmobile.common.KeyboardUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.GDMASpinner;
import com.highsoft.gzmobile.widget.GDMASpinner.CodeValue;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HeaderFooterActivity {

	// 登录类型提示字符串数组
	private static final String[] tipStrings = { "客户编号", "客户昵称", "手机号码", "身份证号" };
	// 登录类型编码数组，按登录类型下标取值
	private static final int[] tipTypes = { 0, 1, 2, 3 };
	protected String activityNameString = "登录";
	private Spinner loginSpinner;
	private LinearLayout idCardsRow;
	private LinearLayout userIdRow;
	private LinearLayout userNameRow;
	private LinearLayout areaRow;
	private LinearLayout phoneRow;
	private GDMASpinner areaSpinner;
	private EditText idCardsEditText;
	private EditText userIdEditText;
	private EditText userNameEditText;
	private EditText phoneEditText;
	private EditText pwdEditText;
	private EditText checkCodeTextView;
	private Button rememberButton;
	private CheckCodeImage imageView;
	/**
	 * A page code present here means that feature is blocked, and its stored value is the message
	 * shown; an empty value falls back to the default text.
	 */
	private SharedPreferences pageCodeMapPreference;
	/**
	 * Set true in onCreate, flipped by rememberListener, and read only by handlePassword after a
	 * successful login.
	 */
	private boolean isRemember;
	/**
	 * Stays null until the password field is first touched, which is why every focus branch checks
	 * for null before using it.
	 */
	private KeyboardUtil keyboard;
	private Activity act;
	private Context ctx;
	/**
	 * Joins the parts of a saved-password key; customer ID "123" in area "A1" gives
	 * "0#,#,123#,#,A1". String.split treats it as a regex, but it contains no metacharacters, so
	 * it splits literally.
	 */
	private final String DELIMITER = "#,#,";
	private final String OPEN_ACCOUNT_PAGE_CODE = "14";// 开立客户号页面编码
	private final String REGET_PASSWORD_PAGE_CODE = "15";// 密码重置页面编码
	// 输入框焦点改变事件
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the password field shows the custom keyboard, after first dismissing the system
			// soft input; focus on any other listed field hides the custom keyboard so the two
			// never overlap.
			int textId = v.getId();
			switch (textId) {
			case R.id.userName:
				if (hasFocus && keyboard != null)
					keyboard.hideKeyboard();
				break;
			case R.id.userId:
				if (hasFocus && keyboard != null)
					keyboard.hideKeyboard();
				break;
			case R.id.password:
				if (hasFocus) {
					if (keyboard != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						keyboard.showKeyboard();
					}
				} else if (keyboard != null) {
					keyboard.hideKeyboard();
				}
				break;
			case R.id.check_code:
				if (hasFocus && keyboard != null)
					keyboard.hideKeyboard();
				break;
			}
		}

	};

	// 开立客户号业务处理
	private OnClickListener openAccountListener = new OnClickListener() {
		public void onClick(View v) {
			// contains() decides the case, so a stored empty string still blocks the screen and
			// shows the default message instead of a blank toast.
			if (pageCodeMapPreference.contains(OPEN_ACCOUNT_PAGE_CODE)) {
				String describe = pageCodeMapPreference.getString(
						OPEN_ACCOUNT_PAGE_CODE, "抱歉，该功能暂停服务。");
				Toast.makeText(LoginActivity.this,
						describe.equals("") ? "抱歉，该功能暂停服务。" : describe, Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(LoginActivity.this,
						OpenMyAccountActivity.class);
				startActivity(intent);
			}
		}
	};

	// 密码重置业务处理
	private OnClickListener regetPwdListener = new OnClickListener() {
		public void onClick(View v) {
			if (pageCodeMapPreference.contains(REGET_PASSWORD_PAGE_CODE)) {
				String describe = pageCodeMapPreference.getString(
						REGET_PASSWORD_PAGE_CODE, "抱歉，该功能暂停服务。");
				Toast.makeText(LoginActivity.this,
						describe.equals("") ? "抱歉，该功能暂停服务。" : describe, Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(LoginActivity.this,
						RegetPasswordActivity.class);
				startActivity(intent);
			}
		}
	};

	// 记住密码开关
	private OnClickListener rememberListener = new OnClickListener() {
		public void onClick(View v) {
			// A null tag marks the "remember" state, matching isRemember = true from onCreate. The
			// first click sets the tag and turns remembering off, and the next click clears it
			// again.
			if (rememberButton.getTag() == null) {
				rememberButton.setBackgroundResource(R.drawable.login_off);
				isRemember = false;
				rememberButton.setTag(true);
				
			} else {
				rememberButton.setBackgroundResource(R.drawable.login_on);
				isRemember = true;
				rememberButton.setTag(null);
			}
		}
	};

	private TextWatcher userIdWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Builds the same key as handlePassword case 0, using the area selected at the moment
			// of typing. With no saved entry the lookup returns "", so each keystroke clears the
			// password field unless the typed account matches one.
			String area = ((CodeValue) areaSpinner.getSelectedItem()).getCode();
			searchPassword("0" + DELIMITER + s.toString() + DELIMITER + area);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private TextWatcher userNameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String area = ((CodeValue) areaSpinner.getSelectedItem()).getCode();
			searchPassword("1" + DELIMITER + s.toString() + DELIMITER + area);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Phone and ID-card keys carry no area part, matching handlePassword cases 2 and 3.
			searchPassword("2" + DELIMITER + s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


		}
	};

	private TextWatcher idCardsWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			searchPassword("3" + DELIMITER + s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setActivityHeaderTitle("登入掌上营业厅");
		// Must agree with the remember button's initial null tag, which rememberListener reads as
		// the "on" state.
		isRemember = true;
		Button btn = (Button) findViewById(R.id.login_submit);
		rememberButton = (Button) findViewById(R.id.remember_button);
		rememberButton.setOnClickListener(rememberListener);
		btn.setOnClickListener(new LoginBtnClickListen());
		Button openAccountButton = (Button) findViewById(R.id.open_account_btn);
		openAccountButton.setOnClickListener(openAccountListener);
		Button regetPwdButton = (Button) findViewById(R.id.find_password_btn);
		regetPwdButton.setOnClickListener(regetPwdListener);
		act = this;
		ctx = this;
		pwdEditText = (EditText) findViewById(R.id.password);
		// android 3.0 以下版本禁用输入框系统输入法
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			pwdEditText.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Class<EditText> cls = (Class<EditText>) pwdEditText.getClass();
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(pwdEditText, false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Creates a fresh KeyboardUtil on every touch. The input type is set to TYPE_NULL only
		// while the custom keyboard opens, so the system keyboard is not raised, and is then
		// restored. Returning false lets the EditText still handle the touch for focus and cursor
		// placement.
		pwdEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard = new KeyboardUtil(act, ctx, pwdEditText);
				int inputType = pwdEditText.getInputType();
				pwdEditText.setInputType(InputType.TYPE_NULL);
				keyboard.showKeyboard();
				pwdEditText.setInputType(inputType);
				return false;
			}
		});
		pwdEditText.setOnFocusChangeListener(onFocusChangeListener);
		checkCodeTextView = (EditText) findViewById(R.id.check_code);
		imageView = (CheckCodeImage) findViewById(R.id.check_img);
		imageView.refresh();
		// Must run before the watchers are attached and before the last login is restored, because
		// both use the fields it assigns.
		createActivityRows();
		loginSpinner = (Spinner) findViewById(R.id.login_type);
		Adapter adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, R.id.text1, tipStrings);
		((ArrayAdapter<?>) adapter)
				.setDropDownViewResource(R.layout.spinner_item);
		loginSpinner.setAdapter((SpinnerAdapter) adapter);
		loginSpinner
				.setOnItemSelectedListener(new LoginTypeSelectedListener());
		// Attached before the restore below, so the setText calls there already fire a password
		// lookup.
		userIdEditText.addTextChangedListener(userIdWatcher);
		userNameEditText.addTextChangedListener(userNameWatcher);
		phoneEditText.addTextChangedListener(phoneWatcher);
		idCardsEditText.addTextChangedListener(idCardsWatcher);
		userNameEditText.setOnFocusChangeListener(onFocusChangeListener);
		userIdEditText.setOnFocusChangeListener(onFocusChangeListener);
		SharedPreferences sharedPreferences = getSharedPreferences("SP", MODE_PRIVATE);
		pageCodeMapPreference = getSharedPreferences("PAGE_CODE_MAP", MODE_PRIVATE);
		// "lastLogin" holds the key last saved by handlePassword. For "0#,#,123#,#,A1", split
		// gives ["0","123","A1"]: the spinner selects type 0, userId gets "123" and the area is
		// set to "A1". A missing value splits to [""], whose length is 1, so nothing is restored.
		String lastLoginKey = sharedPreferences.getString("lastLogin", "");
		String[] lastLoginArr = lastLoginKey.split(DELIMITER);
		if (lastLoginArr != null && lastLoginArr.length > 1) {
			int lastLoginType = Integer.parseInt(lastLoginArr[0]);
			loginSpinner.setSelection(lastLoginType);
			if (lastLoginType == 0) {
				userIdEditText.setText(lastLoginArr[1]);
				areaSpinner.setAreaCode(lastLoginArr[2]);
			} else if (lastLoginType == 1) {
				userNameEditText.setText(lastLoginArr[1]);
				areaSpinner.setAreaCode(lastLoginArr[2]);
			} else if (lastLoginType == 2) {
				phoneEditText.setText(lastLoginArr[1]);
			} else {
				idCardsEditText.setText(lastLoginArr[1]);
			}
		}
		// Sets the password straight from the saved key. This is needed because the watcher fired
		// by setText above ran before setAreaCode, with the old area, and may have cleared the
		// field.
		pwdEditText.setText(sharedPreferences.getString(lastLoginKey, ""));
	}

	/**
	 * Clears the password and check-code fields and draws a new check image after a failed login,
	 * so the next attempt needs fresh input.
	 */
	private void initData() {
		pwdEditText.setText("");
		imageView.refresh();
		checkCodeTextView.setText("");
		imageView.refresh();
	}

	// 查找已保存的密码
	private void searchPassword(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences("SP", MODE_PRIVATE);
		String password = sharedPreferences.getString(key, "");
		pwdEditText.setText(password);
	}

	private void createActivityRows() {
		idCardsRow = (LinearLayout) findViewById(R.id.idCardsLayout);
		idCardsEditText = (EditText) findViewById(R.id.idCards);
		areaRow = (LinearLayout) findViewById(R.id.areaLayout);
		areaSpinner = (GDMASpinner) findViewById(R.id.area);
		// The area spinner gets its extra drop-down entry and its "CSG_AREA" key before any code
		// reads its selected item.
		areaSpinner.addPleaseChooseDrop();
		ParamKey areaKey = new ParamKey();
		areaKey.setTypeCode("CSG_AREA");
		areaSpinner.setKey(areaKey);
		userIdRow = (LinearLayout) findViewById(R.id.userIdLayout);
		userIdEditText = (EditText) findViewById(R.id.userId);
		userNameRow = (LinearLayout) findViewById(R.id.userNameLayout);
		userNameEditText = (EditText) findViewById(R.id.userName);
		phoneRow = (LinearLayout) findViewById(R.id.phoneLayout);
		phoneEditText = (EditText) findViewById(R.id.phone);
	}

	/**
	 * Clicking only requests a challenge code. All validation and the actual login happen in
	 * challengeMaker once the response arrives. An encoding failure is swallowed, so the click
	 * then does nothing.
	 */
	final class LoginBtnClickListen implements OnClickListener {
		public void onClick(View v) {
			try {
				HttpService.getInstance().callService(LoginActivity.this,
						"challengeMaker", challengeMaker);
			} catch (UnsupportedEncodingException e) {
			}
		}
	}

	final class LoginTypeSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v,
				int position, long id) {
			// Hides every row first, so switching types never leaves a previous type's row
			// visible. The area row is shown for positions 0 and 1 only.
			idCardsRow.setVisibility(View.GONE);
			areaRow.setVisibility(View.GONE);
			userIdRow.setVisibility(View.GONE);
			userNameRow.setVisibility(View.GONE);
			phoneRow.setVisibility(View.GONE);
			switch (position) {
			case 0:
				areaRow.setVisibility(View.VISIBLE);
				userIdRow.setVisibility(View.VISIBLE);
				userIdEditText.requestFocus();
				break;
			case 1:
				areaRow.setVisibility(View.VISIBLE);
				userNameRow.setVisibility(View.VISIBLE);
				userNameEditText.requestFocus();
				break;
			case 2:
				phoneRow.setVisibility(View.VISIBLE);
				phoneEditText.requestFocus();
				break;
			case 3:
				idCardsRow.setVisibility(View.VISIBLE);
				idCardsEditText.requestFocus();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Called only after a successful login. It rebuilds the same key the watchers use. When
	 * remembering is off, it removes just that key's password and leaves "lastLogin" untouched.
	 * When on, it stores the trimmed password and records the key as "lastLogin" so onCreate
	 * restores it next time.
	 */
	private void handlePassword() {
		int loginType = loginSpinner.getSelectedItemPosition();
		String area = ((CodeValue) areaSpinner.getSelectedItem()).getCode();
		String key = "";
		switch (loginType) {
		case 0:
			key = "0" + DELIMITER + userIdEditText.getText().toString()
					+ DELIMITER + area;
			break;
		case 1:
			key = "1" + DELIMITER + userNameEditText.getText().toString()
					+ DELIMITER + area;
			break;
		case 2:
			key = "2" + DELIMITER + phoneEditText.getText().toString();
			break;
		case 3:
			key = "3" + DELIMITER + idCardsEditText.getText().toString();
			break;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("SP", MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		if (!isRemember) {
			editor.remove(key);
			editor.commit();
		} else {
			editor.remove(key);
			editor.remove("lastLogin");
			editor.putString(key, pwdEditText.getText().toString().trim());
			editor.putString("lastLogin", key);
			editor.commit();
		}
	}

	// 获取挑战码后校验输入并提交登录
	private HttpServiceHandler challengeMaker = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(LoginActivity.this);
		}

		public boolean handlerJSONResponse(JSONObject resultJSONObject,
				HttpResponse httpResponse) {
			// A response without "changeCode" ends the flow with the generic network-error dialog,
			// and nothing is sent.
			String challengeRandom = null;
			try {
				challengeRandom = resultJSONObject.getString("changeCode");
			} catch (JSONException e) {
				MessageBox.showMessageDialog(LoginActivity.this,
						activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				return true;
			}
			String pwdString = pwdEditText.getText().toString();
			String checkcode = checkCodeTextView.getText().toString();
			int loginType = loginSpinner.getSelectedItemPosition();
			int areaPosition = areaSpinner.getSelectedItemPosition();
			String areaCodeString = "";
			// Position -1 means nothing is selected, so the area code stays "" and types 0 and 1
			// are rejected below.
			if (areaPosition != -1) {
				areaCodeString = ((CodeValue) areaSpinner.getSelectedItem())
						.getCode();
			}
			// Checks run in this order: password, check code, check-code match, area (types 0 and
			// 1), then account. Each stops at the first failure with a dialog. A wrong check code
			// also clears the entry and redraws the image.
			if (pwdString.equals("")) {
				MessageBox.showMessageDialog(LoginActivity.this,
						activityNameString, "请输入密码。");
			} else if (checkcode.equals("")) {
				MessageBox.showMessageDialog(LoginActivity.this,
						activityNameString, "请输入验证码。");
			} else if (!checkcode.equals(imageView.getCode())) {
				checkCodeTextView.setText("");
				imageView.refresh();
				MessageBox.showMessageDialog(LoginActivity.this,
						activityNameString, "验证码不正确。");
			} else {
				// The plain password is never sent. It is encrypted with this request's challenge
				// code, so each login attempt needs a fresh challengeMaker round trip.
				String passwordString = PasswordHelper.aes128(pwdString,
						challengeRandom);
				String paramsName[] = { "typeCode", "accountNo", "password",
						"checkCode", "areaCode" };
				// tipTypes maps the spinner position to the sent typeCode; position 2 sends "2".
				// accountNo is filled by the switch below.
				String paramsValue[] = { Integer.toString(tipTypes[loginType]),
						"", passwordString, checkcode, areaCodeString };
				switch (loginType) {
				case 0:
					paramsValue[1] = userIdEditText.getText().toString();
					// An area code of "9999" or "" gets the same "choose an area" prompt as having
					// no selection.
					if (areaCodeString.equals("9999")
							|| areaCodeString.equals("")) {
						MessageBox.showMessageDialog(LoginActivity.this,
								activityNameString, "请选择所属区域。");
						return true;
					}
					if (areaPosition == -1) {
						MessageBox.showMessageDialog(LoginActivity.this,
								activityNameString, "请选择所属区域。");
						return true;
					}
					break;
				case 1:
					paramsValue[1] = userNameEditText.getText().toString();
					if (areaCodeString.equals("9999")
							|| areaCodeString.equals("")) {
						MessageBox.showMessageDialog(LoginActivity.this,
								activityNameString, "请选择所属区域。");
						return true;
					}
					if (areaPosition == -1) {
						MessageBox.showMessageDialog(LoginActivity.this,
								activityNameString, "请选择所属区域。");
						return true;
					}
					break;
				case 2:
					paramsValue[1] = phoneEditText.getText().toString();
					break;
				case 3:
					paramsValue[1] = idCardsEditText.getText().toString();
					break;
				}
				// The prompt names the selected type through tipStrings; an empty phone entry asks
				// for 手机号码.
				if (paramsValue[1].equals("")) {
					MessageBox.showMessageDialog(LoginActivity.this,
							activityNameString, "请输入" + tipStrings[loginType]
									+ "。");
				} else {
					try {
						HttpService.getInstance().callService(
								LoginActivity.this, "loginMobile", paramsName,
								paramsValue, loginHandler);
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			// Every path returns true, including validation failures that only showed a dialog.
			return true;
		}
	};

	// 登录结果处理
	private HttpServiceHandler loginHandler = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(LoginActivity.this);
		}

		public boolean handlerJSONResponse(JSONObject resultJSONObject,
				HttpResponse httpResponse) {
			try {
				// Both "result" and "msg" must exist even on success; a missing one throws
				// JSONException and shows the generic network error.
				String result = resultJSONObject.getString("result");
				String msg = resultJSONObject.getString("msg");
				if ("0".equals(result)) {
					// The password is saved or removed only here, so failed attempts never change
					// stored credentials.
					handlePassword();
					Intent intent = new Intent(LoginActivity.this,
							WelcomeActivity.class);
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = (Iterator<String>) resultJSONObject
							.keys();
					Bundle bl = new Bundle();
					// Copies every top-level response field into the Bundle as its string value,
					// so WelcomeActivity receives all of them as string extras.
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = resultJSONObject.getString(key);
						bl.putString(key, value);
					}
					intent.putExtras(bl);
					startActivity(intent);
					// Finishing removes the login screen from the back stack after a successful
					// login.
					finish();
				} else {
					// A failed login resets the password, the check code and the image. An empty
					// result gets the generic error, and any other result shows the server's msg.
					initData();
					if ("".equals(result)) {
						MessageBox.showMessageDialog(LoginActivity.this,
								activityNameString, "抱歉，网络服务出错，请您稍后重试。");
					} else {
						MessageBox.showMessageDialog(LoginActivity.this,
								activityNameString, msg);
					}
				}
			} catch (JSONException e) {
				MessageBox.showMessageDialog(LoginActivity.this,
						activityNameString, "抱歉，网络服务出错，请您稍后重试。");
			}
			return true;
		}
	};

}
