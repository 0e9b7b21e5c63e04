/*
 * Second calendar step of the same application: picks half-day slots, then submits the whole
 * application. It rebuilds dateString from the calendar selection on each click, just as the
 * previous screen does. On next step it reads the extras passed on by that screen, including
 * "defore_time", and sends them with this selection as "complete_time" to the "newBusinessApp"
 * service. onServiceResponse turns the reply's result code into a dialog. The back key always
 * jumps to the main menu instead of returning to the previous screen.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CalendarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class OtherHighNewBussinessAppAppointTimeActivity2 extends HeaderFooterActivity{

	private CalendarView calView;
	private Button nextStep;
	private TextView dateText;
	/**
	 * Selected slots as text; an empty value blocks submission.
	 */
	private String dateString = "";
	protected String activityNameString = "新装用电";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.other_high_new_bussiness_app_time2);
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);
		
		dateText = (TextView) findViewById(R.id.dateText);
		
		calView = (CalendarView) findViewById(R.id.calendar);
		calView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date date) {
            	// Cleared before each rebuild so the text always matches the current selection
            	// list.
            	dateString = "";
            	ArrayList<String> dateList = calView.selectedDate;
            	// each entry: 11 chars of date text, then the morning flag, then the afternoon flag
            	for(String dateItem : dateList) {
            		// As on the first screen, each entry needs at least 13 characters: 11 of date
            		// text, then the morning flag, then the afternoon flag.
            		String dateStr = dateItem.substring(0,11);
            		String morning = dateItem.substring(11,12);
            		String afternoon = dateItem.substring(12,13);
            		
            		if(!morning.equals("0")){
            			dateString += dateStr + "上午；";
            		}
            		
            		if(!afternoon.equals("0")){
            			dateString += dateStr + "下午；";
            		}
            	}
                dateText.setText(dateString);
            }
        });
		
		nextStep = (Button) this.findViewById(R.id.nextStep);
		nextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing selected: the user is prompted and no request is sent.
				if(dateString.equals("")){
					MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity2.this, activityNameString, "请选择计划完成时间。");
				}else{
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
					// Selection text made by the previous screen, already without its trailing
					// separator.
					String deforeTimeStr = bundle.getString("defore_time");
					// Drops the trailing "；" from a copy; the field keeps it.
					String completeTimeStr = dateString.substring(0, dateString.length() - 1);
					
					// A fixed value sent as "apply_type" with every submission from this screen.
					String applyType = "A01";
					// Names and values are paired only by position with paraValues, so a parameter
					// added or removed here must be changed at the same index in both arrays.
					String[] paramIDS = {"areaCode", "cust_name", "accept_man", "apply_capa", "area_no", "city", "country", 
							"road", "community", "trade_type", "elec_kind", "city_tag", "contact", 
							"mobilephone", "cont_tel", "cert_type", "is_important", "cust_instance", 
							"house_flag", "cert_num", "apply_memo","apply_type","volt_level","elec_classifi","cust_type",
							"power_tag","is_zx","add_col3","add_col4","plan_capa","add_col1","add_col2","apply_memo",
							"plan_time","defore_time","complete_time"};
					String[] paraValues = {applyCity, userName, applyUserName, applyCapa, applyArea, userCity, userArea, 
							userRoad, userBlock, tradeType, isForever, cityOrCountry, 
							contactName, contantPhone, homeTel, cardType, isVIP, custInstance, houseFlag, 
							cardNo, applyInfoStr,applyType,elecLevel,elecType,custType,powerTag,ZXTag,addCol3Str,
							addCol4Str,planCapaStr,addCol1Str,addCol2Str,applyInfoStr,planTimeStr,deforeTimeStr,
							completeTimeStr};
					try {
						HttpService service = HttpService.getInstance();
						// The reply is handled by onServiceResponse; only the encoding exception
						// is caught here, and it is reported as a service error.
						service.callService(OtherHighNewBussinessAppAppointTimeActivity2.this, "newBusinessApp", paramIDS, paraValues, onServiceResponse);
					} catch (UnsupportedEncodingException e) {
						MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity2.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
					}
				}
				
			}			
		});
	}
	
	// the back key returns to the main menu
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		// Any back press opens the main menu and consumes the event, so the default back action
		// never runs; other keys return false without calling the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(OtherHighNewBussinessAppAppointTimeActivity2.this, MainFunctionActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Receives the "newBusinessApp" reply; init binds it to this activity as its context.
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler(){

		@Override
		protected void init() {
			setContext(OtherHighNewBussinessAppAppointTimeActivity2.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject result, HttpResponse response){
			String resultCode = Util.getJsonValue(result, "result");
			String resultMessage = Util.getJsonValue(result, "msg");
			// Code "0" shows the server message, and confirming it opens the main menu; "98" asks
			// the user to log in again; an empty code is shown as a bad network; any other code
			// shows the server message. Only "98" and the empty code return false.
			if ("0".equals(resultCode)) {
				MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity2.this, activityNameString, resultMessage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(OtherHighNewBussinessAppAppointTimeActivity2.this, MainFunctionActivity.class);
						startActivity(intent);
					}
				});
				
			} else if("98".equals(resultCode)) {
				MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity2.this, activityNameString, "登录已失效，请您重新登录。", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Runs only after the user dismisses the dialog, so the user sees the
						// expired-login notice before logging in again.
						reLogin();
					}
				});
				return false;
			} else if("".equals(resultCode)){
				MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity2.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
				return false;
			}else{
				MessageBox.showMessageDialog(OtherHighNewBussinessAppAppointTimeActivity2.this, activityNameString, resultMessage);
			}
			return true;
		}
	};

}
