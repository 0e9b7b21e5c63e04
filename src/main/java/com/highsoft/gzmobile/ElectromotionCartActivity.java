/*
 * An activity that shows charging-facility sites in two tabs: a list tab ("electro") and a map tab
 * ("map"). Sites are fetched through deviceSearch, always with the code "04". A fetch runs by the
 * user's location, by the map centre, or by the keyword in the search box. Two flags record
 * whether the last fetch came from the current-location button or from the span button, and
 * deviceListener reads them to repeat that same kind of fetch. The list view's tag holds the last
 * JSONArray of sites, so switching to the map can draw markers without a new fetch.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.map.CartItemClickListener;
import com.highsoft.gzmobile.map.SearchListener;
import com.highsoft.gzmobile.map.SpanButton;
import com.highsoft.gzmobile.map.SpinnerChangeListener;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ElectromotionCartActivity extends GDMAMapActivity {

	private TabHost mTabHost;

	MyHandler myHandler;
	protected String activityNameString = "充电设施";
	private Button searchButton;
	private EditText searchEditText;

	
	private GDMASpinner businessSpinner;
	private GDMASpinner citySpinner;
	private SpanButton spanBtn;
	private Button deviceBtn;
	
	private ListView listView;
	
	private boolean lastClickIsSpanBtn;		//指示上一次点击的是否是范围按钮
	private boolean lastClickIsCurrentButton;//指示上次点击的是否是“当前位置”按钮
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(activityNameString);
		setContentView(R.layout.electromotioncart);

		// initTab must run before initSpinner, because initSpinner hands mTabHost to
		// CartItemClickListener; in the other order that listener would receive null.
		initTab();
		initMap();
		initHeader();
		initSpinner();
		initBtn();
		initSearch();
		myHandler = new MyHandler();
		
		// With both flags false, the first device-button press with an empty search box falls
		// through to the cached-list or map-centre branch.
		lastClickIsCurrentButton = false;
		lastClickIsSpanBtn = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity. Every key, back included, returns false and super is never
		// called, so this method handles no other key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();// 结束Activity&从栈中释放
		}
		return false;
	}

	private void initSearch () {
		searchButton = (Button) findViewById (R.id.search_btn);
		searchEditText = (EditText) findViewById (R.id.search_text);
		SearchListener searchListener = new SearchListener (this, searchEditText, "04", baiduMapHelper2, deviceSearch);
		searchButton.setOnClickListener (searchListener);
	}
	@Override
	protected void restoreStateLogon(UserView uv) {
		// The city spinner takes the user's area code and the business spinner takes the sub code,
		// which restores the two persisted selections registered in initSpinner.
		citySpinner.setSelectedCode(uv.getAreaCode());
		businessSpinner.setSelectedCode(uv.getAreaSubCode());
	}

	private void initBtn () {
		deviceBtn = (Button) findViewById(R.id.deviceBtn);
		deviceBtn.setOnClickListener (deviceListener);
		spanBtn = (SpanButton) findViewById (R.id.bar_zoom_span);
		deviceSearch.setSpanBtn (spanBtn);
		baiduMapHelper2.setSpanBtn (spanBtn);
		// A span choice clears the keyword. If the last trigger was the current-location button,
		// it fetches by user location and leaves lastClickIsSpanBtn untouched; otherwise it sets
		// that flag and fetches by map centre.
		spanBtn.setSelectedListener (new SpanButton.OnSelectedListener () {
			@Override
			public void selected(int which) {
				searchEditText.setText("");
				if (lastClickIsCurrentButton)
				{
					deviceSearch.querySitesByUserLoc("04");
				}
				else
				{
					lastClickIsSpanBtn = true;
					deviceSearch.querySitesByMapCenter("04");
				}
			}
		});
	}
	
	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, at
	 * density 1.5, 18dp gives 18*1.5+0.5=27.5, which becomes 27.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private void initHeader() {
		ImageButton headerLeftButton = (ImageButton) findViewById(R.id.headerLeftButton);
		headerLeftButton.setBackgroundResource(R.drawable.back);
		headerLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton headerRightButton = (ImageButton) findViewById(R.id.headerRightButton);
		headerRightButton.setBackgroundResource(R.drawable.current_location_state);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		imagebtn_params.height = dip2px(this,18);
		imagebtn_params.width = dip2px(this,88);
		imagebtn_params.alignWithParent = true;
		// This pushes the 88dp-wide button to the right edge. At 480px width and density 1.5, the
		// left margin is 480-141=339px and the width is 132px, so the button ends at 471px.
		int leftMargin = screenWidth - dip2px(this,94);
		int topMargin = dip2px(this,15);
		int rightMargin = dip2px(this,14);
		int bottomMargin = dip2px(this,11);
		imagebtn_params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		headerRightButton.setLayoutParams(imagebtn_params);
		
		headerRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This jumps to the map tab and fetches by user location. Only
				// lastClickIsCurrentButton is set; lastClickIsSpanBtn keeps its old value.
				mTabHost.setCurrentTab(1);
				searchEditText.setText("");
				deviceSearch.querySitesByUserLoc("04");
				lastClickIsCurrentButton = true;			
			}
		});

		TextView headerTitleView = (TextView) findViewById(R.id.headerTitleView);
		headerTitleView.setText(activityNameString);
	}
	
	private void initTab () {
		mTabHost = (TabHost) findViewById (R.id.distributionTabhost);
		mTabHost.setup ();
				
		View view = LayoutInflater.from (this).inflate (R.layout.tabmini, null);
		TextView textView = (TextView) view.findViewById (R.id.tab_label);
		textView.setText ("站点信息");
		textView.setOnClickListener (siteTabChangeListener);
		// The tags 0 and 1 are compared through toString() against "0" and "1" in
		// siteTabChangeListener, so they must stay in step with those strings.
		textView.setTag (0);
		
		View view2 = LayoutInflater.from (this).inflate (R.layout.tabmini, null);
		TextView textView2 = (TextView) view2.findViewById (R.id.tab_label);
		textView2.setText ("查看地图");
		textView2.setOnClickListener (siteTabChangeListener);
		textView2.setTag (1);
		
		mTabHost.addTab (mTabHost.newTabSpec("electro")
				.setIndicator (view)
				.setContent(R.id.electro_tab));
		
		mTabHost.addTab (mTabHost.newTabSpec("map")
	    		.setIndicator (view2)
				.setContent(R.id.map_tab));
		mTabHost.setCurrentTab (0);
	}	
	
	private View.OnClickListener siteTabChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tagObj = v.getTag ();

			// Returning to the list tab clears both flags, so the next device press uses the
			// cached list again.
			if (tagObj != null && tagObj.toString ().equals ("0")) {
				lastClickIsCurrentButton = false;
				lastClickIsSpanBtn = false;
				mTabHost.setCurrentTabByTag ("electro");
			}
			if (tagObj != null && tagObj.toString ().equals ("1")) {
				mTabHost.setCurrentTabByTag ("map");
				// org.json's isNull(0) is also true for an empty array, so both a missing tag and
				// an empty result fall back to a map-centre fetch.
				JSONArray sites = (JSONArray) listView.getTag ();
				if (sites == null || sites.isNull (0))
					deviceSearch.querySitesByMapCenter ("04");
				else
					deviceSearch.displayMarkerInMap (sites, true);
			}
		}
	};
	
	private View.OnClickListener deviceListener = new View.OnClickListener () {

		@Override
		public void onClick (View arg0) {
			// Non-blank text, after trimming, is handed to a fresh SearchListener, which behaves
			// like pressing the search button.
			if (null != searchEditText
					&& !"".equals (searchEditText.getText ().toString ().trim ())) {
				SearchListener searchListener = new SearchListener (
						ElectromotionCartActivity.this,
						searchEditText,
						"04",
						baiduMapHelper2,
						deviceSearch);
				searchListener.onClick (arg0);
			}

			else {
				// The order here sets priority: the current-location flag beats the span flag, and
				// both beat the cached list.
				if (lastClickIsCurrentButton)	//上次点击了“当前位置”按钮时按用户位置查询
					deviceSearch.querySitesByUserLoc ("04");
				else if (lastClickIsSpanBtn)	//在上次点击范围按钮的情况下查询
					deviceSearch.querySitesByMapCenter("04");
				else {
					JSONArray sites = (JSONArray)listView.getTag ();
					if (sites == null || sites.isNull (0))
						deviceSearch.querySitesByMapCenter ("04");
					else
						deviceSearch.displayMarkerInMap (sites, true);
				}
			}

		}
	};
	private void initSpinner() {
		listView = (ListView) findViewById(R.id.electro_list);
		CartItemClickListener listener = new CartItemClickListener(this, baiduMapHelper2, mTabHost);
		listView.setOnItemClickListener(listener);
		
		citySpinner = (GDMASpinner) findViewById(R.id.citySelectDrop);
		// The city spinner gets a "please choose" entry and is keyed by CSG_AREA.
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
		// The business list is filtered by "areaCode", and the city spinner is linked as its tag
		// and parent, so business choices follow the selected city.
		businessitems.setFilterName(businessfilterName);

		businessSpinner.setKey(businessitems);

		businessSpinner.setTag(citySpinner);
		citySpinner.setSubSpinner(businessSpinner);

		SpinnerChangeListener businessChangeListener = new SpinnerChangeListener(
				"04", this, listView);
		// Only the business spinner has a selection listener; it receives listView so selections
		// can refresh the list.
		businessSpinner.setOnItemSelectedListener(businessChangeListener);

		// These keys persist the two spinner selections between visits.
		registePersistenView("eleccity", citySpinner);
		registePersistenView("elecbusiness", businessSpinner);

	}
	
	//收到消息时清空搜索框
	class MyHandler extends Handler {
	    public MyHandler() {
	    }
	    public MyHandler(Looper looper) {
	        super(looper);
	    }
     
	    @Override
	    public void handleMessage(Message msg) {
	        // Any message clears the search box; what and content are ignored. The handler is only
	        // created in onCreate after the views exist.
	        searchEditText.setText("");
	    }
	}
}
