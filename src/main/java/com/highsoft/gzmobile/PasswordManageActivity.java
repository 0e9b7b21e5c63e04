/*
 * Lets a logged-in user change their password, with separate on-screen keyboards for the old, new
 * and confirm fields and an image check code. Pressing commit first asks the server for a
 * challenge through "challengeMaker". Only when that reply arrives are the fields checked locally.
 * The old and confirm passwords are then encrypted with the returned challenge and sent to
 * "registerUserInfo". The reply is handled by onServiceResponse, which acts on the result code.
 * Because the challenge request comes first, every commit press makes a network call, even when a
 * field is empty.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.KeyboardUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.PasswordHelper;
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
 *  错误码：0 正确，"" 网络错误，其他为错误
 */
public class PasswordManageActivity extends DetailListActivity implements View.OnClickListener {
	
	protected String activityNameString = "修改密码";
	/**
	 * Each keyboard stays null until its field is first touched, which is why the focus listener
	 * null-checks them.
	 */
	private KeyboardUtil keyboard, keyboard1, keyboard2;
	private EditText oldpwdTextView,newpwdTextView, confirmpwdTextView;
	private TextView checkTextView;
    private Activity act;
    private Context ctx;
	
    private CheckCodeImage checkCodeImage;
	
	/**
	 * Handles the header's left button: it hides any system input method attached to the pressed
	 * view before closing the screen.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//收起输入法
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}
	};
    
	/**
	 * Shared by all four input views, so it dispatches on the view id rather than on the view
	 * itself.
	 */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			//根据焦点显示或隐藏自定义键盘
			switch(v.getId()) {
				case R.id.pwdmanage_oldpwd:
					if(hasFocus) {
						if(keyboard!=null) keyboard.showKeyboard();
					} else {
						if(keyboard!=null) keyboard.hideKeyboard();
					}					
					break;
				case R.id.pwdmanage_newpwd:
					if(hasFocus) {
						if(keyboard1!=null) keyboard1.showKeyboard();
					} else {
						if(keyboard1!=null) keyboard1.hideKeyboard();
					}
					break;
				case R.id.pwdmanage_confirmpwd:
					if(hasFocus) {
						if(keyboard2!=null) keyboard2.showKeyboard();
					} else {
						if(keyboard2!=null) keyboard2.hideKeyboard();
					}
					break;
				// Moving to the check-code field hides all three password keyboards, so only the
				// system input can serve that field.
				case R.id.pwdmanage_check:
					if(hasFocus) {
						if(keyboard!=null) keyboard.hideKeyboard();
						if(keyboard1!=null) keyboard1.hideKeyboard();
						if(keyboard2!=null) keyboard2.hideKeyboard();
						
					}
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// If checkLogin() returns false, no layout is set and no view or listener is wired up.
		if(checkLogin()) {
			setContentView(R.layout.password_manage);
			setActivityHeaderTitle(activityNameString);
			getHeaderLeftButton().setOnClickListener(onclick);
	
			act = this;
			ctx = this;
	
			//加载密码输入框
			oldpwdTextView = (EditText) findViewById(R.id.pwdmanage_oldpwd);
			newpwdTextView = (EditText) findViewById(R.id.pwdmanage_newpwd);
			confirmpwdTextView = (EditText) findViewById(R.id.pwdmanage_confirmpwd);	
			
			//禁止密码框弹出系统输入法
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				oldpwdTextView.setInputType(InputType.TYPE_NULL);
				newpwdTextView.setInputType(InputType.TYPE_NULL);
				confirmpwdTextView.setInputType(InputType.TYPE_NULL);
			} else {
				this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// If the reflective call throws, the exception is dropped and only the window
				// soft-input mode remains in effect.
				try {
					Class<EditText> cls = EditText.class;
					Method setShowSoftInputOnFocus;
					setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
							boolean.class);
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(oldpwdTextView, false);
					setShowSoftInputOnFocus.invoke(newpwdTextView, false);
					setShowSoftInputOnFocus.invoke(confirmpwdTextView, false);
				} catch (Exception e) {
				}
			}
	
			//点击输入框显示自定义键盘
			oldpwdTextView.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					// Each touch builds a fresh KeyboardUtil and replaces the field's previous
					// one.
					keyboard = new KeyboardUtil(act, ctx, oldpwdTextView);
					int inType = oldpwdTextView.getInputType();
					// The input type is set to TYPE_NULL only while the keyboard opens and is then
					// restored, so the field keeps its original type afterwards.
					oldpwdTextView.setInputType(InputType.TYPE_NULL);
					keyboard.showKeyboard();
					oldpwdTextView.setInputType(inType);
					// Returning false lets the EditText still process the touch, so it gains focus
					// and places the cursor as usual.
					return false;
				}
			});
			newpwdTextView.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					keyboard1 = new KeyboardUtil(act, ctx, newpwdTextView);
					int inType = newpwdTextView.getInputType();
					newpwdTextView.setInputType(InputType.TYPE_NULL);
					keyboard1.showKeyboard();
					newpwdTextView.setInputType(inType);
					return false;
				}
			});
			confirmpwdTextView.setOnTouchListener(new View.OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					keyboard2 = new KeyboardUtil(act, ctx, confirmpwdTextView);
					int inType = confirmpwdTextView.getInputType();
					confirmpwdTextView.setInputType(InputType.TYPE_NULL);
					keyboard2.showKeyboard();
					confirmpwdTextView.setInputType(inType);
					return false;
				}
			});
			
			checkTextView = ((TextView) findViewById(R.id.pwdmanage_check));
			checkCodeImage = ((CheckCodeImage) findViewById(R.id.pwdmanage_check_img));
			// 刷新验证码信息
			checkCodeImage.refresh();
					
			Button commitButton = (Button) findViewById(R.id.pwdmanage_commit);		
			commitButton.setOnClickListener(this);	
			
			oldpwdTextView.setOnFocusChangeListener(onFocusChangeListener);
			newpwdTextView.setOnFocusChangeListener(onFocusChangeListener);
			confirmpwdTextView.setOnFocusChangeListener(onFocusChangeListener);
			checkTextView.setOnFocusChangeListener(onFocusChangeListener);
		}
	}	
	
	//接收返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen; any other key returns false without reaching the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// The commit button's only action is to request a challenge; all checking and
			// submission happen in challengeMaker's response.
			HttpService.getInstance().callService(this, "challengeMaker", challengeMaker);
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Runs on the challenge reply and returns true on every path, including validation failures.
	 */
	private HttpServiceHandler challengeMaker = new HttpServiceHandler() {
		
		@Override
		protected void init() {
			setContext(PasswordManageActivity.this);
		}
		
		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse resHeader) {
			String activityName = activityNameString;
			String oldPassword = oldpwdTextView.getText().toString();
			String newPassword = newpwdTextView.getText().toString();
			String confirmPassword = confirmpwdTextView.getText().toString();
			String checkCode = checkTextView.getText().toString();
			
			// The checks run in a fixed order and stop at the first failure. For example, an empty
			// old password is reported before anything else, and a new password "abc" fails
			// pwdTest before the confirm field is looked at.
			if("".equals(oldPassword)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "原密码不能为空。");
			} else if("".equals(newPassword)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "新密码不能为空。");
			} else if (!FormCheck.pwdTest(newPassword)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "密码为8-16位字母和数字组合，请您重新输入。");
			} else if ("".equals(confirmPassword)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "确认密码不能为空。");
			} else if (!FormCheck.pwdTest(confirmPassword)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "密码为8-16位字母和数字组合，请您重新输入。");
			} else if ("".equals(checkCode)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "验证码不能为空。");
			} else if (!newPassword.equals(confirmPassword)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityName, "两次输入的密码不一致，请重新输入。");
				// On a mismatch, the new, confirm and check-code fields are cleared, but the old
				// password is kept.
				resetInput();
			} else {
				// 获取图形验证码
				String imageCode = checkCodeImage.getCode();	
				// The typed code must match the image code exactly, because equals compares
				// case-sensitively. A wrong code generates a new image, so the old answer cannot
				// be retried.
				if (!imageCode.equals(checkCode)) {					
					MessageBox.showMessageDialog(PasswordManageActivity.this,
							activityName, "您输入的验证码不正确，请您重新输入。");				
					// 刷新验证码信息
					checkCodeImage.refresh();
					
					checkTextView.setText("");
				} else {		
					String challengeCode;
					try {
						//获取加密用的挑战码
						challengeCode = json.getString("changeCode");
					} catch (JSONException e1) {  
						MessageBox.showMessageDialog(PasswordManageActivity.this,
								activityName, "抱歉，网络服务出错，请您稍后重试。");
						return true;
					}				

					String aesOldPassword = PasswordHelper.aes128(oldPassword, challengeCode);	
					if (aesOldPassword==null) {
						MessageBox.showMessageDialog(PasswordManageActivity.this,
								activityName, "抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");	
						return true;
					}
					
					// Encrypts the confirm field as the new password; by this point it has already
					// been proven equal to newPassword.
					String aesNewPassword = PasswordHelper.aes128(confirmPassword, challengeCode);	
					if (aesNewPassword==null) {
						MessageBox.showMessageDialog(PasswordManageActivity.this,
								activityName, "抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");	
						return true;
					}
					
					// Names and values are matched by position, so both arrays must keep the same
					// order.
					String[] names = {"inputCheckCode","oldPassword","newPassword"};
					String[] values = {checkCode,aesOldPassword,aesNewPassword};
					try {
						HttpService.getInstance().callService(PasswordManageActivity.this,
								"registerUserInfo", names, values,
								onServiceResponse);
					} catch (UnsupportedEncodingException e) {
						MessageBox.showMessageDialog(PasswordManageActivity.this,
								activityName, "抱歉，网络服务出错，请您稍后重试。");
					}
				}
			}
			return true;
		}
	};
	
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(PasswordManageActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse resHeader) {
			// Result codes handled here are "0" for success, "98" and "97" for session problems,
			// "" for a network failure, and anything else for a server-side rejection whose text
			// is in msg.
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			// On success every field is cleared and the image is regenerated, so the form is ready
			// for another change.
			if ("0".equals(result)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityNameString, msg);
				
				checkTextView.setText("");
				oldpwdTextView.setText("");
				newpwdTextView.setText("");
				confirmpwdTextView.setText("");
				
				// 刷新验证码信息
				checkCodeImage.refresh();
					
				return true;
			} else if ("98".equals(result)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityNameString, "登录已失效，请您重新登录。",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								//登录失效
								((GDMAApplication) getApplication())
										.setUserView(null);
								reLogin();
							}
						});				
				return false;
			} else if ("97".equals(result)) {
				// Both answers clear the user view, but only OK goes on to reLogin(); Cancel just
				// closes the dialog, leaving the session cleared.
				MessageBox.showConfirmDialog(PasswordManageActivity.this,
						activityNameString, "您的账号已在别处登录，是否强制登录？",
						new MessageBox.ConfirmDialogListener() {

							public void onOK(DialogInterface dialog, int which) {
								dialog.cancel();
								//登录失效
								((GDMAApplication) getApplication())
										.setUserView(null);
								reLogin();
							}

							public void onCancel(DialogInterface dialog,
									int which) {
								//登录失效
								((GDMAApplication) getApplication())
										.setUserView(null);
								dialog.cancel();
							}
						});				
				return false;
			} else if ("".equals(result)) {
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityNameString, "抱歉，网络状况不好，请稍后重试。");						
				return false;
			} else {
				// On any other code the server's own message is shown. Only the check code and old
				// password are cleared, and the new and confirm fields keep their text.
				MessageBox.showMessageDialog(PasswordManageActivity.this,
						activityNameString, msg);
	
				//重置验证码和原密码
				checkTextView.setText("");
				oldpwdTextView.setText("");
				
				// 刷新验证码信息
				checkCodeImage.refresh();
			}
			return true;
		}
	};	
	
    /**
     * Clears everything except the old password.
     */
    private void resetInput() {
    	newpwdTextView.setText("");
    	confirmpwdTextView.setText("");
    	checkTextView.setText("");
    }

}
