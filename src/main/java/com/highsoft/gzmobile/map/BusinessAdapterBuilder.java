/*
 * Converts one site JSON record into a row map for the business list layout, and builds the
 * adapter that binds five of that map's keys to views. Each map also carries a LocationInfo under
 * "locationInfo". CartItemClickListener reads it back when a row is tapped and uses it to place
 * the site's marker.
 */
package com.highsoft.gzmobile.map;

import android.app.Activity;
import android.widget.SimpleAdapter;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.adapt.BusinessBarAdapt;
import com.highsoft.gzmobile.common.LocationInfo;
import com.highsoft.gzmobile.common.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * “电动车、公交站点”标签页、列表页数据适配器构建器类
 * 
 */
public class BusinessAdapterBuilder implements AdaptBuilder {

	/**
	 * 将JSON格式数据转化为HashMap并返回
	 * @param json：JSONObject对象
	 */
	@Override
	public HashMap<String, Object> buildMap(JSONObject json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String siteName = Util.getJsonValue(json, "siteName");
		// A missing or empty name shows a placeholder in the list, but the LocationInfo below
		// still receives the raw, possibly empty, name.
		if(siteName.equals("")){
			siteName = "暂时没有数据";
		}
		map.put("siteName", siteName);
		map.put("address", Util.getJsonValue(json, "address"));
		map.put("businessTime", Util.getJsonValue(json, "businessTime"));
		map.put("windowsNum", Util.getJsonInt(json, "windowsNum"));
		map.put("waitNum", Util.getJsonInt(json, "waitNum"));

		// Both coordinates go through Double.parseDouble, so a non-numeric latitude or longitude
		// throws NumberFormatException out of buildMap rather than skipping the record.
		LocationInfo locationInfo = new LocationInfo(Double.parseDouble(Util
				.getJsonInt(json, "latitude")), Double.parseDouble(Util
				.getJsonInt(json, "longitude")), Util.getJsonValue(json,
				"siteName"), Util.getJsonValue(json, "address"));

		map.put("locationInfo", locationInfo);
		return map;
	}

	/**
	 * 创建标签页、列表页的适配器并返回
	 * @param activity
	 * @param meumList
	 */
	@Override
	public SimpleAdapter buildAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> meumList) {
		// The key and view id arrays are matched by index, so siteName fills R.id.siteName and
		// waitNum fills R.id.waitNum. The locationInfo entry is kept in the row but bound to no
		// view.
		return new BusinessBarAdapt(activity, meumList,
				R.layout.business_bar_item, new String[] { "siteName",
						"address", "businessTime", "windowsNum",
						"waitNum" }, new int[] { R.id.siteName,
						R.id.address, R.id.businessTime, R.id.windowsNum,
						R.id.waitNum });
	}

}
