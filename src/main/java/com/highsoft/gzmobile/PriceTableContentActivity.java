/*
 * Shows electricity price tables for four customer categories: a spinner lists the categories, and
 * picking one makes only that category's content sections of the price_standard_content layout
 * visible and hides the rest. onCreate has to load the layout before initView looks up the spinner
 * and the seven sections, and setClick runs last because its listener uses them. The class also
 * holds a WebViewClient that hands link clicks to Attach and a WebChromeClient that turns page
 * alerts into native dialogs titled with the screen name.
 */
package com.highsoft.gzmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.highsoft.gzmobile.common.Attach;
import com.highsoft.gzmobile.widget.GDMAProgressDialog;

public class PriceTableContentActivity extends HeaderFooterActivity {
	
	private static final String TAG="PriceTableContentActivity";
	
	/**
	 * Spinner labels; their order fixes the positions 0 to 3 that the selection switch maps to
	 * content sections.
	 */
	private String[] arrayStrings;
	
	protected String activityNameString = "电价信息";
	
	private Spinner calsify_spinner;//种类选择下拉框
	
	private ArrayAdapter<String> spinner_adapter;

	/**
	 * Some categories span two sections, so visibility is set per section rather than per
	 * category.
	 */
	private View view01,view02,view03,view04,view05,view06,view07;//要显示的内容所在的栏目
	
	private GDMAProgressDialog progressDialog;

	private WebViewClient webViewClient = new WebViewClient() {

		public void onPageFinished(WebView view, String url) {
			progressDialog.cancel();
		}

		// Returning true keeps the WebView from navigating itself; each link is opened through
		// Attach instead, and a failure is logged with its URL and reported in a short toast.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Attach attach = new Attach(PriceTableContentActivity.this, url);
			try {
				attach.openServerFile();
			} catch (Exception e) {
				Log.e(TAG, "openServerFile failed: " + url, e);
				Toast.makeText(PriceTableContentActivity.this, "文件打开失败", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling aborts the load on any certificate error instead of continuing.
			handler.cancel();
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		// Returning true tells the WebView the alert is handled here; result.confirm() in the OK
		// handler must run or the page's script stays blocked waiting on the alert.
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PriceTableContentActivity.this);
			builder.setTitle(activityNameString);
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.v(activityNameString, "Message:"+message+",line:"+lineNumber+"source:"+sourceID);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById calls return views from
		// this layout.
		setContentView(R.layout.price_standard_content);
		setActivityHeaderTitle(activityNameString);
		initView();
		initDate();
		setClick();
	}

	private void initDate() {
	}

    //设置spinner的点击事件监听器
    private void setClick() {
    	calsify_spinner.setOnItemSelectedListener(new 
    			AdapterView.OnItemSelectedListener() {
				// Every case sets all seven sections, so the outcome never depends on the previous
				// choice; e.g. position 2 leaves only view04 and view05 visible. Any other
				// position changes nothing.
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Log.d(TAG, "选择："+arg2);
					switch (arg2) {
					case 0:
						//居民生活用电
						view01.setVisibility(View.VISIBLE);
						view02.setVisibility(View.GONE);
						view03.setVisibility(View.GONE);
						view04.setVisibility(View.GONE);
						view05.setVisibility(View.GONE);
						view06.setVisibility(View.GONE);
						view07.setVisibility(View.GONE);
						break;
					case 1:
						//一般工商业及其它用电
						view01.setVisibility(View.GONE);
						view02.setVisibility(View.VISIBLE);
						view03.setVisibility(View.VISIBLE);
						view04.setVisibility(View.GONE);
						view05.setVisibility(View.GONE);
						view06.setVisibility(View.GONE);
						view07.setVisibility(View.GONE);
						break;
					case 2:
						//大工业用电
						view01.setVisibility(View.GONE);
						view02.setVisibility(View.GONE);
						view03.setVisibility(View.GONE);
						view04.setVisibility(View.VISIBLE);
						view05.setVisibility(View.VISIBLE);
						view06.setVisibility(View.GONE);
						view07.setVisibility(View.GONE);
						break;
					case 3:
						//农业生产用电
						view01.setVisibility(View.GONE);
						view02.setVisibility(View.GONE);
						view03.setVisibility(View.GONE);
						view04.setVisibility(View.GONE);
						view05.setVisibility(View.GONE);
						view06.setVisibility(View.VISIBLE);
						view07.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
    }

    //初始化布局
    private void initView() {
        calsify_spinner = (Spinner) findViewById(R.id.calsify_spinner);
        //数据
        arrayStrings = new String[] {"居民生活用电","一般工商业及其它用电","大工业用电","农业生产用电"};
        //适配器
        spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,arrayStrings);
        //设置下拉列表的样式
        spinner_adapter.setDropDownViewResource(R.layout.spinner_item);
        //将适配器添加到下拉列表上
        calsify_spinner.setAdapter(spinner_adapter);
        
        //初始化要显示的内容的栏目
        view01 = (View) findViewById(R.id.view01);
        view02 = (View) findViewById(R.id.view02);
        view03 = (View) findViewById(R.id.view03);
        view04 = (View) findViewById(R.id.view04);
        view05 = (View) findViewById(R.id.view05);
        view06 = (View) findViewById(R.id.view06);
        view07 = (View) findViewById(R.id.view07);
        
	}
    private void isVisiavle(Boolean isGone){
    }
}
