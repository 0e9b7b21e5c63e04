/*
 * Base activity for the map screens, which ties a Baidu map to the activity lifecycle and saves
 * form state for users who are not logged in. onCreate sets the window style and registers the
 * activity with ActivitysManager. initMap finds the MapView inside the map_tab layout and builds
 * the BaiduMapHelper2 and DeviceSearch on top of it. baiduMapHelper2 is only assigned in initMap,
 * so initMap has to run before onResume, onPause or onDestroy. While the application holds no
 * UserView, the views registered through registePersistenView are written to the "GDMA"
 * preferences on pause and read back on resume; otherwise restoreStateLogon is called instead.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.highsoft.gzmobile.common.ActivitysManager;
import com.highsoft.gzmobile.common.BaiduMapHelper2;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.map.DeviceSearch;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GDMAMapActivity extends Activity {
	protected String activityNameString = "地图信息";
	/**
	 * Maps each preference key to the view whose value is stored under that key.
	 */
	private Map<String, View> persistentMap = new HashMap<String, View>();
	public static final String SHARED_PREFERENCE_NAME = "GDMA";
	public static final String BARTYPE = "01";
	public static final String ATMTYPE = "03";
	public static final String ELECTYPE = "04";

	protected BaiduMapHelper2 baiduMapHelper2;
	/**
	 * Static, so one value is shared by every instance; each onCreate sets it back to true.
	 */
	public static boolean isFirst;
	protected static int DEFAULTZOOMLEVEL = 15;
	protected DeviceSearch deviceSearch;
	private BaiduMap  mBaiduMap;
	private MapView mMapView;
	private View maplayoutView;
	protected TabHost mTabHost;
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		baiduMapHelper2.destroyLocation();
		baiduMapHelper2.destroyMap();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		baiduMapHelper2.pauseMap();
		super.onPause();
		// 未登录时保存控件状态
		GDMAApplication app = (GDMAApplication) getApplication();
		// State is saved only while no user is logged in; after login, nothing is written here.
		if (app.getUserView() == null) {
			SharedPreferences sp = getApplication().getSharedPreferences(
					SHARED_PREFERENCE_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor= sp.edit();
			persistentStateLogoff(editor);
		}
		

	}

	@Override
	protected void onResume() {
		baiduMapHelper2.resumeMap();
		
		// 读取保存的userView信息
		GDMAApplication app = (GDMAApplication) getApplication();
		if (app.getUserView() == null) {
			SharedPreferences preference = getApplication()
					.getSharedPreferences(SHARED_PREFERENCE_NAME,
							Context.MODE_PRIVATE);
			// Registers the preference file name with ActivitysManager before the saved values are
			// read back.
			ActivitysManager.getInstance().addPreference(SHARED_PREFERENCE_NAME);
			this.restoreStateAtLogoff(preference);
		} else {
			// Subclasses override restoreStateLogon to fill their views from the logged-in user.
			this.restoreStateLogon(app.getUserView());
		}
		super.onResume();

	}

	// 保存未登录成功时的数据
	protected void persistentStateLogoff(SharedPreferences.Editor editor) {
		// The storage form depends on the view type: a GDMASpinner stores its selected code as a
		// string, a Spinner stores its selected position as an int, and an EditText stores its
		// text. Views of any other type are skipped.
		Iterator<String> iter = persistentMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			View view = persistentMap.get(key);
			// GDMASpinner is tested first, so it is saved by code even if it is also a Spinner.
			if (view instanceof GDMASpinner) {
				GDMASpinner spinner = (GDMASpinner) view;
				GDMASpinner.CodeValue value = (GDMASpinner.CodeValue) spinner
						.getSelectedItem();
				// When nothing is selected, nothing is written, so any value saved earlier under
				// this key stays.
				if (value != null)
					editor.putString(key, value.getCode());
			} else if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				int value = spinner.getSelectedItemPosition();
				editor.putInt(key, value);
			} else if (view instanceof EditText) {
				EditText editText = (EditText) view;
				String value = editText.getText().toString();
				editor.putString(key, value);
			}
		}
		// commit writes synchronously, so the values are on disk before onPause returns.
		editor.commit();

	}

	// 注册需要保存状态的控件
	protected void registePersistenView(String key, View view) {
		// The first view registered for a key is kept; later registrations with the same key are
		// ignored.
		if (!persistentMap.containsKey(key))
			persistentMap.put(key, view);
	}

	// 未登录成功时，读取保存的数据 
	protected void restoreStateAtLogoff(SharedPreferences preference) {
		Iterator<String> iter = persistentMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			View view = persistentMap.get(key);
			if (view instanceof GDMASpinner) {
				GDMASpinner spinner = (GDMASpinner) view;
				// When no code was saved, the spinner is given the code "9999".
				String value = preference.getString(key, "9999");
				GDMASpinner.CodeValue cv = new GDMASpinner.CodeValue();
				cv.setCode(value);
				spinner.setSelectedCodeValue(cv);
			} else if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				// With no saved position, the spinner falls back to the first item.
				int selectedIndex = preference.getInt(key, 0);
				spinner.setSelection(selectedIndex);
			} else if (view instanceof EditText) {
				EditText editText = (EditText) view;
				editText.setText(preference.getString(key, ""));
			}
		}
	}

	// 登录状态下恢复数据，默认不处理
	protected void restoreStateLogon(UserView uv) {
	}

	protected void initMap() {
		maplayoutView = findViewById(R.id.map_tab);
		mMapView = (MapView) maplayoutView
				.findViewById(R.id.business_baiduMap);
		// The helper wraps this MapView, and pause, resume and destroy all go through it.
		baiduMapHelper2 = new BaiduMapHelper2(mMapView,this);
		mBaiduMap = baiduMapHelper2.getBaiduMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		Log.d("TAg", "baidu i am comming");
		deviceSearch = new DeviceSearch(baiduMapHelper2, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested and the theme set before the content view is
		// created, which is why both come before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.style1);
		super.onCreate(savedInstanceState);
		ActivitysManager.getInstance().addActivity(this);
		isFirst=true;
	}
	@Override
	public void finish() {
		super.finish();
	}
}
