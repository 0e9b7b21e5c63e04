/*
 * Base callback for HttpService results, meant to be subclassed. onHttpServiceFinished first
 * offers the raw response to handlerResponse. If that returns false, it reads the body as a
 * string, parses it as a JSONObject and passes it to handlerJSONResponse. Read or parse failures
 * go to onHttpServiceError, which turns exception types into toast messages when a context is set.
 * getListArray and showList help subclasses turn a JSON array in the reply into ListView rows.
 */
package com.highsoft.gzmobile.http;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.common.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServiceHandler {
	private Context context;								   //应用的上下文。
	private HashMap<String, Object> params;                    //用户自定义参数。
	
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Only this constructor runs the init hook. The Context constructor skips it, and here context
	 * stays null, so errors are silent until setContext is called.
	 */
	public HttpServiceHandler() {
		init();
	}
	
	public HttpServiceHandler(Context context) {
		this.context = context;
	}
	
	protected void init() {
		
	}

	/**
	 * HttpResponse对象的处理。handlerResponse未处理时，将返回内容解析为JSON并交给handlerJSONResponse。
	 */
	 public void onHttpServiceFinished(HttpResponse httpResponse){
		 // A subclass that returns true from handlerResponse takes the raw response, and the body
		 // is then never read here.
		 if (!handlerResponse(httpResponse)) {			 
			 String jsonStr = "";
			 try {
				// Reads the whole body on the calling thread, which for HttpService calls is the
				// UI thread via onPostExecute.
				jsonStr = EntityUtils.toString(httpResponse.getEntity());
				Log.e("jsonStr", jsonStr);
			} catch (Exception e) {
				onHttpServiceError(e);
				return;
			}
	 
			try {
				// The body must be a JSON object; a top-level array or plain text throws and ends
				// in onHttpServiceError.
				JSONObject jo = new JSONObject(jsonStr);
				// The boolean returned by handlerJSONResponse is ignored here.
				handlerJSONResponse(jo, httpResponse);
			} catch (Exception e) {
				e.printStackTrace();
				onHttpServiceError(e);
			}
		 }
	 };
	
	 public boolean handlerResponse(HttpResponse response) {
		 return false;
	 }
	 
	 
	 /**
	  * 处理返回的JSON数据，由子类重写。
	  * @param jo json的返回值
	  * @param httpResponse
	  * @return
	  */
	 public boolean handlerJSONResponse(JSONObject jo, HttpResponse httpResponse){
	 	return false;
	 }
	
	/**
	 * Http请求异常的处理。
	 * @param e
	 */
	public void onHttpServiceError(Exception e){
		// The branch order matters. ClientProtocolException is an IOException, so the IOException
		// branch excludes it to let the later branch show the "system busy" message. With a null
		// context, no error is shown at all.
		if (context != null) {
			if (e instanceof ParseException) {
				// 解析异常不提示
			} else if (e instanceof IOException && !(e instanceof ClientProtocolException)) {
				Toast.makeText(context, "抱歉，无法连接服务器，请您稍后重试。", Toast.LENGTH_SHORT).show();
			} else if (e instanceof JSONException) {
				Toast.makeText(context, "抱歉，无法连接服务器，请您稍后重试。", Toast.LENGTH_SHORT).show();
			} else if (e instanceof ClientProtocolException) {
				Toast.makeText(context, "抱歉，系统繁忙，请稍后重试。", Toast.LENGTH_SHORT).show();
			} else {
				e.printStackTrace();
				Toast.makeText(context, "抱歉，无法连接服务器，请您稍后重试。", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	/**
	 * 目的：根据result和msg判断结果，并将JSON数组解析成ArrayList<HashMap<String, String>>。
	 * result不为"0"或列表为空时，在listView中显示提示并返回null。
	 * 
	 * 参数说明：params中的参数值为Json的属性(key)
	 * 
	 * **/
	protected final ArrayList<HashMap<String, String>> getListArray(final ListView listView, final JSONObject jObject, String arrayKey, final List<String> params) {
		final String result = Util.getJsonValue(jObject, "result");	
		final String msg = Util.getJsonValue(jObject, "msg");
		
		// A result of "0" means success here. Any other value replaces the list with a single
		// disabled row showing msg.
		if (!result.equals("0")) {
			listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[]{msg}));//显示提示信息
			listView.setEnabled(false);	
			return null;
		}
		
		// optJSONArray yields null when the key is missing or not an array, and that case gets the
		// same "no list" row as an empty array.
		JSONArray items =  jObject.optJSONArray(arrayKey);
		if (items == null || items.length() == 0) {
			listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item1, new String[]{"没有列表信息。"}));
			listView.setEnabled(false);	
			return null;
		}
		
		listView.setEnabled(true);	
		ArrayList<HashMap<String, String>> mapArray = new ArrayList<HashMap<String,String>>();
	    for (int i=0; i<items.length(); i++) 
	    {
	    	HashMap<String, String> map = new HashMap<String, String>();
	    	JSONObject item = items.optJSONObject(i);
	    	
	    	for (int j=0;j < params.size();j++) {
		    	String paramString = params.get(j);
		    	// Only the keys named in params are copied, and tab characters are stripped from
		    	// every value.
		    	map.put(paramString, Util.getJsonValue(item, paramString).replace("\t", ""));
	    	}

	    	// Numbers rows from "1." upward. Because this is put after the params keys, a param
	    	// named seqNo is overwritten.
	    	map.put("seqNo", (i+1) + ".");
	    	mapArray.add(map);
	    }
	    return mapArray;
	}

	 // 封装listView
	protected final void showList(final ListView listView, final JSONObject jObject, String arrayKey, final List<String> params, String showTitle) {
		// showTitle must be one of params; otherwise it only logs and leaves the ListView
		// untouched.
		boolean isError = true;
		for (int i = 0; i < params.size(); i++) {
			if (showTitle.equals(params.get(i))) {
				isError = false;
				break;
			}
		}
		if (isError) {
			Log.e("HttpServiceHandle showList", "输入的参数有误。");
			return;
		}
		
	    ArrayList<HashMap<String, String>> mapArray = getListArray(listView, jObject, arrayKey, params);
	    if (mapArray == null) {
	    	return;
	    }
		// Each row binds the sequence number and the showTitle value to the two text views of
		// list_item.
		SimpleAdapter adapter  = new SimpleAdapter(context,
				mapArray, //数据来源 
				R.layout.list_item,//ListItem 的XML实现
				//动态数组中对应的键
				new String[] {"seqNo", showTitle},
				//ListItem的XML文件里面的两个控件ID
				new int[] {R.id.seqNo, R.id.item_title});
		listView.setAdapter(adapter);

	}
}
