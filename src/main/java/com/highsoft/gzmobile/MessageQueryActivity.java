/*
 * Queries past messages for a date range. When checkLogin passes, onCreate binds the date pickers
 * and sets their defaults to one month ago through today. The header right button runs
 * rightBtnClick, which checks the range and calls the "zxAppQuery" service. onServiceResponse
 * either fills the list from subItemList or shows a dialog chosen by the result code. Tapping a
 * row passes that row's eight fields to MessageDetailActivity. The header left button and the back
 * key both finish this screen.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.highsoft.gzmobile.common.DateUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.DateEdit;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过往留言查询界面
 * */

public class MessageQueryActivity extends HeaderFooterActivity {

	/** 查询开始时间编辑框 */
	private DateEdit startDateEdit;
	/** 查询结束时间编辑框 */
	private DateEdit endDateEdit;
	/** 查询结果*/
	private ListView currentMessageListView;
	
	/**
	 * Used as the header title and as the title of every dialog this screen shows.
	 */
	protected String activityNameString = "过往留言";
	
	/**
	 * Hides the soft keyboard, then finishes, returning to whatever screen started this one.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    		finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(checkLogin()){
			setContentView(R.layout.message_query);
			setActivityHeaderTitle(activityNameString);

			startDateEdit = (DateEdit) findViewById(R.id.starttime);
			endDateEdit = (DateEdit) findViewById(R.id.endtime);
			getHeaderRightButton().setVisibility(View.VISIBLE);
			getHeaderRightButton().setBackgroundResource(R.drawable.query_state);
			getHeaderLeftButton().setOnClickListener(onclick);
			currentMessageListView = (ListView) findViewById(R.id.listView);
			timeBoxInit();
		}
	}
	/**
	 * 声明函数，回退键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed by finishing. Every other key returns false without calling super, so
		// it is reported as not handled.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return false;
	}
	
	/** 查询信息页面显示 */
	@Override
	public void rightBtnClick(View srcView)
	{
		super.rightBtnClick(srcView);

		Date beginDate = startDateEdit.getDate();
		Date endDate = endDateEdit.getDate();
		
		// Start and end are compared by day.
		if(DateUtil.compareDate(beginDate, endDate) > 0){
			MessageBox.showMessageDialog(this, activityNameString, "开始日期应小于结束日期，请重新选择。");
		}
		else if(DateUtil.daySpan(beginDate, endDate)>365){
			MessageBox.showMessageDialog(this, activityNameString, "查询范围不超过一年，请重新输入。");
		}
		else{
			callService();
		}
	}
	
	private void callService(){
		// Parameter names and values are parallel arrays: beginTime takes the start picker's query
		// date, endTime the end picker's.
		String[] name={"beginTime","endTime"};
		String[] values = {startDateEdit.getQueryDate(),endDateEdit.getQueryDate()};
		try {
			// The response arrives through onServiceResponse. An encoding failure while building
			// the request shows the generic network error instead.
			HttpService.getInstance().callService(this, "zxAppQuery",name,values,onServiceResponse);
		} catch (UnsupportedEncodingException e) {
			MessageBox.showMessageDialog(this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
		}	
	}
	/**
	 * init() binds the handler to this activity as its context.
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler()
	{

		@Override
		protected void init()
		{
			setContext(MessageQueryActivity.this);
		}
		
		
		@Override
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse response)
		{
			// Stays true only on result "0". Every other code shows a dialog and returns false.
			boolean result = true;
			String resultCode = Util.getJsonValue(json, "result");
			String resultMsg = Util.getJsonValue(json, "msg");
			if("0".equals(resultCode))
			{
				JSONArray jsonArray = null;
				try
				{
					// When subItemList is missing, the method returns true and leaves the list
					// exactly as it was.
					jsonArray = json.getJSONArray("subItemList");
				} catch (JSONException e)
				{
					return true;
				}
				// With no items, the list shows a single placeholder row and is disabled. No item
				// listener is attached, so nothing opens the detail screen.
				if(jsonArray.length()<=0)
				{
					String insertMsg = "无留言信息。";
					currentMessageListView.setEnabled(false);
					currentMessageListView.setAdapter(new ArrayAdapter(MessageQueryActivity.this,R.layout.item1,new String[]{insertMsg}));
				}else
				{
				   ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	               JSONArray messageList;
	               try {
					
					   // Reads the same subItemList array a second time.
					   messageList = json.getJSONArray("subItemList");
	               } catch (JSONException e) {
					
				  	return true;
	              }
	               try{
	            	   for (int i = 0; i < messageList.length(); i++)
	            	   {
			                 // info.get throws JSONException when a key is absent. The catch below
			                 // then skips building the adapter, so one incomplete item leaves the
			                 // whole list unchanged.
			                 JSONObject info = messageList.optJSONObject(i);
			                 HashMap<String, Object>map = new HashMap<String, Object>();
		                     // The server keys are renamed: address becomes userAdrr, tel becomes
		                     // phone, appTime becomes time, status becomes state. These map keys
		                     // are the ones listItemListener reads back.
		                     map.put("userName",info.get("userName"));
		                     map.put("userAdrr",info.get("address"));
		                     map.put("phone",info.get("tel"));
		                     map.put("time",info.get("appTime"));
		                     map.put("type",info.get("type"));
		                     map.put("state",info.get("status"));
		                     map.put("remark", info.get("remark"));
		                     map.put("content", info.get("content"));
		                     meumList.add(map);
	                    }
		               // Each row shows four of the eight fields. The keys time, content, type and
		               // state map in order to R.id.calltime, R.id.content, R.id.type and
		               // R.id.state.
		               SimpleAdapter adapter = new SimpleAdapter(
				        MessageQueryActivity.this, meumList, R.layout.message_list_item,
				        new String[]{"time", "content","type","state"},
				        new int[]{R.id.calltime, R.id.content,R.id.type,R.id.state});
		               currentMessageListView.setEnabled(true);
	                   currentMessageListView.setAdapter(adapter);
	                   // The item listener is attached only when real rows exist. This keeps the
	                   // placeholder row from being read as a message map.
	                   currentMessageListView.setOnItemClickListener(listItemListener);
	               }catch (JSONException e1) {
				       e1.printStackTrace();
				   }
				}
			}
			else if("98".equals(resultCode))
			{
				// Result "98" means the session has expired. Dismissing the dialog starts the
				// re-login.
				MessageBox.showMessageDialog(MessageQueryActivity.this, activityNameString, "登录已失效，请您重新登录。",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						reLogin();
					}
				});
				result = false;
			}
			else if("97".equals(resultCode))
			{
				// Result "97" means the account is logged in elsewhere. Both choices clear the
				// application's UserView, but only OK calls reLogin.
				MessageBox.showConfirmDialog(MessageQueryActivity.this, activityNameString, "您的账号已在别处登录，是否强制登录？", 
						new MessageBox.ConfirmDialogListener()
						{
							@Override
							public void onOK(DialogInterface dialog,int which)
							{
								dialog.cancel();
								((GDMAApplication)getApplication()).setUserView(null);
								reLogin();
							}
							@Override
							public void onCancel(DialogInterface dialog,int which)
							{
								((GDMAApplication)getApplication()).setUserView(null);
								dialog.cancel();
							}
						});
				result = false;
			}
			else if("".equals(resultCode))
			{
				// An empty result code is reported as a poor network condition.
				MessageBox.showMessageDialog(MessageQueryActivity.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
				result = false;
			}
			else
			{
				// Any other code shows the server's own msg text.
				MessageBox.showMessageDialog(MessageQueryActivity.this, activityNameString, resultMsg);
				result = false;
			}
			
			return result;
		}
		
	};
	
	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The item is the HashMap built for that row in handlerJSONResponse. Each value is
			// turned into text with toString before it is passed on.
			HashMap<String, Object> hashMap = (HashMap<String, Object>)parent.getItemAtPosition(position);
		    String userNameString = hashMap.get("userName").toString();
	        String userAdrrString = hashMap.get("userAdrr").toString();
	        String phonetString = hashMap.get("phone").toString();
	        String timeString = hashMap.get("time").toString();
	        String typeString = hashMap.get("type").toString();
	        String stateString = hashMap.get("state").toString();
	        String remarkString = hashMap.get("remark").toString();
	        String contentString = hashMap.get("content").toString();
		   
	        // These extra keys match the ones MessageDetailActivity.initData reads.
	        Intent intent = new Intent(MessageQueryActivity.this,MessageDetailActivity.class);
	        intent.putExtra("userName", userNameString);
	        intent.putExtra("userAdrr", userAdrrString);
	        intent.putExtra("phone", phonetString);
	        intent.putExtra("time", timeString);
	        intent.putExtra("type", typeString);
	        intent.putExtra("state", stateString);
	        intent.putExtra("remark", remarkString);
	        intent.putExtra("content", contentString);
	        startActivity(intent);
		}
	  };
	  
	/**
	 * The start date is the current time minus one calendar month, and the end date is the current
	 * time. Calendar clamps the day of month when subtracting: on the 31st, the start falls on the
	 * last day of a shorter previous month.
	 */
	private void timeBoxInit() {
		/** 开始日期默认为一个月前，结束日期默认为今天 */			
 		Date dt = new Date();										
 		Calendar cal=new GregorianCalendar();					
 		cal.setTime(dt);
 		cal.add(Calendar.MONTH, -1);							
 		startDateEdit.setDate(cal.getTime());

 		endDateEdit.setDate(dt);							

 	}
	
}
