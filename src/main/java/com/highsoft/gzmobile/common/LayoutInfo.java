/*
 * Immutable Serializable holder for six int values and a list of classes. All of them are set once
 * through the constructor and read back through getters, and there are no setters.
 */
package com.highsoft.gzmobile.common;

import java.io.Serializable;
import java.util.List;

public final class LayoutInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after changes to the class, as
	 * long as the value stays the same.
	 */
	private static final long serialVersionUID = -982010994860215117L;
	
	private int layout_id;
	
	private int scroll_view_id;
	
	private int grid_view_id;
	
	private int cell_title_array;
	
	private int cell_img_array;
	
	private int title_text;

	public int getLayout_id() {
		return layout_id;
	}

	public int getScroll_view_id() {
		return scroll_view_id;
	}

	public int getGrid_view_id() {
		return grid_view_id;
	}

	public int getCell_title_array() {
		return cell_title_array;
	}

	public int getCell_img_array() {
		return cell_img_array;
	}

	public int getTitle_text() {
		return title_text;
	}

	public List<Class<? extends Object>> getActivitys() {
		return activitys;
	}

	private List<Class<? extends Object>> activitys;

	public LayoutInfo(int layout_id, int scroll_view_id, int grid_view_id,
			int cell_title_array, int cell_img_array, int title_text,
			List<Class<? extends Object>> activitys) {
		super();
		this.layout_id = layout_id;
		this.scroll_view_id = scroll_view_id;
		this.grid_view_id = grid_view_id;
		this.cell_title_array = cell_title_array;
		this.cell_img_array = cell_img_array;
		this.title_text = title_text;
		// The list reference is stored as given, so later changes to the caller's list show
		// through getActivitys.
		this.activitys = activitys;
	}
	
}
