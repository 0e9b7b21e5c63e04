/*
 * Lists the common-question categories and opens one. onCreate requests the "commonQuestion"
 * service with no parameters, and the response handler turns the "questionTypeList" array into
 * list rows holding typeName and typeId. Tapping a row passes its typeId to
 * SpecificQuestionActivity. Both the header back button and the hardware Back key start
 * MainFunctionActivity rather than finishing this screen.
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
 * 常见问题
 */
public class CommonQuestionActivity extends HeaderFooterActivity {
	private ListView listView;
	protected String activityNameString = "常见问题";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		//去掉header的首页按钮
		getHeaderRightButton().setVisibility(View.GONE);
		setActivityHeaderTitle(activityNameString);
		// The onclick field is already set here because field initializers run when the activity
		// is constructed, before onCreate.
		getHeaderLeftButton().setOnClickListener(onclick);
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickedListener);
		
		String[] params = new String[] {};
		String[] values = new String[] {};
		try{
			HttpService.getInstance().callService(this,"commonQuestion",params,values,onServiceResponse);  
		}catch(UnsupportedEncodingException e){
			MessageBox.showMessageDialog(this,activityNameString,"抱歉，网络服务出错，请您稍后重试。");
		}
	}
	
	/**
	 * 列表项点击事件
	 */
	private AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String,String> map = (HashMap<String,String>)parent.getItemAtPosition(position);
			Intent intent = new Intent(CommonQuestionActivity.this,SpecificQuestionActivity.class);
			intent.putExtra("noticeType",map.get("typeId"));
			startActivity(intent);
		}
	};

	/**
	 * 页面返回按钮事件
	 */
	protected View.OnClickListener onclick = new View.OnClickListener(){
		public void onClick(View v) {
			//关闭软键盘响应
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			Intent intent = new Intent(CommonQuestionActivity.this,MainFunctionActivity.class);
	        startActivity(intent);
		}
	};
	
    /**
	 * HTTP调用响应处理方法
	 */
    protected HttpServiceHandler onServiceResponse = new HttpServiceHandler(){
		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			List<String> keyList = new ArrayList<String>();
			keyList.add("typeName");
			keyList.add("typeId");
			String showTitle = "typeName";
			// typeName is the only key shown on screen, while typeId is kept in each row for the
			// click handler. This method returns true whatever the payload.
			showList(listView,json,"questionTypeList",keyList,showTitle);  
			return true;  
		}

		@Override
		protected void init() {
			setContext(CommonQuestionActivity.this);
		} 
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Back opens the main screen on top instead of finishing. Any other key returns false
		// without calling super, so the activity leaves it unhandled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(CommonQuestionActivity.this,MainFunctionActivity.class);
		    startActivity(intent);
		    
		    bool = true;
		}
		return bool;
	}
}
