/*
 * Adapter for lists of outlets and self-service terminals that, after SimpleAdapter binds each
 * row, shows or hides the window-count and waiting rows together.
 */
package com.highsoft.gzmobile.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.highsoft.gzmobile.R;

import java.util.List;
import java.util.Map;

/**
 * 营业网点、自助终端列表的适配器。
 * 窗口数和等候人数只对有服务窗口的网点显示：windowsNum为"0"（自助终端没有窗口，
 * 没有该值时Util.getJsonInt也给"0"）时两行都隐藏。
 */
public class BusinessBarAdapt extends SimpleAdapter {


	public BusinessBarAdapt(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View sup = super.getView(position, convertView, parent);
		// String.valueOf turns both "0" and the number 0 into "0"; any other value, such as "3",
		// keeps both rows visible.
		boolean hasWindows = !"0".equals(String.valueOf(((Map<?, ?>) getItem(position)).get("windowsNum")));
		int visibility = hasWindows ? View.VISIBLE : View.GONE;
		// Both views are set on every call because rows are recycled, and a row hidden for a
		// terminal must be shown again for the next outlet.
		sup.findViewById(R.id.windows_layout).setVisibility(visibility);
		sup.findViewById(R.id.waits_layout).setVisibility(visibility);
		return sup;
	}
}
