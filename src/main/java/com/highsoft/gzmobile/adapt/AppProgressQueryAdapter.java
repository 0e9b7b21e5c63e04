/*
 * List adapter for progress-query results: SimpleAdapter binds the from/to columns, then getView
 * fills the second work-order number and hides each optional row whose value is empty.
 */
package com.highsoft.gzmobile.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.highsoft.gzmobile.R;

import java.util.List;
import java.util.Map;

/**
 * 业务进度查询结果列表的适配器，每行是一个工作单的HashMap（getItem返回该HashMap）。
 * queryType：1 工作单列表，2 手机号码列表；appTypeFlag：null（手机号码列表）、"-1"（按登录用户查询）
 * 或办理渠道代码。
 * 联系人、联系电话、处理环节、答复内容、第二个工单号各占一行，该行数据为空时隐藏；
 * 按登录用户查询时联系人和联系电话就是用户本人，这两行也隐藏。
 */
public class AppProgressQueryAdapter extends SimpleAdapter {

	private String appTypeFlag;

	public AppProgressQueryAdapter(Context context,
			List<? extends Map<String, ?>> data, int queryType, String appTypeFlag,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.appTypeFlag = appTypeFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView may hand back a recycled row, so the visibility of every optional row is
		// set on each call; skipping one would leave the state of an earlier item in place.
		View sup = super.getView(position, convertView, parent);
		Map<?, ?> row = (Map<?, ?>) getItem(position);
		// Example: with appTypeFlag "-1" the contact and phone rows stay hidden even when inTouch
		// and tel are filled.
		boolean byUser = "-1".equals(appTypeFlag);

		// 第二个工单号不在from中，由这里填入
		((TextView) sup.findViewById(R.id.appNo2)).setText(value(row, "appNo2"));
		show(sup, R.id.appNoLinearLayout2, value(row, "appNo2").length() > 0);
		show(sup, R.id.inTouchlayout, !byUser && value(row, "inTouch").length() > 0);
		show(sup, R.id.telLinearLayout, !byUser && value(row, "tel").length() > 0);
		show(sup, R.id.tacheNamelayout, value(row, "tacheName").length() > 0);
		show(sup, R.id.resContentLinearLayout, value(row, "resContent").length() > 0);
		return sup;
	}

	/**
	 * Returns the row value as text, with "" for a missing or null entry, so the length checks
	 * never see null.
	 */
	private static String value(Map<?, ?> row, String key) {
		Object v = row.get(key);
		return v == null ? "" : v.toString();
	}

	private static void show(View row, int id, boolean visible) {
		row.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
