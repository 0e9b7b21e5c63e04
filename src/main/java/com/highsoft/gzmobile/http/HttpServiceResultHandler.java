/*
 * Abstract handler for replies whose JSON carries a "result" field. A value of "success" goes to
 * successCallBack. Any other value shows the reply's "message" in a dialog titled with
 * activityNameString. A missing key shows a fixed notice instead.
 */
package com.highsoft.gzmobile.http;

import android.content.Context;

import com.highsoft.gzmobile.common.MessageBox;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpServiceResultHandler extends HttpServiceHandler {
	
	private String activityNameString;
	
	public String getActivityNameString() {
		return activityNameString;
	}
	
	@Override
	protected void init() {
		
	}
	
	public HttpServiceResultHandler(Context context, String activityNameString){
		super(context);
		this.activityNameString = activityNameString;
	}
	
	/**
	 * 对返回的json进行处理
	 */
		
	@Override
	public boolean handlerJSONResponse(JSONObject jo, HttpResponse httpResponse) {
		String result;
		try {
			// getString throws when the key is absent, which leads to the fixed "no result"
			// dialog.
			result = jo.getString("result");
		} catch (JSONException e) {
			MessageBox.showMessageDialog(getContext(), activityNameString, "服务器传回的数据没有result键值对。");
			return true;
		}
		
		// The comparison is exact and case-sensitive, so a value like "SUCCESS" is treated as a
		// failure.
		if (result.equals("success")) {
			successCallBack(jo);
		} else {
			try {
				String message = jo.getString("message");
				MessageBox.showMessageDialog(getContext(), activityNameString, message);
			} catch (JSONException e) {
				MessageBox.showMessageDialog(getContext(), activityNameString, "服务器传回的数据没有message键值对。");
				return true;
			}
		}
		// Always returns true, so every reply counts as handled whichever branch ran.
		return true;
	}

	 /**
     * 成功时的回调函数。
     * @param jo 传回的json数据。
     */
	 protected abstract void successCallBack(JSONObject jo);
}
