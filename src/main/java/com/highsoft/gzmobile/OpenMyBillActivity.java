/*
 * Shows a logged-in user's electricity bills on three tabs: a charge analysis chart (tab 0,
 * "charge"), a monthly bill list (tab 1, "mybill") and a consumption bar chart (tab 2, "elecnum").
 * onCreate builds the tabs, asks the server for the arrears amount and loads the last six months
 * of bills into the list. Every server call goes through HttpService.callService with a
 * HttpServiceHandler field that checks the JSON "result" code and then fills the list, a chart or
 * the arrears row. The bill tab's two date fields are the shared range: switching tabs copies it
 * into that tab's own date fields and queries again only on the first visit or when the range has
 * changed. The header's right button re-runs the query for whichever tab is showing.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.chart.BarChartBuilder;
import com.highsoft.gzmobile.chart.PolyChartBuilder;
import com.highsoft.gzmobile.common.DateUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.DateEdit;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenMyBillActivity extends HeaderFooterActivity implements TabHost.OnTabChangeListener ,View.OnClickListener{
	/**
	 * Used as the log tag for every response and as the title of most dialogs.
	 */
	private final String activityNameString = "电费账单";          //用于打印日志
	private HttpService service;
	private DateEdit beginTimEditText;
	private DateEdit endTimeEditText;
	private DateEdit elecNumBeginTimEditText;//用于电量分析的开始日期
	private DateEdit elecNumEndTimeEditText;//用于电量分析的结束日期
	private DateEdit elecChargeBeginTimEditText;//用于电费分析的开始日期
	private DateEdit elecChargeEndTimeEditText;//用于电费分析的结束日期
	private ListView listView; 
	/**
	 * Set once at the end of onCreate, after querySixMonthBill has filled the bill date fields;
	 * onTabChanged restores these when the user enters a bad range.
	 */
	private Date firstBeginTime;//用于标示第一次进入时候的开始时间
	private Date firstEndTime;//用于标示第一次进入时候的结束时间
	/**
	 * Both flags start false in onCreate so that the first visit to each analysis tab always
	 * queries, even if its dates already match the bill range.
	 */
	private boolean hasElecNum;//用于标示是否已经查询过电量分析
	private boolean hasElecCharge;//用于标示是否已经查询过电费分析

	/**
	 * Attached to the header's left button: hides the soft keyboard for the clicked view's window,
	 * then closes the activity.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener(){

		public void onClick(View v) {
			//关闭键盘
			InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(v.getWindowToken(), 0);
			//关闭Activity
			finish();
		}
		
	};
	private Button oweButton;
	private TextView oweMoneyTextView;
	private LinearLayout oweMoneyLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Everything below runs only when checkLogin returns true; otherwise no layout is set and
		// every view field here stays null.
		if (this.checkLogin()){
			setContentView(R.layout.open_mybill);
			TabHost mTabHost = (TabHost)findViewById(R.id.distributionTabhost);
			// A TabHost taken from a layout with findViewById must have setup() called before
			// addTab.
			mTabHost.setup();
			
			//设置Header
			setActivityHeaderTitle("电费账单");
			this.getHeaderRightButton().setVisibility(View.VISIBLE);
			this.getHeaderRightButton().setBackgroundResource(R.drawable.query_state);
			this.getHeaderLeftButton().setOnClickListener(onclick);
	
			beginTimEditText = (DateEdit)this.findViewById(R.id.begin_date);
			endTimeEditText = (DateEdit)this.findViewById(R.id.end_date);
			elecNumBeginTimEditText = (DateEdit)this.findViewById(R.id.elec_num_begin_date);
			elecNumEndTimeEditText = (DateEdit)this.findViewById(R.id.elec_num_end_date);
			elecChargeBeginTimEditText = (DateEdit)this.findViewById(R.id.elec_charge_begin_date);
			elecChargeEndTimeEditText = (DateEdit)this.findViewById(R.id.elec_charge_end_date);
			oweMoneyLayout = (LinearLayout)this.findViewById(R.id.oweMoneyLayout);
			oweMoneyTextView = (TextView)this.findViewById(R.id.oweMoneyTextView);
			oweButton = (Button)this.findViewById(R.id.oweButton);
			oweButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(OpenMyBillActivity.this,ElecBillManagementActivity.class);
					startActivity(intent);
				}
			});
			// Hidden by default; setOweMoney shows it only when the server reports an amount above
			// zero.
			oweMoneyLayout.setVisibility(View.GONE);
			listView = (ListView) this.findViewById(R.id.charge_list);
			// The header's right button goes to this activity's onClick, which queries the current
			// tab's date range.
			getHeaderRightButton().setOnClickListener(this);
			hasElecNum = false;
			hasElecCharge = false;
			View viewCharge = LayoutInflater.from(this).inflate(
					R.layout.tabmini, null);
			TextView tv1 = (TextView)viewCharge .findViewById(R.id.tab_label);
			tv1.setText("电费分析");
			View viewBill = LayoutInflater.from(this).inflate(
					R.layout.tabmini, null);
			TextView tv3 = (TextView)viewBill .findViewById(R.id.tab_label);
			tv3.setText("我的账单");
			View viewNum = LayoutInflater.from(this).inflate(
					R.layout.tabmini, null);
			TextView tv5 = (TextView)viewNum .findViewById(R.id.tab_label);
			tv5.setText("电量分析");

	        //添加标签
	        mTabHost.addTab(mTabHost.newTabSpec("charge")
	        		.setIndicator(viewCharge)
	        		.setContent(R.id.charge)); 
	        mTabHost.addTab(mTabHost.newTabSpec("mybill")
	        		.setIndicator(viewBill)
	        		.setContent(R.id.mybill)); 
	        
	        mTabHost.addTab(mTabHost.newTabSpec("elecnum")
	        		.setIndicator(viewNum)
	        		.setContent(R.id.elecnum)); 
        
	        // Selecting the bill tab before registering the listener means this first selection
	        // does not reach onTabChanged.
	        mTabHost.setCurrentTab(1);
	        mTabHost.setOnTabChangedListener(this);  
	        service = HttpService.getInstance();
	        
	        //查询欠费信息
	        try {
				// Names and values are null, so the request carries no extra parameters; an
				// encoding failure is ignored and the arrears row stays hidden.
				service.callService(this, "queryArrearage", null, null, setOweMoney);
			} catch (UnsupportedEncodingException e) {
			}
			// querySixMonthBill writes both bill date fields, so the reads that follow pick up the
			// initial six-month range.
			querySixMonthBill();
			firstBeginTime = beginTimEditText.getDate();
			firstEndTime = endTimeEditText.getDate();
		}
	}
	/**
	 * Handles the arrears reply. A "98" or empty result is dropped silently and any other non-"0"
	 * result shows the server's msg. On "0" with a non-empty oweMoney, the row is shown only for a
	 * positive amount, and runNext is true only in that branch.
	 */
	private HttpServiceHandler setOweMoney = new HttpServiceHandler() {
		protected void init() {
			this.setContext(OpenMyBillActivity.this);
	
		}


		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse message) {
			boolean runNext = false;
			Log.d(activityNameString, response.toString());
			
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			if(!"0".equals(result))
			{
				if("98".equals(result) || "".equals(result))
				{

				}else
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							msg);
				
			}else {
				String owe = Util.getJsonValue(response, "oweMoney");
				if (owe != null && !"".equals(owe)) {
					BigDecimal oweMoneyB = new BigDecimal(owe);
					// BigDecimal.compareTo ignores scale, so "0.00" gives 0 and keeps the row
					// hidden, while "12.5" gives 1 and shows "12.5元".
					if(oweMoneyB.compareTo(new BigDecimal("0"))==1)
					{
						oweMoneyLayout.setVisibility(View.VISIBLE);
						oweMoneyTextView.setText(owe+"元");
					}
					runNext = true;
				}
			}
			return runNext;
	}
};	

	/**
	 * Handles the six-month list and the header-button query on the bill tab. Result "98" shows a
	 * login-expired dialog whose button clears the stored user view and calls reLogin. Result "97"
	 * asks whether to force login: both choices clear the user view, but only OK calls reLogin. An
	 * empty result shows a network message, and other codes show msg. On "0" the userBillInfo
	 * array goes to showMonthDf.
	 */
	private HttpServiceHandler myBillListHandler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(OpenMyBillActivity.this);
	
		}


		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse message) {
			boolean runNext = false;
			Log.d(activityNameString, response.toString());
			
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			if(!"0".equals(result))
			{
				if("98".equals(result))
				{
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this,
							activityNameString,
							"登录已失效，请重新登录。",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}
							});
				}
				else if("97".equals(result)){
					MessageBox.showConfirmDialog(OpenMyBillActivity.this,
							activityNameString,
							"您的账号已在别处登录，是否强制登录？",
							new MessageBox.ConfirmDialogListener() {
								public void onOK(DialogInterface dialog,
										int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}

								public void onCancel(DialogInterface dialog,
										int which) {
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									dialog.cancel();
								}
							});
				}
				else if("".equals(result))
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							"抱歉，网络状况不好，请稍后重试。");
				else
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							msg);
				
			}else {
				JSONArray data = null;
				try {
					// If the key is missing or not an array, the exception is only printed, data
					// stays null, and showMonthDf shows its no-records row.
					data = response.getJSONArray("userBillInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				OpenMyBillActivity.this.showMonthDf(data);
				
				runNext = true;
			}
			return runNext;
	}
};
	/**
	 * Handles the current-month request. It uses the same result dispatch as myBillListHandler,
	 * but its empty-result message also says the month's bill may not be generated yet. On "0" it
	 * reads userBillInfo as an array and renders it with showMonthDf, not with showNowMonthDf.
	 */
	private HttpServiceHandler queryNowMonthHandler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(OpenMyBillActivity.this);
	
		}


		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse message) {
			boolean runNext = false;
			Log.d(activityNameString, response.toString());
			
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			if(!"0".equals(result))
			{
				if("98".equals(result))
				{
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this,
							activityNameString,
							"登录已失效，请重新登录。",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}
							});
				}
				else if("97".equals(result)){
					MessageBox.showConfirmDialog(OpenMyBillActivity.this,
							activityNameString,
							"您的账号已在别处登录，是否强制登录？",
							new MessageBox.ConfirmDialogListener() {
								public void onOK(DialogInterface dialog,
										int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}

								public void onCancel(DialogInterface dialog,
										int which) {
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									dialog.cancel();
								}
							});
				}
				else if("".equals(result))
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							"抱歉，网络状况不好，或者当月账单未生成。");
				else
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							msg);
				
			}else {
				JSONArray data = null;
				try {
					data = response.getJSONArray("userBillInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				OpenMyBillActivity.this.showMonthDf(data);
				
				runNext = true;
			}
			return runNext;
	}
};
//电费分析
	private HttpServiceHandler elecChargeAnalyzeHandler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(OpenMyBillActivity.this);
	
		}


		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse message) {
			boolean runNext = false;
			Log.d(activityNameString, response.toString());
			
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			if(!"0".equals(result))
			{
				if("98".equals(result))
				{
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this,
							activityNameString,
							"登录已失效，请重新登录。",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}
							});
				}
				else if("97".equals(result)){
					MessageBox.showConfirmDialog(OpenMyBillActivity.this,
							activityNameString,
							"您的账号已在别处登录，是否强制登录？",
							new MessageBox.ConfirmDialogListener() {
								public void onOK(DialogInterface dialog,
										int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}

								public void onCancel(DialogInterface dialog,
										int which) {
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									dialog.cancel();
								}
							});
				}
				else if("".equals(result))
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							"抱歉，网络状况不好，请稍后重试。");
				else
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							msg);
				
			}else {
				
				JSONArray data = null;
				try {
		        	// A null or absent userBillInfo shows a no-data dialog, but execution still
		        	// goes on to build the chart with data left null.
		        	if(!response.isNull("userBillInfo")){
			            data = response.getJSONArray("userBillInfo");
		        	}else{
		        		MessageBox.showMessageDialog(OpenMyBillActivity.this,
		        				"电费分析",
		        				"没有查询出任何电费数据。");
		        	}
		        } catch (JSONException e) {
		        	MessageBox.showMessageDialog(OpenMyBillActivity.this,
	        				"电费分析",
	        				"没有查询出任何电费数据。");
		        	e.printStackTrace();
		        } 

				// Drawing cache is enabled on the container before the builder draws into it; the
				// builder receives whatever data holds, null included.
				PolyChartBuilder chart=new PolyChartBuilder(data);
				LinearLayout linechart = (LinearLayout) OpenMyBillActivity.this.findViewById(R.id.elec_charge_chart);
				linechart.setDrawingCacheEnabled(true);
				chart.builderChart(OpenMyBillActivity.this, linechart);

				runNext = true;
			}
			return runNext;
	}
};
	/**
	 * Consumption analysis counterpart of elecChargeAnalyzeHandler. On success it draws a
	 * BarChartBuilder chart titled in kilowatt-hours into elec_num_chart. A parse failure shows a
	 * query-error message rather than the no-data one, and the chart is still built afterwards.
	 */
	private HttpServiceHandler elecNumAnalyzeHandler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(OpenMyBillActivity.this);
	
		}


		@Override
		public boolean handlerJSONResponse(JSONObject response, HttpResponse message) {
			boolean runNext = false;
			Log.d(activityNameString, response.toString());
			
			String result = Util.getJsonValue(response, "result");
			String msg = Util.getJsonValue(response, "msg");
			if(!"0".equals(result))
			{
				if("98".equals(result))
				{
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this,
							activityNameString,
							"登录已失效，请重新登录。",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}
							});
				}
				else if("97".equals(result)){
					MessageBox.showConfirmDialog(OpenMyBillActivity.this,
							activityNameString,
							"您的账号已在别处登录，是否强制登录？",
							new MessageBox.ConfirmDialogListener() {
								public void onOK(DialogInterface dialog,
										int which) {
									dialog.cancel();
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									OpenMyBillActivity.this.reLogin();
								}

								public void onCancel(DialogInterface dialog,
										int which) {
									((GDMAApplication) OpenMyBillActivity.this
											.getApplication()).setUserView(null);
									dialog.cancel();
								}
							});
				}
				else if("".equals(result))
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							"抱歉，网络状况不好，请稍后重试。");
				else
					MessageBox.showMessageDialog(
							OpenMyBillActivity.this, 
							activityNameString,
							msg);
				
			}else {
				
				
				JSONArray data = null;
				try {
		        	if(!response.isNull("userBillInfo")){
			            data = response.getJSONArray("userBillInfo");
		        	}else{
		        		MessageBox.showMessageDialog(OpenMyBillActivity.this,
		        				"电量分析",
		        				"没有查询出任何电量数据。");
		        	}
		        } catch (JSONException e) {
		        	MessageBox.showMessageDialog(OpenMyBillActivity.this,
	        				"电量分析",
	        				"查询电量数据出错。");
		        	e.printStackTrace();
		        }
				LinearLayout linechart = (LinearLayout) OpenMyBillActivity.this.findViewById(R.id.elec_num_chart);
				linechart.setDrawingCacheEnabled(true);
				BarChartBuilder chart=new BarChartBuilder(data,"电量分析(单位:度)");
				chart.builderChart(OpenMyBillActivity.this, linechart);
				runNext = true;
			}
			return runNext;
	}
};

	
	/**
	 * 监听键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, and it closes the activity. Every other key returns false
		// without reaching the superclass handler.
		boolean result = false;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			this.finish();
			result = true;
		}
		return result;
	}
	/**
	 * 监听tabHostChange事件
	 */
	public void onTabChanged(String tabId) {
		// New Date objects are built from the bill fields' times, so the analysis fields receive
		// their own instances rather than the ones the bill fields returned.
		Date beginTime = new Date(beginTimEditText.getDate().getTime());
		Date endTime  = new Date(endTimeEditText.getDate().getTime());
		// The bill tab's range is validated on every tab switch, even a switch to the bill tab
		// itself, whose id matches neither branch below and so triggers no query.
		if(DateUtil.checkBeginEndDate(beginTime, endTime))
		{
			if(tabId.equals("charge"))//电费分析
			{
				//如果时间没有变化，就不再获取
				Date electChargeBeginTime = elecChargeBeginTimEditText.getDate();
				Date electChargeEndTime = elecChargeEndTimeEditText.getDate();
				// First visit: copy the bill range and query regardless. Later visits query again
				// only when either analysis date differs from the bill range. For example, moving
				// the bill begin month from 201401 to 201403 causes a new charge query. Dates the
				// user typed into the analysis fields are overwritten whenever the bill range
				// differs.
				if(hasElecCharge == false)
				{
					elecChargeBeginTimEditText.setDate(beginTime);
					elecChargeEndTimeEditText.setDate(endTime);
					elecChargeAnalyze();
					hasElecCharge = true;
				}
				else if(DateUtil.compareDate(electChargeBeginTime, beginTime)!=0 ||DateUtil.compareDate(electChargeEndTime, endTime)!=0)
				{
					elecChargeBeginTimEditText.setDate(beginTime);
					elecChargeEndTimeEditText.setDate(endTime);
					elecChargeAnalyze();
				}
				
			}else if(tabId.equals("elecnum"))//电量分析
			{
				//如果时间没有变化，就不再获取
				Date elecNumBeginTime = elecNumBeginTimEditText.getDate();
				Date elecNumEndTime = elecNumEndTimeEditText.getDate();
				if(hasElecNum == false)
				{
					elecNumBeginTimEditText.setDate(beginTime);
					elecNumEndTimeEditText.setDate(endTime);
					elecNumAnalyze();
					hasElecNum = true;
				}
				else if(DateUtil.compareDate(elecNumBeginTime, beginTime)!=0 ||DateUtil.compareDate(elecNumEndTime, endTime)!=0)
				{
					elecNumBeginTimEditText.setDate(beginTime);
					elecNumEndTimeEditText.setDate(endTime);
					elecNumAnalyze();
				}
			}
			
		}else
		{
			// On an invalid range, both bill dates go back to the values from onCreate and the
			// bill tab is selected again. Because the listener is registered, that selection calls
			// onTabChanged with "mybill", which runs no query.
			MessageBox.showMessageDialog(OpenMyBillActivity.this,
					"电费账单",
					"您输入的日期有误，请重新选择。");
			beginTimEditText.setDate(firstBeginTime);
			endTimeEditText.setDate(firstEndTime);
			TabHost mTabHost = (TabHost)findViewById(R.id.distributionTabhost);
			mTabHost.setCurrentTab(1);
		}
	}
	/**
	 * Header right-button handler. It takes the date pair and handler of the current tab and
	 * checks the order by year and month only, ignoring days. Begin 2014-03-20 and end 2014-03-01
	 * pass as the same month, while begin 2014-04 with end 2014-03 shows the "begin must be before
	 * end" dialog.
	 */
	public void onClick(View v) {
		int beginyear=0,endyear=0;
		int beginmon=0,endmon=0;
		TabHost mTabHost = (TabHost)findViewById(R.id.distributionTabhost);
		int tabIndex = mTabHost.getCurrentTab();
		Date bgdate = null,endDate = null;
		HttpServiceHandler elecHandler = null;
		switch(tabIndex){
		case 0://电费分析
			bgdate = elecChargeBeginTimEditText.getDate();
			endDate = elecChargeEndTimeEditText.getDate();
			elecHandler = elecChargeAnalyzeHandler;
			break;
		case 1://我的账单
			bgdate  = beginTimEditText.getDate();
			endDate  = endTimeEditText.getDate();
			elecHandler = myBillListHandler;
			break;
		case 2://电量分析
			bgdate  = elecNumBeginTimEditText.getDate();
			endDate  = elecNumEndTimeEditText.getDate();
			elecHandler = elecNumAnalyzeHandler;
			break;
		}
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(bgdate);
        beginyear=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, but both sides use it and they are only compared, so the
        // offset does not matter.
        beginmon=calendar.get(Calendar.MONTH);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(endDate);        
        endyear=calendar1.get(Calendar.YEAR);
        endmon=calendar1.get(Calendar.MONTH);
        // A lower begin year always passes whatever the months are; for example, 2013-12 to
        // 2014-01 gives 2013 < 2014.
        if(beginyear<endyear)
		{				
			this.queryData(bgdate,endDate,elecHandler,"queryDatas");
		}
		else if(beginyear==endyear)
		{
			if(beginmon<=endmon)
			{
				this.queryData(bgdate,endDate,elecHandler,"queryDatas");
			}
			else
			{
				MessageBox.showMessageDialog(this,
	    				"电费账单",
	    				"开始日期应小于结束日期，请重新选择。");
			}
		}
		else
		{
			MessageBox.showMessageDialog(this,
    				"电费账单",
    				"开始日期应小于结束日期，请重新选择。");
		}
	}
	//电量分析
	private void elecNumAnalyze(){
		// Reads the analysis fields, which onTabChanged has just filled, and sends the range with
		// the "queryDatas" method to the bar-chart handler.
		Date bgdate = elecNumBeginTimEditText.getDate();
		Date endDate = elecNumEndTimeEditText.getDate();
		this.queryData(bgdate,endDate,this.elecNumAnalyzeHandler,"queryDatas");
	}
	//电费分析
	private void elecChargeAnalyze(){
		// Same as elecNumAnalyze, but its reply goes to the line-chart handler.
		Date bgdate = elecChargeBeginTimEditText.getDate();
		Date endDate = elecChargeEndTimeEditText.getDate();
		this.queryData(bgdate,endDate,this.elecChargeAnalyzeHandler,"queryDatas");
	}
	/**
	 * Only a RadioButton is acted on. The current-month button is found by reference identity; any
	 * other RadioButton passed in reloads the six-month list.
	 */
	public void billMonthClick(View srcView){
		if(srcView instanceof RadioButton){
			RadioButton tb = (RadioButton)srcView;
			RadioButton currMonthBtn = (RadioButton)this.findViewById(R.id.bill_curr_month);
			if(currMonthBtn==tb)
				this.queryNowMonth();
			else
				this.querySixMonthBill();
			
		}
	}
	
	/**
	 * Sets the end to today and the begin to five months back, giving six months inclusive. For
	 * example, today in 2014-03 gives begin 2013-10, so the server receives "201310" to "201403".
	 * The dates are then read back from the fields, not from the local values.
	 */
	private void querySixMonthBill(){
		/*得到历史六个月账单设置传入参数*/
		endTimeEditText.setDate(new Date());
		beginTimEditText.setDate(this.getBeforeMonth(endTimeEditText.getDate(),-5));
	
		this.queryData(beginTimEditText.getDate(), endTimeEditText.getDate(),
				myBillListHandler, "queryDatas");
	}
	/**传入月份得到月份***/
	private Date getBeforeMonth(Date start,int month){
		Calendar cal = new GregorianCalendar();
		cal.setTime(start);
		cal.add(Calendar.MONTH, month);
		return cal.getTime();
	}
	/**
	 * Both bill date fields are set to now so that later tab switches and header queries use the
	 * current month. The request itself sends only method "queryNow", with no month bounds.
	 */
	private void queryNowMonth(){
        /*当前月账单设置传入参数*/
		long time = System.currentTimeMillis();
		endTimeEditText.setDate(new Date(time));
		beginTimEditText.setDate(new Date(time));
		
			//查询当月
			try{
		
				service.callService(this, "queryUserBill",
					new String[] { "method" }, 
					new String[] { "queryNow" }, 
					queryNowMonthHandler);
			}catch(UnsupportedEncodingException e)
			{
				MessageBox.showMessageDialog(this,
        				"电费账单",
        				"抱歉，网络服务出错，请您稍后重试。");
			}

	}
	/**
	 * Dates are sent as "yyyyMM" strings, so 2014-03-15 becomes "201403" and the day is lost.
	 * Every caller here passes "queryDatas" as method. The reply goes to the handler passed in. An
	 * UnsupportedEncodingException from building the request shows a generic service-error dialog.
	 */
	private void queryData(Date bt, Date et, HttpServiceHandler handle ,String method) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		try{
			String btIn = sdf.format(bt);
			String etIn = sdf.format(et);
	
			service.callService(this, "queryUserBill",
					new String[] { "beginMon", "endMon","method" }, 
					new String[] { btIn,etIn,method }, 
					handle);
			}catch(UnsupportedEncodingException e)
			{
				MessageBox.showMessageDialog(this,
        				"电费账单",
        				"抱歉，网络服务出错，请您稍后重试。");
			}
		
	}
	
	protected void showMonthDf(JSONArray json) {
		String insertMsg = "您近期无电费记录，或者尚未发行。";
		
		// A null array shows one disabled placeholder row. Disabling the list keeps that row from
		// reaching listItemListener, which expects a HashMap item.
		if (json == null){
			listView.setEnabled(false);
			listView.setAdapter(new ArrayAdapter<String>(
					this,R.layout.item1,new String[]{ insertMsg }));
		}else{
			ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
			try {
				// Each entry's "mon" must have at least six characters: "201403" splits into year
				// "2014" and month "03". "mon" and "sn" are kept in the map for listItemListener
				// even though only sn is bound to a view.
				for(int i = 0;i<json.length();++i)
				{
					JSONObject info = (JSONObject) json.opt(i);
				    
					HashMap<String, Object> map = new HashMap<String, Object>();
					String mon = info.getString("mon");
					String year = mon.substring(0, 4);
					String month = mon.substring(4, 6); 
					map.put("mon", mon);
					map.put("year", year);
					map.put("month", month);
					map.put("totalPower", info.get("totalPower"));
					// The amount is passed to Util.getDecimal as text with 2, while totalPower is
					// stored exactly as the JSON value.
					map.put("totalMoney", Util.getDecimal(String.valueOf(info.get("totalMoney")), 2));
					map.put("sn", info.get("monSn"));
					meumList.add(map);
				}
					
				// The from-keys and to-ids are matched by position: year, month, totalPower,
				// totalMoney and sn fill bill_item_year, bill_item_month, bill_item_elecNum,
				// bill_item_money and bill_item_sn.
				SimpleAdapter adapter = new SimpleAdapter(this, meumList,
						R.layout.mybill_list_item, new String[] { "year",
								"month","totalPower", "totalMoney","sn" },
						new int[] { R.id.bill_item_year,R.id.bill_item_month,
								R.id.bill_item_elecNum, R.id.bill_item_money 
								,R.id.bill_item_sn});
				
				listView.setEnabled(true);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(listItemListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Single-object form of showMonthDf. It looks up charge_list again instead of using the field,
	 * builds a one-row list, and stores totalMoney as the raw JSON value without Util.getDecimal.
	 */
	protected void showNowMonthDf(JSONObject json) {
		ListView listView = (ListView) findViewById(R.id.charge_list);
		String insertMsg = "您近期无电费记录，或者尚未发行。";
		
		if (json == null){
			listView.setEnabled(false);
			listView.setAdapter(new ArrayAdapter<String>(
					this,R.layout.item1,new String[]{ insertMsg }));
		}else{
			ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
			try {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String mon = json.getString("mon");
				String year = mon.substring(0, 4);
			    String month = mon.substring(4, 6);
				map.put("mon", json.get("mon"));
				map.put("year", year);
				map.put("month", month);
				map.put("totalPower", json.get("totalPower"));
				map.put("totalMoney", json.get("totalMoney"));
				map.put("sn", json.get("monSn"));
				meumList.add(map);
					
				
				SimpleAdapter adapter = new SimpleAdapter(this, meumList,
						R.layout.mybill_list_item, new String[] { "year",
								"month","totalPower", "totalMoney","sn" },
						new int[] { R.id.bill_item_year,R.id.bill_item_month,
								R.id.bill_item_elecNum, R.id.bill_item_money
								,R.id.bill_item_sn});
				
				
				listView.setEnabled(true);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(listItemListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the HashMap that the SimpleAdapter holds for the tapped row and opens
	 * ElecChargeDetailActivity with the bill month and serial number as string extras.
	 */
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String,Object> map = (HashMap<String,Object>)parent.getItemAtPosition(position);
			String mon = map.get("mon").toString();
			String sn = map.get("sn").toString();
			Intent intent = new Intent(OpenMyBillActivity.this,
					ElecChargeDetailActivity.class);
			intent.putExtra("mon", mon);//账单月份
			intent.putExtra("sn", sn);//账单编号
			startActivity(intent);	
	}
		
	};
}
