/*
 * Shows a long toast up to three times, about three seconds apart. initToast shows it and hands
 * off to execToast, which schedules the next initToast call with the count raised by one.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 延长toast显示时间
 */
public class LongToast {
	
	private void execToast(final Toast toast, final int cnt){
		
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Cancelling each one-shot Timer ends its thread before the next Timer is created.
				timer.cancel();
				initToast(toast, cnt + 1);
			}
		}, 3000);
	}

	/**
	 * 重复显示Toast，最多显示三次
	 * @param toast
	 * @param cnt
	 */
	private void initToast(Toast toast, int cnt){
		// Counts 0, 1 and 2 pass, so the toast is shown three times.
		if(cnt <= 2){
			toast.show();
			execToast(toast, cnt);
		}
	}
	
	// 创建一个toast提示
	public void invokeLongTimeToast(String info, Activity activity){
		Toast toast = Toast.makeText(activity, info, Toast.LENGTH_LONG);
		initToast(toast, 0);
	}
}
