/*
 * Lists entries fetched from the "serverPromise" service and opens the detail view of a tapped
 * entry. onCreate sends the intent's noticeType with the signed-in user's area code. The response
 * handler fills the list from the "titleList" array. Tapping a row passes that row's objectId to
 * WebViewShowActivity through a WebShowInfo naming the "systemNoticeContent" service. Both the
 * header left button and the back key start MainFunctionActivity without finishing this activity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.WebShowInfo;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 类功能描述:用于显示系统通知相关信息  
 */


public class SpecificQuestionActivity extends HeaderFooterActivity {
	/**
	 * Used as the header title, as the title handed to the detail page, and as the title of error
	 * dialogs.
	 */
	protected String activityNameString = "常见问题";
	private ListView listView;

	protected View.OnClickListener onclick = new View.OnClickListener() {
		
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent = new Intent(SpecificQuestionActivity.this, MainFunctionActivity.class);
			startActivity(intent);					
		}
	};
	
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(SpecificQuestionActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jdata, HttpResponse response) {
			// Keys kept for each row: noticeTopic is what is shown, and objectId is kept so that a
			// tap can request the detail.
			List<String> showTitle = new ArrayList<String>();
			showTitle.add("noticeTopic");
			showTitle.add("objectId");
			showList(listView, jdata,"titleList", showTitle, "noticeTopic");
			return true;
		}
	};

	private AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are cast to string maps, so the adapter built by showList must hold maps
			// carrying objectId; a row without it puts null into the values array.
			@SuppressWarnings("unchecked")
			HashMap<String, String> aboutItem = (HashMap<String, String>) parent.getItemAtPosition(position);
			
			final Intent intent = new Intent(SpecificQuestionActivity.this, WebViewShowActivity.class);
			
			// 准备传送参数项开始
			String[] names = { "objectId" };
			String[] values = { aboutItem.get("objectId") };
			
			// Bundles the header title, the detail service name, the objectId parameter and three
			// JSON field keys (title, an empty one, pageContent) for the detail page.
			WebShowInfo info =new WebShowInfo(activityNameString,
                    "systemNoticeContent", 
                    names, 
                    values, 
                    "title", 
                    "",
                    "pageContent");
					
			// 准备传送参数项结束
			
			intent.putExtra("WebShowInfo", info);
			startActivity(intent);
		}
	};
	
	  /**
	   * Back is consumed and opens the main menu, leaving this activity on the stack beneath it.
	   */
	  @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret = false;
	        switch(event.getKeyCode()){
	            case KeyEvent.KEYCODE_BACK: 
	            ret = true;  
	            Intent intent = new Intent(this, MainFunctionActivity.class);
	    		startActivity(intent);
	            break;
	        }
	        return ret;
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		
		getHeaderRightButton().setVisibility(View.GONE);
		setActivityHeaderTitle(activityNameString);
		getHeaderLeftButton().setOnClickListener(onclick);
		
		listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickedListener);
        
        String noticeType =  getIntent().getStringExtra("noticeType");
        // Without a signed-in user view, the area code is sent as an empty string.
        UserView userView = ((GDMAApplication) getApplication()).getUserView();
		String areaCode = "";
		if (userView != null) {
			areaCode = userView.getAreaCode();
		}
        String[] names = {"noticeType","areaCode"};
		String[] values = {noticeType,areaCode};
		
		// An encoding failure while preparing the request shows a retry message and leaves the
		// list empty.
		try {
			HttpService.getInstance().callService(this, "serverPromise",
					names, values, onServiceResponse);
		} catch (UnsupportedEncodingException e) {
			MessageBox.showMessageDialog(SpecificQuestionActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
		}
		
	}
	
}
