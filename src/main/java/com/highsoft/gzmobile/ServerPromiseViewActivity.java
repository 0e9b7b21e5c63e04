/*
 * Shows one record from a web service inside a WebView page bundled in the app's assets. onCreate
 * reads a WebShowInfo from the launching intent and loads the local page. When that page finishes
 * loading, the WebViewClient calls the service that WebShowInfo names. The JSON handler then takes
 * the title, optional date and content fields that WebShowInfo names and passes them to the page's
 * showWeb script function. The service is only called once the page has loaded, so the script
 * function already exists when the reply arrives.
 */
package com.highsoft.gzmobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.common.WebShowInfo;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMAProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 类功能描述:该类为服务承诺页面，在WebView中显示详细内容
 */
public class ServerPromiseViewActivity extends DetailListActivity{

	private WebView webView;
    /**
     * Asset URL loaded in onCreate; onPageFinished compares against it so that only this page's
     * load triggers the service call.
     */
    private String htmlUrl;
    private GDMAProgressDialog progressDialog;
    private Intent intent;
    /**
     * Set from the intent extra after the page load has started; the WebViewClient reads it later,
     * since page-finished callbacks reach the UI thread only after onCreate returns.
     */
    private WebShowInfo webShowInfo;

	/**
	 * Header left button: hides the soft keyboard for the clicked view's window, then closes the
	 * activity.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {
		
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();			
		}
	};
	
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(ServerPromiseViewActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jdata,HttpResponse response) {
			
			// A non-empty "error" field ends handling with a dialog, and the page is left without
			// content.
			String errorString = Util.getJsonValue(jdata, "error");
			if (!errorString.equals("")) {
				MessageBox.showMessageDialog(ServerPromiseViewActivity.this, activityNameString, errorString);
				return true;
			}
			StringBuffer dateBuffer=new StringBuffer();
			
			// The date line is built only when WebShowInfo names a date field; for "releaseDate"
			// the label 发行时间 is prefixed, so a value X yields 发行时间X, while any other field name
			// gives the bare value.
			if(!(null== webShowInfo.getWebDate())&&(!webShowInfo.getWebDate().equals(""))){
				if(webShowInfo.getWebDate().equals("releaseDate")){
					dateBuffer.append("发行时间");
				}
				
				dateBuffer.append(Util.getJsonValue(jdata, webShowInfo.getWebDate()));
			}
			
			
			
			
			// Each value is escaped before being wrapped in double quotes so quotes or line breaks
			// cannot end the literal early; the call becomes
			// javascript:showWeb("title","date","content").
			String title=escapeForJs(Util.getJsonValue(jdata, webShowInfo.getWebTitle()));
			String date=escapeForJs(dateBuffer.toString());
			String content=escapeForJs(Util.getJsonValue(jdata, webShowInfo.getWebContent()));
			String param="\""+title+"\",\""+date+"\",\""+content+"\"";
			webView.loadUrl("javascript:showWeb("+param+")");

			return true;
		}
	};

	  /**
	   * The back key closes the activity and is reported as handled; other keys return false.
	   */
	  @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret = false;
	        switch(event.getKeyCode()){
	            case KeyEvent.KEYCODE_BACK: 
	            ret = true;  
	            finish();                   
	            break;
	        }
	        return ret;
	    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WebView is built in code and added to the content area with addView; the transparent
		// background below lets the layout behind it show through.
		webView=new WebView(this);
		
		getHeaderRightButton().setVisibility(View.GONE);
		getHeaderLeftButton().setOnClickListener(onclick);
		
	
		addView(webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings set=webView.getSettings();
        set.setJavaScriptEnabled(true);	
		
		
		
		 //移除系统自带的searchBoxJavaBridge_接口
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
        	
   	        // The version check limits this to API levels 12 through 16, above GINGERBREAD_MR1 and
   	        // below JELLY_BEAN_MR1.
   	        webView.removeJavascriptInterface("searchBoxJavaBridge_");
   	     
        }
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);	
		webView.setWebViewClient(webViewClient);
		
	 
		
		htmlUrl =  "file:///android_asset/webViewShow.html";
		webView.loadUrl(htmlUrl);
		// Non-cancelable spinner that stays up until onPageFinished for the asset page cancels it;
		// the service request itself runs without it.
		progressDialog = new GDMAProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载页面，请稍候。。。");
		progressDialog.show();
		// The "WebShowInfo" extra must be present; its title becomes the header, and its other
		// fields drive the service call and the JSON lookups.
		intent = getIntent();
		// 获得参数开始
		webShowInfo=(WebShowInfo) intent.getExtras().get("WebShowInfo");
		// 获得参数结束
 
		// 设置标题
		setActivityHeaderTitle(webShowInfo.getTitle());
         
		
		
		
		
		
		
		
	}

	private WebViewClient webViewClient = new WebViewClient() {
		    @Override 
		    public void onPageFinished(WebView view, String url){
			    	// Finish events for any URL other than the asset page are ignored.
			    	if (url.equals(htmlUrl)) {
			    		progressDialog.cancel();
			    		try {
							// onServiceResponse receives the reply and fills the page; an encoding
							// failure while preparing parameters shows a retry message instead.
							HttpService.getInstance().callService(
									ServerPromiseViewActivity.this, webShowInfo.getServiceName(),
									webShowInfo.getNames(), webShowInfo.getValues(),
									onServiceResponse);
						} catch (UnsupportedEncodingException e) {
							MessageBox.showMessageDialog(
									ServerPromiseViewActivity.this, activityNameString,
									"抱歉，网络服务出错，请您稍后重试。");
						} 
			    	}

		    }

        // Any SSL error cancels the load instead of proceeding.
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {  
            handler.cancel();  //证书校验失败时拒绝加载
        }  
    }; 

	// 转义文本，使其可以安全地放入JavaScript双引号字符串中
	private static String escapeForJs(String text) {
		// Backslashes are doubled first; doing it later would double the backslashes just added,
		// turning a quote into \\" which ends the literal. Example: a"b followed by a newline
		// becomes a\"b\n.
		return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t").replace("\b", "\\b").replace("\f","\\f").replace("'", "\\'").replace("\"","\\\"");
	}

}
