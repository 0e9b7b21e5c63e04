/*
 * Keeps one lazily created shared instance that remembers an Activity. checkLogined reports
 * whether the application object holds a UserView. login starts LoginActivity and finishes the
 * current activity. setActivity must be called before either method, because both dereference the
 * stored activity.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.content.Intent;

import com.highsoft.gzmobile.GDMAApplication;
import com.highsoft.gzmobile.LoginActivity;

public class LoginCheck {

	private static LoginCheck loginCheck;
	
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public static LoginCheck getInstance(){
		if(loginCheck == null){
			loginCheck = new LoginCheck();
		}
		return loginCheck;
	}

	private LoginCheck(){}
	
	/**
	 * 检查是否登录，true已登录，false未登录
	 */
	public boolean checkLogined(){
		UserView uv = ((GDMAApplication) activity.getApplication()).getUserView();
		if(uv == null){
			return false;
		}else{
			return true;
		}
		
	}
	
	public void login(){
		Intent intent = new Intent(activity,LoginActivity.class);
		activity.startActivity(intent);
		// Finishing here closes the current screen when the login screen opens.
		activity.finish();
	}
	
	
}
