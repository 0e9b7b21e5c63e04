// Plain stand-in for the Baidu map SDK (com.baidu.mapapi; a map renderer and online service, not rebuilt).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain view holding a BaiduMap; it draws no tiles and passes long presses to the map.
 */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final GestureDetector gestures;
	private boolean zoomControls = true;
	private boolean scaleControl = true;
	private boolean resumed = true;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.longPressed(e.getX(), e.getY());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return resumed && gestures.onTouchEvent(event);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	/** Drops the overlays and the long-press listener. */
	public void onDestroy() {
		map.clear();
		map.setOnMapLongClickListener(null);
		resumed = false;
	}
}
