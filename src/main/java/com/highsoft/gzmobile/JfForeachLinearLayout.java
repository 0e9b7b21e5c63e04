/*
 * LinearLayout that shows the "computInfo" JSON array as rows of nine text fields. JfforeachClass
 * finds the nine TextViews already inside this layout and fills them from the first non-null
 * entry. For each later entry it inflates R.layout.jfforeach, fills that row's copies of the same
 * TextViews, and appends it to the jfLinearLayout container. Each field is read as a string, and a
 * missing key or JSON null gives "". The owning DetailListActivity draws separator lines through
 * addLine.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JfForeachLinearLayout extends LinearLayout{

	/**
	 * The constructor casts its Context to this type, so the layout must be inflated inside a
	 * DetailListActivity or construction fails with ClassCastException.
	 */
	private DetailListActivity context;
	
	private LinearLayout jfforeach;
	private TextView jfgroupNoTextView,jfuserMsTypeTextView,jfmsModeTextView,jfcapacityTextView,jftsFlagTextView,
			jfkCosTextView,jfpriceNameTextView,jfbaseMoneyFlagTextView,jftransLostFlagTextView;

	public JfForeachLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = (DetailListActivity) context;
	}
	
	/**
	 * Must run after inflation so findViewById can reach the child views. Each call appends new
	 * rows, so a second call with the same data adds duplicate rows.
	 */
	public void JfforeachClass(JSONObject info) {
		jfforeach = (LinearLayout) findViewById(R.id.jfLinearLayout);
		jfgroupNoTextView = (TextView) findViewById(R.id.jfgroupNo);
		jfuserMsTypeTextView = (TextView) findViewById(R.id.jfuserMsType);
		jfmsModeTextView = (TextView) findViewById(R.id.jfmsMode);
		jfcapacityTextView = (TextView) findViewById(R.id.jfcapacity);
		jftsFlagTextView = (TextView) findViewById(R.id.jftsFlag);
		jfkCosTextView = (TextView) findViewById(R.id.jfkCos);
		jfpriceNameTextView = (TextView) findViewById(R.id.jfpriceName);
		jfbaseMoneyFlagTextView = (TextView) findViewById(R.id.jfbaseMoneyFlag);
		jftransLostFlagTextView = (TextView) findViewById(R.id.jftransLostFlag);
		
		JSONArray computInfo = info.optJSONArray("computInfo");
		
		boolean titleFlag = false;
		
		// A missing or empty array leaves the existing views untouched.
		if(computInfo == null || computInfo.length() <= 0){
			return ;
		} else {
			for(int i=0;i < computInfo.length(); i++) {
				JSONObject comInfo = computInfo.optJSONObject(i);
				// Entries that are not objects are skipped and do not use up the built-in first
				// row.
				if(comInfo != null) {
					
					String groupNo = "";
					// A missing key throws JSONException and leaves the field "". A JSON null
					// also leaves the field "".
					try{
						// get throws on a missing key, so the catch leaves "". JSONObject.NULL is
						// compared by identity because that is the sentinel org.json stores for a
						// JSON null.
						if(comInfo.get("groupNo") == JSONObject.NULL){
							groupNo = "";
						}else{
							groupNo = comInfo.get("groupNo").toString();
						}
					}catch(JSONException e){
						
					}
					
					String userMsType = "";
					try{
						// An empty string is tested as well, though the result is "" either way.
						if(comInfo.get("userMsType") == JSONObject.NULL || comInfo.get("userMsType").toString().equals("")){
							userMsType = "";
						}else{
							userMsType = comInfo.get("userMsType").toString();
						}
					}catch(JSONException e){
						
					}
					
					String msMode = "";
					try{
						if(comInfo.get("msMode") == JSONObject.NULL || comInfo.get("msMode").toString().equals("")){
							msMode = "";
						}else{
							msMode = comInfo.get("msMode").toString();
						}
					}catch(JSONException e){
						
					}
					
					String priceName = "";
					try{
						if(comInfo.get("priceName") == JSONObject.NULL || comInfo.get("priceName").toString().equals("")){
							priceName = "";
						}else{
							priceName = comInfo.get("priceName").toString();
						}
					}catch(JSONException e){
						
					}
					
					String tsFlag = "";
					try{
						if(comInfo.get("tsFlag") == JSONObject.NULL || comInfo.get("tsFlag").toString().equals("")){
							tsFlag = "";
						}else{
							tsFlag = comInfo.get("tsFlag").toString();
						}
					}catch(JSONException e){
						
					}
					
					String kCos = "";
					try{
						if(comInfo.get("kCos") == JSONObject.NULL || comInfo.get("kCos").toString().equals("")){
							kCos = "";
						}else{
							kCos = comInfo.get("kCos").toString();
						}
					}catch(JSONException e){
						
					}
					
					String baseMoneyFlag = "";
					try{
						if(comInfo.get("baseMoneyFlag") == JSONObject.NULL || comInfo.get("baseMoneyFlag").toString().equals("")){
							baseMoneyFlag = "";
						}else{
							baseMoneyFlag = comInfo.get("baseMoneyFlag").toString();
						}
					}catch(JSONException e){
						
					}
					
					String transLostFlag = "";
					try{
						if(comInfo.get("transLostFlag") == JSONObject.NULL || comInfo.get("transLostFlag").toString().equals("")){
							transLostFlag = "";
						}else{
							transLostFlag = comInfo.get("transLostFlag").toString();
						}
					}catch(JSONException e){
						
					}
					
					String capacity = "";
					try{
						if(comInfo.get("capacity") == JSONObject.NULL || comInfo.get("capacity").toString().equals("")){
							// Only capacity replaces an empty or null value, using "0.00". A missing
							// capacity key still shows "".
							capacity = "0.00";
						}else{
							capacity = comInfo.get("capacity").toString();
						}
					}catch(JSONException e){
						
					}
					
					// titleFlag stays false until the first non-null entry fills the built-in row;
					// every later entry gets an inflated copy.
					if(titleFlag){
						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.jfforeach,null);
						
						// These locals hide the fields of the same names and refer to the new
						// row's views.
						TextView jfgroupNoTextView = (TextView)view.findViewById(R.id.jfgroupNo);
						jfgroupNoTextView.setText(groupNo);
						TextView jfuserMsTypeTextView = (TextView)view.findViewById(R.id.jfuserMsType);
						jfuserMsTypeTextView.setText(userMsType);
						TextView jfmsModeTextView = (TextView)view.findViewById(R.id.jfmsMode);
						jfmsModeTextView.setText(msMode);
						TextView jfcapacityTextView = (TextView)view.findViewById(R.id.jfcapacity);
						jfcapacityTextView.setText(capacity);
						TextView jftsFlagTextView = (TextView)view.findViewById(R.id.jftsFlag);
						jftsFlagTextView.setText(tsFlag);
						TextView jfkCosTextView = (TextView)view.findViewById(R.id.jfkCos);
						jfkCosTextView.setText(kCos);
						TextView jfpriceNameTextView = (TextView)view.findViewById(R.id.jfpriceName);
						jfpriceNameTextView.setText(priceName);
						TextView jfbaseMoneyFlagTextView = (TextView)view.findViewById(R.id.jfbaseMoneyFlag);
						jfbaseMoneyFlagTextView.setText(baseMoneyFlag);
						TextView jftransLostFlagTextView = (TextView)view.findViewById(R.id.jftransLostFlag);
						jftransLostFlagTextView.setText(transLostFlag);
						
						//遍历给各单元赋值
						jfforeach.addView(view);
					}else{
						
						// Marks the built-in row as used.
						titleFlag = true;
					
						jfgroupNoTextView.setText(groupNo);
						jfuserMsTypeTextView.setText(userMsType);
						jfmsModeTextView.setText(msMode);
						jfcapacityTextView.setText(capacity);
						jftsFlagTextView.setText(tsFlag);
						jfkCosTextView.setText(kCos);
						jfpriceNameTextView.setText(priceName);
						jfbaseMoneyFlagTextView.setText(baseMoneyFlag);
						jftransLostFlagTextView.setText(transLostFlag);
					}
					
					//添加线
					if(i >= 1 && i < computInfo.length() - 1) {
						context.addLine(jfforeach);
					}
					
				}
			}
		}

	}

}
