/*
 * Custom LinearLayout that lists metered electricity segments from the "timeSgInfo" array of a
 * JSONObject. DlForeachClass reads each element's power, loss, price and amount fields into
 * strings with defaults. The first element it handles fills the row already declared in this
 * layout's XML. Each later element inflates a fresh elec_num row with the same ids and appends it
 * to the elecNumLinearout container. Separators come from the hosting DetailListActivity's
 * addLine, so the view must be inflated in such an activity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DlForeachLinearLayout extends LinearLayout{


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
	private LinearLayout dlforeach;
	private DetailListActivity context;
	public DlForeachLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Required cast: DlForeachClass uses this activity both for the LayoutInflater service and
		// for addLine.
		this.context = (DetailListActivity)context;
		
	}

	public void DlForeachClass(JSONObject jsontime){
		dlgroupNoTextView = (TextView)this.findViewById(R.id.dlgroupNo1);
		dltimeSegNameTextView = (TextView)this.findViewById(R.id.dltimeSegName1);
		dlwritePowerTextView = (TextView)this.findViewById(R.id.dlwritePower1);
		dlchangePowerTextView = (TextView)this.findViewById(R.id.dlchangePower1);
		dladdPowerTextView = (TextView)this.findViewById(R.id.dladdPower1);
		dlkbPowerTextView = (TextView)this.findViewById(R.id.dlkbPower1);
		dlftPowerTextView = (TextView)this.findViewById(R.id.dlftPower1);
		dltransLostTextView = (TextView)this.findViewById(R.id.dltransLost1);
		dllineLostTextView = (TextView)this.findViewById(R.id.dllineLost1);
		dltotalPowerTextView = (TextView)this.findViewById(R.id.dltotalPower1);
		dlpriceTextView = (TextView)this.findViewById(R.id.dlprice1);
		dlnumMoneyTextView = (TextView)this.findViewById(R.id.dlnumMoney1);
		// Container that receives the extra rows and the separators. Nothing is removed from it,
		// so a second call appends another set of rows after the first.
		dlforeach = (LinearLayout)this.findViewById(R.id.elecNumLinearout);
		
		// False until the first handled element has filled the built-in row. After that, every
		// element gets its own inflated row.
		boolean titleFlag = false;//标志
		
		// optJSONArray returns null when the key is missing or is not an array. Both that case and
		// an empty array leave the layout's XML text unchanged.
		JSONArray jsonArray=jsontime.optJSONArray("timeSgInfo");
		if(jsonArray!=null && jsonArray.length()>0){
			
				// Iteration starts at index 1, so element 0 is never displayed. For a length of 3,
				// indices 1 and 2 are shown, and index 1 fills the built-in row.
				for(int i=1;i<(jsonArray.length());i++){
					
				
					JSONObject jo=jsonArray.optJSONObject(i);//取出数组中的每一个JSONObject 
					String groupNoText = "";
					try {
						// Missing "groupNo" is caught and leaves "", and a JSON null shows as
						// "null". The string is never null, so the check below only depends on jo.
						groupNoText = jo.get("groupNo").toString();
					} catch (JSONException e) {
						
					}
					if(jo!=null && groupNoText!=null){
					String groupNo="";
					
					try {
						groupNo = jo.get("groupNo").toString();
					}  catch (JSONException e1) {
						
					}
					
					String timeSegName="";
					
					try {
						// isNull is true for both a missing key and a JSON null, so neither one
						// reaches get. Those cases and an empty string give "".
						if(!jo.isNull("timeSegName") && !jo.get("timeSegName").toString().equals("")){
							timeSegName = jo.get("timeSegName").toString();
						}
						else {
							timeSegName="";
						}
					} catch (JSONException e1) {
						
					}
					
					String writePower="0";
					
					try {
						// Power fields fall back to "0" for an empty string or a JSON null. Price
						// and numMoney below also treat "null" as absent.
						if(!jo.isNull("writePower") && !jo.get("writePower").toString().equals("")){
							writePower =jo.get("writePower").toString();
						}
						else {
							writePower = "0";
						}
					} catch (JSONException e1) {
						
					}
					
					String changePower="0";
					
					try {
						if(!jo.isNull("changePower") && !jo.get("changePower").toString().equals("")){
							changePower = jo.get("changePower").toString();
						}
						else {
							changePower = "0";
						}
					} catch (JSONException e1) {
						
					}
					String addPower="0";
					
					try {
						if(!jo.isNull("addPower") && !jo.get("addPower").toString().equals("")){
							addPower = jo.get("addPower").toString();
						}
						else {
							addPower = "0";
						}
					} catch (JSONException e1) {
						
					}
					
					String kbPower="0";
					
					try {
						if(!jo.isNull("kbPower") && !jo.get("kbPower").toString().equals("")){
							kbPower = jo.get("kbPower").toString();
						}
						else {
							kbPower = "0";
						}
					} catch (JSONException e1) {
						
					}
					
					String ftPower=  "0";
					
					try {
						if(!jo.isNull("ftPower") && !jo.get("ftPower").toString().equals("")){
							ftPower =jo.get("ftPower").toString();
						}
						else {
							ftPower = "0";
						}
					} catch (JSONException e1) {
						
					}
					
					String transLost="0";
					
					try {
						if(!jo.isNull("transLost") && !jo.get("transLost").toString().equals("")){
							transLost = jo.get("transLost").toString();
						}
						else {
							transLost ="0";
						}
					} catch (JSONException e1) {
						
					}
					
					String lineLost="0";
					
					try {
						if(!jo.isNull("lineLost") && !jo.get("lineLost").toString().equals("")){
							lineLost =jo.get("lineLost").toString();
						}
						else {
							lineLost = "0";
						}
					} catch (JSONException e1) {
						
					}
					
					String totalPower = "0";
					
					try {
						if(!jo.isNull("totalPower") && !jo.get("totalPower").toString().equals("")){
							totalPower = jo.get("totalPower").toString();
						}
						else {
							totalPower = "0";
						}
					} catch (JSONException e1) {
						
					}
					
					String price=  "0.0000";
					
					try {
						// Here a missing key throws inside the condition and keeps the "0.0000"
						// default. A JSON null turns into the text "null" and also falls back to
						// the default.
						if(jo.get("price").toString()!=null && !jo.get("price").toString().equals("") && !jo.get("price").toString().equals("null")){
							price = jo.get("price").toString();
						}
						else {
							price = "0.0000";
						}
					} catch (JSONException e1) {
						
					}
					
					String numMoney = "0.00";
					
					try {
						if(jo.get("numMoney").toString()!=null && !jo.get("numMoney").toString().equals("") && !jo.get("numMoney").toString().equals("null")){
							numMoney = jo.get("numMoney").toString();
						}
						else {
							numMoney = "0.00";
						}
					} catch (JSONException e1) {
						
					}
					
					// A value equal to its default is left as is here. All values are passed
					// through getDecimal again when they are set on the TextViews.
					if(!price.equals("0.0000")){
						price = Util.getDecimal(price, 4);
					}
					
					if(!numMoney.equals("0.00")){
						numMoney = Util.getDecimal(numMoney, 2);
					}
					
					if(titleFlag){
						
					LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);	
					// Inflated with a null parent, so dlforeach's default LayoutParams apply. The
					// ids match the built-in row, which lets the same lookups fill it.
					View view1=inflater.inflate(R.layout.elec_num, null);
				
					TextView dlgroupNoTextView2 = (TextView)view1.findViewById(R.id.dlgroupNo1);
					dlgroupNoTextView2.setText(groupNo);
					TextView dltimeSegNameTextView2 = (TextView)view1.findViewById(R.id.dltimeSegName1);
					dltimeSegNameTextView2.setText(timeSegName);
					TextView dlwritePowerTextView2 = (TextView)view1.findViewById(R.id.dlwritePower1);
					dlwritePowerTextView2.setText(writePower);
					TextView dlchangePowerTextView2 = (TextView)view1.findViewById(R.id.dlchangePower1);
					dlchangePowerTextView2.setText(changePower);
					TextView dladdPowerTextView2 = (TextView)view1.findViewById(R.id.dladdPower1);
					dladdPowerTextView2.setText(addPower);
					TextView dlkbPowerTextView2 = (TextView)view1.findViewById(R.id.dlkbPower1);
					dlkbPowerTextView2.setText(kbPower);
					TextView dlftPowerTextView2 = (TextView)view1.findViewById(R.id.dlftPower1);
					dlftPowerTextView2.setText(ftPower);
					TextView dltransLostTextView2 = (TextView)view1.findViewById(R.id.dltransLost1);
					dltransLostTextView2.setText(transLost);
					TextView dllineLostTextView2 = (TextView)view1.findViewById(R.id.dllineLost1);
					dllineLostTextView2.setText(lineLost);
					TextView dltotalPowerTextView2 = (TextView)view1.findViewById(R.id.dltotalPower1);
					dltotalPowerTextView2.setText(totalPower);
					TextView dlpriceTextView2 = (TextView)view1.findViewById(R.id.dlprice1);
					dlpriceTextView2.setText(Util.getDecimal(price,4));
					TextView dlnumMoneyTextView2 = (TextView)view1.findViewById(R.id.dlnumMoney1);
					dlnumMoneyTextView2.setText(Util.getDecimal(numMoney,2));
					dlforeach.addView(view1);
					//文本添加完成
					//添加分隔线
					
					if(i>=1 && i < (jsonArray.length()-1)){
						context.addLine(dlforeach);//末尾无需添加
					}
					
					}
					else {
						// The first handled element fills the fixed row. A separator is always
						// added after it, even when no more rows follow.
						titleFlag = true;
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
						dlpriceTextView.setText(Util.getDecimal(price, 4));
						dlnumMoneyTextView.setText(Util.getDecimal(numMoney, 2));
						context.addLine(dlforeach);
					}
					
					}
				}
			}
		}
	}
