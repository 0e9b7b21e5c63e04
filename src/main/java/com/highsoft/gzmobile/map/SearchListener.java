/*
 * Handles the keyword search button by sending the typed text to electCartAction as a site name
 * and drawing matching sites through DeviceSearch.displayMarkerInMap. When the reply has no site
 * rows, or the request fails, the same text is split on spaces and passed to the map helper's own
 * search instead.
 */
package com.highsoft.gzmobile.map;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.highsoft.gzmobile.common.BaiduMapHelper2;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键字搜索按钮的点击事件监听器
 * 
 */
public class SearchListener implements View.OnClickListener {

	private Context context;
	private BaiduMapHelper2 mapHelper;
	private EditText addressEditText;
	private DeviceSearch deviceSearch;
	private String type;

	public SearchListener(Context context, EditText addressEditText, String type,
			BaiduMapHelper2 mapHelper, DeviceSearch deviceSearch) {
		this.context = context;
		this.addressEditText = addressEditText;
		this.mapHelper = mapHelper;
		this.deviceSearch = deviceSearch;
		this.type = type;
	}

	/**
	 * Changes the site type sent on later clicks; a request already in flight keeps the type it
	 * was sent with.
	 */
	public void setType(String type) {
		this.type = type;
	}

	protected HttpServiceHandler onSearchServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(context);

		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonDatas,
				HttpResponse response) {
			// The words are read when the reply arrives, not when the button was pressed, so edits
			// made in between change the fallback search. Splitting on a single space turns "a  b"
			// into ["a", "", "b"].
			String[] keyArray = addressEditText.getText().toString().split(" ");
			JSONArray queryInfo = null;
			try {
				queryInfo = jsonDatas.getJSONArray("mhSiteInfo");

			} catch (JSONException e) {
				mapHelper.search(keyArray);
			}
			if (queryInfo == null || queryInfo.length() == 0) {
				mapHelper.search(keyArray);
			} else {
				deviceSearch.displayMarkerInMap(queryInfo,true);
			}
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
				String[] keyArray = addressEditText.getText().toString()
						.split(" ");
					mapHelper.search(keyArray);
		}
	};

	@Override
	public void onClick(View v) {
		String keys = addressEditText.getText().toString();
		
		// An empty field sends no request.
		if (!keys.equals("")) {
			String[] names = { "siteName", "types" };
			String[] value = { keys, type };
			try {
				
				HttpService.getInstance().callService(context,
						"electCartAction", names, value,
						onSearchServiceResponse);
			} catch (UnsupportedEncodingException e) {
				// This error path casts the context to Activity, so the listener must be
				// constructed with an Activity.
				MessageBox.showMessageDialog(context, (String) ((Activity) context).getTitle(),
						"抱歉，网络服务出错，请您稍后重试。");

			}
		}

	}

}
