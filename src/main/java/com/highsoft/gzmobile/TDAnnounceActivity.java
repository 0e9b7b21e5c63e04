/*
 * Looks up outage announcements for a chosen area and date range and lists them under two tabs.
 * onCreate builds the tabs, links the city spinner to the business-area spinner and sets the dates
 * to today through one month later. A tab change, a business-area selection or an edit to either
 * date all end in onTabChanged. It checks the inputs and calls the "tdAnnounce" service, passing
 * the current tab's tag as "type". onServiceResponse fills the ListView of whichever tab is
 * current when the reply arrives, or a single disabled "no data" row. tabId and tdType are shared
 * between the query and the reply handler.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.common.DateUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.DateEdit;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDAnnounceActivity extends HeaderFooterActivity implements TabHost.OnTabChangeListener, TextWatcher
{
	/**
	 * Used as the header title, as a log tag and as the title of every dialog in this activity.
	 */
	private final String activityNameString = "停电公告";

	// 选项卡对象
	private TabHost mTabHost;

	// 行政区域
	private GDMASpinner citySpinner;

	// 业务区域
	private GDMASpinner businessSpinner;

	// 起始日期
	private DateEdit startDateEdit;

	// 结束日期
	private DateEdit endDateEdit;

	/**
	 * Receives focus when a service reply arrives, which takes focus away from the date fields.
	 */
	private LinearLayout linearLayout;

	// 停电范围类型(计划,临时,错峰)
	private String tdType = "计划停电";

	// 选项卡ID
	private String tabId = "1";

	/**
	 * Hides the soft keyboard before closing, using the tapped view's window token.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// 自动隐藏输入法
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			TDAnnounceActivity.this.finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.td_announce);

		// The header's left button closes the activity through onclick.
		getHeaderLeftButton().setOnClickListener(onclick);

		startDateEdit = (DateEdit) findViewById(R.id.starttime);
		endDateEdit = (DateEdit) findViewById(R.id.endtime);
		// Every edit to either date goes through afterTextChanged, which may run a new query.
		startDateEdit.addTextChangedListener(this);
		endDateEdit.addTextChangedListener(this);

		mTabHost = (TabHost) findViewById(R.id.distributionTabhost);
		// setup() must run before addTab when the TabHost comes from a layout rather than a
		// TabActivity.
		mTabHost.setup();
		View tabView = null;

		tabView = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		TextView tabLabel = (TextView) tabView.findViewById(R.id.tab_label);
		tabLabel.setText("计划停电");

		// 加载各个tab
		View planningView = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		((TextView) planningView.findViewById(R.id.tab_label)).setText("计划停电");
		View temporaryView = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		((TextView) temporaryView.findViewById(R.id.tab_label)).setText("临时停电");
		View offPeakView = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
		tabLabel = (TextView) offPeakView.findViewById(R.id.tab_label);
		tabLabel.setText("错峰停电");
		// The tags "1" and "2" are the ids onTabChanged receives, and they are sent to the service
		// as the "type" parameter.
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(planningView).setContent(R.id.tdannounce_templist));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(temporaryView).setContent(R.id.tdannounce_faultlist));
		mTabHost.setCurrentTab(0);
		// The listener is registered after setCurrentTab, so the initial selection does not start
		// a query.
		mTabHost.setOnTabChangedListener(this);

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);

		citySpinner = (GDMASpinner) findViewById(R.id.tdapCity);
		businessSpinner = (GDMASpinner) findViewById(R.id.tdapArea);

		registePersistenView("TDAnnounceActivity_AREACODE", citySpinner);
		registePersistenView("TDAnnounceActivity_SUBAREACODE", businessSpinner);

		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(cityitems);

		ParamKey businessitems = new ParamKey();
		businessitems.setTypeCode("BUSINESS_PLACE_INFO");
		// The business list is filtered on "areaCode". Its filter value list starts empty, and the
		// spinner is linked to the city spinner below.
		List<String> businessfilterName = new ArrayList<String>();
		businessfilterName.add("areaCode");
		List<String> businessfilterValue = new ArrayList<String>();
		businessitems.setFilterName(businessfilterName);
		businessitems.setFilterValue(businessfilterValue);
		businessSpinner.addPleaseChooseDrop();
		businessSpinner.setKey(businessitems);
		// Only the business spinner has a selection listener, so a city change reaches the query
		// only through a business-area selection.
		businessSpinner.setOnItemSelectedListener(businessChangeListener);
		citySpinner.setSubSpinner(businessSpinner);

		setActivityHeaderTitle(activityNameString);

		// Setting the dates fires afterTextChanged. While either spinner still shows its
		// placeholder, that method returns without querying.
		timeBoxInit();

	}

	/**
	 * Re-runs the query for the current tab once both spinners hold a real choice.
	 */
	private AdapterView.OnItemSelectedListener businessChangeListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
		{
			// 区域都选定后重新查询当前选项卡
			if (adapter.getAdapter() == null)
			{
				Log.d(activityNameString, "adapt is null");
				return;
			}
			if (citySpinner.getSelectedItem() == null || businessSpinner.getSelectedItem() == null)
			{
				return;
			}
			// The city is checked by code ("9999" means nothing chosen), while the business area is
			// checked by its display value "<请选择>".
			String citySelectDropVal = ((GDMASpinner.CodeValue) citySpinner.getSelectedItem()).getCode();
			String businessSelectDropVal = ((GDMASpinner.CodeValue) businessSpinner.getSelectedItem()).getValue();
			if ("9999".equals(citySelectDropVal) || "<请选择>".equals(businessSelectDropVal))
			{
				return;
			}
			// Reuses the stored tabId, so the query repeats for the tab that is open now.
			onTabChanged(tabId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter)
		{

		}

	};

	@SuppressWarnings("deprecation")
	@Override
	protected void restoreStateLogon(UserView uv)
	{
		// Preselects both spinners from the logged-in user's area and business-area codes.
		citySpinner.setSelectedCode(uv.getAreaCode());
		businessSpinner.setSelectedCode(uv.getAreaSubBusiCode());
	}

	/**
	 * Defaults the range to today through the same day next month. Calendar clamps to shorter
	 * months, so the 31st becomes the 30th, or the 28th/29th in February.
	 */
	private void timeBoxInit()
	{
		Date dt = new Date();
		startDateEdit.setDate(dt);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		calendar.add(Calendar.MONTH, 1);
		Date enddt = calendar.getTime();
		endDateEdit.setDate(enddt);
	}

	@SuppressWarnings("unused")
	@Override
	public void onTabChanged(String tabId)
	{
		// Stored so that later re-queries from the spinner or the date fields use the same tab.
		this.tabId = tabId;
		String citySelectDropVal;
		String businessSelectDropVal;

		// Maps the tab tag to the label that onServiceResponse writes into every row.
		if (tabId.equals("A"))
		{
			tdType = "计划停电";
		}
		else if (tabId.equals("1"))
		{
			tdType = "计划停电";
		}
		else if (tabId.equals("2"))
		{
			tdType = "临时停电";
		}
		else if (tabId.equals("I"))
		{
			tdType = "错峰停电";
		}
		Log.d("onTabChanged", tdType);

		String titleString = activityNameString;
		Date beginDate = startDateEdit.getDate();
		Date endDate = endDateEdit.getDate();
		// Start and end are compared by day. The time of day is not compared.
		if (DateUtil.compareDate(beginDate, endDate) > 0)
		{
			MessageBox.showMessageDialog(this, titleString, "开始日期应小于结束日期，请重新选择。");
			return;
		}
		// A span of 365 days passes; 366 is rejected. The default one-month range is always
		// accepted.
		if (DateUtil.daySpan(beginDate, endDate) > 365)
		{
			MessageBox.showMessageDialog(this, titleString, "查询范围不超过一年，请重新输入。");
			return;
		}

		// 查询区域
		citySelectDropVal = ((GDMASpinner.CodeValue) citySpinner.getSelectedItem()).getCode();
		businessSelectDropVal = ((GDMASpinner.CodeValue) businessSpinner.getSelectedItem()).getCode();
		if (citySpinner.getAdapter() == null || businessSpinner.getAdapter() == null || citySelectDropVal.equals("9999") || businessSelectDropVal.equals("9999"))
		{
			MessageBox.showMessageDialog(this, titleString, "请选择区域。");
			return;
		}

		// Dates are sent as yyyy-MM-dd with no time. The tab tag goes in the "type" field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String serviceMethodName = "tdAnnounce";
		String[] names =
		{ "areaCode", "busiCode", "type", "beginTime", "endTime" };

		String[] values =
		{ citySelectDropVal, businessSelectDropVal, tabId, sdf.format(startDateEdit.getDate()), sdf.format(endDateEdit.getDate()) };

		try
		{
			// The reply is handled by onServiceResponse, not here.
			HttpService.getInstance().callService(this, serviceMethodName, names, values, onServiceResponse);
		}
		catch (UnsupportedEncodingException e)
		{
			MessageBox.showMessageDialog(this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
		}
	}

	// 处理服务返回时，如果没有停电信息的情况
	protected void showNoTDInfo()
	{
		// 找到当前活动选项卡中的列表
		String noDataString = "该区域无停电信息。";
		Log.d(activityNameString, noDataString);
		// Builds a one-row list holding only the no-data message.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(TDAnnounceActivity.this, R.layout.item1, new String[]
		{ noDataString });

		// getCurrentView returns the content of the open tab, which is the list set as that tab's
		// content in onCreate.
		final ListView listView = (ListView) mTabHost.getCurrentView();
		Log.d("view class", listView.getClass().getName());
		listView.setAdapter(adapter);
		// Disabled so the message row cannot be tapped. A reply with data re-enables the list.
		listView.setEnabled(false);
	}

	/**
	 * A result of "0" or "1" counts as success and fills the list. An empty result shows a network
	 * message, and any other result shows the server's msg. Only the error branches return false.
	 */
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler()
	{

		@Override
		protected void init()
		{
			this.setContext(TDAnnounceActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jo, HttpResponse response)
		{
			linearLayout.requestFocus();
			String title = activityNameString;
			String result = Util.getJsonValue(jo, "result");
			String msg = Util.getJsonValue(jo, "msg");
			if (result.equals("0") || "1".equals(result))
			{
				JSONArray tdItemList = null;
				try
				{
					// getJSONArray throws when "tdItemList" is missing or is not an array. Both
					// cases show the no-data row.
					tdItemList = jo.getJSONArray("tdItemList");
				}
				catch (JSONException e)
				{
					TDAnnounceActivity.this.showNoTDInfo();
					return true;
				}

				if (tdItemList == null || tdItemList.length() == 0)
				{
					TDAnnounceActivity.this.showNoTDInfo();
					return true;
				}
				ArrayList<HashMap<String, CharSequence>> meumList = new ArrayList<HashMap<String, CharSequence>>();

				Log.d("停电公告", "meumList");

				// 显示所有列表项
				for (int i = 0; i < tdItemList.length(); i++)
				{
					JSONObject tdItemObj = tdItemList.optJSONObject(i);

					HashMap<String, CharSequence> map = new HashMap<String, CharSequence>();

					map.put("bsName", Util.getJsonValue(tdItemObj, "bsName"));
					map.put("beginTime", Util.getJsonValue(tdItemObj, "beginTime"));
					map.put("endTime", Util.getJsonValue(tdItemObj, "endTime"));
					map.put("pcRange", Util.getJsonValue(tdItemObj, "pcRange"));
					// tdType is read when the reply arrives, so it reflects the tab selected at
					// that moment.
					map.put("tdType", tdType);

					meumList.add(map);
				}

				// Keys and view ids pair up by position: bsName to the area view, and so on
				// through tdType to the type view.
				SimpleAdapter adapter = new SimpleAdapter(TDAnnounceActivity.this, meumList, R.layout.td_announce_item, new String[]
				{ "bsName", "beginTime", "endTime", "pcRange", "tdType" }, new int[]
				{ R.id.td_item_area, R.id.td_item_begintime, R.id.td_item_endtime, R.id.td_item_tdscope, R.id.td_item_tdtype });

				// 找到当前活动选项卡中的列表
				final ListView listView = (ListView) mTabHost.getCurrentView();

				listView.setAdapter(adapter);

				listView.setEnabled(true);

				adapter.notifyDataSetChanged();

				listView.refreshDrawableState();

			}
			else if ("".equals(result))
			{
				MessageBox.showMessageDialog(TDAnnounceActivity.this, title, "抱歉，网络状况不好，请稍后重试。");
				return false;
			}
			else
			{
				MessageBox.showMessageDialog(TDAnnounceActivity.this, title, msg);
				return false;
			}
			return true;
		}

	};

	/**
	 * 按下手机返回按键时调用此方法。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean used = false;
		// Back finishes the activity and reports the key as used. Every other key returns false
		// without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			used = true;
		}

		return used;
	}

	@Override
	public void afterTextChanged(Editable arg0)
	{
		// Skips the query until both spinners hold a real choice.
		if (citySpinner.getSelectedCodeValue() == null || businessSpinner.getSelectedCodeValue() == null || "<请选择>".equals(String.valueOf(citySpinner.getSelectedItem())) || "<请选择>".equals(String.valueOf(businessSpinner.getSelectedItem())))
		{
			return;
		}
		// Unlike onTabChanged, this compares full timestamps. Two dates on the same day with the
		// later time in the start field stop the query here without any message.
		if (!(startDateEdit.getDate().equals(endDateEdit.getDate()) || startDateEdit.getDate().before(endDateEdit.getDate())))
		{
			return;
		}
		onTabChanged(tabId);
	}

	/**
	 * Empty, because only afterTextChanged is needed from TextWatcher.
	 */
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{

	}

}
