/*
 * Runs the fault-report screen: the user picks an area and a sub-area from two linked spinners,
 * fills in contact name, fault address, phone, a description and a captcha, then submits. On
 * submit the fields are checked in a fixed order, and the first failure shows a dialog and stops.
 * If all checks pass, seven parameters go to the "faultRepairApp" service through HttpService, and
 * onServiceResponse picks a dialog from the returned result code. When a user is logged in, the
 * base class's onResume calls restoreStateLogon, which prefills the spinners and contact fields.
 * That needs the views that onCreate has already looked up in initBean.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.GDMASpinner;
import com.highsoft.gzmobile.widget.GDMASpinner.CodeValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 故障报修页面 - 产生故障报修信息
 */
public class FaultRepairActivity extends HeaderFooterActivity {

	
	/**
	 * Used both as the header title and as the title of every dialog this screen shows.
	 */
	protected String activityNameString = "故障报修";
	// 左侧上部选择区域下拉
	private GDMASpinner citySpinner;
	/**
	 * Given to citySpinner as its sub spinner in initBean, and its code is restored after the city
	 * code in restoreStateLogon.
	 */
	private GDMASpinner subSpinner;

	// 联系人名编辑框
	private EditText contantName;
	// 故障地址编辑框
	private EditText faultAddr;
	// 联系人手机电话编辑框
	private EditText contantPhone;
	// 故障申请内容编辑框
	private EditText applyInfo;
	// 验证码输入编辑框
	private EditText checkCode;

	// 验证码展示图片
	private CheckCodeImage imageView;
	// 提交故障报修信息
	private Button button;

	// 真实姓名 用来对应隐藏多余的*****
	private String realName;
	/**
	 * Masked form of realName shown in the name box. On submit, a trimmed name equal to this is
	 * replaced by realName, so an untouched prefilled field still sends the unmasked name.
	 */
	private String hideName;

	/**
	 * 回退按钮监听
	 */
	protected OnClickListener onclick = new OnClickListener() {
		// Hides the soft keyboard for the clicked view's window, then closes this screen.
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			FaultRepairActivity.this.finish();
		}
	};

	/**
	 * Maps the service's "result" field to a dialog. It returns false for codes "98", "97" and
	 * empty, and true for "0" and any other code.
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			// Binds the handler to this activity as its context.
			setContext(FaultRepairActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonResult,
				HttpResponse response) {
			String result = Util.getJsonValue(jsonResult, "result");
			String msg = Util.getJsonValue(jsonResult, "msg");

			// On success the server's msg is shown, and dismissing it opens MainFunctionActivity.
			// This screen is not finished here.
			if ("0".equals(result)) {
				MessageBox.showMessageDialog(FaultRepairActivity.this,
						activityNameString, msg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(
										FaultRepairActivity.this,
										MainFunctionActivity.class);
								FaultRepairActivity.this.startActivity(intent);
							}
						});
			} else {
				// 登录已失效，请重新登录
				if ("98".equals(result)) {
					// Clearing the application's user view makes GDMAActivity.onResume treat the
					// user as logged out before reLogin is called.
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "登录已失效，请您重新登录。",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									GDMAApplication app = (GDMAApplication) FaultRepairActivity.this
											.getApplication();
									app.setUserView(null);
									FaultRepairActivity.this.reLogin();
								}
							});
					return false;
				}
				// 用户已在其他地点登录
				else if ("97".equals(result)) {
					// Only OK clears the user and calls reLogin. Cancel just closes the dialog and
					// leaves the session as it is.
					MessageBox.showConfirmDialog(FaultRepairActivity.this,
							activityNameString, "您的账号已在别处登录，是否强制登录？",
							new MessageBox.ConfirmDialogListener() {

								@Override
								public void onOK(DialogInterface dialog,
										int which) {
									dialog.cancel();
									GDMAApplication app = (GDMAApplication) FaultRepairActivity.this
											.getApplication();
									app.setUserView(null);
									FaultRepairActivity.this.reLogin();
								}

								@Override
								public void onCancel(DialogInterface dialog,
										int which) {
									dialog.cancel();
									return;
								}
							});
					return false;

				} else if ("".equals(result)) {
					// An empty result code is reported to the user as a poor network.
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "抱歉，网络状况不好，请稍后重试。");
					return false;
				} else {
					// Any other code shows the server's msg and falls through to return true.
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, msg);
				}

			}
			return true;
		}
	};

	/*
	 * 获取故障报修信息主函数
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft-input mode keeps the keyboard hidden on entry and resizes the window when it
		// opens.
		super.onCreate(savedInstanceState);

		// 软键盘初始化 弹出键盘时默认当前界面不上滑
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Must come before setContentView. The base onCreate has already requested the same
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The views looked up in initHeader and initBean exist only after this layout is set.
		setContentView(R.layout.fault_repair_info);

		// 设置页面title
		setActivityHeaderTitle(this.activityNameString);
		// Wires the back button and hides the right header button, both found in the layout just
		// set.
		initHeader();

		// 初始化页面所有元素bean
		initBean();

		// 初始化页面按键事件
		initEvents();
	}

	/**
	 * Overrides the base hook, which GDMAActivity.onResume calls only while a user is logged in.
	 * The spinner codes and contact fields come from that user's view.
	 */
	protected void restoreStateLogon(UserView uv) {
		citySpinner.setSelectedCode(uv.getAreaCode());
		subSpinner.setSelectedCode(uv.getAreaSubBc());

		this.realName = uv.getInTouch();
		// Kept in a field so the submit handler can tell whether the user edited the masked name.
		this.hideName = FormatCommon.formatUserName(this.realName);
		contantName.setText(this.hideName);
		contantPhone.setText(uv.getTelephone());
	}

	/*
	 * 返回按钮
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without hiding the keyboard. Other keys return false without
		// reaching the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/*
	 * 初始化页面所有元素bean
	 */
	private void initBean() {
		// 左侧上部城市地区和供电区域选择
		citySpinner = (GDMASpinner) this.findViewById(R.id.citySelectDrop);
		// The type code chooses which parameter list the area spinner is keyed to.
		ParamKey citykey = new ParamKey();
		citykey.setTypeCode("CSG_AREA");
		// The please-choose entry is added before the key is set, for both spinners.
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(citykey);

		subSpinner = (GDMASpinner) this.findViewById(R.id.subSelectDrop);
		ParamKey subkey = new ParamKey();
		subkey.setTypeCode("BUSINESS_PLACE_INFO");
		// Filter names, values and operators are built as separate lists and passed to ParamKey
		// side by side.
		List<String> filterName = new ArrayList<String>();

		/**
		 * 业务受理点的过滤条件
		 */
		filterName.add("protBusiCode");
		filterName.add("protBusiCode");
		filterName.add("areaCode");
		List<String> filterValue = new ArrayList<String>();
		filterValue.add("2");
		filterValue.add("3");
		List<String> filterOperate = new ArrayList<String>();
		filterOperate.add("or");
		filterOperate.add("and");
		subkey.setFilterName(filterName);
		subkey.setFilterValue(filterValue);
		subkey.setFilterOperator(filterOperate);

		subSpinner.addPleaseChooseDrop();
		subSpinner.setKey(subkey);

		// Links the area spinner to the sub-area spinner so the two work as a pair.
		citySpinner.setSubSpinner(subSpinner);

		// 联系人姓名编辑框
		contantName = (EditText) this.findViewById(R.id.contant_name);

		// 故障地址编辑框
		faultAddr = (EditText) findViewById(R.id.contant_addr);

		// 联系人手机电话编辑框
		contantPhone = (EditText) findViewById(R.id.contant_phone);

		// 故障申请内容编辑框
		applyInfo = (EditText) findViewById(R.id.apply_info);

		// 验证码输入编辑框
		checkCode = (EditText) findViewById(R.id.check_code_new);

		// 验证码内容展示
		imageView = (CheckCodeImage) findViewById(R.id.check_img);
		// Generates the first captcha image. Its getCode value is what the submit handler compares
		// the typed code with.
		imageView.refresh();
	}

	protected void initHeader() {
		// 回退按钮
		ImageButton back = (ImageButton) this.findViewById(R.id.headerLeftButton);
		back.setBackgroundResource(R.drawable.back_state);
		// Hides the keyboard before finishing, so it does not stay open over the previous screen.
		back.setOnClickListener(new OnClickListener() {
			// 回退到上一界面
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				FaultRepairActivity.this.finish();
			}
		});

		// 设置头部右侧按键不可见
		ImageButton headerRightButton = (ImageButton) this
				.findViewById(R.id.headerRightButton);
		// GONE also frees the button's layout space, unlike INVISIBLE.
		headerRightButton.setVisibility(View.GONE);
	}

	/*
	 * 初始化页面所有按键事件
	 */
	private void initEvents() {
		// 点击提交故障报修信息事件
		button = (Button) findViewById(R.id.nextStep);

		// Each check shows one dialog and returns, so only the first problem is reported and
		// nothing is sent until all pass.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A spinner without an adapter, or one whose selected code is "9999", blocks
				// submission with a choose-area message. The sub-area spinner is checked the same
				// way next.
				String citySelectDropVal = ((CodeValue) citySpinner
						.getSelectedItem()).getCode();
				if (citySpinner.getAdapter() == null
						|| citySelectDropVal.equals("9999")) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "请选择区域。");
					return;
				}

				String subSelectDropVal = ((CodeValue) subSpinner
						.getSelectedItem()).getCode();
				if (subSpinner.getAdapter() == null
						|| subSelectDropVal.equals("9999")) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "请选择供电区域。");
					return;
				}

				// Trimmed names longer than 10 characters are rejected. A name of exactly 10
				// passes.
				String contantNameStr = contantName.getText().toString().trim();
				if (contantNameStr.equals("")) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "请填写联系人。");
					return;
				} else if (contantNameStr.length() > 10) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "姓名字数为10个字以内。");
					return;
				} else if (contantNameStr.equals(hideName)) {
					contantNameStr = realName;
				}

				if (faultAddr.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "请填写故障地址。");
					return;
				}

				if (contantPhone.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "请填写联系人电话。");
					return;
				}

				// The phone must be non-empty after trimming and then pass FormCheck.checkIsPhone.
				if (!FormCheck.checkIsPhone(contantPhone.getText().toString()
						.trim())) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
					return;
				}

				// Length counts characters of the trimmed text. For example, 9 characters are
				// rejected, while 10 through 500 are accepted.
				if (applyInfo.getText().toString().trim().length() < 10) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "申请内容不能少于10个汉字，请重新填写。");
					return;
				} else if (applyInfo.getText().toString().trim().length() > 500) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "申请内容不能多于500个汉字，请重新填写。");
					return;
				}

				if (checkCode.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "请填写验证码。");
					return;
				}

				// The comparison is an exact String.equals. On a mismatch the input is cleared and
				// a new image is generated, so a retry must use the new code.
				if (!checkCode.getText().toString().trim()
						.equals(imageView.getCode())) {
					checkCode.setText("");
					imageView.refresh();
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "验证码不正确。");
					return;
				}

				String contantAddrStr = faultAddr.getText().toString().trim();
				String contantPhoneStr = contantPhone.getText().toString()
						.trim();
				String applyInfoStr = applyInfo.getText().toString().trim();
				String checkCodeStr = checkCode.getText().toString().trim();

				// Names and values match by index: areaCode gets the city code, areaSub the sub
				// code, and contactPerson gets the name, which may have been swapped for realName.
				String[] params = { "areaCode", "areaSub", "contactPerson",
						"contactTel", "address", "applyContent", "checkCode" };
				String[] values = { citySelectDropVal, subSelectDropVal,
						contantNameStr, contantPhoneStr, contantAddrStr,
						applyInfoStr, checkCodeStr };

				// Only an encoding failure while building the request is caught here. Server
				// replies are handled by onServiceResponse.
				try {
					HttpService
							.getInstance()
							.callService(FaultRepairActivity.this,
									"faultRepairApp", params, values,
									onServiceResponse);
				} catch (UnsupportedEncodingException e) {
					MessageBox.showMessageDialog(FaultRepairActivity.this,
							activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				}
			}
		});
	}
}
