/*
 * Shows service sites in two list tabs and a map tab, with each list driven by a city spinner that
 * feeds a dependent area spinner. onCreate wires up the tabs, map, header, spinners, buttons and
 * search in that order; initTab must run first because the header listener and initSpinner use
 * mTabHost. The tab listener copies spinner selections between the two list tabs. When the map tab
 * opens, the listener sets type and either draws the previous list's cached JSON array or queries
 * by user location. The header right button, span button and radio buttons share type, lastTag and
 * the two lastClick flags to decide how the map is refreshed.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.map.CartItemClickListener;
import com.highsoft.gzmobile.map.DeviceSearch;
import com.highsoft.gzmobile.map.SearchListener;
import com.highsoft.gzmobile.map.SpanButton;
import com.highsoft.gzmobile.map.SpinnerChangeListener;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusinessBarActivity extends GDMAMapActivity {
	private TabHost mTabHost;
	private LinearLayout barLayout;
	private LinearLayout atmLayout;
	private SpanButton spanBtn;
	private GDMASpinner citySpinner;
	private GDMASpinner businessSpinner;
	private GDMASpinner citySpinner2;
	private GDMASpinner businessSpinner2;
	private ListView barListView;
	private ListView atmListView;
	private SearchListener searchListener;
	private Button searchButton;
	private EditText searchEditText;

	private RadioButton barBtn;
	private RadioButton atmBtn;
	/**
	 * Cleared only around the header right button's setCurrentTab(2). The tab listener then skips
	 * its cached-marker or query step, and the button runs its own query instead.
	 */
	private boolean allowTriggerOnTabChanged;
	/**
	 * Set by the header right button. While it is true, the span and radio buttons query around
	 * the user location again. It is cleared whenever a list tab is shown.
	 */
	private boolean lastClickIsCurrentButton;
	/**
	 * Set when the span button queries by map center, so a later radio click repeats a map-center
	 * query. It is cleared whenever a list tab is shown.
	 */
	private boolean lastClickIsSpanBtn;
	/**
	 * Site type code passed to every query. It stays null until the map tab opens from a list tab
	 * or a radio button is clicked.
	 */
	private String type;

	MyHandler myHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(activityNameString);
		setContentView(R.layout.business_bar);
		initTab();
		initMap();
		initHeader();
		initSpinner();
		initBtn();
		initSearch();

		myHandler = new MyHandler();

		allowTriggerOnTabChanged = true;
		lastClickIsCurrentButton = false;
		lastClickIsSpanBtn = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. False is returned for every key, so the system's own key
		// handling still runs after this.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return false;

	}

	/**
	 * Converts dp to pixels, rounding to nearest. At density 1.5, 18 dp gives 18 * 1.5 + 0.5 =
	 * 27.5, which truncates to 27.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void initHeader() {
		
		ImageButton headerLeftButton = (ImageButton) this.findViewById(R.id.headerLeftButton);
		headerLeftButton.setBackgroundResource(R.drawable.back_state);
		headerLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides any soft keyboard the search field opened in this window before the
				// activity finishes.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		
		ImageButton headerRightButton = (ImageButton) this.findViewById(R.id.headerRightButton);
		headerRightButton.setBackgroundResource(R.drawable.current_location_state);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The right button is 88 x 18 dp. On a 480 px wide screen at density 1.5, its left margin
		// is 480 - 141 = 339 px and its 132 px width ends at 471 px.
		imagebtn_params.height = dip2px(BusinessBarActivity.this, 18);
		imagebtn_params.width = dip2px(BusinessBarActivity.this, 88);
		imagebtn_params.alignWithParent=true;
		
		// keep the right button pinned near the right edge of the screen
		int marginLeft = windowManager.getDefaultDisplay().getWidth() - dip2px(
				BusinessBarActivity.this, 94);
		int marginTop = dip2px(BusinessBarActivity.this, 15);
		int marginRight = dip2px(BusinessBarActivity.this, 14);
		int marginBottom = dip2px(BusinessBarActivity.this, 11);
		imagebtn_params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		headerRightButton.setLayoutParams(imagebtn_params);
		
		RelativeLayout.LayoutParams left_imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		left_imagebtn_params.height = dip2px(BusinessBarActivity.this, 25);
		left_imagebtn_params.width = dip2px(BusinessBarActivity.this, 56);
		left_imagebtn_params.alignWithParent=true;

		marginLeft = dip2px(BusinessBarActivity.this, 14);
		marginTop = dip2px(BusinessBarActivity.this, 11);
		marginRight = dip2px(BusinessBarActivity.this, 230);
		marginBottom = dip2px(BusinessBarActivity.this, 11);
		left_imagebtn_params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		headerLeftButton.setLayoutParams(left_imagebtn_params);
		
		headerRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setCurrentTab(2) still runs the tab listener, which sets type and checks the
				// radio button from lastTag. The cleared flag stops that listener from also
				// drawing markers, so the query below uses the type just set.
				allowTriggerOnTabChanged = false;
				mTabHost.setCurrentTab(2);
				allowTriggerOnTabChanged = true;
				// Empties the search text so a later radio click re-queries by location instead of
				// rerunning a text search.
				searchEditText.setText("");
				deviceSearch.querySitesByUserLoc(type);

				lastClickIsCurrentButton = true;
			}
		});
		
		TextView headerTitleView = (TextView)this.findViewById(R.id.headerTitleView);
		headerTitleView.setText(activityNameString);
	}

	private void initTab() {
		mTabHost = (TabHost) findViewById(R.id.distributionTabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		mTabHost.setup();
		View tab0 = LayoutInflater.from(this).inflate(R.layout.tabmini1, null);
		((TextView) tab0.findViewById(R.id.tab_label)).setText("营业网点");
		View tab1 = LayoutInflater.from(this).inflate(R.layout.tabmini1, null);
		((TextView) tab1.findViewById(R.id.tab_label)).setText("自助终端");
		View tab2 = LayoutInflater.from(this).inflate(R.layout.tabmini1, null);
		((TextView) tab2.findViewById(R.id.tab_label)).setText("查看地图");

		// The tags "bar", "atm" and "map" are the ids the tab listener compares and stores in
		// lastTag. Their indexes are 0, 1 and 2, and the header right button selects index 2.
		mTabHost.addTab(mTabHost.newTabSpec("bar").setIndicator(tab0)
				.setContent(R.id.bar_tab));
		mTabHost.addTab(mTabHost.newTabSpec("atm").setIndicator(tab1)
				.setContent(R.id.bar_atm_tab));
		mTabHost.addTab(mTabHost.newTabSpec("map").setIndicator(tab2)
				.setContent(R.id.map_tab));
		// The tab is selected before the listener is attached, so no tab-change callback runs
		// during setup.
		mTabHost.setCurrentTab(0);

		mTabHost.setOnTabChangedListener(tabChangeListener);

		barLayout = (LinearLayout) findViewById(R.id.bar_layout);
		atmLayout = (LinearLayout) findViewById(R.id.atm_layout);
	}

	private void initSpinner() {
		barListView = (ListView) findViewById(R.id.bar_list);
		barListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		atmListView = (ListView) findViewById(R.id.bar_atm_list);
		atmListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

		// One item listener serves both lists and receives the map helper and the tab host.
		CartItemClickListener listener = new CartItemClickListener(this,
				baiduMapHelper2, mTabHost);
		barListView.setOnItemClickListener(listener);
		atmListView.setOnItemClickListener(listener);

		citySpinner = (GDMASpinner) findViewById(R.id.citySelectDrop);
		citySpinner.addPleaseChooseDrop();
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.setKey(cityitems);
		businessSpinner = (GDMASpinner) findViewById(R.id.businessSelectDrop);
		businessSpinner.addBothDrop();
		ParamKey businessitems = new ParamKey();
		businessitems.setTypeCode("BUSINESS_PLACE_INFO");
		List<String> businessfilterName = new ArrayList<String>();
		businessfilterName.add("areaCode");
		businessitems.setFilterName(businessfilterName);
		businessSpinner.setKey(businessitems);
		// The area spinner is linked as the city spinner's sub-spinner and filtered by areaCode.
		// Its tag points back to its city spinner.
		citySpinner.setSubSpinner(businessSpinner);
		businessSpinner.setTag(citySpinner);

		// This pair reports to the bar list with code "01". The second pair uses "03" with the ATM
		// list.
		SpinnerChangeListener businessChangeListener = new SpinnerChangeListener(
				"01", this, barListView);
		businessSpinner.setOnItemSelectedListener(businessChangeListener);

		citySpinner2 = (GDMASpinner) findViewById(R.id.citySelectDrop2);
		citySpinner2.addPleaseChooseDrop();
		// The second city spinner reuses the same ParamKey instances as the first pair, so
		// changing cityitems or businessitems affects both pairs.
		citySpinner2.setKey(cityitems);

		businessSpinner2 = (GDMASpinner) findViewById(R.id.businessSelectDrop2);
		businessSpinner2.setTag(citySpinner2);

		businessSpinner2.addBothDrop();
		businessSpinner2.setKey(businessitems);
		citySpinner2.setSubSpinner(businessSpinner2);

		SpinnerChangeListener businessChangeListener2 = new SpinnerChangeListener(
				"03", this, atmListView);
		businessSpinner2.setOnItemSelectedListener(businessChangeListener2);

		// Each spinner is registered under its own key, so the two pairs keep separate values.
		this.registePersistenView("businesscity", citySpinner);
		this.registePersistenView("businessarea", businessSpinner);
		this.registePersistenView("businesscity1", citySpinner2);
		this.registePersistenView("businessarea1", businessSpinner2);
	}

	@Override
	protected void restoreStateLogon(UserView uv) {
		// Both pairs start from the logged-on user's area and sub-area codes, so the two list tabs
		// begin in agreement.
		citySpinner.setSelectedCode(uv.getAreaCode());
		businessSpinner.setSelectedCode(uv.getAreaSubCode());

		citySpinner2.setSelectedCode(uv.getAreaCode());
		businessSpinner2.setSelectedCode(uv.getAreaSubCode());
	}

	private void initBtn() {
		spanBtn = (SpanButton) findViewById(R.id.bar_zoom_span);
		// The same span button is handed to both deviceSearch and the map helper.
		deviceSearch.setSpanBtn(spanBtn);

		baiduMapHelper2.setSpanBtn(spanBtn);
		spanBtn.setSelectedListener(new SpanButton.OnSelectedListener() {
			public void selected(int which) {

				searchEditText.setText("");
				// After the header button was used, the query stays centered on the user.
				// Otherwise it uses the map center and sets lastClickIsSpanBtn so later radio
				// clicks do the same.
				if (lastClickIsCurrentButton) {

					deviceSearch.querySitesByUserLoc(type);
				} else {
					lastClickIsSpanBtn = true;
					deviceSearch.querySitesByMapCenter(type);

				}
			}
		});

		MapBtnListener btnListener = new MapBtnListener();
		barBtn = (RadioButton) findViewById(R.id.bar_business_btn);
		barBtn.setOnClickListener(btnListener);
		atmBtn = (RadioButton) findViewById(R.id.bar_atm_btn);
		atmBtn.setOnClickListener(btnListener);
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.search_btn);
		searchEditText = (EditText) findViewById(R.id.search_text);
		// Starts with type "01" to match the default bar tab. The tab listener and radio buttons
		// change it through setType.
		searchListener = new SearchListener(this, searchEditText, "01",
				baiduMapHelper2, deviceSearch);
		searchButton.setOnClickListener(searchListener);
	}

	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Returning to a list tab leaves location and map-center mode, so the next map visit
			// uses cached sites or a fresh query.
			if (tabId.equals("bar") || tabId.equals("atm")) {
				lastClickIsCurrentButton = false;
				lastClickIsSpanBtn = false;
			}
			// Selections are copied only on a direct bar/atm switch. lastTag never becomes "map",
			// so going bar to map and back to bar copies nothing. Null selections are skipped.
			if (tabId.equals("bar") && lastTag.equals("atm")) {
				GDMASpinner.CodeValue businessCodeValue = (GDMASpinner.CodeValue) businessSpinner2
						.getSelectedItem();
				GDMASpinner.CodeValue cityCodeValue = (GDMASpinner.CodeValue) citySpinner2
						.getSelectedItem();
				if (cityCodeValue != null) {
					citySpinner.setSelectedCode(cityCodeValue.getCode());
				}
				if (businessCodeValue != null) {
					businessSpinner.setSelectedCode(businessCodeValue.getCode());
				}
				barLayout.requestFocus();
				lastTag = tabId;
			}
			if (tabId.equals("atm") && lastTag.equals("bar")) {
				GDMASpinner.CodeValue businessCodeValue = (GDMASpinner.CodeValue) businessSpinner
						.getSelectedItem();
				GDMASpinner.CodeValue cityCodeValue = (GDMASpinner.CodeValue) citySpinner
						.getSelectedItem();
				if (cityCodeValue != null) {
					citySpinner2.setSelectedCode(cityCodeValue.getCode());
				}
				if (businessCodeValue != null) {
					businessSpinner2
							.setSelectedCode(businessCodeValue.getCode());
				}
				atmLayout.requestFocus();
				lastTag = tabId;
			}
			if (tabId.equals("map")) {
				JSONArray siteInfos = null;
				// lastTag still names the list tab shown before the map. It decides type, which
				// list's tag supplies cached sites, and which radio button gets checked.
				if (lastTag.equals("bar")) {
					siteInfos = (JSONArray) barListView.getTag();
					type = "01";
					searchListener.setType(type);
					barBtn.setChecked(true);
				} else if (lastTag.equals("atm")) {
					siteInfos = (JSONArray) atmListView.getTag();
					type = "03";
					searchListener.setType(type);
					atmBtn.setChecked(true);
				}

				if (allowTriggerOnTabChanged) {
					// isNull(0) is true for an empty array, so an empty cached list also falls
					// back to querying by user location.
					if (siteInfos != null && !siteInfos.isNull(0)) {
						deviceSearch.displayMarkerInMap(siteInfos, true);
					} else {
						deviceSearch.querySitesByUserLoc(type);

					}
				}

			}

		}
	};
	/**
	 * Starts as "bar" to match tab 0, and only the bar/atm branches update it.
	 */
	private String lastTag = "bar";
	/**
	 * Field initializers run before onCreate, so the title is available there.
	 */
	protected String activityNameString = "营业网点";

	private class MapBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			JSONArray siteInfos = null;
			if (v == barBtn) {
				type = "01";
				siteInfos = (JSONArray) barListView.getTag();
			} else if (v == atmBtn) {
				type = "03";
				siteInfos = (JSONArray) atmListView.getTag();
			}

			searchListener.setType(type);
			// Checks run in priority order: typed search text, location mode, map-center mode,
			// cached list sites, then a fresh query.
			if (searchEditText != null
					&& !"".equals(searchEditText.getText().toString().trim())) {
				searchListener.onClick(v);
			} else if (lastClickIsCurrentButton) {
				deviceSearch.querySitesByUserLoc(type);
			} else if (lastClickIsSpanBtn) {
				deviceSearch.querySitesByMapCenter(type);
			} else if (siteInfos != null && !siteInfos.isNull(0)) {

				deviceSearch.displayMarkerInMap(siteInfos, true);

			} else {
				// The handler is registered before querySites so it is already in place when
				// results arrive. It reads the shared static DeviceSearch.itemList and draws
				// nothing if that list is null or empty.
				deviceSearch.setDoNextHandler(new DeviceSearch.DoNextHandler() {
					public void ServiceAfter() {
						JSONArray siteInfos = DeviceSearch.itemList;
						if (siteInfos != null && !siteInfos.isNull(0)) {

							deviceSearch.displayMarkerInMap(
									DeviceSearch.itemList, true);

						}
					}
				});

				deviceSearch.querySites(type);
			}
		}
	}

	// clears the search text when a message arrives
	class MyHandler extends Handler {
		/**
		 * The no-argument form binds to the looper of the creating thread, here the one running
		 * onCreate.
		 */
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			searchEditText.setText("");

		}
	}

}
