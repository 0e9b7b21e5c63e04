/*
 * Shows a fixed web payment page inside a WebView. onCreate sets up zoom and the viewport, turns
 * on JavaScript, keeps link navigation inside the view and cancels loading on certificate errors.
 * onStart reads the area code from the cached UserView and loads the page only when nothing has
 * been loaded yet. The back key steps back through the page history before it falls through to the
 * parent.
 */
package com.highsoft.gzmobile;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.highsoft.gzmobile.common.UserView;

import java.util.HashMap;
import java.util.Map;

public class AlipayActivity extends HeaderFooterActivity{
	
	private WebView alipayWeb;
	
	private String cityCode;
	
	//网上支付的名字
	protected String activityNameString = "网上支付";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//添加布局
		setContentView(R.layout.alipay_activity);

		//设置标题
		setActivityHeaderTitle(activityNameString);
		
		//定义变量名称
		alipayWeb = (WebView) findViewById(R.id.alipayWeb);
		
		//WebView缩放
		alipayWeb.setInitialScale(50);  
		// The wide viewport with overview mode fits the page width to the screen, and zoom support
		// with built-in controls lets the user enlarge it from the 50 percent starting scale.
		alipayWeb.getSettings().setBuiltInZoomControls(true);
		alipayWeb.getSettings().setSupportZoom(true);
		alipayWeb.getSettings().setUseWideViewPort(true);
		alipayWeb.getSettings().setLoadWithOverviewMode(true);
		
		//如果访问的页面中要与Javascript互动，则webview必须设置支持Javascript
		alipayWeb.getSettings().setJavaScriptEnabled(true);
		
		//移除系统注入的searchBoxJavaBridge_接口
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The check above limits the removal to API levels 11 through 16, because it requires
			// a level above 10 and below 17.
			alipayWeb.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		
		alipayWeb.setWebViewClient(new WebViewClient(){  
		     
			//防止链接跳转的时候自动调用系统浏览器  
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		        // Loading the URL here and returning true tells the WebView that the app handled
		        // the navigation itself.
		        view.loadUrl(url);  
		        return true;  
		    }
		    
		    //证书安全检查，证书无效时取消加载
		    @Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    	handler.cancel();
		    }
		});   
	}
	
	/**
	 * 根据城市代码获取城市名
	 */
	private String getCityNameByCode(String code){
		
		// Looks up a fixed table keyed by area code. A code that is not in the table, or a null
		// code, falls back to the value stored for "06".
		Map<String,String> acity = new HashMap<String,String>();
		
		acity.put("06", "%B7%F0%C9%BD");
		acity.put("1900", "%B6%AB%DD%B8");
		acity.put("2000", "%D6%D0%C9%BD");
		acity.put("1300", "%BB%DD%D6%DD");
		acity.put("0700", "%BD%AD%C3%C5");
		acity.put("0200", "%C9%D8%B9%D8");
		acity.put("0800", "%D5%BF%BD%AD");
		acity.put("0900", "%C3%AF%C3%FB");
		acity.put("1800", "%C7%E5%D4%B6");
		acity.put("0400", "%D6%E9%BA%A3");
		acity.put("0500", "%C9%C7%CD%B7");
		acity.put("1400", "%C3%B7%D6%DD");
		acity.put("1700", "%D1%F4%BD%AD");
		acity.put("1200", "%D5%D8%C7%EC");
		acity.put("5200", "%BD%D2%D1%F4");
		acity.put("1600", "%BA%D3%D4%B4");
		acity.put("1500", "%C9%C7%CE%B2");
		acity.put("5100", "%B3%B1%D6%DD");
		acity.put("5300", "%D4%C6%B8%A1");
		
		String city = acity.get(code);
		
		if(city == null)
			city = "%B7%F0%C9%BD";
		
		return city;
	}
	
	@Override
	protected void onStart() {

		// The page is loaded only on the first start, so in-page navigation is kept when the screen
		// returns.
		super.onStart();

		// With no cached user, cityCode keeps its previous value, and the page still loads.
		UserView uv = ((GDMAApplication) getApplication()).getUserView();

		if(uv != null){

			cityCode = uv.getAreaCode();
		
		}
		
		String url = "https://jiaofei.alipay.com/fare/ebppChargeEntering.htm?chargeType=electric&agent=9yue_electric";
		
		// getUrl returns null until the first load, so this runs once per WebView.
		if (alipayWeb.getUrl() == null) {
			alipayWeb.loadUrl(url);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back goes to the previous page only while the WebView has history. After that, the
		// parent's onKeyDown handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && alipayWeb.canGoBack()) {
			alipayWeb.goBack();//返回上一页面
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
