/*
 * Reacts to a selection in the business spinner by reading it together with the district spinner
 * held in its tag, then either shows a one-line placeholder or asks the server for matching sites.
 * The request goes out through HttpService with onServiceResponse as the callback. That handler
 * turns the returned site array into rows with the AdaptBuilder chosen for the query type and
 * fills the ListView. The list's tag and enabled state follow the outcome: a filled list is
 * enabled and tagged with the raw JSON array, while the placeholder clears the tag and disables
 * the list.
 */
package com.highsoft.gzmobile.map;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务选择项变更监听器
 * 
 *
 */

public class SpinnerChangeListener implements AdapterView.OnItemSelectedListener {

	/**
	 * Site type code, sent as siteType and used to pick the placeholder text; only "01", "03" and
	 * "04" have their own messages.
	 */
	private String type;

	private Activity activity;

	private ListView listView;

	private AdaptBuilder adaptBuilder;

	/**
	 * Static, so every instance of this class overwrites it; it holds the district read at the
	 * last query, set even when that query then stops at the placeholder.
	 */
	public static GDMASpinner.CodeValue cityCodeValue;// 区县

	public static GDMASpinner.CodeValue businessValue;// 业务网点

	/**
	 * 构造函数
	 * 
	 * @param type
	 *            查询类型
	 * @param activity
	 *            所属Activity
	 * @param listView
	 *            要填充的ListView
	 */
	public SpinnerChangeListener(String type, Activity activity,
			ListView listView) {
		this.type = type;
		this.activity = activity;
		this.listView = listView;
		// Chosen once per listener, so row mapping and layout stay fixed for its type.
		this.adaptBuilder = AdapterBuilderFactory.getAdaptBuilder(type);
	};

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A spinner with no adapter yet has nothing to read, so the event is only logged.
		if (parent.getAdapter() == null) {
			Log.d((String) this.activity.getTitle(), "adapt is null");
		} else {
			querySites(type, parent);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// 查询网点
	private void querySites(String type, AdapterView<?> parent) {
		// The business spinner's tag must be the district spinner; the next line reads from it
		// without a null check.
		GDMASpinner cityDropView = (GDMASpinner) parent.getTag();
		GDMASpinner businessDropView = (GDMASpinner) parent;
		cityCodeValue = (GDMASpinner.CodeValue) cityDropView.getSelectedItem();
		businessValue = (GDMASpinner.CodeValue) businessDropView.getSelectedItem();
		// Code "9999" in either spinner is treated like no selection, and no request is sent.
		if (cityCodeValue == null || cityCodeValue.getCode().equals("9999")) {

			this.showNoSiteInfo();
			return;
		} else if (businessValue == null
				|| businessValue.getCode().equals("9999")) {
			this.showNoSiteInfo();
			return;
		}

		String citySelectDropVal = cityCodeValue.getCode();
		String businessSelectDropVal = businessValue.getCode();

		String[] paramNames = { "areaCode", "areaSub", "siteType", "findFlag",
				"siteName" };
		// Values line up by index with paramNames; findFlag is fixed at "0" and siteName is sent
		// empty.
		String[] paramVals = { citySelectDropVal, businessSelectDropVal, type,
				"0", "" };

		// 调用查询获得网点信息
		try {
			HttpService.getInstance().callService(this.activity,
					"electCartAction", paramNames, paramVals,
					onServiceResponse);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure while building the request is reported in a dialog titled with
			// the activity title, and the list is left as it was.
			MessageBox.showMessageDialog(this.activity, (String) this.activity
					.getTitle(), "抱歉，网络服务出错，请您稍后重试。");
		}
	}

	// 调用完服务器后的回馈处理
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		@Override
		protected void init() {
			this.setContext(activity);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonObj,
				HttpResponse response) {

			JSONArray netList = null;

			// 获得返回的消息及错误码.
			String resultCode = Util.getJsonValue(jsonObj, "result");
			Util.getJsonValue(jsonObj, "msg");

			// Any result other than "0" shows the placeholder.
			if (!resultCode.equals("0")) {

				showNoSiteInfo();
			} else {
				// 填充回传的网点信息值
				try {
					netList = jsonObj.getJSONArray("mhSiteInfo");

					// The tag keeps the raw array. showNoSiteInfo resets it to null, so an empty
					// array leaves no tag behind.
					listView.setTag(netList);

				} catch (JSONException e) {
					// A missing or non-array mhSiteInfo lands here and also shows the placeholder.
					showNoSiteInfo();
					return true;
				}

				if (netList == null || netList.length() == 0) {
					showNoSiteInfo();
				} else {
					ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

					for (int idx = 0; idx < netList.length(); idx++) {
						// optJSONObject gives null for an element that is not an object, and that
						// null is passed on to buildMap.
						JSONObject siteJson = netList.optJSONObject(idx);

						meumList.add(adaptBuilder.buildMap(siteJson));
					}

					SimpleAdapter adapter = adaptBuilder.buildAdapter(activity,
							meumList);

					listView.setAdapter(adapter);
					listView.setEnabled(true);
					return true;
				}
			}
			// Every path returns true.
			return true;
		}
	};

	// 没有查询到网点信息的情况
	private void showNoSiteInfo() {
		String funNamePrompt = null;
		if (this.type.equals("01")) {
			funNamePrompt = "无营业网点信息";
		} else if (this.type.equals("03")) {
			funNamePrompt = "无自助终端信息";
		} else if (this.type.equals("04")) {
			funNamePrompt = "此区域无充电设施";
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity,
				R.layout.item1, new String[] { funNamePrompt });

		// Clearing the tag stops an earlier site array from staying attached to a list that no
		// longer shows it.
		listView.setTag(null);
		listView.setAdapter(adapter);
		listView.setEnabled(false);
	}

}
