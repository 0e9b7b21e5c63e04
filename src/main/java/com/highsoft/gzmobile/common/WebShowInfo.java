/*
 * A Serializable value object that carries what a web-content page shows: a header title, a
 * service name, two string arrays for table names and values, and a web title, date and body. The
 * constructor sets every field once, and the getters only read them; the arrays are stored as
 * given.
 */
package com.highsoft.gzmobile.common;

import java.io.Serializable;

public class WebShowInfo implements Serializable {
	
	/**
	 * Fixed so that serialized instances keep matching this class as long as its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5605010655742802162L;

	private String webTitle;		//WebView内容标题

	private String webDate;			//WebView内容更新日期

	private String webContent;		//WebView内容正文

	private String title;			//页面顶部Header标题

	private String serviceName;		//服务名称

	private String[] names;			//表格数据名
	
	private String[] values;		//表格数据值

	/**
	 * The argument order differs from the field order: header title and service name come first,
	 * then the two arrays, then the web title, date and body.
	 */
	public WebShowInfo(String title, String serviceName, String[] names, String[] values,
					   String webTitle, String webDate, String webContent) {
		this.title = title;
		this.serviceName = serviceName;
		this.names = names;
		this.values = values;
		this.webTitle = webTitle;
		this.webDate = webDate;
		this.webContent = webContent;
	}

	public String getWebTitle() {
		return webTitle;
	}

	public String getWebDate() {
		return webDate;
	}

	public String getWebContent() {
		return webContent;
	}

	public String[] getNames() {
		return names;
	}

	public String[] getValues() {
		return values;
	}

	public String getTitle() {
		return title;
	}

	public String getServiceName() {
		return serviceName;
	}


}
