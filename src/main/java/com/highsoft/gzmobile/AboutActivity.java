/*
 * Shows the installed app's version name on an about screen and lets the user ask the server
 * whether a newer release exists. onCreate sets the layout, header title and both header buttons,
 * then fills the version label. Tapping the right header button runs readServerVersion, whose
 * asynchronous handler compares the server's version name with the local one using
 * compareVersionNames. It then opens an update dialog, which can be forced, or shows a toast
 * saying the app is current. Both the back key and the left header button return to
 * MainFunctionActivity.
 */
package com.highsoft.gzmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.common.ActivitysManager;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends HeaderFooterActivity{
	/**
	 * Used in onCreate as the header title text.
	 */
	protected String activityNameString = "关于";
	private TextView version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below can find the version label.
        setContentView(R.layout.about);
		this.setActivityHeaderTitle(activityNameString);		
		this.getHeaderLeftButton().setOnClickListener(backButtonListener);
		
		
	     this.getHeaderRightButton().setVisibility(View.VISIBLE);
	     this.getHeaderRightButton().setBackgroundResource(R.drawable.check_update);
	     
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imagebtn_params.height = dip2px(this, 25);
		imagebtn_params.width = dip2px(this, 88);
		imagebtn_params.alignWithParent = true;
		// The left margin is the screen width minus 94dp, so the 88dp-wide update button sits at
		// the right edge of the header.
		int marginLeft = windowManager.getDefaultDisplay().getWidth() - dip2px(this, 94);
		int marginTop = dip2px(this, 6);
		int marginRight = dip2px(this, 14);
		int marginBottom = dip2px(this, 6);
	    imagebtn_params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
	    this.getHeaderRightButton().setLayoutParams(imagebtn_params);
	    
	    RelativeLayout.LayoutParams left_imagebtn_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    left_imagebtn_params.height = dip2px(this, 25);
	    left_imagebtn_params.width = dip2px(this, 56);
	    left_imagebtn_params.alignWithParent = true;
	    marginLeft = dip2px(this, 14);
	    marginTop = dip2px(this, 6);
	    marginRight = dip2px(this, 230);
	    marginBottom = dip2px(this, 6);
	    left_imagebtn_params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
	    this.getHeaderLeftButton().setLayoutParams(left_imagebtn_params);
	    
	    version = (TextView)this.findViewById(R.id.version);
	    // Falls back to "0" if the package manager cannot find this package.
	    String currentVersion = this.getCurrentVersionName();
	    version.setText("Version:"+currentVersion);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back opens the main screen and returns true, so the key counts as handled; any other key
		// returns false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(AboutActivity.this, MainFunctionActivity.class);
			startActivity(intent);
		}else{
			handled = false;
		}
		return handled;
	}
	
	@Override
	public void rightBtnClick(View srcView){
		// The superclass handler runs first, then the server version query starts.
		super.rightBtnClick(srcView);
		readServerVersion();
	}
	
	protected View.OnClickListener backButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides any open soft keyboard before leaving, then finishes this activity so it drops
			// out of the back stack.
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    	Intent intent = new Intent(AboutActivity.this, MainFunctionActivity.class);
			startActivity(intent);
			AboutActivity.this.finish();
		}
	};
	
	/**  
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)  
	 */ 
	public static int dip2px(Context context, float dpValue) {   
		// Rounds to the nearest pixel: at density 1.5, 25dp gives 25*1.5+0.5 = 38.0, so 38 px.
		final float scale = context.getResources().getDisplayMetrics().density;   
		return (int) (dpValue * scale + 0.5f);   
	}
	
	private float getCurrentVersion() {
		PackageManager manager = this.getPackageManager();
		float versionCode=0;
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			// The integer versionCode is widened to float; it stays 0 if the lookup fails.
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private String getCurrentVersionName() {
		PackageManager manager = this.getPackageManager();
		String versionName="0";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	/**
	 * A negative result means a is older than b, zero means equal, positive means newer; a null
	 * name counts as empty.
	 */
	private static int compareVersionNames(String a, String b) {
		String[] x = (a == null ? "" : a.trim()).split("\\.");
		String[] y = (b == null ? "" : b.trim()).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Each segment keeps only its leading digits with leading zeros removed, so "03b"
			// becomes "3" and "0" becomes "". A missing segment is "", which makes "1.0" equal to
			// "1".
			String p = i < x.length ? x[i].replaceAll("^0*(\\d*).*$", "$1") : "";
			String q = i < y.length ? y[i].replaceAll("^0*(\\d*).*$", "$1") : "";
			// Once leading zeros are gone, more digits means a larger number: in "1.10" versus
			// "1.9", "10" beats "9" by length, and the result is 1.
			if (p.length() != q.length()) {
				return p.length() - q.length();
			}
			// Digit strings of equal length compare lexically in the same order as their numeric
			// values.
			int c = p.compareTo(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
	
	private void readServerVersion() {
		HttpServiceHandler versionQueryHandler = new HttpServiceHandler() {
			@Override
			public boolean handlerJSONResponse(JSONObject jobject, HttpResponse response) {
				// debug
				Log.e("json", ""+jobject);

				try {
					// 从后台获得版本
					if (!jobject.isNull("mobileAppVersion")) {
						JSONObject mobileAppVersion = jobject.getJSONObject("mobileAppVersion");
						if(mobileAppVersion != null){
							String serverVersionName = mobileAppVersion.getString("version");
							// Both version strings are compared segment by segment, so the dialog shows only
							// when the server's version is higher; an equal version
							// falls to the "already latest" toast.
							if(compareVersionNames(getCurrentVersionName(), serverVersionName) < 0){
								showNoticeDialog(mobileAppVersion);
							}else{
								Toast.makeText(AboutActivity.this, "当前已是最新版本。",Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					// Also reached when "version", or a field read in showNoticeDialog, is missing
					// from the server object.
					Toast.makeText(AboutActivity.this, "抱歉，网络服务出错，请您稍后重试。",Toast.LENGTH_SHORT).show();
					Log.e("AboutActivity", e.getMessage(), e);
				}

				// The response always counts as handled, even after a JSON error.
				return true;
			}

			@Override
			public void onHttpServiceError(Exception e) {
				super.onHttpServiceError(e);

			}
		};

		// Sends platform "1" and the device's Android API level, not the app's own version.
		try {
			// 调用后台信息服务
			HttpService.getInstance().callService(
					this,
					"mobileAppVersionQuery",// 接口名
					new String[] { "platform", "version"}, // 参数类型
					new String[] { "1", Integer.toString(Build.VERSION.SDK_INT) },
																					// 参数取值数组
					versionQueryHandler);
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(AboutActivity.this, "抱歉，网络服务出错，请您稍后重试。",Toast.LENGTH_SHORT).show();
			Log.e("AutoUpdater", e.getMessage(), e);
			// If the request cannot be encoded, this screen closes after the toast.
			finish();
		}
	}
	
	private void showNoticeDialog(JSONObject mobileAppVersion) throws JSONException {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		Boolean forceExit = false;
		// forcedUpdate is optional and defaults to false.
		if(mobileAppVersion.has("forcedUpdate")){
			forceExit = mobileAppVersion.getBoolean("forcedUpdate");		
		}
		
		final Boolean forceExit2 = forceExit;
		String version = mobileAppVersion.getString("version");
		String publishDate = mobileAppVersion.getString("publishDate");
		// Keeps only the first 10 characters of the publish date when it is longer than 9.
		if(publishDate != null && publishDate.length() > 9){
			publishDate = publishDate.substring(0, 10);
		}
		builder.setMessage("您正在使用的当前版本为"+ getCurrentVersionName()+",最新版本为"+version+"("+publishDate+"发布),请通过安卓市场或者网上营业厅(https://portal.example/)下载更新。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// For a forced update, confirming the dialog calls finishAll on the shared
				// ActivitysManager.
				if(forceExit2){
					ActivitysManager.getInstance().finishAll();
				}
			}
		});

		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}
}
