// Plain stand-in for the Baidu map SDK (com.baidu.mapapi; a map renderer and online service, not rebuilt).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up of the map SDK, called once from Application.onCreate.
 */
public class SDKInitializer {

	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
