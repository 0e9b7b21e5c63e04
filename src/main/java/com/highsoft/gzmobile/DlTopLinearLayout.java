/*
 * Fills a fixed set of child TextViews with the electricity figures of one time segment taken from
 * a JSON object. The caller passes an object holding a "timeSgInfo" array to DlTopClass.
 * DlTopClass looks up the child views by id and reads the first array element field by field, with
 * a default for each missing, null or empty value. It then formats price and amount and writes
 * each value to its view. The w-prefixed figures are written only for a segment whose name holds
 * the total marker; otherwise those six views keep their earlier text.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：电量情况上次控件
 */
public class DlTopLinearLayout extends LinearLayout {
	
	/**
	 * References to the twelve views written on every call that finds data. They stay null until
	 * DlTopClass first runs, because the lookup happens there and not in the constructor.
	 */
	private TextView dlgroupNoTextView;
	private TextView dltimeSegNameTextView;
	private TextView dlwritePowerTextView;
	private TextView dlchangePowerTextView;
	private TextView dladdPowerTextView;
	private TextView dlkbPowerTextView;
	private TextView dlftPowerTextView;
	private TextView dltransLostTextView;
	private TextView dllineLostTextView;
	private TextView dltotalPowerTextView;
	private TextView dlpriceTextView;
	private TextView dlnumMoneyTextView;
	
	/**
	 * The six views that take the w-prefixed figures; they are written only inside the
	 * segment-name check at the end of DlTopClass.
	 */
	private TextView dlwWritePowerTextView;
	private TextView dlwChangePowerTextView;
	private TextView dlwAddPowerTextView;
	private TextView dlwTransLostTextView;
	private TextView dlwLineLostTextView;
	private TextView dlwTotalPowerTextView;
	
	/**
	 * Constructor used for XML inflation. It does no lookups, so DlTopClass must run only after
	 * the children with the ids below exist inside this layout.
	 */
	public DlTopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Resolves all eighteen child views again on each call, then renders the first element of
	 * info's "timeSgInfo" array. A missing or empty array returns without changing any view.
	 */
	public void DlTopClass(JSONObject info) {
		
		dlgroupNoTextView = (TextView)findViewById(R.id.dlgroupNo);
		dltimeSegNameTextView = (TextView)findViewById(R.id.dltimeSegName);
		dlwritePowerTextView = (TextView)findViewById(R.id.dlwritePower);
		dlchangePowerTextView = (TextView)findViewById(R.id.dlchangePower);		
		dladdPowerTextView = (TextView)findViewById(R.id.dladdPower);
		
		dlkbPowerTextView = (TextView)findViewById(R.id.dlkbPower);	
		dlftPowerTextView = (TextView)findViewById(R.id.dlftPower);
		
		dltransLostTextView = (TextView)findViewById(R.id.dltransLost);
		dllineLostTextView = (TextView)findViewById(R.id.dllineLost);
		dltotalPowerTextView = (TextView)findViewById(R.id.dltotalPower);		
		dlpriceTextView = (TextView)findViewById(R.id.dlprice);
		dlnumMoneyTextView = (TextView)findViewById(R.id.dlnumMoney);
		
		dlwWritePowerTextView = (TextView)findViewById(R.id.dlwWritePower);
		dlwChangePowerTextView = (TextView)findViewById(R.id.dlwChangePower);		
		dlwAddPowerTextView = (TextView)findViewById(R.id.dlwAddPower);		
		dlwTransLostTextView = (TextView)findViewById(R.id.dlwTransLost);		
		dlwLineLostTextView= (TextView)findViewById(R.id.dlwLineLost);
		dlwTotalPowerTextView = (TextView)findViewById(R.id.dlwTotalPower);
		
		JSONArray  timeSgInfo = null;
		// optJSONArray gives null for a missing key or for a value that is not an array, and the
		// null check below turns either case into a no-op.
		timeSgInfo = info.optJSONArray("timeSgInfo");
		if (timeSgInfo != null ) {
			if (timeSgInfo.length() > 0) {
				// Only index 0 is shown; any further segments in the array are ignored.
				JSONObject tInfo = timeSgInfo.optJSONObject(0);
				String groupNo = "";
				try {
					// groupNo goes straight to get with no isNull check. A missing key throws
					// JSONException and keeps the empty default, while a JSON null is shown as the
					// text "null".
					groupNo = tInfo.get("groupNo").toString();
				} catch (JSONException e) {
				}				
				String timeSegName = "";
				try {
					// Every field below follows one rule. A missing key keeps the default, through
					// JSONException or isNull. An empty string also falls back to the default.
					if (tInfo.isNull("timeSegName") || tInfo.get("timeSegName").toString().equals(""))
						timeSegName = "";
					else
						timeSegName = tInfo.get("timeSegName").toString();
				} catch (JSONException e) {
				}				
				// Numeric fields keep the server's text and are never parsed: a JSON number 12.5
				// becomes "12.5" through toString, and an absent value shows as "0".
				String writePower = "0";	
				try {
					if (tInfo.isNull("writePower") || tInfo.get("writePower").toString().equals(""))
						writePower = "0";
					else
						writePower = tInfo.get("writePower").toString();
				} catch (JSONException e) {
				}				
				String changePower = "0";	
				try {
					if (tInfo.isNull("changePower") || tInfo.get("changePower").toString().equals(""))
						changePower = "0";
					else
						changePower = tInfo.get("changePower").toString();
				} catch (JSONException e) {
				}                 
				String addPower = "0";	
				try {
					if (tInfo.isNull("addPower") || tInfo.get("addPower").toString().equals(""))
						addPower = "0";
					else
						addPower = tInfo.get("addPower").toString();
				} catch (JSONException e) {
				}				
				String kbPower = "0";	
				try {
					if (tInfo.isNull("kbPower") || tInfo.get("kbPower").toString().equals(""))
						kbPower = "0";
					else
						kbPower = tInfo.get("kbPower").toString();
				} catch (JSONException e) {
				}				
				String ftPower = "0";	
				try {
					if (tInfo.isNull("ftPower") || tInfo.get("ftPower").toString().equals(""))
						ftPower = "0";
					else
						ftPower = tInfo.get("ftPower").toString();
				} catch (JSONException e) {
				}				
				String transLost = "0";	
				try {
					if (tInfo.isNull("transLost") || tInfo.get("transLost").toString().equals(""))
						transLost = "0";
					else
						transLost = tInfo.get("transLost").toString();
				} catch (JSONException e) {
				}				
				String lineLost = "0";	
				try {
					if (tInfo.isNull("lineLost") || tInfo.get("lineLost").toString().equals(""))
						lineLost = "0";
					else
						lineLost = tInfo.get("lineLost").toString();
				} catch (JSONException e) {
				}				
				String totalPower = "0";	
				try {
					if (tInfo.isNull("totalPower") || tInfo.get("totalPower").toString().equals(""))
						totalPower = "0";
					else
						totalPower = tInfo.get("totalPower").toString();
				} catch (JSONException e) {
				}                 
				String wWritePower = "0";	
				try {
					if (tInfo.isNull("wWritePower") || tInfo.get("wWritePower").toString().equals(""))
						wWritePower = "0";
					else
						wWritePower = tInfo.get("wWritePower").toString();
				} catch (JSONException e) {
				}                 
				String wChangePower = "0";	
				try {
					if (tInfo.isNull("wChangePower") || tInfo.get("wChangePower").toString().equals(""))
						wChangePower = "0";
					else
						wChangePower = tInfo.get("wChangePower").toString();
				} catch (JSONException e) {
				}				
				String wAddPower = "0";	
				try {
					if (tInfo.isNull("wAddPower") || tInfo.get("wAddPower").toString().equals(""))
						wAddPower = "0";
					else
						wAddPower = tInfo.get("wAddPower").toString();
				} catch (JSONException e) {
				}                 
				String wTransLost = "0";	
				try {
					if (tInfo.isNull("wTransLost") || tInfo.get("wTransLost").toString().equals(""))
						wTransLost = "0";
					else
						wTransLost = tInfo.get("wTransLost").toString();
				} catch (JSONException e) {
				}
				
				String wLineLost = "0";	
				try {
					if (tInfo.isNull("wLineLost") || tInfo.get("wLineLost").toString().equals(""))
						wLineLost = "0";
					else
						wLineLost = tInfo.get("wLineLost").toString();
				} catch (JSONException e) {
				}	              
				String wTotalPower = "0";	
				try {
					if (tInfo.isNull("wTotalPower") || tInfo.get("wTotalPower").toString().equals(""))
						wTotalPower = "0";
					else
						wTotalPower = tInfo.get("wTotalPower").toString();
				} catch (JSONException e) {
				}	
				
				// The price and numMoney defaults carry their display precision, four and two
				// places. That lets the formatting step below spot an untouched default by plain
				// string equality.
				String price = "0.0000";	
				try {
					if (tInfo.isNull("price") || tInfo.get("price").toString().equals(""))
						price = "0.0000";
					else
						price = tInfo.get("price").toString();
				} catch (JSONException e) {
				}            
				String numMoney = "0.00";	
				try {
					if (tInfo.isNull("numMoney") || tInfo.get("numMoney").toString().equals(""))
						numMoney = "0.00";
					else
						numMoney = tInfo.get("numMoney").toString();
				} catch (JSONException e) {
				}
				// Formatting is skipped only when the text equals the default exactly. A server
				// value "0" differs from "0.0000", so it is still passed to Util.getDecimal with 4
				// places, the same as "0.5".
				if (!price.equals("0.0000"))
					price = Util.getDecimal(price, 4);
				if (!numMoney.equals("0.00"))
					numMoney = Util.getDecimal(numMoney, 2);
				
				// All twelve main views are overwritten on every call that finds data, so earlier
				// values never linger in them.
				dlgroupNoTextView.setText(groupNo);
				dltimeSegNameTextView.setText(timeSegName);
				dlwritePowerTextView.setText(writePower);
				dlchangePowerTextView.setText(changePower);
				dladdPowerTextView.setText(addPower);
				dlkbPowerTextView.setText(kbPower);
				dlftPowerTextView.setText(ftPower);
				dltransLostTextView.setText(transLost);
				dllineLostTextView.setText(lineLost);
				dltotalPowerTextView.setText(totalPower);
				dlpriceTextView.setText(price);
				dlnumMoneyTextView.setText(numMoney);
				// The w* values are only shown for the total time segment
				if (timeSegName != null && (timeSegName.indexOf("总") != -1)) {
					// When the segment name lacks the marker, these six setText calls are skipped.
					// The views then keep their layout text or the figures of an earlier total
					// segment.
					dlwWritePowerTextView.setText(wWritePower);
					dlwChangePowerTextView.setText(wChangePower);
					dlwAddPowerTextView.setText(wAddPower);				
					dlwTransLostTextView.setText(wTransLost);
					dlwLineLostTextView.setText(wLineLost);
					dlwTotalPowerTextView.setText(wTotalPower);
				}
			}
		}		

	}

}
