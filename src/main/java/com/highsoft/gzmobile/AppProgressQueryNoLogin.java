/*
 * Lets a user look up the progress of service requests without logging in, by request number,
 * phone number or ID number within a chosen area. The query-type spinner shows one input row and
 * sets queryType. The optional code button calls "getTelMessage", and a successful reply records
 * checkPhone. The query button checks the inputs and calls "appProcessQuery" with the area, check
 * phone, lookup key, type and code. The reply handler passes the "appProcess" array to
 * displayList, which turns codes into labels and fills the list. Tapping a row opens
 * AppProgressDetailActivity with that row's fields.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.highsoft.gzmobile.adapt.AppProgressQueryAdapter;
import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;
import com.highsoft.gzmobile.widget.NoScrollListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务进度查询（无需登录）。
 * 
 */
public class AppProgressQueryNoLogin extends HeaderFooterActivity
{

	// 当前activity的名称
	private String activityNameString = "业务进度";
	// 归属地Spinner
	private GDMASpinner citySelectSpinner;
	// 手机号码输入框
	private EditText progressPhone;
	// 业务流水号输入框
	private EditText progressNumber;
	// 证件编号输入框
	private EditText progressCard;
	// 验证码输入框
	private EditText checkCode;
	// 请求验证码的按钮
	private Button checkButton;
	// 点击查询的按钮
	private Button qureyButton;
	// 存放查询列表信息的ListView
	private NoScrollListView scrollListView;
	// 业务流水输入区域
	private LinearLayout numberLayout;
	// 验证码输入区域
	private LinearLayout checkLayout;
	// 手机号码输入区域
	private LinearLayout phoneLayout;
	// 证件号码输入区域
	private LinearLayout cardLayout;
	// 查询方式下拉框
	private Spinner qureySpinner;
	/**
	 * Order matters: QueryTypeSelectedListener maps spinner positions 0, 1 and 2 of this array to
	 * queryType "1", "2" and "3", so reordering entries changes which input and type each label
	 * selects.
	 */
	private static final String[] tipStrings =
	{ "业务流水", "手机号码", "证件号码" };
	/**
	 * Written only by QueryTypeSelectedListener; queryListener treats any value other than "1" or
	 * "2", including null, as the ID-number query.
	 */
	private String queryType;
	private String queryAreaCode;
	/**
	 * Set only when the code request succeeds, to the phone field's untrimmed text at reply time;
	 * once set it is reused by every later query even if the phone field changes.
	 */
	private String checkPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_query_nologin);
		setActivityHeaderTitle(activityNameString);
		getHeaderLeftButton().setOnClickListener(onclick);
		citySelectSpinner = (GDMASpinner) this.findViewById(R.id.citySelectDrop);

		progressPhone = (EditText) this.findViewById(R.id.progress_phone);
		progressNumber = (EditText) this.findViewById(R.id.progress_number);
		progressCard = (EditText) this.findViewById(R.id.progress_card);
		checkCode = (EditText) this.findViewById(R.id.progress_check_code);
		numberLayout = (LinearLayout) this.findViewById(R.id.number_Layout);
		phoneLayout = (LinearLayout) this.findViewById(R.id.phone_Layout);
		cardLayout = (LinearLayout) this.findViewById(R.id.card_Layout);
		checkLayout = (LinearLayout) this.findViewById(R.id.check_Layout);
		checkButton = (Button) this.findViewById(R.id.progress_check_btn);
		qureyButton = (Button) this.findViewById(R.id.progress_query_phone_btn);
		scrollListView = (NoScrollListView) this.findViewById(R.id.progress_phone_reslist);

		qureySpinner = (Spinner) findViewById(R.id.query_type);
		ArrayAdapter<String> messageTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner, R.id.text1,
				tipStrings);
		messageTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
		qureySpinner.setAdapter(messageTypeAdapter);
		// The selection listener, not this setup, decides which input rows are visible and what
		// queryType holds.
		qureySpinner.setOnItemSelectedListener(new QueryTypeSelectedListener());

		initCitySelectSpinner();

		// Both buttons work independently: a query can be sent without first requesting a code, in
		// which case checkPhone falls back to the typed phone.
		checkButton.setOnClickListener(applyTelCheckCode);
		qureyButton.setOnClickListener(queryListener);
		scrollListView.setOnItemClickListener(listItemListener);
	}

	protected View.OnClickListener onclick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// 隐藏软键盘后关闭界面
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using this view's window token before finishing, so the soft
			// keyboard does not stay open over the next screen.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			AppProgressQueryNoLogin.this.finish();
		}
	};

	private View.OnClickListener applyTelCheckCode = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String phone = progressPhone.getText().toString();
			// An empty phone field is rejected before any format check, so the user gets the
			// "enter a number" prompt rather than the "number is wrong" one.
			if (phone == null || "".equals(phone))
			{
				MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "请输入手机号码。");
				return;
			}
			if (!FormCheck.checkIsPhone(phone))
			{// 手机号码有误
				MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。"); return;
			}

			// The area comes from the current spinner selection; unlike the query path, this
			// request does not check for an unselected area.
			GDMASpinner.CodeValue selectLocCode = (GDMASpinner.CodeValue) citySelectSpinner.getSelectedItem();
			String areaCode = selectLocCode.getCode();
			String[] params =
			{ "telphone", "smType", "areaCode" };
			// The trimmed phone is sent, along with a fixed smType of "03" and the selected area
			// code, in the same order as params.
			String[] values =
			{ phone.trim(), "03", areaCode };
			try {
				HttpService.getInstance().callService(AppProgressQueryNoLogin.this, "getTelMessage", params, values,
						onGetCheckNoSuccess);
			}
			catch (UnsupportedEncodingException e) {
				 MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "抱歉，操作失败，请稍后重试。");
			}
		}
	};

	protected HttpServiceHandler onGetCheckNoSuccess = new HttpServiceHandler()
	{
		protected void init()
		{
			this.setContext(AppProgressQueryNoLogin.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse resp)
		{
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			boolean ret = false;
			// Only result "0" counts as success; any other value shows the server's msg text
			// unchanged, and checkPhone stays as it was.
			if (!("0".equals(result)))
			{// 接口返回结果不为“0”，则表示发校验码失败
				MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, msg);
			}
			else
			{
				MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "已将验证码发送到您的手机，请注意查收。");
				// Records which phone the code went to so queryListener sends it as checkPhone,
				// even when the lookup itself is by request number or ID number.
				checkPhone = progressPhone.getText().toString();
			}
			// Returns true for both the success and failure replies, since each case has already
			// been shown to the user.
			ret = true;
			return ret;
		}

		@Override
		public void onHttpServiceError(Exception ex)
		{
			MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "抱歉，操作失败，请稍后重试。");
		}
	};

	private View.OnClickListener queryListener = new View.OnClickListener()
	{// 点击查询，对相关查询信息进行校验，通过后请求http查询服务接口
		public void onClick(View v)
		{
			String phoneString = progressPhone.getText().toString();
			String numberString = progressNumber.getText().toString();
			String cardString = progressCard.getText().toString();
			String checkNo = checkCode.getText().toString();
			// Holds whichever input matches queryType; the server receives it as appNo no matter
			// which kind of key it is.
			String appNo = null;
			// 输入验证 start
			if ("1".equals(queryType))
			{
				if (numberString == null || numberString.equals(""))
				{
					MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "请输入业务流水号码。");
					return;
				}
				appNo = numberString;
			}
			else if ("2".equals(queryType))
			{
				if (phoneString == null || phoneString.equals(""))
				{
					MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "请输入手机号码。");
					return;
				}
				else if (!FormCheck.checkIsPhone(phoneString))
				{
					MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
					return;
				}

				appNo = phoneString;
			}
			else
			{
				if (cardString == null || cardString.equals(""))
				{
					MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "请输入证件号码。");
					return;
				}
				appNo = cardString;
			}
			// 校验end

			GDMASpinner.CodeValue selectLocCode = (GDMASpinner.CodeValue) citySelectSpinner.getSelectedItem();
			String areaCode = selectLocCode.getCode();
			// Saved before the area check below, so it holds the selected code even when that
			// check then rejects the query.
			queryAreaCode = areaCode;
			// An area code of "9999" gets the same "choose an area" prompt as having no area.
			if (citySelectSpinner.getSelectedItem() == null || areaCode == null || "9999".equals(areaCode))
			{
				MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "请选择所属区域。");
				return;
			}
			String[] params =
			{ "areaCode", "checkPhone", "appNo", "queryType", "checkNo" };
			// If no code was ever sent successfully, the phone typed for this query becomes
			// checkPhone; for request-number or ID lookups that field may be empty.
			if (checkPhone == null || "".equals(checkPhone.trim()))
			{
				checkPhone = phoneString;
			}
			String[] values =
			{ areaCode, checkPhone.trim(), appNo, queryType, checkNo.trim() };
			try {
				HttpService.getInstance().callService(AppProgressQueryNoLogin.this, "appProcessQuery", params, values,
						onServiceResponse);
			}
			catch (UnsupportedEncodingException e) {
				 MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
			}
		}
	};

	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler()
	{

		@Override
		protected void init()
		{
			this.setContext(AppProgressQueryNoLogin.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse resp)
		{
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			boolean ret = false;
			if (!("0".equals(result)))
			{// 接口返回结果不为“0”，则表示查询失败
				// An empty result gets a generic network message instead of msg; any other non-"0"
				// result shows msg, and ret stays false.
				if ("".equals(result))
				{
					MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
				}
				else
				{
					MessageBox.showMessageDialog(AppProgressQueryNoLogin.this, activityNameString, msg);
				}
			}
			else
			{
				JSONArray listData = null;
				ret = true;
				try
				{
					listData = response.getJSONArray("appProcess");
				}
				catch (JSONException e)
				{
					displayList(listData, scrollListView);
					return true;
				}
				displayList(listData, scrollListView);
			}

			return ret;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Only Back is handled, by closing the screen; every other key returns false without
		// reaching the superclass handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			ret = true;
		}
		return ret;
	}

	/**
	 * 初始化区域spinner
	 */
	private void initCitySelectSpinner()
	{
		// Adds the "please choose" entry, then loads the area list through the "CSG_AREA" type
		// code and registers the spinner under "APQPhoneCity".
		citySelectSpinner.addPleaseChooseDrop();
		ParamKey key = new ParamKey();
		key.setTypeCode("CSG_AREA");
		citySelectSpinner.setKey(key);
		this.registePersistenView("APQPhoneCity", citySelectSpinner);
	}

	/**
	 * 显示列表
	 * 
	 * @param listData 查询返回的工作单数据
	 * @param listCtrl 用于显示结果的列表
	 */
	protected void displayList(JSONArray listData, ListView listCtrl)
	{
		// A null or empty array takes the else branch: a single disabled text row that the
		// item-click listener never receives.
		if (listData != null && listData.length() != 0)
		{
			JSONObject itemData = null;
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> item = null;
			for (int i = 0; i < listData.length(); i++)
			{
				// Elements that are not JSON objects are skipped; if every element is skipped, no
				// adapter is set and the list keeps its earlier content.
				itemData = listData.optJSONObject(i);
				if (itemData != null)
				{
					String appType = Util.getJsonValue(itemData, "appType");
					String appDate = Util.getJsonValue(itemData, "appDate");
					String linkMan = Util.getJsonValue(itemData, "inTouch");
					String appStatus = Util.getJsonValue(itemData, "appStatus");
					String applyContent = Util.getJsonValue(itemData, "appContent");
					String resContent = Util.getJsonValue(itemData, "appRely");
					String tel = Util.getJsonValue(itemData, "tel");
					String appNoPre = Util.getJsonValue(itemData, "appNoPre");
					String appNo = Util.getJsonValue(itemData, "appNo");
					String appNo2 = Util.getJsonValue(itemData, "appNo2");
					String tacheName = Util.getJsonValue(itemData, "tacheName");
					item = new HashMap<String, String>();
					// The full, untruncated texts are stored under "appContent" and "appRely"
					// before shortening; the detail screen reads these keys, while the list binds
					// the shortened "applyContent" and "resContent".
					item.put("appContent", applyContent);
					item.put("appRely", resContent);
					// Keeps the first 10 characters only; a shorter value is shown whole.
					if (appDate.length() > 10)
					{
						appDate = appDate.substring(0, 10);
					}
					// Texts longer than 9 characters are cut to 9 plus "...": a 12-character reply
					// "abcdefghijkl" becomes "abcdefghi...", and a 9-character one stays as is.
					if (resContent.length() > 9)
					{
						resContent = resContent.substring(0, 9) + "...";
					}
					if (applyContent.length() > 9)
					{
						applyContent = applyContent.substring(0, 9) + "...";
					}
					// Maps the known type codes to labels; an unknown code is shown as the raw
					// string, so new codes appear unmapped rather than being dropped.
					if ("01".equals(appType))
					{
						item.put("appType", "故障报修");
					}
					else if ("02".equals(appType))
					{
						item.put("appType", "变更申请");
					}
					else if ("03".equals(appType))
					{
						item.put("appType", "咨询查询");
					}
					else if ("04".equals(appType))
					{
						item.put("appType", "投诉");
					}
					else if ("05".equals(appType))
					{
						item.put("appType", "举报");
					}
					else if ("06".equals(appType))
					{
						item.put("appType", "表扬");
					}
					else if ("07".equals(appType))
					{
						item.put("appType", "建议");
					}
					else if ("08".equals(appType))
					{
						item.put("appType", "意见留言");
					}
					else if ("09".equals(appType))
					{
						item.put("appType", "订阅信息");
					}
					else if ("10".equals(appType))
					{
						item.put("appType", "节能申请");
					}
					else if ("99".equals(appType))
					{
						item.put("appType", "其他");
					}
					else
					{
						item.put("appType", appType);
					}
					item.put("appDate", appDate);
					item.put("inTouch", FormatCommon.formatUserName(linkMan));
					// Status codes "1" to "5" become labels, and any other value is shown as
					// received.
					if ("1".equals(appStatus))
					{
						item.put("appStatus", "已受理");
					}
					else if ("2".equals(appStatus))
					{
						item.put("appStatus", "处理中");
					}
					else if ("3".equals(appStatus))
					{
						item.put("appStatus", "已归档");
					}
					else if ("4".equals(appStatus))
					{
						item.put("appStatus", "已作废");
					}
					else if ("5".equals(appStatus))
					{
						item.put("appStatus", "未处理");
					}
					else
					{
						item.put("appStatus", appStatus);
					}
					item.put("applyContent", applyContent);
					item.put("resContent", resContent);
					item.put("tel", tel);
					item.put("appNoPre", appNoPre);
					item.put("appNo", appNo);
					item.put("appNo2", appNo2);
					item.put("tacheName", tacheName);
					data.add(item);

					// Built over the shared data list after each row is added, so the adapter set
					// on the last pass holds every row; the from-keys and view ids must stay in
					// the same order, pair by pair.
					AppProgressQueryAdapter adapter = new AppProgressQueryAdapter(this, data, 2, null, R.layout.progress_list,
							new String[]
							{ "appNoPre", "appNo" , "appType", "appDate",
									"tel", "appStatus", "inTouch", "tacheName", "applyContent", "resContent" }, new int[]
							{ R.id.appNoPre, R.id.appNo , R.id.appType, R.id.appDate, R.id.tel, R.id.appStatus,
									R.id.inTouch, R.id.tacheName,R.id.applyContent, R.id.resContent });

					listCtrl.setAdapter(adapter);
					// Re-enables the list after an earlier empty result left it disabled, so its
					// rows can be clicked again.
					listCtrl.setEnabled(true);
				}
			}
		}
		else
		{
			String[] showItem =
			{ "查不到相关的工作单信息。" };
			listCtrl.setAdapter(
					new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, showItem));
			listCtrl.setEnabled(false);
		}
	}

	/**
	 * 监听列表内的item事件.
	 */
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Expects each item to be a row map built in displayList; the disabled "no records"
			// row never reaches this cast.
			HashMap<String, String> selectedItem = (HashMap<String, String>) adapterView.getAdapter()
					.getItem(position);
			Intent intent = new Intent(AppProgressQueryNoLogin.this, AppProgressDetailActivity.class);
			intent.putExtra("appNo", selectedItem.get("appNo"));
			// appType and appStatus carry the display labels set in displayList, not the server
			// codes.
			intent.putExtra("appType", selectedItem.get("appType"));
			intent.putExtra("appStatus", selectedItem.get("appStatus"));
			intent.putExtra("tacheName", selectedItem.get("tacheName"));
			intent.putExtra("appNo2", selectedItem.get("appNo2"));
			intent.putExtra("inTouch", selectedItem.get("inTouch"));
			intent.putExtra("tel", selectedItem.get("tel"));
			intent.putExtra("appNoPre", selectedItem.get("appNoPre"));
			intent.putExtra("appDate", selectedItem.get("appDate"));
			// The detail screen receives the full reply and request texts under "resContent" and
			// "appContent", not the 9-character versions shown in the list.
			intent.putExtra("resContent", selectedItem.get("appRely"));
			intent.putExtra("appContent", selectedItem.get("appContent"));
			startActivity(intent);
		}
	};

	final class QueryTypeSelectedListener implements AdapterView.OnItemSelectedListener
	{
		public QueryTypeSelectedListener()
		{

		}

		/**
		 * All three input rows are hidden first, so exactly one stays visible after any selection;
		 * the code row is never toggled here.
		 */
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			numberLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			cardLayout.setVisibility(View.GONE);

			switch (position)
			{
			// Focus moves to the shown field, and queryType is set to the value queryListener
			// branches on.
			case 0:
				numberLayout.setVisibility(View.VISIBLE);
				progressNumber.requestFocus();
				queryType = "1";
				break;
			case 1:
				phoneLayout.setVisibility(View.VISIBLE);
				progressPhone.requestFocus();
				queryType = "2";
				break;
			case 2:
				cardLayout.setVisibility(View.VISIBLE);
				progressCard.requestFocus();
				queryType = "3";
				break;
			}
		}

		/**
		 * Leaves queryType and the visible row unchanged when the selection is cleared.
		 */
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}
