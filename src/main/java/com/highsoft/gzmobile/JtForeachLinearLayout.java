/*
 * Displays one ladder entry of a JSON billing detail inside an inflated row layout. JtForeachClass
 * is the entry point: it binds the child views, reads each field through a getter that turns a
 * missing, empty or "null" value into a default, then hands the strings to fillJTInfo. fillJTInfo
 * writes the text and shows or hides the step-name area. The child views must already be inflated
 * before JtForeachClass is called.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JtForeachLinearLayout extends LinearLayout {
	

	private DetailListActivity context;
	private TextView jtstepType;
	private TextView jtladderPrice;
	private TextView jtladderPower;
	private TextView jttotalMoney;
	private TextView jtstepNameTextView;
	private LinearLayout stepNameContainer;
	private LinearLayout stepNameLinearLayout;
	private TextView stepNameLabel;
	
	/**
	 * The context is cast to DetailListActivity, so this view must be inflated from that activity
	 * or the constructor throws ClassCastException.
	 */
	public JtForeachLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (DetailListActivity) context;
	}

	public void JtForeachClass(JSONObject ladderInfo) 
	{
		
		// Views are looked up on every call, so each call rebinds the fields to this layout's own
		// children.
		jtstepType = (TextView)findViewById(R.id.jttype);
		jtladderPrice = (TextView)findViewById(R.id.jtprice);
		jtladderPower = (TextView)findViewById(R.id.jtpower);
		jttotalMoney = (TextView)findViewById(R.id.jttotalmoney);
		jtstepNameTextView = (TextView)findViewById(R.id.jtstepName);
		stepNameContainer = (LinearLayout)findViewById(R.id.LinearLayout);
		// The step-name layout is searched inside the container rather than the whole row, so the
		// container id must resolve or this line throws NullPointerException.
		stepNameLinearLayout = (LinearLayout)stepNameContainer.findViewById(R.id.stepName);
		stepNameLabel = (TextView)findViewById(R.id.ceshi1);
		String stepType = "";
		String stepName = "";
		String ladderPrice = "";
		String ladderPower = "";
		String totalMoney = "";
		
		stepType = getStepType(ladderInfo);
		stepName = getStepName(ladderInfo);
		ladderPrice = getLadderPrice(ladderInfo);
		ladderPower = getLadderPower(ladderInfo);
		totalMoney = getTotalMoney(ladderInfo);
		
		// An empty step name hides both the label and its layout; a non-empty one makes only the
		// layout visible.
		if(stepName.equals("") || stepName == ""){
		
		stepNameLabel.setVisibility(View.GONE);
		stepNameLinearLayout.setVisibility(View.GONE);
		
		
		}else{
		
		stepNameLinearLayout.setVisibility(View.VISIBLE);
		}
		fillJTInfo(stepType, ladderPrice, ladderPower, totalMoney, stepName);
		
	}
	private void fillJTInfo(String stepType, String ladderPrice,
			String ladderPower, String totalMoney, String stepName) {
		
		jtstepType.setText(stepType);
		// An empty price is shown as is; any other value is passed to Util.getDecimal with 4, and
		// the total with 2.
		if("".equals(ladderPrice))
		{
			jtladderPrice.setText(ladderPrice);
		}
		else
		{
			jtladderPrice.setText(Util.getDecimal(ladderPrice,4));
		}
		jtladderPower.setText(ladderPower);
		jttotalMoney.setText(Util.getDecimal(totalMoney,2));
		if(stepName.equals("") || stepName == ""){
			
			stepNameLabel.setVisibility(View.GONE);
			stepNameLinearLayout.setVisibility(View.GONE);
			
			
			}else{
			
				stepNameLinearLayout.setVisibility(View.VISIBLE);
				jtstepNameTextView.setText(stepName);
			}
	}

	private String getTotalMoney(JSONObject ladderInfo) {
		String totalMoney = "0.00";
		try {
			// JSONObject.get throws JSONException for a missing key; the catch then leaves the
			// initial "0.00" as the result.
			if(ladderInfo.get("totalMoney").toString() != null && !ladderInfo.get("totalMoney").toString().equals("") && !ladderInfo.get("totalMoney").toString().equals("null"))
			{
				totalMoney = ladderInfo.get("totalMoney").toString();
			}
			else
			{
				totalMoney = "0.00";
			}
		} catch (JSONException e) {
		}
		return totalMoney;
	}

	private String getLadderPower(JSONObject ladderInfo) {
		String ladderPower = "0";
		try {
			if(ladderInfo.get("totalPower").toString() != null && !ladderInfo.get("totalPower").toString().equals("") && !ladderInfo.get("totalPower").toString().equals("null"))
			{
				ladderPower = ladderInfo.get("totalPower").toString();
			}
			else
			{
				ladderPower = "0";
			}
		} catch (JSONException e) {
		}
		return ladderPower;
	}

	private String getLadderPrice(JSONObject ladderInfo) {
		String ladderPrice = "";
		try {
			// A price of "0" also maps to "0.00", but a missing key returns the initial empty
			// string, which fillJTInfo shows unformatted.
			if(ladderInfo.get("ladderPrice").toString() != null && !ladderInfo.get("ladderPrice").toString().equals("") && !ladderInfo.get("ladderPrice").toString().equals("0") && !ladderInfo.get("ladderPrice").toString().equals("null"))
			{
				ladderPrice = ladderInfo.get("ladderPrice").toString();
			}
			else
			{
				ladderPrice = "0.00";
			}
		} catch (JSONException e) {
		}
		return ladderPrice;
	}

	private String getStepName(JSONObject ladderInfo) {
		String stepName = "";
		try {
			if(ladderInfo.get("stepName").toString() != null && !ladderInfo.get("stepName").toString().equals("") && !ladderInfo.get("stepName").toString().equals("null"))
			{
				stepName = ladderInfo.get("stepName").toString();
			}
			else
			{
				stepName = "";
			}
		} catch (JSONException e) {
		}
		return stepName;
	}

	private String getStepType(JSONObject ladderInfo) {
		String stepType = "";
		try {
			if(ladderInfo.get("stepType").toString() != null && !ladderInfo.get("stepType").toString().equals("") && !ladderInfo.get("stepType").toString().equals("null"))
			{
				stepType = ladderInfo.get("stepType").toString();
			}
			else
			{
				stepType = "";
			}
		} catch (JSONException e) {
		}
		return stepType;
	}
		
}
