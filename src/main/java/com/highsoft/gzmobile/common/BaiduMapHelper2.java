/*
 * Wraps a Baidu MapView and the platform LocationManager for a map screen. The constructor centers
 * the map on a default point, records long-press points and starts GPS and network updates; the
 * first fix moves the map to the user, and later fixes only update userLoc. Site marks are
 * LocationInfo overlays, which search filters by keyword. The owning activity forwards pause,
 * resume and destroy to pauseMap, resumeMap and destroyMap, and calls destroyLocation to stop
 * updates.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.highsoft.gzmobile.map.SpanButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图Helper：站点标记、缩放、中心点、长按点和用户位置
 */
public class BaiduMapHelper2 {

	/** 没有用户位置和标记时的地图中心：广州 */
	private static final LatLng DEFAULT_CENTER = new LatLng(23.129163, 113.264435);
	/** 位置更新的最短间隔（毫秒）和最小距离（米） */
	private static final long LOCATION_INTERVAL = 10000;
	private static final float LOCATION_DISTANCE = 10;

	private MapView mapView;
	private BaiduMap baiduMap;
	private Activity activity;
	private LocationManager locationManager;
	private LocationInfo userLoc; // 用户位置
	private LatLng longpressPoint; // 长按点

	/**
	 * Each fix from either provider replaces userLoc; the status callbacks are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setUserLoc(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * initLocation runs last, so a known last location can recenter the map after the default
	 * center has been set.
	 */
	public BaiduMapHelper2(MapView mapView, Activity activity) {
		this.mapView = mapView;
		this.activity = activity;
		baiduMap = mapView.getMap();
		baiduMap.setCenter(DEFAULT_CENTER);
		baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				longpressPoint = point;
			}
		});
		initLocation();
	}

	/**
	 * 先取GPS、再取网络的最近位置，并监听两者的位置更新
	 */
	private void initLocation() {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		// GPS is tried before network, so when both have a last location the GPS one is used;
		// updates are still requested from both, and afterwards the newest fix from either wins.
		String[] wanted = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : wanted) {
			if (providers.contains(provider)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (userLoc == null && last != null)
					setUserLoc(last);
				locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL,
						LOCATION_DISTANCE, locationListener);
			}
		}
	}

	/**
	 * 记录用户位置；第一次定位时地图移到用户位置
	 */
	private void setUserLoc(Location location) {
		// first must be read before userLoc is replaced; read afterwards it would never be true,
		// and the map would never recenter.
		boolean first = userLoc == null;
		userLoc = new LocationInfo(location.getLatitude(), location.getLongitude(), "我的位置", "");
		if (first)
			baiduMap.setCenter(new LatLng(location.getLatitude(), location.getLongitude()));
	}

	public BaiduMap getBaiduMap() {
		return baiduMap;
	}

	/**
	 * 范围按钮：地图缩放到其当前范围
	 */
	public void setSpanBtn(SpanButton spanBtn) {
		setZoom(spanBtn.getZoomLevel());
	}

	public void setZoom(int zoom) {
		baiduMap.setZoom(zoom);
	}

	/**
	 * 添加站点标记，地图中心移到该站点
	 */
	public void addMark(LocationInfo locationInfo) {
		// Every added mark recenters the map, so after several calls the last mark added is in the
		// center.
		baiduMap.addOverlay(locationInfo);
		baiduMap.setCenter(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude()));
	}

	public void clearMap() {
		baiduMap.clear();
	}

	/**
	 * 在地图上已有的标记中按关键字查找：名称或地址包含每个非空关键字的站点留在地图上，
	 * 一个都没有时提示用户，标记不变
	 */
	public void search(String[] keywords) {
		List<LocationInfo> found = new ArrayList<LocationInfo>();
		// Every overlay is cast to LocationInfo, so only LocationInfo objects may be added to the
		// map.
		for (Object overlay : baiduMap.getOverlays()) {
			LocationInfo mark = (LocationInfo) overlay;
			if (matches(mark, keywords))
				found.add(mark);
		}
		if (found.isEmpty()) {
			MessageBox.showMessageDialog(activity, (String) activity.getTitle(), "未找到相关站点。");
		} else {
			// Matches replace all marks; when nothing matches, the map and its marks stay as they
			// were.
			clearMap();
			for (LocationInfo mark : found)
				addMark(mark);
		}
	}

	private boolean matches(LocationInfo mark, String[] keywords) {
		// Name and address are joined with a space and each keyword is a substring test. Example:
		// {"station", ""} keeps a mark whose name or address contains "station", and an empty or
		// all-empty keyword array keeps every mark.
		String text = mark.getSiteName() + " " + mark.getAddress();
		for (String keyword : keywords) {
			if (!"".equals(keyword) && !text.contains(keyword))
				return false;
		}
		return true;
	}

	public LocationInfo getUserLoc() {
		return userLoc;
	}

	public LatLng getCenterLoc() {
		return baiduMap.getCenter();
	}

	/**
	 * Null until the first long press.
	 */
	public LatLng getLongpressPoint() {
		return longpressPoint;
	}

	/**
	 * 地图在屏幕上显示（地图标签页为当前页）
	 */
	public boolean isMapVisible() {
		return mapView.isShown();
	}

	public void pauseMap() {
		mapView.onPause();
	}

	public void resumeMap() {
		mapView.onResume();
	}

	public void destroyMap() {
		mapView.onDestroy();
	}

	/**
	 * Unregisters the listener from both providers; updates keep arriving until this is called.
	 */
	public void destroyLocation() {
		locationManager.removeUpdates(locationListener);
	}
}
