/*
 * Lets the user pick planned completion half-days on a calendar, shows them as text, and forwards
 * them to OtherHighNewBussinessAppAppointTimeActivity1 along with the values received from earlier
 * screens. Each calendar tap rebuilds dateString from calView.selectedDate. For every selected
 * morning or afternoon it appends the date text plus a marker, each entry ending in a full-width
 * semicolon. The next button will not continue while dateString is empty. Otherwise it strips the
 * final separator into plan_time and copies the extras it reads, under their original keys, into
 * the new Intent.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.widget.CalendarView;

import java.util.ArrayList;
import java.util.Date;

public class OtherHighNewBussinessAppAppointTimeActivity extends HeaderFooterActivity{
	
	private CalendarView calView;
	private Button nextStep;
	private TextView dateText;
	/**
	 * Empty exactly when no half-day is selected, which is the condition the next button checks.
	 */
	private String dateString ="";
	
	protected String activityNameString = "新装用电";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_high_new_bussiness_app_time);
		//set action bar
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);
		
		dateText=(TextView)findViewById(R.id.dateText);
		
		calView=(CalendarView)findViewById(R.id.calendar);
		
		calView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date date) {
            	// Reset before rebuilding, so half-days the user deselects drop out instead of
            	// accumulating across taps.
            	dateString = "";
            	 // The tapped date argument is not used. The whole selection list is read each
            	 // time, so the text always mirrors calView's current selection.
            	 ArrayList<String> dateList =  calView.selectedDate;
            	 for(String dateItem:dateList){
            		 // Each item must be at least 13 characters long, otherwise substring throws.
            		 // Characters 0 to 10 are the date text, character 11 is the morning flag and
            		 // character 12 is the afternoon flag.
            		 String dateStr = dateItem.substring(0, 11);
            		 String amStr = dateItem.substring(11, 12);
            		 String pmStr =dateItem.substring(12, 13);
            		 // Any flag other than "0" counts as chosen. When both flags are set, the date
            		 // text is appended twice: first with the morning marker, then with the
            		 // afternoon marker.
            		 if(!amStr.equals("0")){
            			 dateString +=dateStr+"上午；";
            		 }
            		 if(!pmStr.equals("0")){
            			 dateString +=dateStr+"下午；";
            		 }
            	 }
            	dateText.setText(dateString);
            }
        });
		
		nextStep =(Button)findViewById(R.id.nextStep);
		
		nextStep.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Passing this check guarantees at least one character, so the length minus one
				// used in the substring below cannot be negative.
				if(dateString.equals("")){
					MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity.this, activityNameString, "请选择计划完成时间。");
				}else{
					// Drops the final character, the trailing "；", from a copy. For example,
					// "…下午；" becomes "…下午".
					final String planTime = dateString.substring(0,dateString.length()-1);
					// Requires the launching Intent to carry extras. Any key absent from them
					// reads as null and is forwarded as null.
					Intent i = getIntent();
					//从上个页面获取基础信息
					Bundle bundle = i.getExtras();
					final String userName=bundle.getString("cust_name");
					final String applyUserName=bundle.getString("accept_man");
					final String applyCapa=bundle.getString("apply_capa");
					final String applyCity=bundle.getString("areaCode");
					final String applyArea=bundle.getString("area_no");
					final String userCity=bundle.getString("city");
					final String userArea=bundle.getString("country");
					final String userRoad=bundle.getString("road");
					final String userBlock=bundle.getString("community");
	
					final String elecType=bundle.getString("elec_classifi");
					final String elecLevel=bundle.getString("volt_level");
					final String tradeType=bundle.getString("trade_type");
					final String isForever=bundle.getString("elec_kind");
					final String cityOrCountry=bundle.getString("city_tag");
	
					final String contactName=bundle.getString("contact");
					final String contantPhone=bundle.getString("mobilephone");
					final String homeTel=bundle.getString("cont_tel");
					final String custType=bundle.getString("cust_type");
	
					// The values gathered on the identity-document screen are passed through
					// unchanged under the same keys.
					final String cardType = bundle.getString("cert_type");
					final String isVIP = bundle.getString("is_important");
					final String custInstance = bundle.getString("cust_instance");
					final String houseFlag = bundle.getString("house_flag");
					final String cardNo = bundle.getString("cert_num");;
					final String powerTag = bundle.getString("power_tag");
					final String ZXTag = bundle.getString("is_zx");
	
					final String addCol3Str = bundle.getString("add_col3");
					final String addCol4Str = bundle.getString("add_col4");
					final String planCapaStr = bundle.getString("plan_capa");;
					final String addCol1Str = bundle.getString("add_col1");
					final String addCol2Str = bundle.getString("add_col2");
					final String applyInfoStr = bundle.getString("apply_memo");
	
					// plan_time is the only value this screen adds. Every other value read above
					// is re-sent under the key it was read from.
					final Intent intent = new Intent(OtherHighNewBussinessAppAppointTimeActivity.this, OtherHighNewBussinessAppAppointTimeActivity1.class);
	
					intent.putExtra("cust_name", userName);
					intent.putExtra("accept_man", applyUserName);
					intent.putExtra("apply_capa", applyCapa);
					intent.putExtra("areaCode", applyCity);
					intent.putExtra("area_no",applyArea);
					intent.putExtra("city", userCity);
					intent.putExtra("country",userArea);
					intent.putExtra("road", userRoad );
					intent.putExtra("community", userBlock);
	
					intent.putExtra("elec_classifi", elecType);
					intent.putExtra("volt_level", elecLevel);
					intent.putExtra("trade_type", tradeType);
					intent.putExtra("elec_kind", isForever);
					intent.putExtra("city_tag", cityOrCountry);
	
					intent.putExtra("contact", contactName );
					intent.putExtra("mobilephone", contantPhone );
					intent.putExtra("cont_tel", homeTel );
					intent.putExtra("cust_type",custType );
	
					intent.putExtra("cert_type", cardType );
					intent.putExtra("is_important", isVIP );
					intent.putExtra("cust_instance", custInstance );
					intent.putExtra("house_flag", houseFlag );
					intent.putExtra("cert_num", cardNo );
					intent.putExtra("power_tag", powerTag );
					intent.putExtra("is_zx", ZXTag );
	
					intent.putExtra("add_col3", addCol3Str );
					intent.putExtra("add_col4", addCol4Str );
					intent.putExtra("plan_capa", planCapaStr );
					intent.putExtra("add_col1", addCol1Str );
					intent.putExtra("add_col2", addCol2Str );
					intent.putExtra("apply_memo", applyInfoStr );
					intent.putExtra("plan_time", planTime );
	
	
					startActivity(intent);
				}
				
				
			}
			
		});
	}
}
