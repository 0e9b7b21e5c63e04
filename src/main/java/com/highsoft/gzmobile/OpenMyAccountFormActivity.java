/*
 * Collects the details for opening an online account, checks them and registers the account
 * through a chain of HTTP calls. onCreate builds the form and wires the listeners. The shared
 * focus listener gives per-field hints when a field loses focus and switches between two custom
 * password keyboards. The SMS button asks the server for a phone code with "getTelMessage". The
 * header confirm button runs ordered checks, stores the passing values in submittedValues and
 * requests "challengeMaker". Its handler encrypts the password with the returned challenge and
 * calls "register", whose handler opens LoginActivity when the result is "0".
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.KeyboardUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on DetailListActivity for addViewById, the header title and the header right button used
 * in onCreate.
 */
public class OpenMyAccountFormActivity extends DetailListActivity {
	
	// Activity name
	protected String activityNameString = "用户开通";
	
	/**
	 * Form fields looked up once in onCreate and read as text by the focus listener, the SMS
	 * button and the submit checks.
	 */
	private TextView userCodeTextView ;
	private TextView cardIdTextView ;
	private TextView loginNameTextView ;
	private TextView phoneTextView ;
	/**
	 * The two password fields are EditText because the setShowSoftInputOnFocus reflection and
	 * KeyboardUtil work on EditText instances.
	 */
	private EditText pwdTextView ;
	private EditText confirmPwdTextView ;
	private TextView checkCodeTextView ;
	private TextView phoneCheckCodeTextView ;
	private Button phoneCheckCode ;
	private GDMASpinner citySpinner;
	private CheckCodeImage checkCodeImage;
	
	/**
	 * act and ctx both point to this activity; they are passed to each KeyboardUtil built in the
	 * touch listeners.
	 */
	private Activity act;
	private Context ctx;
	/**
	 * keyboard and keyboard2 stay null until their password field is first touched, so every use
	 * in the focus listener checks for null first.
	 */
	private KeyboardUtil keyboard = null;
	private KeyboardUtil keyboard2 = null;
	// Values that passed the submit checks, kept for the register call.
	private String[] submittedValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The returned view is the root searched by every findViewById call below, so ids must
		// exist in account_form.
		View content = addViewById(R.layout.account_form);
		setActivityHeaderTitle(activityNameString);
		// The header right button acts as the submit button; its clicks go to submitListener.
		getHeaderRightButton().setVisibility(View.VISIBLE);
	    getHeaderRightButton().setBackgroundResource(R.drawable.confirm_state);
	    getHeaderRightButton().setOnClickListener(submitListener);
	    
	    ctx = this;
	    act = this;
	    
	    userCodeTextView =  (TextView) content.findViewById(R.id.account_user_code);
	    cardIdTextView =  (TextView) content.findViewById(R.id.account_card_id);
	    loginNameTextView =  (TextView) content.findViewById(R.id.account_user_no);
	    phoneTextView =  (TextView) content.findViewById(R.id.account_phone);
	    pwdTextView =  (EditText) content.findViewById(R.id.account_password);
	    confirmPwdTextView =  (EditText) content.findViewById(R.id.account_confirm_password);
	    
	    // On API level 10 or lower, TYPE_NULL keeps the system keyboard from opening for the
	    // password fields. Newer levels instead hide the soft input for the window and turn off
	    // show-on-focus, so the input type is kept.
	    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	pwdTextView.setInputType(InputType.TYPE_NULL);
	    	confirmPwdTextView.setInputType(InputType.TYPE_NULL);
	    } else {
	    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    	try {
	    		Class<EditText> cls = EditText.class;
		    	Method setShowSoftInputOnFocus;
		    	
				// The method is looked up by name at run time; if the lookup or either call
				// throws, the catch ends the block and nothing else is done.
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
						new Class[] { boolean.class });
		    	setShowSoftInputOnFocus.setAccessible(true);
		    	setShowSoftInputOnFocus.invoke(pwdTextView, false);
		    	setShowSoftInputOnFocus.invoke(confirmPwdTextView, false);
	    	} catch (Exception e) {
	    	}
	    }
	    
	    // Each touch hides the system keyboard and builds a fresh KeyboardUtil, replacing the
	    // previous one in keyboard. The input type is set to TYPE_NULL only while showKeyboard
	    // runs and is then restored. Returning false leaves the event unconsumed, so the EditText
	    // still takes focus and places the cursor.
	    pwdTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard = new KeyboardUtil(act, ctx, pwdTextView);
				
				int inType = pwdTextView.getInputType(); // backup the input type
				
				pwdTextView.setInputType(InputType.TYPE_NULL); // disable soft input
				keyboard.showKeyboard();
				pwdTextView.setInputType(inType); // restore input type
				
				return false;
			}
		});
	    
	    // Same steps as the password field, but the keyboard built here is stored in keyboard2,
	    // which the focus listener uses for the confirm field.
	    confirmPwdTextView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				keyboard2 = new KeyboardUtil(act, ctx, confirmPwdTextView);
				
				int inType = confirmPwdTextView.getInputType(); // backup the input type
				
				confirmPwdTextView.setInputType(InputType.TYPE_NULL); // disable soft input
				keyboard2.showKeyboard();
				confirmPwdTextView.setInputType(inType); // restore input type
				
				return false;
			}
		});
	    
	    phoneCheckCodeTextView = (TextView) content.findViewById(R.id.phone_check_code);
    	phoneCheckCode = (Button) content.findViewById(R.id.phone_check_btn);
    	// The button sends the phone code request; the code the user receives is typed into
    	// phoneCheckCodeTextView and sent as validateCode at registration.
    	phoneCheckCode.setOnClickListener(applyTelCheckCode);
	    	
	    checkCodeTextView = (TextView) content.findViewById(R.id.card_check);
	    checkCodeImage = (CheckCodeImage) content.findViewById(R.id.card_check_img);
	    // Loads the first image code; its current value is read with getCode when the form is
	    // submitted.
	    checkCodeImage .refresh(); // get check code image
	    
	    citySpinner = (GDMASpinner)content.findViewById(R.id.citySelectDrop);
		// The spinner is filled from the "CSG_AREA" type code; its selected item later supplies
		// areaCode for the register call.
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.setKey(cityitems);
	    
	    // 用户编码 onFocusChangeListener
	    userCodeTextView.setOnFocusChangeListener(onFocusChangeListener);
	    //  证件号码  onFocusChangeListener
	    cardIdTextView.setOnFocusChangeListener(onFocusChangeListener);
	    // 用户昵称 onFocusChangeListener
	    loginNameTextView.setOnFocusChangeListener(onFocusChangeListener);
	    // 手机号码  onFocusChangeListener
	    phoneTextView.setOnFocusChangeListener(onFocusChangeListener);
	    // 密码  onFocusChangeListener
	    pwdTextView.setOnFocusChangeListener(onFocusChangeListener);
	    // 确认密码  onFocusChangeListener
	    confirmPwdTextView.setOnFocusChangeListener(onFocusChangeListener);
	    // 验证码  onFocusChangeListener
	    checkCodeTextView.setOnFocusChangeListener(onFocusChangeListener);
	    // 手机验证码onFocusChangeListener
	    phoneCheckCodeTextView.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	/**
	 * Short toasts are used for the checks run when focus leaves a field; the submit checks use
	 * dialogs instead.
	 */
	private void checkToastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}


	// 手机验证码Listener
	private OnClickListener applyTelCheckCode = new OnClickListener() {
		// The emptiness test uses the untrimmed text, while the number sent is trimmed. This check
		// uses checkIsPhone, whereas the focus and submit checks use checkIsPhoneOrTel.
		public void onClick(View v) {
			String telephone = phoneTextView.getText().toString();
			if(telephone==null || "".equals(telephone)){
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请输入手机号码。");
				return;
			} 
			if (!FormCheck.checkIsPhone(telephone)) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
				return;
			}
			
			String[] paramKey = { "telphone", "smType"};
			String[] paramValue = { telephone.trim() , "03" };
			try {
				HttpService.getInstance().callService(OpenMyAccountFormActivity.this, "getTelMessage", paramKey, paramValue,
						onGetCheckNoSuccess);
			} catch (UnsupportedEncodingException ex) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "抱歉，操作失败，请稍后重试。");
			}
		}
	};
	
	// 获取手机验证码回调
	protected HttpServiceHandler onGetCheckNoSuccess = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(OpenMyAccountFormActivity.this);
		}
		
		@Override
		public boolean handlerJSONResponse(JSONObject result, HttpResponse response) {
			
			boolean responseHandled = false;
			String errorCode = Util.getJsonValue(result, "result");
			String errorMessage = Util.getJsonValue(result, "msg");
			if ("0".equals(errorCode)) {
				// successful
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "已将验证码发送到您的手机，请注意查收。");
				responseHandled = true;
			} else {
				if("".equals(errorCode)){
					MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "网络状况不好，请稍后再试。");
				}else{
					MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, errorMessage);
				}
			}
			return responseHandled;
		}
	};
	/**
	 * One listener serves all eight text fields and picks its action from the view id. pwd and
	 * repeatPwd are read on every focus change, although only the two password cases use them.
	 */
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
		public void onFocusChange(View v, boolean hasFoucs) {
        	int i = v.getId();
        	String pwd = pwdTextView.getText().toString();
            String repeatPwd = confirmPwdTextView.getText().toString();
            
            switch (i) {
        	// For the ordinary text fields, gaining focus hides both custom keyboards, and losing
        	// focus only warns when the field is empty.
        	case R.id.account_user_code: //用户编码
                if (hasFoucs) {
            		 if (keyboard != null) {
       					  keyboard.hideKeyboard();
       				 }
            		if (keyboard2 != null) {
    					  keyboard2.hideKeyboard();
    				 }
                } else {
                	String usercode = userCodeTextView.getText().toString();
	                if(usercode.equals("")){
	                	checkToastShow("请您输入客户编号。");
	                }
                }
                break;
                
        	case R.id.account_card_id: //证件号码
                if (hasFoucs) {
                	if (keyboard != null) {
      					  keyboard.hideKeyboard();
      				}
               		if (keyboard2 != null) {
       					  keyboard2.hideKeyboard();
       				}
            	} else {
            		String cardid = cardIdTextView.getText().toString();
                	if(cardid.equals("")){
		               	checkToastShow("请您输入证件号码。");
		            }
                }
                break;
                
        	// 用户昵称
        	case R.id.account_user_no:
        		if (hasFoucs) {
	                if (keyboard != null) {
	     					  keyboard.hideKeyboard();
	     			}
            		if (keyboard2 != null) {
      					  keyboard2.hideKeyboard();
      				}
	        	} else {
	        		String username = loginNameTextView.getText().toString();
	            	if(username.equals("")){
		               	checkToastShow("请您输入客户昵称。");
		            }else{
		            	// A nickname that fails loginNameTest is cleared, so the user has to type
		            	// it again.
		            	if(!FormCheck.loginNameTest(username)){
		            		loginNameTextView.setText("");
		            		checkToastShow("客户昵称不能小于四字节，请您重新输入。");
		            	}
		            }
	            }
                break;
                
        	// 手机号码
        	case R.id.account_phone:
        		if (hasFoucs) {
        			if (keyboard != null) {
      					  keyboard.hideKeyboard();
      				}
               		if (keyboard2 != null) {
      					  keyboard2.hideKeyboard();
      				}
	        	} else {
	        		String tel = phoneTextView.getText().toString();
	            	if(tel.equals("")){
	            		checkToastShow("请您输入手机号码。");
		            }else{
		            	// A non-empty phone that fails checkIsPhoneOrTel keeps its text and only
		            	// shows a toast.
		            	if(!FormCheck.checkIsPhoneOrTel(tel)){
		            		checkToastShow("您输入的手机号码有误，请您重新输入11位手机号码。");
		            	}
		            }
	            }
                break;
                
        	// 手机验证码
        	case R.id.phone_check_code:
        		if (hasFoucs) {
        			if (keyboard != null) {
      					  keyboard.hideKeyboard();
      				}
               		if (keyboard2 != null) {
      					  keyboard2.hideKeyboard();
      				}
	        	} 
            
                break;
                
        	// 密码
        	case R.id.account_password:
        		// Gaining focus shows keyboard only if a touch has already created it. On losing
        		// focus, a password that fails pwdTest clears both password fields, so the
        		// confirmation has to be retyped as well.
        		if (hasFoucs) 
                {
            		if (keyboard != null) {
      					  keyboard.showKeyboard();
      				}
                }
                else 
                {
                		if (keyboard != null) {
       					  keyboard.hideKeyboard();
       				}
                    if (pwd.equals(""))
                    {
                    	checkToastShow("请您输入密码。");
                    }
                    else
                    {
                        if (!FormCheck.pwdTest(pwd)) {
		                	pwdTextView.setText("");
		                	confirmPwdTextView.setText("");
		                	checkToastShow("密码为8-16位字母和数字组合，请您重新输入。");
		                }
                    }
                }
                break;
                
        	// 确认密码
        	case R.id.account_confirm_password:
        		if (hasFoucs) 
                {
            		if (keyboard2 != null) {
     					  keyboard2.showKeyboard();
     				}
                }
                else 
                {
                		if (keyboard2 != null) {
      					  keyboard2.hideKeyboard();
      				}
                    if (repeatPwd.equals(""))
                    {
                    	checkToastShow("请您输入确认密码。");
                    }
                    else
                    {
                    	// A mismatch clears only the confirm field, plus the typed image code, and
                    	// loads a new image. The submit check instead clears both passwords.
                    	if (!pwd.equals(repeatPwd))
                        {
                        	confirmPwdTextView.setText("");
                        	checkCodeTextView.setText("");
                        	checkCodeImage.refresh();
                        	checkToastShow("您两次输入的密码不一致，请您重新输入。");
                        }
                    }
                }
                break;
                
        	// Check Code
        	case R.id.card_check:
        		if (hasFoucs) {
        			if (keyboard != null) {
      					  keyboard.hideKeyboard();
      				}
               		if (keyboard2 != null) {
      					  keyboard2.hideKeyboard();
      				}
                }
                break;
            default:
                break;
            }
        }

    };

	// Click event for registration button
	private OnClickListener submitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks run in a fixed order and the first failure shows a dialog and stops. For
			// example, phone "123" with an empty SMS code shows the SMS-code message, because
			// emptiness of the SMS code is tested before the phone format.
			String userCode = userCodeTextView.getText().toString();
			String cardId = cardIdTextView.getText().toString();
			String password = pwdTextView.getText().toString();
			String confirmPassword = confirmPwdTextView.getText().toString();
			String phone = phoneTextView.getText().toString();
			String loginName = loginNameTextView.getText().toString();
			String inputCheckCode = checkCodeTextView.getText().toString();
			String validateCode = phoneCheckCodeTextView.getText().toString();
			if (userCode.equals("")) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入客户编号。");
			}	else if (cardId.equals("")) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入证件号码。");
			} else if(loginName.equals("")){
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入客户昵称。");
			}else if(!FormCheck.loginNameTest(loginName)){
				loginNameTextView.setText("");
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "客户昵称不能小于四字节，请您重新输入。");
			}	else if (phone.equals("")) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入手机号码。");
			} else if (validateCode.equals("")) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入手机验证码。");
			} 
			else if(!FormCheck.checkIsPhoneOrTel(phone)){
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
			}
			
			else if (password.equals("")) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入密码。");
			}  else if (!FormCheck.pwdTest(password)) {
            	pwdTextView.setText("");
            	confirmPwdTextView.setText("");
            	MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "密码为8-16位字母和数字组合，请您重新输入。");
            } else if (confirmPassword.equals("")) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入确认密码。");
			} else if (!password.equals(confirmPassword)) {
				pwdTextView.setText("");
				confirmPwdTextView.setText("");
				checkCodeTextView.setText("");
				checkCodeImage.refresh();
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "您两次输入的密码不一致，请您重新输入。");
			} else if(inputCheckCode == null || inputCheckCode.trim().equals("")){
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "请您输入验证码。");
			}
			else  {
				//check check code
				String checkCode = checkCodeImage.getCode();
				// The typed code is compared with String.equals, untrimmed and case-sensitive. A
				// mismatch clears the entry and loads a new image.
				if(!checkCode.equals(inputCheckCode)){
					checkCodeTextView.setText("");
					checkCodeImage.refresh();
					MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "您输入的验证码不正确，请您重新输入。");
				} else {
					//get the security challenge and then do the register action
					submittedValues = new String[] { userCode, cardId, password, phone, loginName, inputCheckCode, validateCode };
					// The challenge request carries no parameters; the stored values are used when
					// its reply arrives in challengeMaker.
					try {
						HttpService.getInstance().callService(OpenMyAccountFormActivity.this, "challengeMaker", challengeMaker);
					} catch (UnsupportedEncodingException e) {}
				}
			}
			
		}
	};

	// challengeMaker回调
	private HttpServiceHandler challengeMaker = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(OpenMyAccountFormActivity.this);
		}
		
		@Override
		public boolean handlerJSONResponse(JSONObject result, HttpResponse response) {
			String challengeCode;
			try {
				challengeCode = result.getString("changeCode");
			} catch (JSONException e) {
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				return true;
			}
			
			// The values checked in the click handler are used, not the fields as they are now.
			// Any edit made while waiting is not sent.
			String userCode = submittedValues[0];
			String cardId = submittedValues[1];
			String password = submittedValues[2];
			confirmPwdTextView.getText().toString();
			String phone = submittedValues[3];
			String loginName = submittedValues[4];
			String inputCheckCode = submittedValues[5];
			String validateCode = submittedValues[6];
			// Only the password is encrypted, keyed by the challenge just received; the other
			// values are sent as typed. A null result stops the flow before any register request.
			String aesPassword = PasswordHelper.aes128(password, challengeCode);
			
			if (aesPassword == null) {
				//error
				MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");
			} else {
				// Keys and values are matched by position, so both arrays must keep the same order
				// when either one is changed.
				String[] paramKey = { "areaCode", "userCode", "cardId", "loginName", "telephone", "password" , "inputCheckCode" , "validateCode" };
				// The selected spinner item is cast to GDMASpinner.CodeValue, and its code becomes
				// areaCode.
				String[] paramValue = { ((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode(), userCode, cardId, loginName, phone, aesPassword, inputCheckCode , validateCode};
				try {
						HttpService.getInstance().callService(OpenMyAccountFormActivity.this, "register", paramKey, paramValue,
								handler);
				} catch (UnsupportedEncodingException ex) {
					MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				}
			}
			
			return true;
		}
	};
	
	// Request server to register once checking completed, call back
	protected HttpServiceHandler handler = new HttpServiceHandler() {
		@Override
		protected void init() {
			// initial the handler setting
			setContext(OpenMyAccountFormActivity.this);
		}
		// 回传的方法
		@Override
		public boolean handlerJSONResponse(JSONObject result, HttpResponse response) {
			boolean responseHandled = false;
			
			String errorMessage = Util.getJsonValue(result, "msg");
			String errorCode = Util.getJsonValue(result, "result");
			if ("0".equals(errorCode)) {
				Toast.makeText(OpenMyAccountFormActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(OpenMyAccountFormActivity.this, LoginActivity.class);
				startActivity(it);
				responseHandled = true;
			} else {
				if("".equals(errorCode)){
					MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "对不起，网络状况不好，请稍后再试。");
				}else{
					MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, errorMessage);
				}
				checkCodeImage.refresh();
				checkCodeTextView.setText("");
			}
			
			return responseHandled;
		}
		
		@Override
		public void onHttpServiceError(Exception e) {
			MessageBox.showMessageDialog(OpenMyAccountFormActivity.this, activityNameString, "注册失败，请您重新注册。");
		}
	};
	
}
