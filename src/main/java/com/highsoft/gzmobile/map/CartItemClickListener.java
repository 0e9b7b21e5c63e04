/*
 * Handles a tap on a site list row by taking the LocationInfo stored under "locationInfo" in that
 * row's map. It either shows the site on the map tab or tells the user the site has no
 * coordinates. The activity, map helper and TabHost are fixed at construction and reused on every
 * click.
 */
package com.highsoft.gzmobile.map;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.highsoft.gzmobile.common.BaiduMapHelper2;
import com.highsoft.gzmobile.common.LocationInfo;
import com.highsoft.gzmobile.common.MessageBox;

import java.util.HashMap;

/**
 * 标签页滑动等触碰的点击事件监听器
 * 
 */
public class CartItemClickListener implements AdapterView.OnItemClickListener {

	private BaiduMapHelper2 mapHelper;
	private Activity activity;
	private TabHost mTabHost;

	/**
	 * 构造函数，新建点击监听器对象的同时初始化activity、mapHelper、mTabHost
	 * 
	 * @param activity
	 * @param mapHelper
	 * @param mTabHost
	 */
	public CartItemClickListener(Activity activity, BaiduMapHelper2 mapHelper,
			TabHost mTabHost) {
		this.activity = activity;
		this.mapHelper = mapHelper;
		this.mTabHost = mTabHost;
	}

	/**
	 * 响应事件主体部分。监听器接受item点击事件，
	 * 
	 * 如果该点击事件有效则切换到“地图”标签并将该item对应的覆盖物添加到地图中以示区分，若该点击事件无效，则提示用户
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows must be HashMaps built by an AdaptBuilder; a row without a locationInfo entry
		// leaves markItem null.
		HashMap<String, Object> item = (HashMap<String, Object>) parent
				.getItemAtPosition(position);
		LocationInfo markItem = (LocationInfo) item.get("locationInfo");

		// Only both coordinates being zero counts as unlocated, so a site at latitude 0 and
		// longitude 23.1 is still shown.
		if (markItem.getLatitude() == 0 && markItem.getLongitude() == 0) {
			MessageBox.showMessageDialog(activity, (String) activity
					.getTitle(), "该站点未维护地理位置信息。");
		} else {
			mTabHost.setCurrentTabByTag("map");
			mapHelper.setZoom(16);
			mapHelper.addMark(markItem);
		}
	}
}
