/*
 * Supplies one cell per FunctionItemEntity for an adapter view. Each cell is a square icon a third
 * of the screen width wide, with a label, and both are looked up from FunContants by the item's
 * fun id. The caller fills funList, and optionally isNormalState and isDeleteState, through the
 * setters. getView reads these per position to choose between the normal, delete and checked icon.
 * Every cell it fills carries its entity as its tag.
 */
package com.highsoft.gzmobile.function;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.common.DensityUtil;
import com.highsoft.gzmobile.entity.FunctionItemEntity;

import java.util.List;

public class FunctionAdapter extends BaseAdapter {
	/**
	 * Per-position flags. A null list, a list too short for the position, or a true entry all give
	 * the normal icon. Only a false entry switches to the delete or checked icon, chosen by
	 * isDeleteState.
	 */
	private List<Boolean> isNormalState;
	private List<FunctionItemEntity> funList;
	private boolean isDeleteState = false;
	private int itemWidth = 0;
	private Context context;
	
	FunctionAdapter(Context context) {
		this.context = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int spacing = 40;
		spacing = DensityUtil.dip2px(context, spacing);
		// 每行三个，宽度扣除间距后平分
		itemWidth = (wm.getDefaultDisplay().getWidth() - spacing) / 3;
		Log.e("width111", String.valueOf(itemWidth));
	}

	@Override
	public int getCount() {
		// A null funList reports zero cells rather than failing.
		return funList == null ? 0 : funList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the entity; the entity is reachable through the cell's
		// tag instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// A new view is inflated on every call and the recycled view argument is never reused, so
		// all the sizing and styling below runs for each cell.
		View view1 = inflater.inflate(R.layout.main_item, null);
		
		int padding = 3;
		padding = DensityUtil.dip2px(context, padding);
		
		ImageView imageView = (ImageView) view1.findViewById(R.id.ItemImage);
		// Width and height are both itemWidth, so the icon is a square sized to one column.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
		imageView.setLayoutParams(param);
		imageView.setAdjustViewBounds(false);
		TextView textView = (TextView) view1.findViewById(R.id.ItemText);
		textView.setTextSize(16);
		textView.setTextColor(context.getResources().getColor(R.color.text_gray));

		// A position beyond funList still returns an inflated cell, but with no image, text or
		// tag.
		if(funList != null && funList.size() > position) {
			if(isNormalState == null || isNormalState.size() <= position || isNormalState.get(position)){
				imageView.setImageResource(FunContants.getPicByFunId(funList.get(position).getFunId()));
				textView.setText(FunContants.getNameByFunId(funList.get(position).getFunId()));
			}else {
				if(isDeleteState){
					imageView.setImageResource(FunContants.getDeletePicByFunId(funList.get(position).getFunId()));	
					textView.setText(FunContants.getNameByFunId(funList.get(position).getFunId()));
				}else {
					imageView.setImageResource(FunContants.getCheckedPicByFunId(funList.get(position).getFunId()));	
					textView.setText(FunContants.getNameByFunId(funList.get(position).getFunId()));
				}
			}
			// The tag lets click handlers recover the entity from the clicked view.
			view1.setTag(funList.get(position));
		}
		return view1;
	}

	public List<FunctionItemEntity> getFunList() {
		return funList;
	}

	public void setFunList(List<FunctionItemEntity> funList) {
		this.funList = funList;
	}

	public List<Boolean> getIsNormalState() {
		return isNormalState;
	}

	public void setIsNormalState(List<Boolean> isNormalState) {
		this.isNormalState = isNormalState;
	}

	public boolean isDeleteState() {
		return isDeleteState;
	}

	public void setDeleteState(boolean isDeleteState) {
		this.isDeleteState = isDeleteState;
	}


}
