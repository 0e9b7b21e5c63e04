/*
 * Adapter for a popup menu list: one text row per name in list, with each item id equal to its
 * position.
 */
package com.highsoft.gzmobile.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.highsoft.gzmobile.R;

import java.util.List;

/**
 * 弹出菜单的列表适配器，每行显示一个菜单名称。
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	/** 菜单名称 */
	private List<String> list;

	/**
	 * The list is kept by reference, so changes made to it show after notifyDataSetChanged.
	 */
	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		TextView groupItem;
		// A row is inflated only when there is none to recycle, and its TextView is stored as the
		// tag so recycled rows skip findViewById; inflating with the parent and false gives the
		// row the parent's layout parameters without attaching it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, viewGroup, false);
			groupItem = (TextView) convertView.findViewById(R.id.groupItem);
			convertView.setTag(groupItem);
		} else {
			groupItem = (TextView) convertView.getTag();
		}
		groupItem.setText(list.get(position));
		return convertView;
	}
}
