/*
 * Application object holding the logged-in user view, a related user view and a bill-changed flag.
 * onCreate points HttpService at the server address, taken from the "gzmobile.server" system
 * property or a built-in default, and initializes the map SDK. Both user setters notify the single
 * listener before storing the new value.
 */
package com.highsoft.gzmobile;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.http.HttpService;

public class GDMAApplication extends Application{

	public static final String UnLoginMessage="登录已失效，请重新登录。";
	
	private UserView userView;
	private UserView relaUserView;
	
	//用户View变化监听器
	private UserViewChangedListener userViewChangedListener;
	//账单模块是否变化
	private boolean billChange;
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		//初始化地址
		HttpService.getInstance().setBaseAddress(System.getProperty("gzmobile.server", "https://mobile-server.example:8081/MobileServer/"));
		//初始化地图
		SDKInitializer.initialize(this);
		// The base Application.onCreate runs only after the service address and map SDK are set
		// up.
		super.onCreate();
	}
	
	
	/**
	 * 获取当前登录的用户View信息
	 */
	public UserView getUserView() {
		return userView;
	}
	
	public void setUserView(UserView uv) {
		// The listener runs before the field is assigned, so getUserView still returns the old
		// user during the callback. Passing null here is how other screens log the user out.
		if (this.userViewChangedListener != null)
			this.userViewChangedListener.userViewChanged(uv);
		this.userView = uv;
	}
	
	public boolean isBillChange() {
		return billChange;
	}

	public void setBillChange(boolean billChange) {
		this.billChange = billChange;
	}

	public UserView getRelaUserView() {
		return relaUserView;
	}

	public void setRelaUserView(UserView relaUserView) {
		// Uses the same listener as setUserView, so the callback cannot tell which of the two
		// views changed.
		if (this.userViewChangedListener != null)
			this.userViewChangedListener.userViewChanged(relaUserView);
		this.relaUserView = relaUserView;
	}
	
	interface UserViewChangedListener {
		public void userViewChanged(UserView newUserView);
	}
	
}
