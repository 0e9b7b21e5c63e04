/*
 * Queries the electCartAction service for sites, either near a point or by a selected area, and
 * draws the results as markers through BaiduMapHelper2. Near-point queries read the zoom level and
 * distance limit from the SpanButton, so setSpanBtn must be called before any query method. Nearby
 * replies go straight to displayMarkerInMap. Area replies are stored in the static itemList and
 * then signalled through the DoNextHandler. The near-point query methods clear the map first, so
 * old markers vanish even when no request ends up being sent.
 */
package com.highsoft.gzmobile.map;

import android.app.Activity;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.highsoft.gzmobile.common.BaiduMapHelper2;
import com.highsoft.gzmobile.common.LocationInfo;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSearch {
	/**
	 * Shared by every DeviceSearch instance. It holds the mhSiteInfo array from the latest
	 * successful area query and is replaced by each new one.
	 */
	public static JSONArray itemList = null;
	private BaiduMapHelper2 mapHelper2; // 地图Helper
	private Activity activity; // 用于后台与用户交互
	private boolean isSetUser; // 是否有用户位置坐标
	private SpanButton spanBtn; // 范围按钮
	/**
	 * Optional callback run after an area query sets itemList; when it is null, the result is only
	 * stored.
	 */
	private DoNextHandler doNextHandler;

	public DeviceSearch(BaiduMapHelper2 mapHelper, Activity activity) {
		mapHelper2 = mapHelper;
		this.activity = activity;
		isSetUser = false;
	}

	public void setSpanBtn(SpanButton spanBtn) {
		this.spanBtn = spanBtn;

	}

	/**
	 * 将设备位置信息显示在地图上
	 */
	public void displayMarkerInMap(JSONArray queryInfo) {
		displayMarkerInMap(queryInfo, false);
	}

	/**
	 * All rows are parsed into LocationInfo objects first, and only then is the map cleared and
	 * the markers added, so a null or empty array just leaves the map empty. For example, three
	 * rows where one has latitude "abc" yield two markers.
	 */
	public void displayMarkerInMap(JSONArray queryInfo,
			boolean isGetByKeyword) {
		List<LocationInfo> locations = new ArrayList<LocationInfo>();
		if (queryInfo != null) {
			// A row with an unreadable coordinate is skipped; the rows around it are still drawn.
			for (int j = 0; j < queryInfo.length(); j++) {
				try {
					JSONObject queryInnerObj = queryInfo.optJSONObject(j);
					double lat = Double.parseDouble(Util.getJsonValue(
							queryInnerObj, "latitude"));
					double lon = Double.parseDouble(Util.getJsonValue(
							queryInnerObj, "longitude"));
					String siteName = Util.getJsonValue(queryInnerObj,
							"siteName");
					String address = Util.getJsonValue(queryInnerObj, "address");
					LocationInfo locationInfo = new LocationInfo(lat, lon,
							siteName, address);
					locations.add(locationInfo);
				} catch (NumberFormatException e) {
					e.printStackTrace(); // 地理坐标位置是空时暂不做处理
				}
			}

		}
		mapHelper2.clearMap();
		int size = locations.size();
		Log.e("TAg", "size:" + size);
		for (int i = 0; i < size; i++) {
			LocationInfo li = locations.get(i);
			mapHelper2.addMark(li);
		}
		isSetUser = false;
		
	}

	/**
	 * 以中心点经纬度为基准点，检索站点信息
	 * 
	 * @param type
	 */
	public void querySitesByMapCenter(String type) {
		mapHelper2.clearMap();
		// The zoom follows the span choice: the default index 0 gives zoom 13, and picking the
		// third entry gives 11.
		mapHelper2.setZoom(spanBtn.getZoomLevel());
		// 判断是否有先前设置的用户用户位置
		LocationInfo userLoc = mapHelper2.getUserLoc();
		// A known user location takes priority; the map center is used only when no user location
		// has been set.
		if (userLoc == null) {
			LatLng center = mapHelper2.getCenterLoc();
			queryNearSitesInfo(center.longitude, center.latitude, type, "", "");
		} else {
			queryNearSitesInfo(userLoc.getLongitude(),
					userLoc.getLatitude(), type, "", "");
		}
	}

	/**
	 * 以长按点经纬度为基准点，检索站点信息
	 * 
	 * @param type
	 */
	public void querySitesByLongpressPoint(String type) {
		mapHelper2.clearMap();
		mapHelper2.setZoom(spanBtn.getZoomLevel());
		LatLng longLatlng = mapHelper2.getLongpressPoint();
		// Without a long-press point no request is made, although the map has already been cleared
		// and zoomed.
		if (longLatlng != null) {
			queryNearSitesInfo(longLatlng.longitude, longLatlng.latitude, type,
					"", "");
		}
	}

	/**
	 * 以用户位置经纬度为基准点，检索站点信息.
	 * 
	 * @param type
	 */
	public void querySitesByUserLoc(String type) {
		isSetUser = true;
		mapHelper2.clearMap();
		mapHelper2.setZoom(spanBtn.getZoomLevel());
		LocationInfo userLoc = mapHelper2.getUserLoc();
		// With no user location the map stays cleared, no request is sent, and isSetUser goes back
		// to false.
		if (userLoc != null) {
			queryNearSitesInfo(userLoc.getLongitude(), userLoc.getLatitude(),
					type, "", "");
		} else {
			isSetUser = false;
		}

	}

	/**
	 * 搜索指定地区的站点信息.
	 * 
	 * @param type
	 *            站点类型
	 */
	public void querySitesByMapCenterAndUserLoc(String type) {
		mapHelper2.clearMap();
		mapHelper2.setZoom(spanBtn.getZoomLevel());
		LatLng center = mapHelper2.getCenterLoc();
		mapHelper2.getLongpressPoint();

		// 如果没有设置过地图上的中心位置，则以用户位置为基准点，查询站点信息
		if (center == null) {
			isSetUser = true;
			LocationInfo userLoc = mapHelper2.getUserLoc();
			if (userLoc != null) {
				queryNearSitesInfo(userLoc.getLongitude(),
						userLoc.getLatitude(), type, "", "");
			} else {
				isSetUser = false;
			}
			center = mapHelper2.getCenterLoc();
		} else {
			queryNearSitesInfo(center.longitude, center.latitude, type, "", "");
		}
	}

	/**
	 * 根据以经度、纬度定位的中心位置，检索相应站点，集中显示到地图上。
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param type
	 *            设备类型
	 */
	private void queryNearSitesInfo(double longitude, double latitude,
			String type, String siteName, String address) {
		Log.d("TAg", "sitname:" + siteName);

		// Requests go out only while the map is visible; otherwise the call does nothing.
		if (mapHelper2.isMapVisible()) {
			String[] names = { "findFlag", "siteType", "longtitude",
					"latitude", "limit" };
			// Values line up with names by index. The limit is the SpanButton's distance string,
			// for example "10.0" for the second choice.
			String[] values = { "true", type, Double.toString(longitude),
					Double.toString(latitude), spanBtn.getLimit() };
			HashMap<String, Object> objMap = new HashMap<String, Object>();
			objMap.put("lot", longitude);
			objMap.put("lat", latitude);
			objMap.put("loclable", siteName);
			objMap.put("locladdr", address);
			try {
				HttpService.getInstance().callService(activity,
						"electCartAction", names, values, onNearbySitesResponse);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(activity, (String) activity
						.getTitle(), "抱歉，网络服务出错，请您稍后重试。");
			}
		}
	}

	/**
	 * 按所选行政区和业务区检索站点信息，未选择时以用户位置为基准点检索
	 * 
	 * @param type
	 *            站点类型
	 */
	public void querySites(String type) {

		GDMASpinner.CodeValue cityCodeValue = SpinnerChangeListener.cityCodeValue;
		GDMASpinner.CodeValue businessValue = SpinnerChangeListener.businessValue;
		// If either spinner is unset or on code 9999, the search falls back to the user location;
		// the area query is sent only when both hold other codes.
		if ((cityCodeValue == null || cityCodeValue.getCode().equals("9999"))
				|| (businessValue == null || businessValue.getCode().equals(
						"9999"))) {
			querySitesByUserLoc(type);
		} else {
			String citySelectDropVal = cityCodeValue.getCode();
			String businessSelectDropVal = businessValue.getCode();

			String[] names = new String[] { "areaCode", "areaSub", "siteType",
					"findFlag", "siteName" };
			// This sends findFlag "0" and an empty siteName, while queryNearSitesInfo sends
			// findFlag "true" with coordinates and a limit.
			String[] values = new String[] { citySelectDropVal,
					businessSelectDropVal, type, "0", "" };
			try {
				HttpService.getInstance().callService(activity,
						"electCartAction", names, values, onServiceResponse);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(activity, (String) activity
						.getTitle(), "抱歉，网络服务出错，请您稍后重试。");
			}
		}
	}

	// 成功返回对象 取得JSON数据
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(activity);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonDatas,
				HttpResponse response) {
			String result = Util.getJsonValue(jsonDatas, "result");
			String msg = Util.getJsonValue(jsonDatas, "msg");

			// A result of "0" means success. An empty result gets a generic network message, and
			// any other value shows the server's msg text.
			if (!result.equals("0")) {
				if ("".equals(result)) {
					MessageBox.showMessageDialog(activity, (String) activity
							.getTitle(), "抱歉，网络状况不好，请稍后重试。");
				} else {
					MessageBox.showMessageDialog(activity, (String) activity
							.getTitle(), msg);
				}

			} else {
				try {
					// itemList is assigned before ServiceAfter runs, so the callback sees the new
					// list. A reply without mhSiteInfo throws before either step, leaving the
					// previous list in place.
					itemList = jsonDatas.getJSONArray("mhSiteInfo");
					if(doNextHandler!=null){
						doNextHandler.ServiceAfter();
					}
					if (itemList != null) {
						if (itemList.length() == 0) {
							
						}
					}
				} catch (JSONException e) {
					return true;
				}
			}
			return true;
		}

		
	};
	
	/**
	 * 根据位置获取周边站点信息并显示到地图上
	 */
	private HttpServiceHandler onNearbySitesResponse = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(activity);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonDatas,
				HttpResponse response) {
			String result = Util.getJsonValue(jsonDatas, "result");
			String msg = Util.getJsonValue(jsonDatas, "msg");

			if (!result.equals("0")) {
				if ("".equals(result)) {
					MessageBox.showMessageDialog(activity, (String) activity
							.getTitle(), "抱歉，网络状况不好，请稍后重试。");
				} else {
					MessageBox.showMessageDialog(activity, (String) activity
							.getTitle(), msg);
				}

			} else {
				try {
					
					JSONArray queryInfo = jsonDatas.getJSONArray("mhSiteInfo");
					displayMarkerInMap(queryInfo);
				} catch (JSONException e) {
					// A successful reply without mhSiteInfo still clears the map through the null
					// path, so markers from an earlier search do not linger.
					displayMarkerInMap(null);
					return true;
				}
			}
			return true;
		}
	};

	public void setDoNextHandler(DoNextHandler doNextHandler) {
		this.doNextHandler = doNextHandler;
	}
	/**
	 * Implemented by callers that need to act once an area query has filled itemList.
	 */
	public interface DoNextHandler {
		public void ServiceAfter();
	}
}
