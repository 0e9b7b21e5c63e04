/*
 * Screen for looking up the progress of service applications, using two tabs: by phone number with
 * an SMS check code, or by work-order number with an area and a channel. Both query buttons share
 * one click listener that branches on the button's tag, calls HttpService and sends replies to
 * onServiceResponse. That handler picks a result list by the current tab and passes the JSON array
 * to displayList. Switching tabs copies the area choice across and, like onCreate, runs
 * queryByUser, which sends nothing when no user is logged in. Tapping a row opens the detail
 * screen with that row's fields.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.adapt.AppProgressQueryAdapter;
import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;
import com.highsoft.gzmobile.widget.GDMASpinner.CodeValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请进度查询
 */
public class AppProgressQueryActivity extends HeaderFooterActivity {

	/** 办理渠道 */
	private static final String[] tipValues = { "网上申请业务", "营业厅办理业务"};
	/**
	 * Parallel to tipValues: the channel spinner's position indexes this array, so position 1 (the
	 * second label) sends "20". Both arrays must keep the same length and order.
	 */
	private static final String[] tipCodes = { "10", "20"};
	/**
	 * Tab index 0 is the phone tab and index 1 is the order-number tab. onServiceResponse relies
	 * on this order to choose the result list.
	 */
	private TabHost mTabHost;

	// 手机号码
	private EditText phoneEditText;

	// 验证码
	private EditText checkCodeEditText;

	// 工单号码
	private EditText appNoEditText;

	// 按手机号码查询的地区下拉框
	private GDMASpinner phoneCitySpinner;
	
	/**
	 * Area spinner on the order-number tab. tabChangedListener keeps it in step with
	 * phoneCitySpinner.
	 */
	private GDMASpinner phoneCitySpinner2;
	
	/**
	 * Channel spinner, filled from tipValues in onCreate. Its selected position is used as an
	 * index into tipCodes.
	 */
	private Spinner typeSpinner;

	// 申请手机验证码按钮
	private Button checkCodeButton;

	// 按手机号码查询按钮
	private Button pnoneQueryButton;
	
	// 查询工单号码
	private Button appNoQueryButton;

	/**
	 * Result list on the phone tab. displayList compares references against this field to choose
	 * queryType 2.
	 */
	private ListView phoneResListView;
	
	/**
	 * Result list on the order-number tab. displayList maps it to queryType 1 and works out the
	 * channel flag for it.
	 */
	private ListView appNoResListView;


	/** 上一个tab是哪个tag */
	private String lastTag = "tab0";
	
	
	/** 活动名 */
	protected String activityNameString = "业务进度";
	
	/**
	 * Set true by queryByUser and false by each query-button click. displayList reads it when the
	 * reply arrives, so it reflects whichever request was started last.
	 */
	private boolean isQueryByUser = false;

	/**
	 * 返回按钮监听
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the clicked view's window token to close the soft keyboard before the main
			// function screen starts.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// 切换页面
			Intent intent = new Intent(AppProgressQueryActivity.this,
					MainFunctionActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Area code of the most recent request, written before each service call in queryListener and
	 * queryByUser.
	 */
	private String queryAreaCode;

	/**
	 * 结果列表点击，跳转到详细信息
	 */
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The adapter here is the AppProgressQueryAdapter that displayList built for this
			// list.
			Adapter adapter = parent.getAdapter();

			// Items are the row maps built in displayList.
			HashMap<String, String> datas = (HashMap<String, String>)adapter.getItem(position);
			
			// 跳转到详细信息
			Intent intent = new Intent(AppProgressQueryActivity.this,
					AppProgressDetailActivity.class);
			
			
			intent.putExtra("appNo", datas.get("appNo"));
			intent.putExtra("appType", datas.get("appType"));
			intent.putExtra("appDate", datas.get("appDate"));
			intent.putExtra("appStatus", datas.get("appStatus"));
			intent.putExtra("tel", datas.get("tel"));
			// appContent carries the full appInfo text; the map's applyContent is only the
			// shortened copy shown in the row.
			intent.putExtra("appContent", datas.get("appContent"));
			// The detail screen's resContent gets the full reply stored under appRely, not the
			// row's shortened resContent (for example, 12 characters become 9 plus "...").
			intent.putExtra("resContent", datas.get("appRely"));
			
			startActivity(intent);
		}
	};

	/**
	 * tab切换监听
	 */
	private TabHost.OnTabChangeListener tabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Going from tab0 to tab1 copies the phone tab's selected area code into
			// phoneCitySpinner2, and the else branch does the reverse. A null selection leaves the
			// target unchanged. The tab1 branch queries with mode "1" and the tab0 branch with
			// mode "3".
			if (tabId.equals("tab1")) {
				if(lastTag.equals("tab0")){
					CodeValue cv = (CodeValue)phoneCitySpinner.getSelectedItem();
					if(cv != null){
						phoneCitySpinner2.setSelectedCode(cv.getCode());
					}
				}
				lastTag = "tab1";
				//按用户查询工单
				queryByUser("1");
			} else {
				if(lastTag.equals("tab1")){
					CodeValue cv = (CodeValue)phoneCitySpinner2.getSelectedItem();
					if(cv != null){
						phoneCitySpinner.setSelectedCode(cv.getCode());
					}
				}
				lastTag = "tab0";
				//按用户查询工单
				queryByUser("3");
			}
		}
	};

	/**
	 * Phone text recorded when a check-code request succeeds. The phone query sends it as
	 * checkPhone, or an empty string if no code has been sent yet.
	 */
	private String checkPhone;

	 // 申请验证码时的监听
	private View.OnClickListener applyTelCheckCode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order (empty, phone format, selected area), and only the first failure
			// is shown.
			String phoneNo = phoneEditText.getText().toString();
			// 手机号码为空或则不为手机时提示
			if (phoneNo.equals("")) {
				MessageBox
						.showMessageDialog(AppProgressQueryActivity.this,
								activityNameString, "请输入手机号码。");
			} else if (!FormCheck.checkIsPhone(phoneNo)) {
				MessageBox.showMessageDialog(AppProgressQueryActivity.this,
						activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
			} else if(phoneCitySpinner.getSelectedItem() == null) {
				MessageBox.showMessageDialog(AppProgressQueryActivity.this,
						activityNameString, "请选择营业区域。");
			}else {
					
				// 调用服务进行验证
				String areaCode = ((CodeValue) phoneCitySpinner
						.getSelectedItem()).getCode();
				String[] params = { "telphone" , "smType" , "areaCode" };
				String[] values = { phoneNo.trim() , "02" , areaCode };

				// callService can throw UnsupportedEncodingException while preparing the
				// parameters; in that case nothing is sent and a generic failure message is shown.
				try {
					HttpService.getInstance().callService(
							AppProgressQueryActivity.this, "getTelMessage",
							params, values, onGetCheckNoSuccess);
				} catch (UnsupportedEncodingException e) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, "抱歉，操作失败，请稍后重试。");
				}
			}
		}
	};
	
	/**
	 * Handles the reply to the check-code request made in applyTelCheckCode.
	 */
	protected HttpServiceHandler onGetCheckNoSuccess = new HttpServiceHandler() {
		protected void init() {
			setContext(AppProgressQueryActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse respose) {
			String error = Util.getJsonValue(json, "error");
			// A non-empty "error" field wins. Otherwise alertMsg "100" means success, and any
			// other alertMsg text is shown to the user as is.
			if (!error.equals("")) {
				MessageBox.showMessageDialog(AppProgressQueryActivity.this,
						activityNameString, error);
			} else {
				String result = Util.getJsonValue(json, "alertMsg");
				if (!result.equals("100")) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, result);
				} else {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, "已将验证码发送到您的手机，请注意查收。");
					// Reads the phone field when the reply arrives, not when the request was sent,
					// so an edit made in between is what gets stored.
					checkPhone = phoneEditText.getText().toString();
				}
			}
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			MessageBox.showMessageDialog(AppProgressQueryActivity.this,
					activityNameString, "抱歉，操作失败，请稍后重试。");
		}
	};
	
	 // 查询按钮的监听
	private View.OnClickListener queryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is set in onCreate: "2" on the phone-query button and "1" on the
			// order-number button.
			String dealType = (String) v.getTag();
			isQueryByUser = false;
			// 1：按工作单号查询，2：按手机号码查询
			if ( dealType.equals("1") ) {
				String appNo = appNoEditText.getText().toString();
				String citycode = ((CodeValue) phoneCitySpinner2
						.getSelectedItem()).getCode();
				// 未选择区域时提示
				if (citycode == null || "".equals(citycode) ) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, "请选择所属区域。");
				} else if (appNo.equals("")) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, "请输入工作单号。");
				} else if (typeSpinner.getSelectedItem() == null) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, "请选择办理渠道。");
				} else {
						
					// 调用服务进行查询
					String areaCode = ((CodeValue) phoneCitySpinner2
							.getSelectedItem()).getCode();
					
					queryAreaCode = areaCode;
					
					// The spinner position maps to the channel code, for example position 0 gives
					// "10". The same code becomes appQt in the request.
					String appType = tipCodes[ typeSpinner.getSelectedItemPosition() ];
					
					
					String[] params = { "areaCode" , "appQt" , "appSeqNo" , "queryType" };
					// Values pair with the params above by position. dealType "1" is sent as
					// queryType.
					String[] values = { areaCode , appType , appNo.trim() , dealType };

					try {
						HttpService.getInstance().callService(
								AppProgressQueryActivity.this,
								"appProcessQuery", params, values,
								onServiceResponse);
					} catch (UnsupportedEncodingException e) {
						MessageBox.showMessageDialog(AppProgressQueryActivity.this,
								activityNameString, "抱歉，网络服务出错，请您稍后重试。");
					}
				}
			} else if( dealType.equals("2") ){
				String phoneNo = phoneEditText.getText().toString();
				// 手机号码为空或则不为手机时提示
				if (phoneNo.equals("")) {
					MessageBox
							.showMessageDialog(AppProgressQueryActivity.this,
									activityNameString, "请输入手机号码。");
				} else if (!FormCheck.checkIsPhone(phoneNo)) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
				} else {
						
					// 调用服务进行验证
					String areaCode = ((CodeValue) phoneCitySpinner
							.getSelectedItem()).getCode();
						
					queryAreaCode = areaCode;
					
					// On failure the method returns before the check code is read, so no request
					// goes out.
					if(phoneCitySpinner.getSelectedItem() == null || areaCode == null || "".equals(areaCode)){
						MessageBox.showMessageDialog(AppProgressQueryActivity.this,
								activityNameString, "请选择所属区域。");
						return;
					}

					String checkNo = checkCodeEditText.getText().toString();
					if(checkNo.equals("")){
						MessageBox.showMessageDialog(AppProgressQueryActivity.this,
								activityNameString, "请输入您收到的手机验证码。");
						return;
					}
					
					// Phone queries go to getTelMessage with empty appQt and appSeqNo, plus the
					// typed check code and the phone that last received a code.
					String[] params = { "areaCode" , "checkPhone" , "appQt" , "appSeqNo" , "telphone" ,"checkNo", "queryType" };
					String[] values = { areaCode , checkPhone == null ? "" : checkPhone.trim() , "" , "" , phoneNo.trim() , checkNo.trim() , dealType };
					try {
						HttpService.getInstance().callService(
								AppProgressQueryActivity.this,
								"getTelMessage", params, values,
								onServiceResponse);
					} catch (UnsupportedEncodingException e) {
						MessageBox.showMessageDialog(AppProgressQueryActivity.this,
								activityNameString, "抱歉，网络服务出错，请您稍后重试。");
					}
				}
				
			}
		}
	};

	/**
	 * Shared reply handler for every query path: order-number queries, phone queries and
	 * queryByUser.
	 */
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		protected void init() {
			setContext(AppProgressQueryActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			String error = Util.getJsonValue(json, "error");
			// Same outcome rules as onGetCheckNoSuccess: error text first, then alertMsg must
			// equal "100" before any list is shown.
			if (!error.equals("")) {
				MessageBox.showMessageDialog(AppProgressQueryActivity.this,
						activityNameString, error);
			} else {
				String result = Util.getJsonValue(json, "alertMsg");
				if (!result.equals("100")) {
					MessageBox.showMessageDialog(AppProgressQueryActivity.this,
							activityNameString, result);
				} else {

					JSONArray listData = null;
					try {
						listData = json.getJSONArray("result");
					} catch (JSONException e) {
						// If "result" is missing or is not an array, listData is still null, so
						// the phone list shows the "no records" placeholder whichever tab is open.
						displayList(listData , phoneResListView);
						return true;
					}

					// Target list is chosen from the tab open when the reply arrives, not the tab
					// that sent the request.
					switch (mTabHost.getCurrentTab()) {
					case 0:
						displayList(listData , phoneResListView);
						break;
					case 1:
						displayList(listData , appNoResListView);
						break;
					}
				}
			}
			return true;
		}
	};

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_progress_query);

		mTabHost = (TabHost) findViewById(R.id.distributionTabhost);
		// setup() must run before addTab because this TabHost is found by id rather than supplied
		// by a TabActivity.
		mTabHost.setup();

		// 设置标题
		setActivityHeaderTitle(activityNameString);
		
		 // 为返回按钮指定单击事件处理器
		getHeaderLeftButton().setOnClickListener(onclick);
		
		// Each tab indicator is a custom layout, and its label text is set directly.
		View tab0 = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		((TextView) tab0.findViewById(R.id.tab_label)).setText("按手机号码");
		View tab1 = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		((TextView) tab1.findViewById(R.id.tab_label)).setText("按工作单号");
		
		mTabHost.addTab(mTabHost.newTabSpec("tab0").setIndicator(tab0).setContent(R.id.phone));
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(tab1).setContent(R.id.appno));
        // The tab-change listener is attached further down, so this call does not trigger a query;
        // the initial query is issued explicitly by queryByUser("3").
        mTabHost.setCurrentTab(0);
        
        // 申请手机验证码按钮
        checkCodeButton = (Button) mTabHost.findViewById(R.id.progress_check_btn);
        checkCodeButton.setOnClickListener(applyTelCheckCode);
        
        // 查询按钮
        pnoneQueryButton = (Button) mTabHost.findViewById(R.id.progress_query_phone_btn);
        appNoQueryButton = (Button) mTabHost.findViewById(R.id.progress_query_appno_btn);
        // 地区下拉列表框
        phoneCitySpinner = (GDMASpinner) mTabHost.findViewById(R.id.citySelectDrop);
        phoneCitySpinner.addPleaseChooseDrop();
        phoneCitySpinner2 = (GDMASpinner) mTabHost.findViewById(R.id.citySelectDrop2);
        phoneCitySpinner2.addPleaseChooseDrop();
        typeSpinner = (Spinner) mTabHost.findViewById(R.id.app_type);
        
        // Built from tipValues so that spinner positions match indexes in tipCodes.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner, R.id.text1,tipValues);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(spinnerAdapter);
        // EditText绑定
        phoneEditText = (EditText) mTabHost.findViewById(R.id.progress_phone);
        checkCodeEditText = (EditText) mTabHost.findViewById(R.id.progress_check_code);
        appNoEditText = (EditText) mTabHost.findViewById(R.id.progress_appno);
        //绑定结果列表
        phoneResListView = (ListView) mTabHost.findViewById(R.id.progress_phone_reslist);
        appNoResListView = (ListView) mTabHost.findViewById(R.id.progress_appno_reslist);
        
        phoneResListView.setOnItemClickListener(listItemListener);
        appNoResListView.setOnItemClickListener(listItemListener);
        
        // 为地区下拉框加键值
		ParamKey key = new ParamKey();
		// One ParamKey with type code "CSG_AREA" is shared by both area spinners.
		key.setTypeCode("CSG_AREA");
		phoneCitySpinner.setKey(key);
		phoneCitySpinner2.setKey(key);
		
        // 为查询按钮添加查询方式的标志
        pnoneQueryButton.setTag("2");
        // These tags are what queryListener reads as dealType.
        appNoQueryButton.setTag("1");

		pnoneQueryButton.setOnClickListener(queryListener);
		appNoQueryButton.setOnClickListener(queryListener);
		
		// 设置tab改变监听
		mTabHost.setOnTabChangedListener(tabChangedListener);
		
		//查询用户所有的工单
		queryByUser("3");
				
		// 注册持久性视图
		registePersistenView("APQPhoneCity", phoneCitySpinner);
		registePersistenView("APQPhoneCity2", phoneCitySpinner2);
		registePersistenView("APQphoneEditText", phoneEditText);
	}

	/**
	 * 重写返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens MainFunctionActivity and returns true to consume the event; every
		// other key returns false.
		boolean flag = false;
		// 返回
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, MainFunctionActivity.class);
			startActivity(intent);
			flag = true;
		}
		return flag;
	}

	@Override
	protected void restoreStateLogon(UserView userView) {
		// Both area spinners and the phone field are filled from the logged-in user's data.
		phoneCitySpinner.setSelectedCode(userView.getAreaCode());
		phoneCitySpinner2.setSelectedCode(userView.getAreaCode());
		
		phoneEditText.setText(userView.getTelephone());
	}

	/**
	 * 按用户查询所有记录
	 */
	private void queryByUser(String queryMod) {
		
		// Does nothing when there is no logged-in user, so neither the fields nor the lists
		// change.
		UserView uv = ((GDMAApplication)getApplication()).getUserView();

		
		if(uv != null){
			appNoEditText.setText("");
			phoneEditText.setText(uv.getTelephone());
			String areaCode = uv.getAreaCode();
			
			queryAreaCode = areaCode;
			
			String[] params = { "areaCode", "appQt" , "appSeqNo" , "userNo" , "queryType" , "telphone" };
			// User queries send appQt "30", an empty order number, the user code, the caller's
			// mode ("3" from onCreate and the phone tab, "1" from the order-number tab) and the
			// user's phone.
			String[] values = { areaCode, "30" , "" , uv.getUserCode() , queryMod , uv.getTelephone() };

			// Set before the call so that displayList, running on the reply, gives the
			// order-number list the "-1" channel flag.
			isQueryByUser = true;
			try {
				HttpService.getInstance().callService(
						AppProgressQueryActivity.this, "appProcessQuery",
						params, values, onServiceResponse);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(AppProgressQueryActivity.this,
						activityNameString, "登录已失效，请重新登录。");
			}
		}
	}
	
	/**
	 * 展示查询结果
	 * @param listData
	 * @param listView
	 */
	protected void displayList(JSONArray listData, ListView listView) {
		// Phone list gives queryType 2 with a null flag. The order-number list gives queryType 1,
		// with flag "-1" for user queries and otherwise the selected channel code. Any other list
		// keeps queryType 1 and a null flag.
		int queryType = 1;
		String appTypeFlag = null;
		if(listView == phoneResListView) {
			queryType = 2;
		} else if( listView == appNoResListView) {
			queryType = 1;
			if(isQueryByUser){
				appTypeFlag = "-1";
			}else {
				if(typeSpinner.getSelectedItem() == null){
					// With no channel selected, the method returns early and leaves the list's
					// current adapter in place.
					return;
				}
				appTypeFlag = tipCodes[ typeSpinner.getSelectedItemPosition() ];
			}
		}
		
		// A null or empty array shows one placeholder row and disables the list, so
		// listItemListener never receives a String item.
		if(listData == null || listData.length() == 0){
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{ "查不到相关的工作单信息。"}));
			listView.setEnabled(false);
			return;
		}		
		
		List<HashMap<String, String>> hashMaps = new ArrayList<HashMap<String, String>>(); 

		for (int i = 0; i < listData.length(); i++) {
			// optJSONObject gives null for entries that are not objects, and those entries are
			// skipped.
			JSONObject data = listData.optJSONObject(i);
			if (data != null) {
				String appType = Util.getJsonValue(data, "appType");
				String appDate = Util.getJsonValue(data, "appDate");
				String appStatus = Util.getJsonValue(data, "appStatus");
				String applyContent = Util.getJsonValue(data, "appInfo");
				String resContent = Util.getJsonValue(data, "appRely");
                String tel = Util.getJsonValue(data, "tel");
                String appNoPre = Util.getJsonValue(data, "appNoPre");
                String appNo = Util.getJsonValue(data, "appNo");
                String tacheName = Util.getJsonValue(data, "tacheName");
                String comefrom = Util.getJsonValue(data, "comefrom");
				
				// Longer dates are cut to 10 characters; for example, a 19-character timestamp
				// keeps its first 10.
				if(appDate.length() > 10)
					appDate = appDate.substring(0,10);

				// Reply text over 9 characters keeps its first 9 plus "...", so 12 characters
				// become 9 plus "...".
				if(resContent.length() > 9)
					resContent = resContent.substring(0,9) + "...";

				if(applyContent.length() > 9)
					applyContent = applyContent.substring(0,9) + "...";
				
				// Each map keeps the shortened texts for the row and the full appInfo and appRely
				// texts for the detail screen.
				HashMap<String, String> map = new HashMap<String, String>();  
				
				map.put("appType", appType);
				map.put("appDate", appDate);
				map.put("appStatus", appStatus);
				map.put("applyContent", applyContent);
				map.put("appContent", Util.getJsonValue(data, "appInfo"));
				map.put("resContent", resContent);
				map.put("appRely", Util.getJsonValue(data, "appRely"));
				map.put("tel", tel);
				map.put("appNoPre", appNoPre);
				map.put("appNo", appNo);
				map.put("tacheName", tacheName);
				map.put("comefrom", comefrom);

                hashMaps.add(map);
                
                // A new adapter is made and set on every valid row over the growing list, so after
                // the loop the list shows all collected maps. If no entry was an object, the
                // previous adapter stays.
                AppProgressQueryAdapter adapter = new AppProgressQueryAdapter(  
                this,  
                hashMaps,   			
                queryType ,
                appTypeFlag ,
                R.layout.progress_list,  
                new String[] {"appType", "appDate", "appStatus" , "applyContent", "resContent" , "tel" , "appNoPre" , "appNo" , "tacheName" },  
                new int[] { R.id.appType, R.id.appDate, R.id.appStatus , R.id.applyContent, R.id.resContent , R.id.tel , R.id.appNoPre , R.id.appNo  , R.id.tacheName} ); 
                listView.setAdapter(adapter);
                listView.setEnabled(true);
			}
		}
	}

}
