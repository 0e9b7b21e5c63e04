/*
 * Shows a registration agreement as a fixed HTML page in a WebView and lets the user move on to a
 * form screen from the header's right button. In onCreate the activity sets its header, adds the
 * open_my_account layout, keeps its WebView in a field and calls doPage, which loads the static
 * markup. Two HttpServiceHandler fields form a two-step chain. handler reads a list response,
 * takes the objectId of the first entry and calls the "systemNoticeContent" service with
 * nexthandler. nexthandler loads the returned "pageContent" into the same WebView, replacing
 * whatever page it showed. Both page loads write into the webView field, so they depend on
 * onCreate having assigned it first.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header title, header right button and addViewById are not declared here, so they come from
 * DetailListActivity; this class only fills the content area and wires the button.
 */
public class OpenMyAccountActivity extends DetailListActivity {

	/**
	 * One value serves as the header title in onCreate and as the dialog title when the follow-up
	 * request cannot be encoded, so changing it changes both.
	 */
	protected String activityNameString = "注册协议";	
	/**
	 * Assigned once in onCreate and written again by doPage and nexthandler; a call to either
	 * before onCreate assigns it would throw NullPointerException.
	 */
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate call, and the inherited header and content
		// helpers below are used only after it.
		super.onCreate(savedInstanceState);
		
		setActivityHeaderTitle(activityNameString);
		
		// The inherited right-hand header button is reused as the agree control: new background,
		// made visible, and wired to confirmListener.
		ImageButton hrButton = getHeaderRightButton();
		hrButton.setBackgroundResource(R.drawable.agree_state);
		hrButton.setVisibility(View.VISIBLE);
		hrButton.setOnClickListener(confirmListener);

		// Inflates the layout into the activity's content area and casts the returned root to
		// LinearLayout; a layout with another root type would throw ClassCastException here.
		LinearLayout mainLinearLayout = (LinearLayout) this.addViewById(R.layout.open_my_account);		
		View child = mainLinearLayout.findViewById(R.id.open_account_web);		
		// If the layout lacks open_account_web, findViewById returns null and the first WebView
		// call below throws.
		webView = (WebView)child;
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		// The page is transparent, so the activity background shows through it.
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// Remove the script bridge that these WebView versions expose by default
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) 
        	webView.removeJavascriptInterface("searchBoxJavaBridge_");
		
		String[] key = {"noticeType"};
		String[] value = {"MH03"};
		
		// Runs after the script bridge is removed, so the built-in page is never loaded while that
		// interface is still present.
		doPage();
	}
	
	/**
	 * Loads the built-in agreement without any network call. The markup is passed as a string with
	 * no base URL, so relative references in it would have no origin to resolve against. The
	 * default font size is set to 13, below the WebView default of 16. nexthandler repeats the
	 * same two steps, so both pages render at one size.
	 */
	private void doPage()
	{
		// The text is written as Unicode escapes, so it does not depend on the encoding the source
		// file is saved in. The \r\n\t pieces only format the markup: HTML collapses that
		// whitespace, so visible breaks come from the div and br tags and indentation from the
		// runs of &nbsp;.
		String pageContent="<div>"+
				"\r\n\t&nbsp;&nbsp;&nbsp;"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7532\u65b9\uff1a\u624b\u673a\u6ce8\u518c\u7528\u6237&nbsp;&nbsp;&nbsp;&nbsp;</div>\u4e59\u65b9\uff1a\u793a\u4f8b\u80fd\u6e90\u96c6\u56e2\u5404\u4f9b\u7535\u5c40&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; \u4e3a\u660e\u786e\u53cc\u65b9\u7684\u6743\u5229\u548c\u4e49\u52a1\uff0c\u89c4\u8303\u53cc\u65b9\u4e1a\u52a1\u884c\u4e3a\uff0c\u7532\u65b9\u3001\u4e59\u65b9\u672c\u7740\u5e73\u7b49\u4e92\u5229\u7684\u539f\u5219\uff0c\u5c31\u5ba2\u670d\u670d\u52a1\u76f8\u5173\u4e8b\u5b9c\u8fbe\u6210\u672c\u534f\u8bae\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u4e00\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u5b9a\u4e49&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u4e0b\u5217\u7528\u8bed\u5728\u672c\u534f\u8bae\u4e2d\u7684\u542b\u4e49\u4e3a\uff1a&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&ldquo;\u624b\u673a\u8425\u4e1a\u5385&rdquo;\u662f\u6307\u901a\u8fc7\u624b\u673a\u7ec8\u7aef\u548c\u65e0\u7ebf\u7f51\u7edc\u4e3a\u5ba2\u6237\u63d0\u4f9b\u81ea\u52a9\u670d\u52a1\u7684\u865a\u62df\u8425\u4e1a\u5385\u3002\u4f9b\u7535\u5c40\u901a\u8fc7\u624b\u673a\u8425\u4e1a\u5385\u4e3a\u5ba2\u6237\u63d0\u4f9b\u7528\u7535\u67e5\u8be2\u3001\u4e1a\u6269\u4fe1\u606f\u67e5\u8be2\u3001\u6b20\u8d39\u67e5\u8be2\u3001\u4e1a\u6269\u8425\u4e1a\u4ee5\u53ca\u624b\u673a\u7f34\u8d39\u7b49\u670d\u52a1\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u4e8c\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u7532\u65b9\u6743\u5229\u3001\u4e49\u52a1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u4e00\u3001\u6743\u5229\u3000&nbsp;&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u4e00\uff09\u7532\u65b9\u81ea\u613f\u7533\u8bf7\u6ce8\u518c\u4e59\u65b9\u624b\u673a\u5ba2\u670d\u3001\u77ed\u4fe1\u5ba2\u670d\uff0c\u7ecf\u4e59\u65b9\u540c\u610f\u540e\uff0c\u5c06\u6709\u6743\u6839\u636e\u6ce8\u518c\u9879\u76ee\u7684\u4e0d\u540c\u4eab\u53d7\u4e0d\u540c\u7684\u670d\u52a1\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u3000<span>&nbsp;&nbsp;</span>\uff08\u4e8c\uff09\u7532\u65b9\u5728\u6ce8\u518c\u671f\u5185\u6709\u6743\u529e\u7406\u624b\u673a\u5ba2\u670d\u6ce8\u9500\u624b\u7eed\u3002<span>&nbsp;&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>\uff08\u4e09\uff09\u7532\u65b9\u5bf9\u4e59\u65b9\u7f51\u4e0a\u5ba2\u670d\u670d\u52a1\u5982\u6709\u7591\u95ee\u3001\u5efa\u8bae\u6216\u610f\u89c1\u65f6\uff0c\u53ef\u62e8\u6253\u7535\u8bdd&ldquo;95598&rdquo;\u3001\u767b\u5f55\u4e59\u65b9\u7f51\u7ad9\u6216\u5230\u4e59\u65b9\u5404\u8425\u4e1a\u7f51\u70b9\u8fdb\u884c\u54a8\u8be2\u548c\u6295\u8bc9\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u4e8c\u3001\u4e49\u52a1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u3000&nbsp;&nbsp;\uff08\u4e00\uff09\u7532\u65b9\u529e\u7406\u7f51\u4e0a\u5ba2\u670d\u6ce8\u518c\u3001\u6ce8\u9500\u3001\u53d8\u66f4\u7b49\u624b\u7eed\uff0c\u5e94\u4fdd\u8bc1\u63d0\u4f9b\u7684\u8d44\u6599\u771f\u5b9e\u3001\u51c6\u786e\u3001\u5b8c\u6574\u3002&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u3000&nbsp;&nbsp;\uff08\u4e8c\uff09\u7532\u65b9\u529e\u7406\u7f51\u4e0a\u5ba2\u6237\u4e1a\u52a1\u5e94\u76f4\u63a5\u767b\u5f55\u4e59\u65b9\u7f51\u7ad9\uff0c\u800c\u4e0d\u8981\u901a\u8fc7\u90ae\u4ef6\u6216\u5176\u4ed6\u7f51\u7ad9\u63d0\u4f9b\u7684\u94fe\u63a5\u767b\u5f55\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u3000&nbsp;&nbsp;\uff08\u4e09\uff09\u7532\u65b9\u5fc5\u987b\u59a5\u5584\u4fdd\u7ba1\u672c\u4eba\u5ba2\u6237\u7528\u6237\u7f16\u53f7\u3001\u624b\u673a\u53f7\u7801\u4ee5\u53ca\u5bc6\u7801\uff0c\u5e76\u5bf9\u901a\u8fc7\u4ee5\u4e0a\u4fe1\u606f\u5b8c\u6210\u7684\u91d1\u878d\u4ea4\u6613\u8d1f\u8d23\u3002\u3000&nbsp;&nbsp;&nbsp;&nbsp;<br/>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u56db\uff09\u7532\u65b9\u5e94\u6309\u7167\u673a\u5bc6\u7684\u539f\u5219\u8bbe\u7f6e\u548c\u4fdd\u7ba1\u5bc6\u7801\uff1a\u907f\u514d\u4f7f\u7528\u59d3\u540d\u3001\u751f\u65e5\u3001\u7535\u8bdd\u53f7\u7801\u7b49\u4e0e\u672c\u4eba\u660e\u663e\u76f8\u5173\u7684\u4fe1\u606f\u4f5c\u4e3a\u5bc6\u7801\uff1b\u4e0d\u5f97\u5c06\u672c\u4eba\u5bc6\u7801\u63d0\u4f9b\u7ed9\u9664\u6cd5\u5f8b\u89c4\u5b9a\u5916\u7684\u4efb\u4f55\u4eba\uff1b\u91c7\u53d6\u5176\u4ed6\u5408\u7406\u63aa\u65bd\uff0c\u9632\u6b62\u672c\u4eba\u5bc6\u7801\u88ab\u7a83\u53d6\u3002\u7531\u4e8e\u5bc6\u7801\u6cc4\u9732\u9020\u6210\u7684\u540e\u679c\u7531\u7532\u65b9\u627f\u62c5\u3002&nbsp;&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u4e94\uff09\u7532\u65b9\u5ba2\u6237\u8bc1\u4e66\u5728\u6709\u6548\u671f\u5185\u635f\u6bc1\u3001\u9501\u7801\u3001\u9057\u5931\u6216\u7f51\u4e0a\u5ba2\u670d\u5bc6\u7801\u6cc4\u9732\u3001\u9057\u5fd8\uff0c\u5e94\u53ca\u65f6\u5230\u8425\u4e1a\u7f51\u70b9\u529e\u7406\u66f4\u6362\u3001\u89e3\u9501\u3001\u6302\u5931\u6216\u5bc6\u7801\u91cd\u7f6e\u624b\u7eed\u3002\u529e\u59a5\u4e0a\u8ff0\u624b\u7eed\u4e4b\u524d\u6240\u4ea7\u751f\u7684\u4e00\u5207\u540e\u679c\u7531\u7532\u65b9\u627f\u62c5\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u3000&nbsp;&nbsp;\uff08\u516d\uff09\u7532\u65b9\u4e0d\u5f97\u4ee5\u4e0e\u7b2c\u4e09\u65b9\u53d1\u751f\u7ea0\u7eb7\u4e3a\u7406\u7531\u62d2\u7edd\u652f\u4ed8\u5e94\u4ed8\u4e59\u65b9\u7684\u6b3e\u9879\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u3000&nbsp;&nbsp;\uff08\u4e03\uff09\u7532\u65b9\u4e0d\u5f97\u6709\u610f\u8bcb\u6bc1\u3001\u635f\u5bb3\u4e59\u65b9\u58f0\u8a89\u6216\u6076\u610f\u653b\u51fb\u4e59\u65b9\u7f51\u4e0a\u5ba2\u670d\u7cfb\u7edf\u3001\u77ed\u4fe1\u7cfb\u7edf\u3002</div>"+
				"\r\n\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; \uff08\u516b\uff09\u7532\u65b9\u529e\u7406\u624b\u673a\u5ba2\u670d\u4e1a\u52a1\u65f6\uff0c\u5982\u5176\u4f7f\u7528\u670d\u52a1\u529f\u80fd\u6d89\u53ca\u5230\u4e59\u65b9\u5176\u4ed6\u4e1a\u52a1\u89c4\u5b9a\u6216\u89c4\u5219\u7684\u9700\u540c\u65f6\u9075\u5b88\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u4e09\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u4e59\u65b9\u6743\u5229\u3001\u4e49\u52a1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u4e00\u3001\u6743\u5229&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;\u4e00\uff09\u4e59\u65b9\u6709\u6743\u6839\u636e\u7532\u65b9\u8d44\u4fe1\u60c5\u51b5\uff0c\u51b3\u5b9a\u662f\u5426\u53d7\u7406\u7532\u65b9\u7684\u6ce8\u518c\u7533\u8bf7\u3002&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;\uff08\u4e8c\uff09\u4e59\u65b9\u5177\u6709\u5bf9\u624b\u673a\u5ba2\u670d\u7cfb\u7edf\u529f\u80fd\u4ee5\u53ca\u77ed\u4fe1\u8fdb\u884c\u5347\u7ea7\u3001\u6539\u9020\u7684\u6743\u5229\u3002&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u4e09\uff09\u5bf9\u4e8e\u7532\u65b9\u4e0d\u9075\u5b88\u4e59\u65b9\u6709\u5173\u4e1a\u52a1\u89c4\u5b9a\u6216\u5b58\u5728\u6076\u610f\u64cd\u4f5c\u3001\u8bcb\u6bc1\u3001\u635f\u5bb3\u4e59\u65b9\u58f0\u8a89\u7b49\u884c\u4e3a\u7684\uff0c\u4e59\u65b9\u6709\u6743\u5355\u65b9\u7ec8\u6b62\u5411\u7532\u65b9\u63d0\u4f9b\u7f51\u4e0a\u5ba2\u670d\u670d\u52a1\uff0c\u5e76\u4fdd\u7559\u8ffd\u7a76\u7532\u65b9\u8d23\u4efb\u7684\u6743\u5229\u3002\u3000&nbsp;&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u56db\uff09\u4e59\u65b9\u6839\u636e\u7532\u65b9\u7684\u624b\u673a\u5ba2\u670d\u4e1a\u52a1\u6307\u4ee4\u529e\u7406\u4e1a\u52a1\uff0c\u5bf9\u6240\u6709\u4f7f\u7528\u7532\u65b9\u6ce8\u518c\u5361\u53f7\u3001\u5ba2\u6237\u7f16\u53f7\u3001\u624b\u673a\u53f7\u7801\u4ee5\u53ca\u5bc6\u7801\u8fdb\u884c\u7684\u64cd\u4f5c\u5747\u89c6\u4e3a\u7532\u65b9\u6240\u4e3a\uff0c\u8be5\u64cd\u4f5c\u6240\u4ea7\u751f\u7684\u7535\u5b50\u4fe1\u606f\u8bb0\u5f55\u5747\u4e3a\u4e59\u65b9\u5904\u7406\u7f51\u4e0a\u5ba2\u670d\u4e1a\u52a1\u7684\u6709\u6548\u51ed\u636e\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;\uff08\u4e94\uff09\u4e59\u65b9\u56e0\u4ee5\u4e0b\u60c5\u51b5\u6ca1\u6709\u6b63\u786e\u6267\u884c\u7532\u65b9\u63d0\u4ea4\u7684\u7f51\u4e0a\u5ba2\u670d\u4e1a\u52a1\u6307\u4ee4\uff0c\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t<span>&nbsp; &nbsp;1</span>\u3001\u4e59\u65b9\u63a5\u6536\u5230\u7684\u6307\u4ee4\u4fe1\u606f\u4e0d\u660e\u3001\u5b58\u5728\u4e71\u7801\u3001\u4e0d\u5b8c\u6574\u7b49\u3002&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3\u3001\u4e0d\u53ef\u6297\u529b\u6216\u5176\u4ed6\u4e0d\u5c5e\u4e59\u65b9\u8fc7\u5931\u7684\u60c5\u51b5\u3002"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; \u4e8c\u3001\u4e49\u52a1&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u4e00\uff09\u4e59\u65b9\u5bf9\u4e8e\u624b\u673a\u5ba2\u670d\u6240\u4f7f\u7528\u7684\u76f8\u5173\u8f6f\u4ef6\u7684\u5408\u6cd5\u6027\u627f\u62c5\u8d23\u4efb\u3002<span>&nbsp;&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>\uff08\u4e8c\uff09\u4e59\u65b9\u8d1f\u8d23\u53ca\u65f6\u4e3a\u7532\u65b9\u529e\u7406\u624b\u673a\u5ba2\u670d\u6ce8\u518c\u624b\u7eed\uff0c\u5e76\u6309\u7532\u65b9\u6ce8\u518c\u529f\u80fd\u7684\u4e0d\u540c\u4e3a\u7532\u65b9\u63d0\u4f9b\u76f8\u5e94\u7684\u624b\u673a\u5ba2\u670d\u670d\u52a1\u3002<span>&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>\uff08\u4e09\uff09\u4e59\u65b9\u8d1f\u8d23\u5411\u7532\u65b9\u63d0\u4f9b\u624b\u673a\u5ba2\u670d\u4e1a\u52a1\u54a8\u8be2\u670d\u52a1\uff0c\u5e76\u5728\u4e59\u65b9\u7f51\u7ad9\u516c\u5e03\u529f\u80fd\u4ecb\u7ecd\u3001\u70ed\u70b9\u89e3\u7b54\u3001\u4ea4\u6613\u89c4\u5219\u7b49\u5185\u5bb9\u3002<span>&nbsp;&nbsp;<br />"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>\uff08\u56db\uff09\u4e59\u65b9\u5bf9\u7532\u65b9\u63d0\u4f9b\u7684\u7533\u8bf7\u8d44\u6599\u548c\u5176\u4ed6\u4fe1\u606f\u6709\u4fdd\u5bc6\u7684\u4e49\u52a1\uff0c\u4f46\u6cd5\u5f8b\u6cd5\u89c4\u53e6\u6709\u89c4\u5b9a\u7684\u9664\u5916\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u56db\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u6cd5\u5f8b\u9002\u7528\u6761\u6b3e</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u672c\u534f\u8bae\u7684\u6210\u7acb\u3001\u751f\u6548\u3001\u5c65\u884c\u548c\u89e3\u91ca\uff0c\u5747\u9002\u7528\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd\u6cd5\u5f8b\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u672c\u534f\u8bae\u662f\u4e59\u65b9\u7684\u5176\u4ed6\u65e2\u6709\u534f\u8bae\u548c\u7ea6\u5b9a\u7684\u8865\u5145\u800c\u975e\u66ff\u4ee3\u6587\u4ef6\uff0c\u5982\u672c\u534f\u8bae\u4e0e\u5176\u4ed6\u65e2\u6709\u534f\u8bae\u548c\u7ea6\u5b9a\u6709\u51b2\u7a81\uff0c\u6d89\u53ca\u7f51\u4e0a\u5ba2\u670d\u4e1a\u52a1\u5185\u5bb9\u7684\uff0c\u5e94\u4ee5\u672c\u534f\u8bae\u4e3a\u51c6\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u4e94\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u4e89\u8bae\u7684\u89e3\u51b3&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u53cc\u65b9\u5728\u5c65\u884c\u672c\u534f\u8bae\u7684\u8fc7\u7a0b\u4e2d\uff0c\u5982\u53d1\u751f\u4e89\u8bae\uff0c\u5e94\u534f\u5546\u89e3\u51b3\u3002\u534f\u5546\u4e0d\u6210\u7684\uff0c\u4efb\u4f55\u4e00\u65b9\u5747\u53ef\u5411\u4e59\u65b9\u6240\u5728\u5730\u4eba\u6c11\u6cd5\u9662\u63d0\u8d77\u8bc9\u8bbc\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u516d\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u534f\u8bae\u7684\u4e2d\u6b62\u548c\u7ec8\u6b62</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u7532\u65b9\u5b8c\u6210\u4e59\u65b9\u7f51\u4e0a\u5ba2\u670d\u7684\u6ce8\u9500\u624b\u7eed\u65f6\uff0c\u672c\u534f\u8bae\u5373\u4e3a\u7ec8\u6b62\u3002</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u5728\u7532\u65b9\u8fdd\u53cd\u672c\u534f\u8bae\u89c4\u5b9a\u6216\u5176\u4ed6\u4e59\u65b9\u4e1a\u52a1\u89c4\u5b9a\u7684\u60c5\u51b5\u4e0b\uff0c\u4e59\u65b9\u6709\u6743\u4e2d\u6b62\u6216\u7ec8\u6b62\u672c\u534f\u8bae\u3002\u534f\u8bae\u7ec8\u6b62\u5e76\u4e0d\u610f\u5473\u7740\u7ec8\u6b62\u524d\u6240\u53d1\u751f\u7684\u672a\u5b8c\u6210\u4ea4\u6613\u6307\u4ee4\u7684\u64a4\u9500\uff0c\u4e5f\u4e0d\u80fd\u6d88\u9664\u56e0\u7ec8\u6b62\u524d\u7684\u4ea4\u6613\u6240\u5e26\u6765\u7684\u4efb\u4f55\u6cd5\u5f8b\u540e\u679c\u3002&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t\u7b2c\u4e03\u6761<span>&nbsp;&nbsp;&nbsp;&nbsp;</span>\u534f\u8bae\u7684\u6548\u529b\u548c\u751f\u6548&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u672c\u534f\u8bae\u7684\u4efb\u4f55\u6761\u6b3e\u5982\u56e0\u4efb\u4f55\u539f\u56e0\u800c\u88ab\u786e\u8ba4\u65e0\u6548\uff0c\u90fd\u4e0d\u5f71\u54cd\u672c\u534f\u8bae\u5176\u4ed6\u6761\u6b3e\u7684\u6548\u529b\u3002&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</div>"+
				"\r\n\t<div>"+
				"\r\n\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u672c\u534f\u8bae\u81ea\u4e59\u65b9\u5728\u624b\u673a\u5ba2\u670d\u7cfb\u7edf\u4e3a\u7532\u65b9\u5b8c\u6210\u6ce8\u518c\u8d77\u751f\u6548\u3002</div>"+
				"\r\n<div>"+
				"\r\n<p>"+
				"\r\n\t&nbsp;</p>";
				
		// The Java string is passed as characters and declared as UTF-8 HTML. The null history URL
		// leaves no meaningful entry for going back to this page.
		webView.loadDataWithBaseURL(null, pageContent, "text/html",
				 "utf-8", null);
		webView.getSettings().setDefaultFontSize(13);
	}
	
	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so this
	 * listener is already non-null when onCreate attaches it to the header button.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
        
		@Override
		public void onClick(View v) {
			
			// Explicit intent with no extras; this activity is not finished, so pressing back on
			// the form returns to the agreement.
			Intent intent = new Intent(OpenMyAccountActivity.this, OpenMyAccountFormActivity.class);
			startActivity(intent);
					
		}
    };
    
    /**
     * First step of the request chain. It expects a JSON object with "result", "msg" and a
     * "titleList" array, and turns a successful list into a request for one item's content.
     */
    private HttpServiceHandler handler = new HttpServiceHandler(){

		@Override
		protected void init() {
			// Gives the handler this activity as its context, the same activity passed to
			// callService below.
			setContext(OpenMyAccountActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			// Both values are read as strings through Util; only result affects the flow.
			String subResult = Util.getJsonValue(json, "result");
			String subMsg = Util.getJsonValue(json, "msg");
			
			// Comparing with the literal first avoids a NullPointerException when result is
			// absent; any value other than "0" skips straight to the final return.
			if("0".equals(subResult)){
				JSONArray titleList = null;
				try {
					// getJSONArray throws JSONException when the key is absent or not an array;
					// that exception is caught below and the method returns without sending the
					// second request.
					titleList = json.getJSONArray("titleList");
					if(titleList != null){
						// Only the first list entry is used. For titleList
						// [{"objectId":"A"},{"objectId":"B"}] the request carries objectId "A" and
						// "B" is ignored. For an empty array, optJSONObject(0) returns null rather
						// than throwing.
						String objectId = Util.getJsonValue(titleList.optJSONObject(0), "objectId");
					    String[] key = {"objectId"};
					    String[] value = {objectId};
					    try
					    {
					        // key and value are parallel arrays paired by index, here the single
					        // pair objectId to the extracted id. The response is delivered to
					        // nexthandler, not to this handler.
					        HttpService.getInstance().callService(OpenMyAccountActivity.this,
					            "systemNoticeContent", key, value, nexthandler);
					    }
					    catch (UnsupportedEncodingException e)
					    {
					    	// Shown when callService reports UnsupportedEncodingException while
					    	// building the request; the dialog is titled with activityNameString
					    	// and no retry is made.
					    	MessageBox.showMessageDialog(OpenMyAccountActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
					    }
					}
				} catch (JSONException e) {
					// A malformed list returns the same value as success, so callers of this
					// handler cannot tell the two apart from the return value.
					return true;
				}
			}
				
			// Reached for a non-"0" result and after a request was sent or failed to encode; every
			// path ends with true.
			return true;
		}
	};
	
	/**
	 * Second step of the chain. It receives the content response for the objectId chosen by
	 * handler and shows it in place of the current page.
	 */
	protected HttpServiceHandler nexthandler = new HttpServiceHandler(){

        @Override
        protected void init() {
            // Same context binding as in handler, tying this step to this activity.
            setContext(OpenMyAccountActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
            // pageContent is taken as an HTML fragment; no result check is made here, so whatever
            // string Util returns for the key is rendered.
            String subPageContent = Util.getJsonValue(json, "pageContent");
            // Loading replaces the page doPage showed, with the same MIME type, encoding and null
            // base and history URLs.
            webView.loadDataWithBaseURL(null, subPageContent, "text/html",
                    "utf-8", null);
            // Repeats doPage's font size so the loaded content renders at the same size as the
            // built-in agreement.
            webView.getSettings().setDefaultFontSize(13);        
            return true;
        }
    };
}
