/*
 * Lists payable orders with a checkbox per row and keeps a running total in an external TextView.
 * Every row starts checked: the constructor records each row's "allOwn" amount by position and
 * reads the starting total from the TextView's text, which must parse as a float. Toggling a row
 * adds or subtracts the amount shown in that row and rewrites the total. getCheckOrder reports the
 * checked positions.
 */
package com.highsoft.gzmobile.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.common.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BankPayAdapt extends SimpleAdapter{
	private TextView totalView;
	private float total =0 ;
	/**
	 * Keys are the positions of checked rows; getView derives each checkbox state from key
	 * presence alone.
	 */
	private Map<Integer,Float> checkedOrders = new HashMap<Integer,Float>();
	
	public BankPayAdapt(Context context, TextView totalView,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		 
		for(int i=0;i<data.size();i++) {
			float amountView = Float.parseFloat(Util.getDecimal((String) data.get(i).get("allOwn"),2));
			checkedOrders.put(i, amountView);
			
		}
		
		
		this.totalView = totalView;
		total = Float.parseFloat(this.totalView.getText().toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View sup = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox)sup.findViewById(R.id.payment_checkBox);
		// The listener is cleared before setChecked so that rebinding a recycled row does not fire
		// the previous listener and change the total.
		checkBox.setOnCheckedChangeListener(null);
	    checkBox.setChecked(checkedOrders.containsKey(position));
		checkBox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(sup,position));
		return sup;
	}
	
	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

		private View parentView;
		private int position;
		MyOnCheckedChangeListener(View parentView,int position) {
			this.parentView = parentView;
			this.position = position;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			TextView amountView = (TextView) parentView.findViewById(R.id.payment_allOwn);
			int checkedOrder = position;
			// The amount comes from the row's displayed "payment_allOwn" text, not from the value
			// stored in checkedOrders.
			float amount = Float.parseFloat(Util.getDecimal(amountView.getText().toString(),2));
			
			if(isChecked) {
				checkedOrders.put(checkedOrder, amount);
				total += amount;
				totalView.setText(Util.getDecimal(Float.toString(total), 2));
			} else {
				total -= amount;
				totalView.setText(Util.getDecimal(Float.toString(total), 2));
				checkedOrders.remove(checkedOrder);
			}
		}
	}
	
	/**
	 * Returns the checked positions, each followed by a comma, in HashMap iteration order. For
	 * example, rows 0 and 2 give "0,2," or "2,0,", and nothing checked gives an empty string.
	 */
	public String getCheckOrder(){
		StringBuffer checkOrder = new StringBuffer("");
		
		Set<Map.Entry<Integer,Float>> set = checkedOrders.entrySet();
		for (Map.Entry<Integer, Float> entry : set) {
			checkOrder.append(entry.getKey());
			checkOrder.append(",");
		}
		
		return checkOrder.toString();
	}
	
}
