/*
 * Shows the signed-in user's work orders and opens a detail screen for the one tapped. onCreate
 * runs only if checkLogin passes and a user view exists; it then calls the appProcessQuery service
 * with the user's area code, user code and query type "0". onServiceResponse reads the result
 * code: on "0" it passes the appProcess array to displayList, and on other codes it shows a
 * dialog. displayList turns each JSON item into a string map, replacing type and status codes with
 * labels, and binds the maps to the list. listItemListener reads the tapped map back and sends its
 * values to AppProgressDetailActivity as extras.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.highsoft.gzmobile.adapt.AppProgressQueryAdapter;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginStateAppProgressQueryActivity extends HeaderFooterActivity {

	/**
	 * Used as both the header title and the title of every dialog this screen shows.
	 */
	protected String activityNameString = "业务进度";
	private ListView appNoResListView;
	/**
	 * Read from the application in onCreate; the query runs only when it is non-null.
	 */
	private UserView uv ;
	private String areaCode = "";
	protected View.OnClickListener onclick = new View.OnClickListener() {
		// The soft keyboard is hidden before finish so it does not stay open over the screen left
		// behind.
		public void onClick(View v) {
			// 获得软键盘管理器
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			finish();
		}
	};

	private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();

			// The cast holds only for rows built by displayList; the empty-result row is a plain
			// String, so that list is disabled instead.
			HashMap<String, String> datas = (HashMap<String, String>) adapter
					.getItem(position);
			
			Intent intent = new Intent(LoginStateAppProgressQueryActivity.this,AppProgressDetailActivity.class);
			intent.putExtra("appNo", datas.get("appNo"));
			intent.putExtra("appType", datas.get("appType"));
			intent.putExtra("appDate", datas.get("appDate"));
			intent.putExtra("appStatus", datas.get("appStatus"));
			intent.putExtra("inTouch", datas.get("inTouch"));
			intent.putExtra("tel", datas.get("tel"));
			// appContent and appRely are the untruncated values; the shortened copies are stored
			// under applyContent and resContent for the list only.
			intent.putExtra("appContent", datas.get("appContent"));
			intent.putExtra("resContent", datas.get("appRely"));
			startActivity(intent);
			
		}
	};

	protected HttpServiceHandler onServiceResponse =  new HttpServiceHandler() {
		
		@Override
		protected void init() {
			this.setContext(LoginStateAppProgressQueryActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonResponse,
				HttpResponse response) {
			boolean ok = false;
			String result = Util.getJsonValue(jsonResponse, "result");
			String msg = Util.getJsonValue(jsonResponse, "msg");
			JSONArray appNoData = null;

			// Result "0" means success; any other code leaves ok false and shows a dialog.
			if ("0".equals(result)) {

				try {
					appNoData = jsonResponse.getJSONArray("appProcess");
				} catch (JSONException e) {
					displayList(appNoData, appNoResListView);
					 return true;
				}

				displayList(appNoData, appNoResListView);
				ok = true;
			} else {
				// "98" means the session has expired: the stored user view is cleared before
				// reLogin.
				if ("98".equals(result)) {
				MessageBox.showMessageDialog(LoginStateAppProgressQueryActivity.this, activityNameString, 
	    	    		"登录已失效，请您重新登录。", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
	    				dialog.cancel(); 
	    				((GDMAApplication) getApplication()).setUserView(null);
	    				reLogin();
	    			} 
				 });
				} else if("97".equals(result)) {	
					// "97" means the account is signed in elsewhere; OK clears the user view and
					// logs in again, while Cancel only clears the user view and stays here.
					MessageBox.showConfirmDialog(LoginStateAppProgressQueryActivity.this, activityNameString, 
			         		"您的账号已在别处登录，是否强制登录？", new MessageBox.ConfirmDialogListener() {
							
							public void onOK(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication) getApplication()).setUserView(null);
		    					reLogin();
							}
							public void onCancel(DialogInterface dialog, int which) {
								((GDMAApplication) getApplication()).setUserView(null);
		    					dialog.cancel();
							}
		             });
				}else if("".equals(result)){
					 MessageBox.showMessageDialog(LoginStateAppProgressQueryActivity.this,
							 activityNameString, "抱歉，网络状况不好，请稍后重试。");
				 	}else {
					MessageBox.showMessageDialog(LoginStateAppProgressQueryActivity.this,
							activityNameString, msg);
				}
			}
			  return ok;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If checkLogin fails, no layout or listeners are set up here.
		if (checkLogin()) {
			setContentView(R.layout.login_app_progress_query);
			setActivityHeaderTitle(activityNameString);
			getHeaderLeftButton().setOnClickListener(onclick); 

			appNoResListView = (ListView) findViewById(R.id.progress_appno_reslist);
			appNoResListView.setOnItemClickListener(listItemListener);
			
			uv = ((GDMAApplication) getApplication()).getUserView();
			if(uv!= null){
				areaCode = uv.getAreaCode();
				queryByUser();
			}
			
		}
	}


	
	/**
	 * Back finishes this screen; every other key returns false without reaching super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			
			ok = true;
		}

		return ok;
	}
	
	
	/**
	 * Parameter names and values are matched by position, so the two arrays must stay the same
	 * length and order.
	 */
	private void queryByUser() {
		if(uv != null){
			String[] parameters = new String[]{
					"areaCode",
					"userNo",
					"queryType"
			};
			
			String[] args = new String[]{ 
					uv.getAreaCode(),
					uv.getUserCode(),
					"0"
			};
			try {
				HttpService.getInstance().callService(this, "appProcessQuery",parameters, args,onServiceResponse);
			} catch (UnsupportedEncodingException e) {
				// An encoding failure while building the request is shown with the re-login
				// message.
				MessageBox.showMessageDialog(this, activityNameString,"登录已失效，请重新登录。");
			}

		}
		
	}


	/**
	 * A null or empty array gives one placeholder row, and the list is disabled so taps never
	 * reach listItemListener.
	 */
	protected void displayList(JSONArray appNoData, ListView appNoResListView) {
		if(appNoData == null || appNoData.length()==0){
			
			appNoResListView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, new String[] { "查不到相关的工作单信息。" }));
			appNoResListView.setEnabled(false);
		}else{
			List<HashMap<String, String>> appNoResList = new ArrayList<HashMap<String, String>>();

			// 循环取出返回信息的每一项保持到数组列表中
			for (int i = 0; i < appNoData.length(); i++) {
				// optJSONObject returns null for entries that are not objects; these are skipped,
				// so the list can be shorter than the array.
				JSONObject appItem = appNoData.optJSONObject(i);
				if(appItem != null){
					String appType = Util.getJsonValue(appItem, "appType");
					String appDate = Util.getJsonValue(appItem, "appDate");
					String inTouch = Util.getJsonValue(appItem, "inTouch");
					String appStatus = Util.getJsonValue(appItem, "appStatus");
					String applyContent = Util.getJsonValue(appItem, "appContent");
					String resContent = Util.getJsonValue(appItem, "appRely");
					String tel = Util.getJsonValue(appItem, "tel");
					String appNoPre = Util.getJsonValue(appItem, "appNoPre");
					String appNo = Util.getJsonValue(appItem, "appNo");
					String appNo2 = Util.getJsonValue(appItem, "appNo2");
					String tacheName = Util.getJsonValue(appItem, "tacheName");
					
					//格式化过长的返回结果，最长为10个字符，其余截取显示。
					if (appDate.length() > 10) {
						appDate = appDate.substring(0, 10);
					}
					if (resContent.length() > 9) {
						resContent = resContent.substring(0, 9) + "...";
					}
					if (applyContent.length() > 9) {
						applyContent = applyContent.substring(0, 9) + "...";
					}
					
					HashMap<String, String> map = new HashMap<String, String>();
					// 将每一项信息放入map
					map.put("appContent", Util.getJsonValue(appItem, "appContent"));
					map.put("appRely", Util.getJsonValue(appItem, "appRely"));
					// Known type codes "01" to "10" and "99" become labels; any other code is
					// shown as received.
					if ("01".equals(appType)) {
						map.put("appType", "故障报修");
					} else if ("02".equals(appType)) {
						map.put("appType", "变更申请");
					} else if ("03".equals(appType)) {
						map.put("appType", "咨询查询");
					} else if ("04".equals(appType)) {
						map.put("appType", "投诉");
					} else if ("05".equals(appType)) {
						map.put("appType", "举报");
					} else if ("06".equals(appType)) {
						map.put("appType", "表扬");
					} else if ("07".equals(appType)) {
						map.put("appType", "建议");
					} else if ("08".equals(appType)) {
						map.put("appType", "意见留言");
					} else if ("09".equals(appType)) {
						map.put("appType", "订阅信息");
					} else if ("10".equals(appType)) {
						map.put("appType", "节能申请");
					} else if ("99".equals(appType)) {
						map.put("appType", "其他");
					} else {
						map.put("appType", appType);
					}

					map.put("appDate", appDate);
					// The contact name is formatted for display only in this map.
					map.put("inTouch", FormatCommon.formatUserName(inTouch));
					// 工作单状态
					if ("1".equals(appStatus)) {
						map.put("appStatus", "已受理");
					} else if ("2".equals(appStatus)) {
						map.put("appStatus", "处理中");
					} else if ("3".equals(appStatus)) {
						map.put("appStatus", "已归档");
					} else if ("4".equals(appStatus)) {
						map.put("appStatus", "已作废");
					} else if ("5".equals(appStatus)) {
						map.put("appStatus", "未处理");
					} else {
						map.put("appStatus", appStatus);
					} 
					
					map.put("applyContent", applyContent);
					map.put("resContent", resContent);
					map.put("tel", tel);
					map.put("appNoPre", appNoPre);
					map.put("appNo", appNo);
					map.put("appNo2", appNo2);
					map.put("tacheName", tacheName);
					appNoResList.add(map);
					// Each pass binds a new adapter over the list built so far, so after the loop
					// the view shows every object item; the arguments 1 and "10" are passed as
					// given.
					AppProgressQueryAdapter appNoResArrayAdapter = 
						new AppProgressQueryAdapter(this,
							appNoResList, 
							1,
							"10",
							R.layout.progress_list, 	
							new String[] {"appNoPre", "appNo", "appType", "appDate", "tel", "appStatus", "inTouch", "tacheName", 
									"applyContent", "resContent"},
							new int[] { R.id.appNoPre, R.id.appNo, R.id.appType, R.id.appDate, R.id.tel, R.id.appStatus, R.id.inTouch, R.id.tacheName, R.id.applyContent,
									R.id.resContent });
					// 绑定列表与适配器
					appNoResListView.setAdapter(appNoResArrayAdapter);
					// Re-enabled here because an earlier empty result may have left the list
					// disabled.
					appNoResListView.setEnabled(true);
				}
				
			}

		}
		
	}
	

}
