/*
 * Converts dp to px by delegating to ElectromotionCartActivity.dip2px.
 */
package com.highsoft.gzmobile.common;

import android.content.Context;

import com.highsoft.gzmobile.ElectromotionCartActivity;

/**
 * dp与px的换算。
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return ElectromotionCartActivity.dip2px(context, dpValue);
	}
}
