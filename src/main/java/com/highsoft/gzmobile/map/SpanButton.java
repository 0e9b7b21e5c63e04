/*
 * A button that lets the user pick a search radius from a dialog and exposes the map zoom and
 * distance limit for that choice. The chosen index is kept in which, starting at 0. getZoomLevel
 * and getLimit read the parallel arrays at that index.
 */
package com.highsoft.gzmobile.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 范围控制按钮类
 * 
 */
public class SpanButton extends Button {

	// 定义下拉列表项
	public final static String spanLabels[] = { "5公里", "10公里", "20公里" };
	/**
	 * spanLabels, zoomLevels and limits are parallel by index: index 1 means "10公里", zoom 12 and
	 * limit "10.0".
	 */
	public final static int zoomLevels[] = { 13, 12, 11 };
	public final static String limits[] = { "5.0", "10.0", "20.0" };

	/**
	 * Must be set before the user picks from the dialog, because the item callback calls it
	 * without a null check.
	 */
	private OnSelectedListener selectedListener;

	private OnClickListener mileListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SpanButton.this
					.getContext());
			builder.setTitle("请选择您要定位的范围。");
			final Button btn = (Button) v;
			builder.setItems(spanLabels, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The index is stored before the listener runs, so a listener that calls
					// getZoomLevel or getLimit already sees the new choice.
					SpanButton.this.which = which;
					btn.setText(spanLabels[which]);
					selectedListener.selected(which);
				}
			});
			builder.create().show();

		}
	};
	private int which;

	public SpanButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(mileListener);
		which = 0;
	}

	public int getZoomLevel() {
		return zoomLevels[which];
	}

	public String getLimit() {
		return limits[which];
	}

	public void setSelectedListener(OnSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	/**
	 * 选中事件
	 * 
	 * 
	 */
	public interface OnSelectedListener {
		void selected(int which);
	}

}
