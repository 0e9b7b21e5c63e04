/*
 * Abstract grid menu screen that builds a GridView of icon cells and sends each click to an Intent
 * supplied by the subclass. createGridView fills the grid from a title string array and an icon
 * typed array, and the activity itself handles item clicks. A cell whose intent carries alipayInfo
 * "ALIPAYINFO" opens an installed Alipay app, or falls back to AlipayActivity. Other cells are
 * checked against the "PAGE_CODE_MAP" preferences. If rightFlag is true, the cell title's page
 * number is looked up among the stored disabled ids; otherwise the rights are fetched again
 * through "visitRightAction", and reCallHander rewrites the preferences and then calls openPage.
 * cellTitle and cellPosition carry the clicked cell across that asynchronous call.
 */
package com.highsoft.gzmobile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GridActivity extends HeaderFooterActivity implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	protected final String LAYOUT_INFO = "layout_info";
	private SharedPreferences pageCodeMapPreference;
	private String cellTitle;
	private int cellPosition;
	/**
	 * Maps each cell title to its page number; the disabled entries in the preferences are keyed
	 * by that number as a string.
	 */
	private Map<String, Integer> pageIDNoMap = new HashMap<String, Integer>();

	private Map<String, Integer> getPageIDNoMap() {
		return pageIDNoMap;
	}

	protected void initPageIDNoMap() {
		// Numbers run on across the arrays in order. For example, if the main array holds 5
		// titles, they get 1 to 5, three numbers are skipped, and the first business title gets 9.
		// A title that appears in two arrays keeps the number from the later array.
		int no = 0;
		String[] mainCell = getResources().getStringArray(
				R.array.main_cell_title_array);
		String[] businessCell = getResources().getStringArray(
				R.array.business_process_cell_title_array);
		String[] chargeCell = getResources().getStringArray(
				R.array.charge_service_cell_title_array);
		String[] accountCell = getResources().getStringArray(
				R.array.account_management_cell_title_array);
		String[] powercutCell = getResources().getStringArray(
				R.array.powercut_info_cell_title_array);
		String[] ordermanagementCell = getResources().getStringArray(
				R.array.order_management_cell_title_array);
		String[] energytipsCell = getResources().getStringArray(
				R.array.energy_tips_title_array);
		String[] servicetipsCell = getResources().getStringArray(
				R.array.service_tips_title_array);
		String[] dfpaymentCell = getResources().getStringArray(
				R.array.df_payment_cell_title_array);

		for (String s : mainCell) {
			pageIDNoMap.put(s, ++no);
		}
		no = no + 3;
		for (String s : businessCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : chargeCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : accountCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : powercutCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : ordermanagementCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : energytipsCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : servicetipsCell) {
			pageIDNoMap.put(s, ++no);
		}
		for (String s : dfpaymentCell) {
			pageIDNoMap.put(s, ++no);
		}
	}

	protected void lookupGridView(int scrollRid, int gridRid) {
		gridView = (GridView) findViewById(gridRid);
	}

	protected void createGridView(int scrollRid, int gridRid, int titleRid,
			int iconRid) {
		lookupHeaderFooter();

		lookupGridView(scrollRid, gridRid);

		Resources resources = this.getResources();
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		String[] cell_title_array = resources.getStringArray(titleRid);
		// The icons are read out as Drawables before recycle releases the TypedArray.
		TypedArray cell_img_array = resources.obtainTypedArray(iconRid);

		for (int i = 0; i < cell_title_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cell_title", cell_title_array[i]);
			map.put("cell_img", cell_img_array.getDrawable(i));
			meumList.add(map);
		}
		cell_img_array.recycle();
		// Each row map binds "cell_img" to R.id.cell_img and "cell_title" to R.id.cell_title.
		SimpleAdapter adapter = new SimpleAdapter(this, meumList,
				R.layout.layout_gridview_item, new String[] { "cell_img",
						"cell_title" }, new int[] { R.id.cell_img,
						R.id.cell_title });
		this.getGridView().setAdapter(adapter);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			// ImageViews are set straight from the stored Drawable. Returning false hands other
			// views, such as the title TextView, back to SimpleAdapter's default binding.
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					iv.setImageDrawable((Drawable) data);
					return true;
				} else
					return false;
			}

		});

		getGridView().setOnItemClickListener(this);
	}

	public GridView getGridView() {
		return gridView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks are ignored when the subclass supplies no intents.
		if (getCellIntents() != null) {
			cellPosition = position;
			Intent intent = getCellIntents()[cellPosition];

			// 支付跳转
			if (cellPosition >= 0 && cellPosition < getCellIntents().length
					&& intent != null
					&& "ALIPAYINFO".equals(intent.getStringExtra("alipayInfo"))) {
				// 启动支付宝
				String packageNameArray[] = new String[] {
						"com.eg.android.AlipayGphone",
						"com.alipay.android.client.pad" };
				startAppByPackageName(packageNameArray);
			} else {
				@SuppressWarnings(value={"unchecked"})
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// The title is kept in a field so openPage can still check it after the
				// asynchronous rights call returns.
				cellTitle = (String) item.get("cell_title");

				pageCodeMapPreference = this.getSharedPreferences("PAGE_CODE_MAP",
						MODE_PRIVATE);
				// rightFlag is true only after a successful rights fetch, so the locally stored
				// disabled list is used.
				if (isCallServiceSuccess(pageCodeMapPreference)) {
					if (!isPageInDisabled(pageCodeMapPreference, cellTitle)) {
						if (cellPosition >= 0
								&& cellPosition < getCellIntents().length) {
							intent = getCellIntents()[cellPosition];
							startActivity(intent);
						}
					}
				} else {
					// 读取权限失败
					reCallPageService();
				}
			}
		}
	}

	// 处理hTTP返回包的类,当重新访问权值列表
	HttpServiceHandler reCallHander = new HttpServiceHandler() {

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			// If either field is missing, the handler returns without changing the preferences or
			// opening the page.
			JSONArray rightItemList = null;
			boolean rightFlag = false;
			try {
				rightItemList = json.getJSONArray("rightItemList");
				rightFlag = json.getBoolean("getRightFlag");
			} catch (JSONException e) {
				return true;
			}

			SharedPreferences.Editor editor = pageCodeMapPreference.edit();
			// Clearing first leaves only the disabled entries from this response, so pages enabled
			// again are no longer blocked.
			editor.clear();
			editor.putBoolean("rightFlag", rightFlag);

			for (int i = 0; i < rightItemList.length(); i++) {
				JSONObject obj = rightItemList.optJSONObject(i);
				// Only entries with isEnabled "0" are stored, as funId mapped to their disabled
				// message.
				if (Util.getJsonValue(obj, "isEnabled").equals("0")) {
					String pageId = Util.getJsonValue(obj, "funId");
					String describe = Util.getJsonValue(obj, "disabledDescribe");
					editor.putString(pageId, describe);
				}
			}
			editor.commit();
			openPage();
			return true;
		}

		@Override
		public void onHttpServiceError(Exception ex) {
			// rightFlag is set to false so the next click fetches the rights again. The page still
			// opens, checked against whatever disabled entries remain.
			SharedPreferences.Editor editor = pageCodeMapPreference.edit();
			if (pageCodeMapPreference.contains("rightFlag")) {
				editor.remove("rightFlag");
			}
			editor.putBoolean("rightFlag", false);
			editor.commit();
			openPage();
		}

	};

	protected abstract Intent[] getCellIntents();

	private void openPage() {
		// Reads the preferences again so the check sees what the handler just committed.
		pageCodeMapPreference = this.getSharedPreferences("PAGE_CODE_MAP",
				MODE_PRIVATE);
		if (!isPageInDisabled(pageCodeMapPreference, cellTitle)) {
			if (cellPosition >= 0 && cellPosition < getCellIntents().length) {
				startActivity(getCellIntents()[cellPosition]);
			}
		}
	}

	private boolean isCallServiceSuccess(SharedPreferences sp) {
		return sp.getBoolean("rightFlag", false);
	}

	private boolean isPageInDisabled(SharedPreferences sp, String pageName) {
		boolean result = false;
		Map<String, Integer> map = getPageIDNoMap();
		// The map is rebuilt unless it holds exactly 36 entries. Rebuilding puts the same titles
		// back with the same numbers.
		if (map == null || map.size() != 36) {
			initPageIDNoMap();
			map = getPageIDNoMap();
		}

		// For a title numbered 9, this checks the preference key "9".
		if (sp.contains(map.get(pageName).toString())) {
			String describe = sp.getString(map.get(pageName).toString(),
					"抱歉，该功能暂停服务。");
			// A stored empty message is replaced by the default notice.
			if (describe.equals("")) {
				describe = "抱歉，该功能暂停服务。";
			}
			Toast.makeText(this, describe,
					Toast.LENGTH_SHORT).show();
			result = true;

		}
		return result;
	}

	private void reCallPageService() {
		String[] paramNames = {};
		String[] paramValues = {};
		try {
			// The rights request takes no parameters; reCallHander receives the response or the
			// error.
			HttpService.getInstance().callService(null, "visitRightAction",
					paramNames, paramValues, reCallHander);
			
		} catch (UnsupportedEncodingException ex) {
			
		}
	}

	private void startAppByPackageName(String[] packageNames) {
		// 启动支付宝
		PackageInfo pi = null;
		try {
			// Checks the first package name, then the second; an absent package only logs the
			// exception.
			pi = this.getPackageManager().getPackageInfo(packageNames[0], 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi == null) {
			try {
				pi = this.getPackageManager().getPackageInfo(packageNames[1], 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// With neither package installed, the in-app AlipayActivity is opened instead.
		if (pi == null) {
			startAlipayActivity();
			return;
		}
		ResolveInfo ri = null;
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Limits the launcher query to the found package, so the first match is that app's
		// launcher activity.
		resolveIntent.setPackage(pi.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> apps = this.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		if (apps != null && apps.iterator() != null
				&& apps.iterator().hasNext()) {
			ri = apps.iterator().next();
		}
		if (ri == null) {
			startAlipayActivity();
			return;
		}
		String className = ri.activityInfo.name;
		String packageName = ri.activityInfo.packageName;

		// Builds an explicit launch intent for the resolved activity, so it opens as if started
		// from the launcher.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(packageName, className);
		intent.setComponent(cn);
		startActivity(intent);
	}

	private void startAlipayActivity() {
		Intent intent = new Intent(this, AlipayActivity.class);
		startActivity(intent);
	}
}
