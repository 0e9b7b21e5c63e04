/*
 * Screen for checking an electricity recharge card and spending it. On open it shows the user's
 * code and name and calls getUserInfo to fill in the balance fields. The header confirm button
 * checks the captcha and then either repeats that query or starts a recharge. A recharge runs as a
 * chain: challengeMaker asks for a challenge code, the card password is passed through
 * PasswordHelper.aes128 with that code, and chargeCard is sent, with its reply going to
 * rechargeResponse. The handlers share the views and userView assigned in onCreate. The password
 * field uses the custom KeyboardUtil pad instead of the system soft keyboard.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.KeyboardUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on DetailListActivity for checkLogin, addViewById, setActivityHeaderTitle,
 * setEditTextValue and reLogin; listeners are attached only when checkLogin passes.
 */
public class CardPayActivity extends DetailListActivity {
	/**
	 * Used as the header title and as the title of every dialog this screen shows.
	 */
	protected String activityNameString = "电费充值卡";
	private Activity act;
	private Context ctx;
	private LinearLayout tableLayout; // 主输入区域
	private Spinner operateSpinner;
	private UserView userView;
	private TextView WebPay;
	private CheckCodeImage checkCodeImage;
	private EditText inputCheckCode;
	private EditText chargeCardEditText;
	private LinearLayout canUseLayout;
	private LinearLayout noUseLayout;
	private LinearLayout cardNoLayout;
	private EditText passWord;
	private KeyboardUtil keyboard;

	private boolean svcLocked = false;

	/**
	 * Handles getUserInfo replies, both at startup and from queryChargeCard. Codes 00, 01, 03, 04,
	 * 05, 07 and 08 fall through to clear the inputs and return true. Codes 06, 98, 97, an empty
	 * code and any other code return false.
	 */
	private HttpServiceHandler userInfoHandler = new HttpServiceHandler() {
		@Override
		protected void init() {
			this.setContext(CardPayActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonObject,
				HttpResponse httpResponse) {
			boolean processNext = false;
			// The balance sections hidden in onCreate become visible on any reply, even an error,
			// before the result code is examined.
			canUseLayout.setVisibility(View.VISIBLE);
			noUseLayout.setVisibility(View.VISIBLE);
			// Clears the previous message so it does not stay on screen when a balance code
			// arrives.
			WebPay.setText("");
			String result = Util.getJsonValue(jsonObject, "result");
			String msg = Util.getJsonValue(jsonObject, "msg");
			userView.getUserCode();
			if ("00".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				WebPay.setText(msg);
			} else if ("01".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				WebPay.setText(msg);
			} else if ("03".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				WebPay.setText(msg);
			} else if ("04".equals(result)) {
				String remainMoney = Util.getJsonValue(jsonObject,
						"remainMoney");
				// For example, remainMoney "12.50" shows as "￥12.50" and the owed field is reset
				// to "￥0.00".
				setEditTextValue(R.id.card_remain_money, "￥" + remainMoney);
				setEditTextValue(R.id.card_own_money, "￥0.00");
			} else if ("05".equals(result)) {
				String oweMoney = Util.getJsonValue(jsonObject, "oweMoney");
				setEditTextValue(R.id.card_own_money, "￥" + oweMoney);
				setEditTextValue(R.id.card_remain_money, "￥0.00");
			} else if ("06".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				WebPay.setText(msg);
				return processNext;
			} else if ("07".equals(result)) {
				String remainMoney = Util.getJsonValue(jsonObject,
						"remainMoney");
				// Unlike codes 04 and 05, the server value is written without the ￥ prefix.
				setEditTextValue(R.id.card_remain_money, remainMoney);
				setEditTextValue(R.id.card_own_money, "￥0.00");
			} else if ("08".equals(result)) {
				String oweMoney = Util.getJsonValue(jsonObject, "oweMoney");
				setEditTextValue(R.id.card_own_money, oweMoney);
				setEditTextValue(R.id.card_remain_money, "￥0.00");
			} else if ("98".equals(result)) {
				// Session expired: after the user dismisses the dialog, the application's cached
				// UserView is cleared and reLogin is called.
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "登录已失效，请您重新登录。",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								((GDMAApplication) getApplication())
										.setUserView(null);
								reLogin();
							}
						});
				return processNext;
			} else if ("97".equals(result)) {
				// Both buttons clear the cached UserView; only OK goes on to reLogin.
				MessageBox.showConfirmDialog(CardPayActivity.this,
						activityNameString, "您的账号已在别处登录，是否强制登录？",
						new MessageBox.ConfirmDialogListener() {
							@Override
							public void onOK(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication) getApplication())
										.setUserView(null);
								reLogin();
							}

							@Override
							public void onCancel(DialogInterface dialog,
									int which) {
								((GDMAApplication) getApplication())
										.setUserView(null);
								dialog.cancel();
							}
						});
				return processNext;
			} else if ("".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "抱歉，网络状况不好，请稍后重试。");
				return processNext;
			} else {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				WebPay.setText(msg);
				return processNext;
			}
			// Reached only by the fall-through codes: the password and captcha are cleared and a
			// new captcha is drawn, so the next submit needs fresh input.
			passWord.setText("");
			inputCheckCode.setText("");
			checkCodeImage.refresh();
			processNext = true;

			return processNext;
		}

	};
	/**
	 * Shared by the captcha and password fields. Focus on the captcha hides the custom pad; the
	 * password field shows it on focus and hides it on blur. keyboard stays null until the
	 * password field is first touched, hence the null checks.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			switch (id) {
			case R.id.card_check:
				if (hasFocus) {
					if (keyboard != null) {
						keyboard.hideKeyboard();
					}
				}
				break;
			case R.id.card_pwd:
				if (hasFocus) {
					if (keyboard != null) {
						keyboard.showKeyboard();
					}
				} else {
					if (keyboard != null) {
						keyboard.hideKeyboard();
					}
				}
				break;
			}
		}
	};

	/**
	 * Header confirm handler, checked in order: users whose getIsNew is "1" must enter a card
	 * number; the captcha must be non-empty; it must then match checkCodeImage.getCode() exactly,
	 * since String.equals is case-sensitive.
	 */
	private View.OnClickListener chargeCardCommitHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			operateSpinner = (Spinner) tableLayout
					.findViewById(R.id.card_operator);
			if ("1".equals(userView.getIsNew())
					&& chargeCardEditText.getText().toString().equals("")) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "请输入您要查询的充值卡卡号。");
			} else {
				EditText inputCheckCODE = (EditText) tableLayout
						.findViewById(R.id.card_check);
				String checkNo = inputCheckCODE.getText().toString();
				if (checkNo.equals("")) {
					MessageBox.showMessageDialog(CardPayActivity.this,
							activityNameString, "请输入验证码。");
				} else {
					String input = checkCodeImage.getCode();
					// On a mismatch, a new captcha is drawn and the input is cleared, so an old
					// code cannot be retried.
					if (!input.equals(checkNo)) {
						MessageBox.showMessageDialog(CardPayActivity.this,
								activityNameString, "验证码不正确。");
						checkCodeImage.refresh();
						inputCheckCODE.setText("");
					} else {
						// Position 0 of the recharge_type array starts a recharge; any other
						// position runs a query.
						if (operateSpinner.getSelectedItemPosition() == 0) {
							rechargeCard();
						} else {
							queryChargeCard();
						}
					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If checkLogin fails, no field is assigned and no listener is attached, so none of the
		// handlers can be reached.
		if (checkLogin()) {
			setActivityHeaderTitle(activityNameString);
			act = this;
			ctx = this;
			// The card_pay layout is added to the detail container; views are then looked up both
			// from tableLayout and from the activity.
			tableLayout = (LinearLayout) this
					.addViewById(R.layout.card_pay);
			canUseLayout = (LinearLayout) findViewById(R.id.canUseLayout);
			// Both balance sections stay hidden until the first getUserInfo reply makes them
			// visible.
			canUseLayout.setVisibility(View.GONE);
			noUseLayout = (LinearLayout) findViewById(R.id.noUseLayout);
			noUseLayout.setVisibility(View.GONE);
			WebPay = (TextView) findViewById(R.id.WebPay);
			chargeCardEditText = (EditText) findViewById(R.id.card_card_id);
			cardNoLayout = (LinearLayout) findViewById(R.id.paly_card_layout);
			userView = ((GDMAApplication) getApplication()).getUserView();
			String isNew = userView.getIsNew();
			// The card number row is shown only when isNew is "1", matching the commit handler,
			// which requires a card number only for those users.
			if ("1".equals(isNew)) {
				cardNoLayout.setVisibility(View.VISIBLE);
			}
			passWord = (EditText) findViewById(R.id.card_pwd);
			// On API 10 and below, TYPE_NULL blocks the system keyboard. Newer versions hide the
			// window's soft input and call setShowSoftInputOnFocus(false) by reflection. Any
			// exception there is swallowed, leaving only the window-level hide.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				passWord.setInputType(InputType.TYPE_NULL);
			} else {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				try {
					setShowSoftInputOnFocus = cls.getMethod(
							"setShowSoftInputOnFocus",
							new Class[] { boolean.class });
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(passWord, false);
				} catch (Exception e) {

				}
			}
			// Each touch hides the system keyboard and builds a new KeyboardUtil bound to the
			// password field. The input type is set to TYPE_NULL only while the pad opens and is
			// then restored. Returning false lets normal touch handling such as focus and cursor
			// placement go on.
			passWord.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 触摸时隐藏系统软键盘，改用自定义密码键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					keyboard = new KeyboardUtil(act, ctx, passWord);
					int inType = passWord.getInputType();
					passWord.setInputType(InputType.TYPE_NULL);
					keyboard.showKeyboard();
					passWord.setInputType(inType);
					return false;
				}
			});

			passWord.setOnFocusChangeListener(onFocusChangeListener);
			// spinner
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner, R.id.text1, getResources()
							.getStringArray(R.array.recharge_type));
			adapter.setDropDownViewResource(R.layout.spinner_item);
			operateSpinner = (Spinner) findViewById(R.id.card_operator);
			operateSpinner.setAdapter(adapter);
			ImageButton headerRightButton = this.getHeaderRightButton();
			headerRightButton.setBackgroundResource(R.drawable.confirm_state);
			headerRightButton.setVisibility(View.VISIBLE);
			headerRightButton.setOnClickListener(chargeCardCommitHandler);

			checkCodeImage = (CheckCodeImage) tableLayout
					.findViewById(R.id.card_check_img);
			inputCheckCode = (EditText) tableLayout
					.findViewById(R.id.card_check);
			inputCheckCode.setOnFocusChangeListener(onFocusChangeListener);

			String userCode = userView.getUserCode();
			String userName = userView.getUserName();
			// The code and name are passed through FormatCommon.formatRight and formatUserName
			// before display; the raw values are still the ones sent to the server.
			setEditTextValue(R.id.card_userNo,
					FormatCommon.formatRight(userCode, 2));
			setEditTextValue(R.id.card_username,
					FormatCommon.formatUserName(userName));
			// 查询用户
			String[] paramName = new String[] { "userCode", "areaCode" };
			String[] paramValue = new String[] { userCode, userView.getAreaCode() };
			try {
				HttpService.getInstance().callService(CardPayActivity.this,
						"getUserInfo", paramName, paramValue, userInfoHandler);
			} catch (UnsupportedEncodingException ex) {
				// An encoding failure while building the request is shown to the user as an
				// expired login.
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "登录已失效，请重新登录。");
			}
		}

	}

	/**
	 * 查询充值卡
	 */
	protected void queryChargeCard() {
		// Sends the same request as onCreate, so a query refreshes the balances through
		// userInfoHandler and clears the password and captcha inputs.
		String[] paramName = new String[] { "userCode", "areaCode" };
		String[] paramValue = new String[] { userView.getUserCode(),
				userView.getAreaCode() };
		try {
			HttpService.getInstance().callService(CardPayActivity.this,
					"getUserInfo", paramName, paramValue, userInfoHandler);
		} catch (UnsupportedEncodingException ex) {
			MessageBox.showMessageDialog(CardPayActivity.this, activityNameString,
					"登录已失效，请重新登录。");
		}
	}

	/**
	 * 充值卡充值
	 */
	protected void rechargeCard() {
		// The password is required before anything is sent. The recharge then starts by fetching a
		// challenge; an encoding failure at this step is silently ignored.
		if (passWord.getText().toString().equals("")) {
			MessageBox.showMessageDialog(CardPayActivity.this, activityNameString,
					"请输入您要充值的充值卡密码。");
		} else {
			try {
				HttpService.getInstance().callService(CardPayActivity.this,
						"challengeMaker", challengeMaker);
			} catch (UnsupportedEncodingException ex) {
			}
		}
	}

	/**
	 * Second step of a recharge. If the reply lacks "changeCode", getString throws JSONException,
	 * which is reported as a network problem. Otherwise the password is passed through
	 * PasswordHelper.aes128 with the challenge, and chargeCard is sent with the user code, area
	 * code, that value and the card number, which may be empty for users whose card row is hidden.
	 * This handler always returns true.
	 */
	private HttpServiceHandler challengeMaker = new HttpServiceHandler() {
		@Override
		protected void init() {
			this.setContext(CardPayActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonObject,
				HttpResponse httpResponse) {
			String challengeCode;
			try {
				challengeCode = jsonObject.getString("changeCode");
				// 获取密码控件密码
				EditText chargeCardPassWord = (EditText) tableLayout
						.findViewById(R.id.card_pwd);
				String encryptedPassword = PasswordHelper.aes128(chargeCardPassWord
						.getText().toString(), challengeCode);
				String chargeCardNoVal = chargeCardEditText.getText()
						.toString();

				String[] paramName = new String[] { "userCode", "areaCode",
						"passWord", "CZKKH" };
				String[] paramValue = new String[] {
						userView.getUserCode(),
						userView.getAreaCode(), encryptedPassword, chargeCardNoVal };
				try {
					HttpService.getInstance().callService(CardPayActivity.this,
							"chargeCard", paramName, paramValue,
							rechargeResponse);
				} catch (UnsupportedEncodingException ex) {
					MessageBox.showMessageDialog(CardPayActivity.this,
							activityNameString, "登录已失效，请重新登录。");
				}
			} catch (JSONException e) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "抱歉，网络状况不好，请稍后再试。");
			}

			return true;
		}
	};

	/**
	 * Handles chargeCard replies and returns true only for codes 03 and 08. Code 03 clears just
	 * the captcha. Codes 98 and 97 behave as in userInfoHandler.
	 */
	private HttpServiceHandler rechargeResponse = new HttpServiceHandler() {
		@Override
		protected void init() {
			this.setContext(CardPayActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonObject,
				HttpResponse httpResponse) {
			boolean processNext = true;
			String result = Util.getJsonValue(jsonObject, "result");
			String msg = Util.getJsonValue(jsonObject, "msg");
			if ("03".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				inputCheckCode.setText("");
				checkCodeImage.refresh();
			} else if ("08".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				// Re-runs getUserInfo so the balance fields show the state after this reply.
				queryChargeCard();
			} else if ("98".equals(result)) {

				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "登录已失效，请您重新登录。",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								((GDMAApplication) getApplication())
										.setUserView(null);
								reLogin();
							}
						});
				processNext = false;
			} else if ("97".equals(result)) {

				MessageBox.showConfirmDialog(CardPayActivity.this,
						activityNameString, "您的账号已在别处登录，是否强制登录？",
						new MessageBox.ConfirmDialogListener() {
							@Override
							public void onOK(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication) getApplication())
										.setUserView(null);
								reLogin();
							}

							@Override
							public void onCancel(DialogInterface dialog,
									int which) {
								((GDMAApplication) getApplication())
										.setUserView(null);
								dialog.cancel();
							}
						});
				processNext = false;
			} else if ("".equals(result)) {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, "抱歉，网络状况不好，请稍后重试。");
				processNext = false;
			} else {
				MessageBox.showMessageDialog(CardPayActivity.this,
						activityNameString, msg);
				// Any other code clears the password and captcha and draws a new captcha, the same
				// as the fall-through path of userInfoHandler.
				passWord.setText("");
				inputCheckCode.setText("");
				checkCodeImage.refresh();
				processNext = false;
			}

			return processNext;
		}
	};
}
