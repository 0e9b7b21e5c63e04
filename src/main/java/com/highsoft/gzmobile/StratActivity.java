/*
 * Splash screen that loads feature-access rules before the main menu opens. onCreate shows a
 * full-screen image, copies the bundled database and calls the "visitRightAction" service.
 * rightsHandler writes the reply into the PAGE_CODE_MAP preferences. Every path through the
 * handler, including a service error, ends in openMainPage, which starts MainFunctionActivity
 * after a one-second pause.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity : 系统启动显示Activity
 */
public class StratActivity extends Activity {

/**
 * After a successful reply this file holds only rightFlag and one funId-to-disabledDescribe entry
 * per disabled function.
 */
SharedPreferences pageCodeMapPreference;	
final String RIGHT_FLAG="rightFlag";
	/**
	 * 方法描述:调用父类的方法进行初始化操作（For Override）
	 * 传入参数:Bundle savedInstanceState
	 * 返回参数:void
	 * 其它说明:方法被调用时系统自动调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		pageCodeMapPreference=getSharedPreferences("PAGE_CODE_MAP", Context.MODE_PRIVATE);
		// Window features are requested before setContentView, which they must precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);	
		// 显示启动页面图片
		ImageView iv = new ImageView(this);  
		iv.setBackgroundResource(R.drawable.start);  
		setContentView(iv);
		// 将数据库文件拷贝到设备指定位置
		Util.copyDatabaseFile(this, false);
		callService();
	}

/**
 * 方法描述:打开系统主页面
 * 传入参数:无
 * 返回参数:void
 * 其它说明:
 */
	private void openMainPage() {
		// The pause runs on a new thread so the splash image stays drawn; startActivity and finish
		// are then called from that thread.
		Thread welcomeThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 跳转到主菜单
				Intent intent = new Intent(StratActivity.this, MainFunctionActivity.class);
				startActivity(intent);
				finish();
			}
		};
		welcomeThread.start();
	}
	
/**
 * 权限服务的响应处理：保存权限信息后打开主页面
 */
	HttpServiceHandler rightsHandler=new HttpServiceHandler() {
		
		@Override
		public boolean handlerJSONResponse(JSONObject jdata, HttpResponse response) {
			SharedPreferences.Editor edit;
			JSONArray rightItemArr = null;
			String result = null;
			JSONObject jsonObject = null;
			boolean rightFlag=false;
			try {
			// getJSONArray and getString throw when rightItemList or result is missing; the catch
			// then stores rightFlag false, keeps earlier entries and still opens the main page.
			rightItemArr = jdata.getJSONArray("rightItemList");
			result = jdata.getString("result");
			Log.e("result",result);
			// Only result "0" sets rightFlag true; any other value stores false but still records
			// the disabled functions.
			if ("0".equals(result)) {
				rightFlag=true;
			} 
			} catch (JSONException e) {
				edit = pageCodeMapPreference.edit();
				if (pageCodeMapPreference.contains(RIGHT_FLAG)) {
					edit.remove(RIGHT_FLAG);
				}
				edit.putBoolean(RIGHT_FLAG, false);//初始化对应的值
				edit.commit();
				openMainPage();
				return false;
			}
			
			// Clearing first means a function re-enabled on the server loses its old disabled
			// entry.
			edit = pageCodeMapPreference.edit();
			//清空原有权限信息
			edit.clear();
			
			edit.putBoolean(RIGHT_FLAG, rightFlag);//更改对应的值
			// Example: items {funId A, isEnabled 0, disabledDescribe D} and {funId B, isEnabled 1}
			// store only A mapped to D.
			for (int i = 0; i < rightItemArr.length(); i++) {
				jsonObject = rightItemArr.optJSONObject(i);

				// 权限序号为0 该权限关闭
				if (Util.getJsonValue(jsonObject, "isEnabled").equals("0")) {
					edit.putString(Util.getJsonValue(jsonObject, "funId"),
							Util.getJsonValue(jsonObject, "disabledDescribe"));
				}
			}
			edit.commit();		
			openMainPage();
			return true;
		}
		/**
		 * 方法描述:访问服务时系统出现未知异常
		 * 传入参数:Exception e :错误信息对象
		 * 返回参数:void
		 * 其它说明:
		 */
		@Override
		public void onHttpServiceError(Exception e) {
			// On a service failure rightFlag becomes false while earlier function entries are
			// kept, and the main page opens anyway.
			SharedPreferences.Editor edit;
			edit = pageCodeMapPreference.edit();
			if (pageCodeMapPreference.contains(RIGHT_FLAG)) {
				edit.remove(RIGHT_FLAG);
			}
			edit.putBoolean(RIGHT_FLAG, false);//初始化对应的值
			edit.commit();
			openMainPage();
		}
	};
	private void callService(){
		String[] names = { };
		String[] values = {}; 
		try {
			// No parameters are sent, and the context argument is null.
			HttpService.getInstance().callService(null, "visitRightAction", names,values, rightsHandler);
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(this, "抱歉，网络服务出错，请您稍后重试。", Toast.LENGTH_SHORT).show();
		}
	}
}
