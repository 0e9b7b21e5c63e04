/*
 * Lets the user pick half-day slots on a calendar, shows them as text and passes them on to the
 * next screen. Each calendar click rebuilds dateString from the CalendarView's whole selectedDate
 * list, and that field is the only state the two listeners share. The next-step button refuses an
 * empty selection. Otherwise it copies the incoming intent extras under the same keys into an
 * intent for OtherHighNewBussinessAppAppointTimeActivity2, adding the selection as "defore_time".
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

public class OtherHighNewBussinessAppAppointTimeActivity1 extends HeaderFooterActivity{

	private CalendarView calView;
	private Button nextStep;
	private TextView dateText;
	/**
	 * Holds the selected slots as text, rebuilt on every calendar click; it is empty while no flag
	 * is set, and the next-step check depends on that.
	 */
	private String dateString = "";
	/**
	 * Used as both the header title and the title of every message dialog on this screen.
	 */
	protected String activityNameString = "新装用电";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.other_high_new_bussiness_app_time1);
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);
		
		dateText = (TextView) findViewById(R.id.dateText);
		
		calView = (CalendarView) findViewById(R.id.calendar);
		calView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date date) {
            	// Reset first so the text reflects only the current selection; without it each
            	// click would append the whole list again.
            	dateString = "";
            	ArrayList<String> dateList = calView.selectedDate;
            	// each entry: 11 chars of date text, then the morning flag, then the afternoon flag
            	for(String dateItem : dateList) {
            		// Every entry must be at least 13 characters long, or substring throws; for an
            		// 11-character date text D, the entry D+"1"+"0" yields D+"上午；".
            		String dateStr = dateItem.substring(0,11);
            		String morning = dateItem.substring(11,12);
            		String afternoon = dateItem.substring(12,13);
            		
            		// Any flag value other than "0" counts as set. A set morning flag adds the
            		// date text followed by "上午；"; a set afternoon flag adds it followed by "下午；".
            		// An entry with both set contributes the date text twice.
            		if(!morning.equals("0")){
            			dateString += dateStr + "上午；";
            		}
            		
            		if(!afternoon.equals("0")){
            			dateString += dateStr + "下午；";
            		}
            	}
                // Shows the same text that the next step checks and sends, so the user sees
                // exactly what will be passed on.
                dateText.setText(dateString);
            }
        });
		
		nextStep = (Button) this.findViewById(R.id.nextStep);
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string means no slot has a set flag, so the user is asked to choose a
				// time instead of moving on.
				if(dateString.equals("")){
					MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity1.this, activityNameString, "请选择计划完成时间。");
				}else{
					// Drops one trailing character, the closing "；", from a copy; the field
					// keeps it.
					String deforeTime = dateString.substring(0, dateString.length() - 1);
					// Each extra is read and re-sent under the same key; Bundle.getString gives
					// null for a key the caller did not supply, and that null is forwarded as is.
					Intent intent = getIntent();
					Bundle bundle = intent.getExtras();
					String userName = bundle.getString("cust_name");
					String applyUserName = bundle.getString("accept_man");
					String applyCapa = bundle.getString("apply_capa");
					String applyCity = bundle.getString("areaCode");
					String applyArea = bundle.getString("area_no");
					String userCity = bundle.getString("city");
					String userArea = bundle.getString("country");
					String userRoad = bundle.getString("road");
					String userBlock = bundle.getString("community");
					String elecType = bundle.getString("elec_classifi");
					String elecLevel = bundle.getString("volt_level");
					String tradeType = bundle.getString("trade_type");
					String isForever = bundle.getString("elec_kind");
					String cityOrCountry = bundle.getString("city_tag");
					String contactName = bundle.getString("contact");
					String contantPhone = bundle.getString("mobilephone");
					String homeTel = bundle.getString("cont_tel");
					String custType = bundle.getString("cust_type");
					String cardType = bundle.getString("cert_type");
					String isVIP = bundle.getString("is_important");
					String custInstance = bundle.getString("cust_instance");
					String houseFlag = bundle.getString("house_flag");
					String cardNo = bundle.getString("cert_num");
					String powerTag = bundle.getString("power_tag");
					String ZXTag = bundle.getString("is_zx");
					String addCol3Str = bundle.getString("add_col3");
					String addCol4Str = bundle.getString("add_col4");
					String planCapaStr = bundle.getString("plan_capa");
					String addCol1Str = bundle.getString("add_col1");
					String addCol2Str = bundle.getString("add_col2");
					String applyInfoStr = bundle.getString("apply_memo");
					String planTimeStr = bundle.getString("plan_time");
					// The target screen reads back all of these keys plus "defore_time".
					Intent intent1 = new Intent(OtherHighNewBussinessAppAppointTimeActivity1.this, OtherHighNewBussinessAppAppointTimeActivity2.class);
					intent1.putExtra("cust_name", userName);
					intent1.putExtra("accept_man", applyUserName);
					intent1.putExtra("apply_capa", applyCapa);
					intent1.putExtra("areaCode", applyCity);
					intent1.putExtra("area_no", applyArea);
					intent1.putExtra("city", userCity);
					intent1.putExtra("country", userArea);
					intent1.putExtra("road", userRoad);
					intent1.putExtra("community", userBlock);
					intent1.putExtra("elec_classifi", elecType);
					intent1.putExtra("volt_level", elecLevel);
					intent1.putExtra("trade_type", tradeType);
					intent1.putExtra("elec_kind", isForever);
					intent1.putExtra("city_tag", cityOrCountry);
					intent1.putExtra("contact", contactName);
					intent1.putExtra("mobilephone", contantPhone);
					intent1.putExtra("cont_tel", homeTel);
					intent1.putExtra("cust_type", custType);
					intent1.putExtra("cert_type", cardType);
					intent1.putExtra("is_important", isVIP);
					intent1.putExtra("cust_instance", custInstance);
					intent1.putExtra("house_flag", houseFlag);
					intent1.putExtra("cert_num", cardNo);
					intent1.putExtra("power_tag", powerTag);
					intent1.putExtra("is_zx", ZXTag);
					intent1.putExtra("add_col3", addCol3Str);
					intent1.putExtra("add_col4", addCol4Str);
					intent1.putExtra("plan_capa", planCapaStr);
					intent1.putExtra("add_col1", addCol1Str);
					intent1.putExtra("add_col2", addCol2Str);
					intent1.putExtra("apply_memo", applyInfoStr);
					intent1.putExtra("plan_time", planTimeStr);
					// The only value this screen adds: for a selection D上午；D下午； it sends D上午；D下午
					// with the final separator cut.
					intent1.putExtra("defore_time", deforeTime);
					// finish is not called, so this screen stays beneath the next one.
					startActivity(intent1);
				}
				
			}			
		});
	}
}
