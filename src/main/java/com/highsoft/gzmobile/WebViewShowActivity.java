/*
 * Shows server content inside a local HTML page. onCreate loads the asset page, shows a spinner
 * that cannot be dismissed, and reads the WebShowInfo extra. When that page finishes loading,
 * webViewClient closes the spinner and calls the service that WebShowInfo names. onServiceResponse
 * then passes escaped title, date and content to the page's showWeb function. Because
 * onPageFinished runs on the main thread after onCreate returns, webShowInfo is already set when
 * the request is built.
 */
package com.highsoft.gzmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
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

/*
 * 此类重用于网页载入用的
*
 */
public class WebViewShowActivity extends DetailListActivity
{
	private WebView					webView;
	private WebShowInfo				webShowInfo;
	private Intent					intent;
	private String					htmlUrl;
	private GDMAProgressDialog		progressDialog;

	/**
	 * Only a result of "0" reaches the page. Any other result shows the server's msg instead.
	 */
	protected HttpServiceHandler	onServiceResponse	= new HttpServiceHandler()
														{
															@Override
															protected void init()
															{
																this.setContext(WebViewShowActivity.this);
															}

															@Override
															public boolean handlerJSONResponse(JSONObject jo,
																	HttpResponse response)
															{
																String result = Util.getJsonValue(jo, "result");
																String msg = Util.getJsonValue(jo, "msg");

																if (!"0".equals(result))
																{
																	MessageBox.showMessageDialog(
																			WebViewShowActivity.this,
																			activityNameString, msg);
																}
																else
																{
																	StringBuffer dateBuffer = new StringBuffer();
																	// The date is optional. getWebDate names the JSON
																	// key to read, and the key "releaseDate" gets the
																	// prefix "发行时间", giving "发行时间" followed by that
																	// key's value.
																	if (webShowInfo.getWebDate() != null
																			&& !webShowInfo.getWebDate().equals(""))
																	{
																		if (webShowInfo.getWebDate()
																				.equals("releaseDate"))
																		{
																			dateBuffer.append("发行时间");
																		}
																		dateBuffer.append(Util.getJsonValue(jo,
																				webShowInfo.getWebDate()));
																	}

																	// 转义后作为JS字符串参数传入
																	String webTitle = escapeForScript(Util
																			.getJsonValue(jo,
																					webShowInfo.getWebTitle()));
																	String webDate = escapeForScript(dateBuffer.toString());
																	String webContent = escapeForScript(Util
																			.getJsonValue(jo,
																					webShowInfo.getWebContent()));
																	// This builds three quoted arguments:
																	// showWeb("title", "date", "content").
																	String webparams = "\"" + webTitle + "\"" + ","
																			+ "\"" + webDate + "\"" + "," + "\""
																			+ webContent + "\"";
																	// A javascript: URL runs the call inside the already
																	// loaded asset page.
																	webView.loadUrl("javascript:showWeb(" + webparams
																			+ ")");
																}

																return true;
															}
														};

	/**
	 * Escapes text for a double-quoted JS string argument. The backslash must be replaced first.
	 * Otherwise the backslashes added by the later replacements get doubled: a newline would end
	 * up as \\n instead of \n inside the JS string.
	 */
	private static String escapeForScript(String text)
	{
		// Both quote kinds are escaped, so the text cannot close the string literal it is placed
		// in.
		return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t")
				.replace("\b", "\\b").replace("\f", "\\f").replace("'", "\\'").replace("\"", "\\\"");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		webView = new WebView(this);

		// 隐藏活动右侧图标
		getHeaderRightButton().setVisibility(View.GONE);

		// 添加WebView到活动中
		this.addView(webView);

		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		// JavaScript must be enabled for the showWeb call to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// On API levels 12 through 16 the platform adds a searchBoxJavaBridge_ object. It is
		// removed so page scripts cannot call it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// This client is what starts the data request once the page has loaded.
		webView.setWebViewClient(webViewClient);

		// 初始化页面
		htmlUrl = "file:///android_asset/webViewShow.html";
		webView.loadUrl(htmlUrl);

		progressDialog = new GDMAProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		// Cannot be cancelled by the user. It is closed only when the asset page finishes loading.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载页面，请稍候。。。");
		progressDialog.show();

		// 获取传递参数
		intent = getIntent();
		// The starting intent must carry a WebShowInfo extra. The title, service name, parameters
		// and JSON keys all come from it.
		webShowInfo = (WebShowInfo) intent.getExtras().get("WebShowInfo");
		setActivityHeaderTitle(webShowInfo.getTitle());
	}

	private WebViewClient	webViewClient	= new WebViewClient()
											{
												@Override
												public void onPageFinished(WebView view, String url)
												{
													// 本地页面加载完成后再请求数据
													if(url.equals(htmlUrl)){
														progressDialog.cancel();
														//调用数据加载服务
														try{
															HttpService.getInstance().callService(WebViewShowActivity.this,
																	webShowInfo.getServiceName(),
																	webShowInfo.getNames(),
																	webShowInfo.getValues(),
																	onServiceResponse);
														}catch(UnsupportedEncodingException e){
															MessageBox.showMessageDialog(WebViewShowActivity.this,activityNameString,
																	"抱歉，网络服务出错，请您稍后重试。");
														}

													}
												}

												@Override
												public void onReceivedSslError(WebView view, SslErrorHandler handler,
														SslError error)
												{
													// On any SSL error the load is cancelled rather than
													// allowed to proceed.
													handler.cancel();
												}
											};

}
