/*
 * Binds each account row's view and delete buttons to listener objects of the hosting
 * UserRelationActivity, each built with that row's "realCode". The context must be a
 * UserRelationActivity and the data must be an ArrayList of HashMap rows, because the constructor
 * casts both.
 */
package com.highsoft.gzmobile.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.UserRelationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRelaAdapter extends SimpleAdapter {
	private UserRelationActivity userRelationActivity;
	private ArrayList<HashMap<String, String>> accountList;
	
	public UserRelaAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		userRelationActivity = (UserRelationActivity) context;

		accountList = (ArrayList<HashMap<String, String>>) data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View sup = super.getView(position, convertView, parent);
		ImageButton viewButton = (ImageButton) sup
				.findViewById(R.id.userrela_view);
		ImageButton delButton = (ImageButton) sup
				.findViewById(R.id.userrela_delete);

		TextView accountTextView = (TextView) sup
				.findViewById(R.id.userrela_account);

		accountTextView.getText().toString();

		// realCode is a shared field overwritten on every getView call. Each listener receives the
		// value when it is constructed, so rows do not end up sharing one code.
		realCode = accountList.get(position).get("realCode");

		// Row 0 can never be deleted. The else branch re-enables the button because a recycled
		// view may come from row 0.
		if (position == 0) {
			delButton.setEnabled(false);
		} else {
			delButton.setEnabled(true);
		}

		// 创建item中的监听事件
		UserRelationActivity.OnViewAccountListener viewAccountListener = userRelationActivity.new OnViewAccountListener(
				realCode);
		UserRelationActivity.OnDelAccountListener delAccountListener = userRelationActivity.new OnDelAccountListener(
				realCode);
		
		viewButton.setOnClickListener(viewAccountListener);
		delButton.setOnClickListener(delAccountListener);

		return sup;
	}

	private String realCode;
}
