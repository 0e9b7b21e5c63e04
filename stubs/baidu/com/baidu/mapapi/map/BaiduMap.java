// Plain stand-in for the Baidu map SDK (com.baidu.mapapi; a map renderer and online service, not rebuilt).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state a MapView shows: map type, overlays, centre and zoom level.
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** Called with the map point under a long press. */
	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	private final MapView mapView;
	private int mapType = MAP_TYPE_NORMAL;
	private final List<Object> overlays = new ArrayList<Object>();
	private LatLng center;
	private float zoom = 12;
	private OnMapLongClickListener longClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void addOverlay(Object overlay) {
		overlays.add(overlay);
	}

	public List<Object> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * A long press at view pixel x,y: the point is found from the centre (the middle of the view)
	 * and the zoom level, 256 pixels spanning 360 degrees of longitude at level 0 and half as many
	 * degrees at each level up; degrees of latitude shrink by the cosine of the latitude.
	 */
	void longPressed(float x, float y) {
		if (longClickListener == null || center == null)
			return;
		double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
		double longitude = center.longitude + (x - mapView.getWidth() / 2f) * degreesPerPixel;
		double latitude = center.latitude - (y - mapView.getHeight() / 2f) * degreesPerPixel
				* Math.cos(Math.toRadians(center.latitude));
		longClickListener.onMapLongClick(new LatLng(latitude, longitude));
	}
}
