/*
 * Lets a user simulate a tiered electricity bill for one of three customer kinds chosen in the
 * Apartment spinner. Each kind has its own input panel, check-code field, check-code image and
 * submit button. The spinner position decides which panel is shown and is later sent as tsFlag,
 * and the city spinner supplies the area code that every submission needs. The position-0 and
 * position-1 buttons validate the area, date range, check code and readings, then call the
 * outUserComLadderBill service, and getLadderList writes the first list entry of the reply into
 * the matching result views. The position-2 button multiplies quantity by unit price on the
 * device, and that price can be prefilled from the LadderMoneyCom service whenever the city
 * changes or position 2 is chosen.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.DateUtil;
import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.DateEdit;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外网阶梯电费计算界面
 * 
 */
public class OutLadderCalActivity extends HeaderFooterActivity {
	/**
	 * Title of the screen header and of every validation dialog shown by this screen.
	 */
	protected String 	headerString = "模拟阶梯算费";
	/**
	 * The three input panels; SelectedListener keeps visible only the one matching the Apartment
	 * position.
	 */
	private LinearLayout 	stairsUserLinearLayout,timeuserLinearLayout,tableUserLinearLayout;
	private DateEdit 	beginTimeDateEdit, endTimeDateEdit;
	/**
	 * checkCodeTextView, checkCodeTextView1 and checkCodeTextView2 hold the typed check code for
	 * the position 0, 1 and 2 panels. currentdl and tableCurrentdl hold single quantities, the p,
	 * n and v fields hold the three readings of the position-1 panel, and outPrice holds the unit
	 * price for the local calculation.
	 */
	private EditText 	checkCodeTextView,checkCodeTextView1,checkCodeTextView2,currentdlEditText,pcurDushuEditText,ncurDushuEditText,vcurDushuEditText,tableCurrentdlEditText,outPriceEditText;
	/**
	 * Each image is paired with the check-code field of the same suffix. A submission passes only
	 * when the typed text equals that image's getCode(), and the image is refreshed after a
	 * mismatch or a use.
	 */
	private CheckCodeImage 	imageView,imageView1,imageView2;
	private Spinner         Apartment;
	private GDMASpinner     city;
	private Button 		stairSubmit,timeSubmitButton,tableSubmit;
	private TextView        ladderlimit1TextView,ladderlimit2TextView,ladderlimit3TextView,oldPower1TextView,oldPower2TextView,oldPrice1TextView,oldPrice2TextView,oldTotalMoney1TextView,oldTotalMoney2TextView,
	                        ladderPower1TextView,ladderPower2TextView,ladderPower3TextView,ladderPrice1TextView,ladderPrice2TextView,ladderPrice3TextView,ladderMoney1TextView,ladderMoney2TextView,
	                        ladderMoney3TextView,totalPowerTextView,totalMoneyTextView,total1TextView,price1TextView,money1TextView,pWritePowerTextView,pPriceTextView,pTotalMoneyTextView,nWritePowerTextView,
	                        nPriceTextView,nTotalMoneyTextView,vWritePowerTextView,vPriceTextView,vTotalMoneyTextView;
	private TextView        timeladderPower1TextView,timeladderPrice1TextView,timeladderMoney1TextView,timeladerlimit1TextView,timeladderPower2TextView,
                                timeladerlimit2TextView,timeladderPrice2TextView,timeladderMoney2TextView,timeladerlimit3TextView,timeladderPower3TextView,timeladderPrice3TextView;
	private TextView        timeladderMoney3TextView,timeTotalPowerTextView,timeTotalMoneyTextView;
	/**
	 * Layouts for the old-price rows (oldshow1 for position-0 results, oldshow2 for position 1)
	 * and for the new-price time-sharing block; getLadderList toggles them by comtypeFlag.
	 */
	private LinearLayout	oldshow1LinearLayout,oldshow2LinearLayout,newshow2LinearLayout;
	/**
	 * Activity<code> onCreate</code> method
	 * 初始化阶梯算费界面
	 * 
	 * @see com.highsoft.gzmobile.HeaderFooterActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.out_ladder_calculator);
		this.setActivityHeaderTitle(headerString);
		// A single placeholder entry, offered as the blank choice of the city spinner.
		List<String> blankValues = new ArrayList<String>();
		city = (GDMASpinner)findViewById(R.id.city);
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		cityitems.setBlank(true);
		blankValues.add("<请选择>");
		cityitems.setBlankValue(blankValues);
		city.setKey(cityitems);
		// Each city change runs cityListener, which asks the server for a price for the new area.
		city.setGdmaSpinnerSelectedListener(cityListener);
		
		Apartment = (Spinner) findViewById(R.id.apartment);//新建一个ArrayAdapter对象，数组值被指定为simplespinner的每一项
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(OutLadderCalActivity.this,
				R.layout.spinner,R.id.text1, getResources().getStringArray(R.array.Apartment)
		);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		Apartment.setAdapter(adapter);
		
		// Selecting a position swaps the visible panel: positions 0, 1 and 2 map to the stairs,
		// time-sharing and table panels.
		Apartment.setOnItemSelectedListener(new SelectedListener());
		
		stairsUserLinearLayout = (LinearLayout)findViewById(R.id.stairsuser);
		timeuserLinearLayout = (LinearLayout)findViewById(R.id.time_sharing_user);
		tableUserLinearLayout = (LinearLayout)findViewById(R.id.table_user);
		
		beginTimeDateEdit = (DateEdit)findViewById(R.id.begin_date);
		endTimeDateEdit = (DateEdit)findViewById(R.id.end_date);
		
		checkCodeTextView = (EditText)findViewById(R.id.check_code);
		imageView = (CheckCodeImage)findViewById(R.id.check_img);
		// Each image is refreshed once at setup, so every panel starts with a code to compare
		// against.
		imageView.refresh();
		
		currentdlEditText = (EditText)findViewById(R.id.currentdl);
		stairSubmit = (Button)findViewById(R.id.stairsubmit);
		// The position-0 button runs calculate, the position-2 button runs calculateFront and the
		// position-1 button runs check. The names do not follow the panel order, so trace a button
		// through these bindings.
		stairSubmit.setOnClickListener(calculate);
		
		ladderlimit1TextView = (TextView)findViewById(R.id.ladderlimit1);
		ladderlimit2TextView = (TextView)findViewById(R.id.ladderlimit2);
		ladderlimit3TextView = (TextView)findViewById(R.id.ladderlimit3);
		ladderPower1TextView = (TextView)findViewById(R.id.ladderPower1);
		ladderPower2TextView = (TextView)findViewById(R.id.ladderPower2);
		ladderPower3TextView = (TextView)findViewById(R.id.ladderPower3);
		ladderPrice1TextView = (TextView)findViewById(R.id.ladderPrice1);
		ladderPrice2TextView = (TextView)findViewById(R.id.ladderPrice2);
		ladderPrice3TextView = (TextView)findViewById(R.id.ladderPrice3);
		ladderMoney1TextView = (TextView)findViewById(R.id.ladderMoney1);
		ladderMoney2TextView = (TextView)findViewById(R.id.ladderMoney2);
		ladderMoney3TextView = (TextView)findViewById(R.id.ladderMoney3);
		totalPowerTextView = (TextView)findViewById(R.id.totalPower);
		totalMoneyTextView = (TextView)findViewById(R.id.totalMoney);
		
		//合表开始
		
		
		checkCodeTextView2 = (EditText)findViewById(R.id.check_code2);
		imageView2 = (CheckCodeImage)findViewById(R.id.check_img2);
		imageView2.refresh();
		tableSubmit = (Button)findViewById(R.id.tablesubmit);
		tableSubmit.setOnClickListener(calculateFront);
		tableCurrentdlEditText = (EditText)findViewById(R.id.tableCurrentdl);
		outPriceEditText = (EditText)findViewById(R.id.outPrice);
		
		total1TextView = (TextView)findViewById(R.id.total1);
		price1TextView = (TextView)findViewById(R.id.price1);
		money1TextView = (TextView)findViewById(R.id.money1);
		
		checkCodeTextView1 = (EditText)findViewById(R.id.check_code1);
		imageView1 = (CheckCodeImage)findViewById(R.id.check_img1);
		imageView1.refresh();
		timeSubmitButton = (Button)findViewById(R.id.timeSubmit);
		timeSubmitButton.setOnClickListener(check);
		
		pcurDushuEditText = (EditText)findViewById(R.id.pcurDushu);
		ncurDushuEditText = (EditText)findViewById(R.id.ncurDushu);
		vcurDushuEditText = (EditText)findViewById(R.id.vcurDushu);
		pWritePowerTextView = (TextView)findViewById(R.id.pWritePower);
		pPriceTextView = (TextView)findViewById(R.id.pPrice);
		pTotalMoneyTextView = (TextView)findViewById(R.id.pTotalMoney);
		nWritePowerTextView = (TextView)findViewById(R.id.nWritePower);
		nPriceTextView = (TextView)findViewById(R.id.nPrice);
		nTotalMoneyTextView = (TextView)findViewById(R.id.nTotalMoney);
		vWritePowerTextView = (TextView)findViewById(R.id.vWritePower);
		vPriceTextView = (TextView)findViewById(R.id.vPrice);
		vTotalMoneyTextView = (TextView)findViewById(R.id.vTotalMoney);
		

		timeladerlimit1TextView = (TextView)findViewById(R.id.timeladderlimit1);
		timeladderPower1TextView = (TextView)findViewById(R.id.timeladderPower1);
		timeladderPrice1TextView = (TextView)findViewById(R.id.timeladderPrice1);
		timeladderMoney1TextView = (TextView)findViewById(R.id.timeladderMoney1);
		timeladerlimit2TextView = (TextView)findViewById(R.id.timeladderlimit2);
		timeladderPower2TextView = (TextView)findViewById(R.id.timeladderPower2);
		timeladderPrice2TextView = (TextView)findViewById(R.id.timeladderPrice2);
		timeladderMoney2TextView = (TextView)findViewById(R.id.timeladderMoney2);
		timeladerlimit3TextView = (TextView)findViewById(R.id.timeladderlimit3);
		timeladderPower3TextView = (TextView)findViewById(R.id.timeladderPower3);
		timeladderPrice3TextView = (TextView)findViewById(R.id.timeladderPrice3);
		timeladderMoney3TextView = (TextView)findViewById(R.id.timeladderMoney3);
		
		timeTotalPowerTextView = (TextView)findViewById(R.id.timetotalPower);
		timeTotalMoneyTextView = (TextView)findViewById(R.id.timetotalMoney);
		
		oldshow1LinearLayout = (LinearLayout)findViewById(R.id.oldshow1);
		oldshow2LinearLayout = (LinearLayout)findViewById(R.id.oldshow2);
		newshow2LinearLayout = (LinearLayout)findViewById(R.id.newshow2);
		
		oldPower1TextView = (TextView)findViewById(R.id.oldPower1);
		
		oldPower2TextView = (TextView)findViewById(R.id.oldPower2);
		oldPrice1TextView = (TextView)findViewById(R.id.oldPrice1);
		oldPrice2TextView = (TextView)findViewById(R.id.oldPrice2);
		oldTotalMoney1TextView = (TextView)findViewById(R.id.oldTotalMoney1);
		oldTotalMoney2TextView = (TextView)findViewById(R.id.oldTotalMoney2);
		// Old-price rows stay hidden until a reply with comtypeFlag "1" reveals them in
		// getLadderList.
		oldshow1LinearLayout.setVisibility(View.GONE);
		oldshow2LinearLayout.setVisibility(View.GONE);

		// Runs last, after every view field is bound, because it writes into the date editors and
		// the city spinner.
		init();
	}


	/**
	 * Sets both date editors to the current moment. When the application holds a user view, it
	 * also preselects that user's area in the city spinner.
	 */
	private void init() {
		Date endTimeTime = new Date();
		Calendar  calendar = new GregorianCalendar();
		calendar.add(Calendar.MONTH,0);
		Date beginTime = calendar.getTime();
		beginTimeDateEdit.setDate(beginTime);
		endTimeDateEdit.setDate(endTimeTime);
		//区域名称
		UserView uv = ((GDMAApplication)getApplication()).getUserView();
		if(uv!=null){
			city.setSelectedCode(uv.getAreaCode());
		}
	}
	
	
	/**
	 * Shows the panel for the chosen Apartment position (arg2) and resets that panel's check code.
	 */
	final class SelectedListener implements AdapterView.OnItemSelectedListener {
		 
	        public void onItemSelected(AdapterView<?> arg0, View arg1,
	                int arg2, long arg3) {
	        	// Two panels are hidden up front, so a position with no case below leaves the
	        	// stairs panel in whatever state it had.
	        	timeuserLinearLayout.setVisibility(View.GONE);
	        	tableUserLinearLayout.setVisibility(View.GONE);
	             switch(arg2){
	                 case 0:
	                	 stairsUserLinearLayout.setVisibility(View.VISIBLE);
	                	 timeuserLinearLayout.setVisibility(View.GONE);
	                	 tableUserLinearLayout.setVisibility(View.GONE);
	                	 checkCodeTextView.setText("");
	                     imageView.refresh();
	                     break;
	                 case 1:

	                	 stairsUserLinearLayout.setVisibility(View.GONE);
	                	 timeuserLinearLayout.setVisibility(View.VISIBLE);
	                	 tableUserLinearLayout.setVisibility(View.GONE);
	                	 checkCodeTextView1.setText("");
	                     imageView1.refresh();
	                     break;
	                 case 2:
	                	 
	                	 stairsUserLinearLayout.setVisibility(View.GONE);
	                	 timeuserLinearLayout.setVisibility(View.GONE);
	                	 tableUserLinearLayout.setVisibility(View.VISIBLE);
	                	// The table panel needs a unit price, so choosing it fetches one for the
	                	// currently selected area.
	                	String areaCode = ((GDMASpinner.CodeValue)city.getSelectedItem()).getCode();
	          		
	          		  if(!areaCode.equals("")&&areaCode!=null){
	                		String[] nameString = { "areaCode"};
	                		String[] paramString = { areaCode};
		           					try {
		           						// The reply goes to onServiceResponse, which writes
		           						// ladderInfo into the price field only while the Apartment
		           						// item reads 合表客户. An encoding failure is ignored and the
		           						// price field keeps its text.
		           						HttpService.getInstance().callService(OutLadderCalActivity.this, "LadderMoneyCom", nameString, paramString, onServiceResponse);
		           					} catch (UnsupportedEncodingException e) {
		           						
		           					}
		           					// The position-2 check code is cleared and its image refreshed
		           					// only on this branch, where an area is selected.
		           					checkCodeTextView2.setText("");
		           					imageView2.refresh();
		           			}else if(Apartment.getSelectedItem().toString().equals("合表客户")){
		           				// With no area code, a 合表客户 selection gets a fixed default price
		           				// instead of a server value.
		           				outPriceEditText.setText("0.64");
		           			}
	  	           	 
	                     break;
	                 
	             }
	        }
	 
	        public void onNothingSelected(AdapterView<?> arg0) {
	              
	           }
	        }
	
	/**
	 * Fetches the area's price again on every city change, whichever panel is showing. The reply
	 * changes the price field only when the Apartment item is 合表客户.
	 */
	private GDMASpinner.GDMASpinnerSelectedListener cityListener = new GDMASpinner.GDMASpinnerSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String areaCode = ((GDMASpinner.CodeValue)city.getSelectedItem()).getCode();
     		if(!areaCode.equals("")&&areaCode!=null){
           		String[] nameString = { "areaCode"};
           		String[] paramString = { areaCode};
          					try {
          						HttpService.getInstance().callService(OutLadderCalActivity.this, "LadderMoneyCom", nameString, paramString, onServiceResponse);
          					} catch (UnsupportedEncodingException e) {
          					}
          			

          	 }else if(Apartment.getSelectedItem().toString().equals("合表客户")){
          		 // Same fallback as in the panel switch, but written with four decimals, matching
          		 // the format handlerJSONResponse gives the server price.
          		 outPriceEditText.setText("0.6400");
          	 }
		}
	};
	
	/**
	 * Shared handler for the LadderMoneyCom price lookups started from the panel switch and from
	 * cityListener.
	 */
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			// Gives the handler this activity as its context.
			this.setContext(OutLadderCalActivity.this);
		}

		// Reads ladderInfo from the reply and, for 合表客户, shows it rounded by Util.getDecimal to
		// four decimals. It returns true whatever the apartment type.
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			
			
			String apartmentType=Apartment.getSelectedItem().toString();
			String outpriceString = Util.getJsonValue(json, "ladderInfo");
			if(apartmentType.equals("合表客户")){
				outPriceEditText.setText(Util.getDecimal(outpriceString, 4));
			};
			return true;
		}

	};
	/**
	 * Submit handler for the position-1 panel. Checks run in a fixed order and stop at the first
	 * failure with a dialog: area, begin not after end by year and month, month span, check code,
	 * then the three readings. Only when all of them pass is the bill requested.
	 */
	private View.OnClickListener check = new View.OnClickListener() {
		public void onClick(View v) {
			//区号
			String areaString = ((GDMASpinner.CodeValue)city.getSelectedItem()).getCode();
		    if(areaString==null||areaString.equals("")){
				MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请选择所属区域。");
				return;
			}
			// Only year and month are compared. A later begin month in the same year fails, while
			// a begin day later than the end day within one month passes.
			Date beginDate =  beginTimeDateEdit.getDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(beginDate);
			int beginyear = cal.get(Calendar.YEAR);
			int beginmon = cal.get(Calendar.MONTH);
			
			Date endDate = endTimeDateEdit.getDate();
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(endDate);
			int endyear = cal1.get(Calendar.YEAR);
			int endmon = cal1.get(Calendar.MONTH);
			
			
			
			if(beginyear>endyear){
				MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"开始日期应小于结束日期，请重新选择。");
			}else if(beginyear==endyear&&beginmon>endmon){
				MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"开始日期应小于结束日期，请重新选择。");
			}else{

					String beginTimeVal = beginTimeDateEdit.getQueryDate();
					//查询结束日期
					String endTimeVal = endTimeDateEdit.getQueryDate();
					
					// DateUtil.monthSpan of end against begin must fall between 0 and 2 inclusive;
					// it is called twice with the same arguments.
					if(DateUtil.monthSpan(endTimeVal,beginTimeVal)<=2&&DateUtil.monthSpan(endTimeVal,beginTimeVal)>=0){

				
				String checkcodeString = checkCodeTextView1.getText().toString();
                 if(checkcodeString.equals("")){
                MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"验证码不能为空。");
               
			// 验证码比较是否正确
			 }else if(!checkcodeString.equals(imageView1.getCode())){
				 // A wrong code clears the field and draws a new image, so every retry needs the
				 // new code.
				 checkCodeTextView1.setText("");
				 imageView1.refresh();
		         
				 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"您输入的验证码不正确，请您重新输入。");
			 
                 }else{                 
                 String pcurDushuString = pcurDushuEditText.getText().toString().trim();//峰电量        
                 String ncurDushuString = ncurDushuEditText.getText().toString().trim();//平电量    
                 String vcurDushuString = vcurDushuEditText.getText().toString().trim();//谷电量 
                 // Each reading must be non-empty, pass FormCheck.isDigit and have at most 10
                 // characters. A reading that fails the digit or length test is cleared; an empty
                 // one is left as is.
                 if(pcurDushuString.equals("")){
                	 	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请输入峰电量。");
	  		
	             }else if(!FormCheck.isDigit(pcurDushuString)){
	            	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"峰电量必须为数字。");
	            	 pcurDushuEditText.setText("");
	             }else if(pcurDushuString.length()>10){
	            	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"峰电量位数不能大于10位。");
	             	pcurDushuEditText.setText("");
	            
	             }else if(ncurDushuString.equals("")){
	            	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请输入平电量。");
		  		
		         }else if(!FormCheck.isDigit(ncurDushuString)){
		        	MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"平电量必须为数字。");
		        	 ncurDushuEditText.setText("");
		         }else if(ncurDushuString.length()>10){
		        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"平电量位数不能大于10位。");
		         	ncurDushuEditText.setText("");
		        
		         }else if(vcurDushuString.equals("")){
		        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请输入谷电量。");
			  		
			         }else if(!FormCheck.isDigit(vcurDushuString)){
			        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"谷电量必须为数字。");
			        	 vcurDushuEditText.setText("");
			         }else if(vcurDushuString.length()>10){
			        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"谷电量位数不能大于10位。");
			         	vcurDushuEditText.setText("");
			        
			         }else{
			        	 // The Apartment position is sent as tsFlag, and getLadderList reads the
			        	 // position again to choose which views to fill.
			        	 int tsFlag = Apartment.getSelectedItemPosition();
			    		
			        	 // This local handler shadows the onServiceResponse field, so the bill
			        	 // reply reaches getLadderList and never the price handler.
			        	 HttpServiceHandler onServiceResponse = new HttpServiceHandler() {


			        		protected void init() {
			        			this.setContext(OutLadderCalActivity.this);
			        		}

			        		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {

			        			boolean result = false;
			        			// The reply carries a list whose first entry holds the bill
			        			// values, plus a top-level comtypeFlag that picks old-price or
			        			// new-price display.
			        			JSONArray svc = json.optJSONArray("list");
			        			String comtypeFlag= Util.getJsonValue(json, "comtypeFlag");
			        			
			        			// With no list, the position-1 check code is reset and false is
			        			// returned; the result views are left unchanged.
			        			if (svc == null || svc.equals("")) {
			        				checkCodeTextView1.setText("");
									 imageView1.refresh();
			        			} else {
			        				
			        					// Only the first entry of the list is used; any later
			        					// entries are ignored.
			        					JSONObject  svcNew = svc.optJSONObject(0);
										getLadderList(svcNew,comtypeFlag);
									
			        				
									
			        				result = true;
			        			}
			        			return result;
			        		}
			        	};
			        	// Names and values are matched by index, so the two arrays must keep the
			        	// same length and order. chkValue is sent empty, and the three readings go
			        	// in ppNum, nnNum and vvNum.
			        	String[] name = {"chkValue","tsFlag","ppNum","nnNum","vvNum","areaCode","startTime","endTime", "inputCheckCode"};
				   		// Each slash in the getQueryDate strings is replaced with a hyphen before
				   		// sending.
				   		String[] param = {"",Integer.toString(tsFlag),pcurDushuString,ncurDushuString,vcurDushuString,areaString,beginTimeVal.replace("/", "-"),endTimeVal.replace("/", "-"),checkcodeString};
			    		 	
					   	try {
					   		// An UnsupportedEncodingException raised while building the request is
					   		// reported as a network error dialog.
					   		HttpService.getInstance().callService(OutLadderCalActivity.this,"outUserComLadderBill", name, param, onServiceResponse);
					   		
					   	} catch (UnsupportedEncodingException e) {
							MessageBox.showMessageDialog(OutLadderCalActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
						}
					   // The check code is spent as soon as callService returns, whatever the
					   // reply later holds, so a resubmit needs the new image.
					   checkCodeTextView1.setText("");
						 imageView1.refresh();
			         }
                 }
				}else{
					// Reached when the month span is negative or above 2.
					MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请选择的算费时间间隔在2个月之内。");
				}
			}
		}
	};
	
/**
 * Submit handler for the position-2 panel. It applies the same area, date, span and check-code
 * gates as the other panels, then computes the bill on the device from quantity and price, with no
 * server call.
 */
private View.OnClickListener calculateFront = new View.OnClickListener() {
	public void onClick(View v) {
		
		//区号
		String areaString = ((GDMASpinner.CodeValue)city.getSelectedItem()).getCode();
	    if(areaString==null||areaString.equals("")){
			MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请选择所属区域。");
			return;
		}
		// Same year-then-month ordering check as in check.
		Date beginDate =  beginTimeDateEdit.getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		int beginyear = cal.get(Calendar.YEAR);
		int beginmon = cal.get(Calendar.MONTH);
		
		Date endDate = endTimeDateEdit.getDate();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(endDate);
		int endyear = cal1.get(Calendar.YEAR);
		int endmon = cal1.get(Calendar.MONTH);
		
		
		if(beginyear>endyear){
			MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"开始日期应小于结束日期，请重新选择。");
		}else if(beginyear==endyear&&beginmon>endmon){
			MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"开始日期应小于结束日期，请重新选择。");
		}else{

				String beginTimeVal = beginTimeDateEdit.getQueryDate();
				//查询结束日期
				String endTimeVal = endTimeDateEdit.getQueryDate();
				
				// Same span rule as in check: 0 to 2 by DateUtil.monthSpan.
				if(DateUtil.monthSpan(endTimeVal,beginTimeVal)<=2&&DateUtil.monthSpan(endTimeVal,beginTimeVal)>=0){

				
				String checkcodeString = checkCodeTextView2.getText().toString();
                 if(checkcodeString.equals("")){
                MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"验证码不能为空。");
                
			// 验证码比较是否正确
			 }else if(!checkcodeString.equals(imageView2.getCode())){
				 checkCodeTextView2.setText("");
				 imageView2.refresh();
		         
				 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"您输入的验证码不正确，请您重新输入。");
				 
			 
                 }else{   
                	 // Quantity must be non-empty, pass FormCheck.isDigit, parse as an int and
                	 // have at most 5 characters. Price must be non-empty, pass FormCheck.isDigit
                	 // and have at most 6 characters.
                	 String curDushu = tableCurrentdlEditText.getText().toString().trim();
			         String outPrice = outPriceEditText.getText().toString().trim();
			         
			         if(curDushu.equals("")){
			        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请输入当前电量。");
			         	
			         }else if(!FormCheck.isDigit(curDushu)){
			        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电量必须为数字。");
			        	 
			         }else{
			          //检查调整的电量是否正整数
			         	
			         	try{
			         		// The parsed value is discarded; a parse failure shows a dialog and
			         		// returns.
			         		Integer.parseInt(curDushu);
			         	}catch(Exception e){
			         		MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电量必须为正整数。");
			         		return ;
			         		
			         	}
			         	// A quantity that is too long is rejected without clearing its field,
			         	// while a price that fails the digit or length test is cleared.
			         	if(curDushu.length()>5){
			         		MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电量位数不能大于5位。");
			         	}
			         	else if(outPrice.equals("")){
			         		MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请输入当前电价。");
				         	
				         }else if(!FormCheck.isDigit(outPrice)){
				        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电价必须为数字。");
				        	 outPriceEditText.setText("");
				         }
				         else if(outPrice.length()>6){
				        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电价位数不能大于6位。");
				         	outPriceEditText.setText("");
				        }
         	        else{                             		
								   float a = Float.parseFloat(curDushu);
								   float b = Float.parseFloat(outPrice);

								   // 四舍五入到分
								   float c = Math.round(a*b*100)/100f;
			    	               String totalmoney = String.valueOf(c);		

									// The displayed quantity and price are the trimmed input text,
									// not the parsed floats.
									total1TextView.setText(curDushu);
									price1TextView.setText(outPrice);
									money1TextView.setText(totalmoney);
			
						
						    
						    // The check code is spent only after a successful calculation; every
						    // earlier failure past the check-code gate leaves it usable.
						    checkCodeTextView2.setText("");
	           		    	imageView2.refresh();
						         
                     }
			         }
			         
			        
                 }
				}else{
					MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请选择的算费时间间隔在2个月之内。");
				}
			}
		}
	};
	/**
	 * Submit handler for the position-0 panel. After the same gates as check, it sends a single
	 * quantity in chkValue to outUserComLadderBill, and the first list entry of the reply goes to
	 * getLadderList.
	 */
	private View.OnClickListener calculate = new View.OnClickListener() {
		public void onClick(View v) {
			
			
			//区号
			String areaString = ((GDMASpinner.CodeValue)city.getSelectedItem()).getCode();
		    if(areaString==null||areaString.equals("")){
				MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请选择所属区域。");
				return;
			}
			
			Date beginDate =  beginTimeDateEdit.getDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(beginDate);
			int beginyear = cal.get(Calendar.YEAR);
			int beginmon = cal.get(Calendar.MONTH);
			
			Date endDate = endTimeDateEdit.getDate();
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(endDate);
			int endyear = cal1.get(Calendar.YEAR);
			int endmon = cal1.get(Calendar.MONTH);
			
			
			if(beginyear>endyear){
				MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"开始日期应小于结束日期，请重新选择。");
			}else if(beginyear==endyear&&beginmon>endmon){
				MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"开始日期应小于结束日期，请重新选择。");
			}else{

					String beginTimeVal = beginTimeDateEdit.getQueryDate();
					//查询结束日期
					String endTimeVal = endTimeDateEdit.getQueryDate();
					
					if(DateUtil.monthSpan(endTimeVal,beginTimeVal)<=2&&DateUtil.monthSpan(endTimeVal,beginTimeVal)>=0){

				
				String checkcodeString = checkCodeTextView.getText().toString();
                 if(checkcodeString.equals("")){
                MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"验证码不能为空。");
               
			// 验证码比较是否正确
			 }else if(!checkcodeString.equals(imageView.getCode())){
				 checkCodeTextView.setText("");
				 imageView.refresh();
		         
				 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"您输入的验证码不正确，请您重新输入。");
			 
                 }else{   
			         // Quantity must be non-empty, pass FormCheck.isDigit, parse as an int and
			         // have at most 5 characters.
			         String curDushuString = currentdlEditText.getText().toString().trim();
			         
			         
			         if(curDushuString.equals("")){
			        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请输入当前电量。");
			         	
			         }else if(!FormCheck.isDigit(curDushuString)){
			        	 MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电量必须为数字。");
			        	 
			         }else{
			          //检查调整的电量是否正整数
			         	
			         	try{
			         		Integer.parseInt(curDushuString);
			         	}catch(Exception e){
			         		MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电量必须为正整数。");
			         		return ;
			         		
			         	}
			         	if(curDushuString.length()>5){
			         		MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"当前电量位数不能大于5位。");
			         	}else{                             		
			         		
				        	 // tsFlag is the Apartment position, sent as text.
				        	 int tsFlag = Apartment.getSelectedItemPosition();
				        	 // Names and values are matched by index. Unlike the position-1
				        	 // request, no ppNum, nnNum or vvNum is sent.
				        	 String[] name = {"chkValue", "tsFlag", "areaCode","inputCheckCode","startTime","endTime"};
				        	 String[] param = {curDushuString,Integer.toString(tsFlag),areaString,checkcodeString,beginTimeVal.replace("/", "-"),endTimeVal.replace("/", "-")};
				        
				        	 // Shadows the onServiceResponse field in the same way as the handler
				        	 // in check.
				        	 HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		
		
					     		protected void init() {
					     			this.setContext(OutLadderCalActivity.this);
					     		}
		
					     		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
					     			boolean result = false;
					     			
					     			
					     				
					     				JSONArray svc = json.optJSONArray("list");
					     				
					     				String comtypeFlag= Util.getJsonValue(json, "comtypeFlag");
					     				// An absent list resets the position-0 check code here; on
					     				// success, getLadderList resets it.
					     				if (svc == null || svc.equals("")) {
					     					
					     					checkCodeTextView.setText("");
											 imageView.refresh();
					     				} else {
					     					JSONObject  svcNew = svc.optJSONObject(0);
					     					getLadderList(svcNew,comtypeFlag);
					     					result = true;
					     				}
					     				
					     			
					     			
		
					     			return result;
					     		}
					     	};
					     	
					     	try {
				        		// No check-code reset follows this call, unlike in check, so the
				        		// code is reset only by the reply handling above.
				        		HttpService.getInstance().callService(OutLadderCalActivity.this,"outUserComLadderBill", name, param, onServiceResponse);
				        		
				        	} catch (UnsupportedEncodingException e) {
				        		MessageBox.showMessageDialog(OutLadderCalActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				        	}
			         	}
			         	
			        
			         }
                 }
				}else{
					MessageBox.showMessageDialog(OutLadderCalActivity.this,headerString,"请选择的算费时间间隔在2个月之内。");
				}
			}
		}
	};
	/**
	 * Fills result views from one list entry of an outUserComLadderBill reply. The Apartment
	 * position read now, not the tsFlag that was sent, picks the target: 0 fills the stairs tier
	 * rows, and any other position except 2 fills the time-sharing rows and readings. comtypeFlag
	 * "1" also shows the old-price row, and in the time-sharing view it hides the new tier block.
	 */
	private void getLadderList(JSONObject svc,String comtypeFlag){
		int tsFlag = Apartment.getSelectedItemPosition();
		String type= Integer.toString(tsFlag);
		// Always clears the position-0 check code and refreshes its image, even when called for
		// the position-1 panel.
		checkCodeTextView.setText("");
		imageView.refresh();
		// For limits L1 and L2 the tier labels read 0~L1, (L1+1)~L2 and (L2+1)及以上; for example,
		// 200 and 400 give 0~200, 201~400 and 401及以上. An empty limit leaves its label empty.
		String ladderlimit1="";
		String ladderlimit2="";
		String ladderlimit3="";
		if(Util.getJsonValue(svc, "ladderLimit1").equals("") || Util.getJsonValue(svc, "ladderLimit1")==null){}else{
			ladderlimit1="0"+"~"+Util.getJsonValue(svc, "ladderLimit1");
		}
		if(Util.getJsonValue(svc, "ladderLimit2").equals("") || Util.getJsonValue(svc, "ladderLimit2")==null){}else{
			// A non-empty ladderLimit2 needs ladderLimit1 to parse as an int, or Integer.parseInt
			// throws.
			ladderlimit2=(Integer.parseInt(Util.getJsonValue(svc, "ladderLimit1"))+1)+"~"+Util.getJsonValue(svc, "ladderLimit2");
		}
		if(Util.getJsonValue(svc, "ladderLimit3").equals("") || Util.getJsonValue(svc, "ladderLimit3")==null){}else{
			// Likewise, a non-empty ladderLimit3 needs ladderLimit2 to parse as an int;
			// ladderLimit3's own value is not shown in the label.
			ladderlimit3=(Integer.parseInt(Util.getJsonValue(svc, "ladderLimit2"))+1)+"及以上";
		}
		
		if(type.equals("0")){
			// The old-price row of this panel appears only for comtypeFlag "1"; the tier rows
			// below are filled either way.
			if(comtypeFlag.equals("1")){//如果是旧电价的话
				oldshow1LinearLayout.setVisibility(View.VISIBLE);
				oldPower1TextView  = (TextView)findViewById(R.id.oldPower1);
				oldPrice1TextView = (TextView)findViewById(R.id.oldPrice1);
				oldTotalMoney1TextView = (TextView)findViewById(R.id.oldTotalMoney1);
				oldPower1TextView.setText(Util.getJsonValue(svc, "oldPower"));
				oldPrice1TextView.setText(Util.getJsonValue(svc, "oldPrice"));
				oldTotalMoney1TextView.setText(Util.getJsonValue(svc, "oldTotalMoney"));
			}else{oldshow1LinearLayout.setVisibility(View.GONE);}
			
			ladderlimit1TextView.setText(ladderlimit1);
			ladderlimit2TextView.setText(ladderlimit2);
			ladderlimit3TextView.setText(ladderlimit3);
			
			ladderPower1TextView.setText(Util.getJsonValue(svc, "ladderPower1"));
			ladderPower2TextView.setText(Util.getJsonValue(svc, "ladderPower2"));
			ladderPower3TextView.setText(Util.getJsonValue(svc, "ladderPower3"));
			
			// The stairs view formats prices to 5 decimals and money to 2 with Util.getDecimal,
			// while the time-sharing view below shows the raw reply strings.
			ladderPrice1TextView.setText(Util.getDecimal(Util.getJsonValue(svc, "ladderPrice1"),5));
			ladderPrice2TextView.setText(Util.getDecimal(Util.getJsonValue(svc, "ladderPrice2"),5));
			ladderPrice3TextView.setText(Util.getDecimal(Util.getJsonValue(svc, "ladderPrice3"),5));
			
			ladderMoney1TextView.setText(Util.getDecimal(Util.getJsonValue(svc, "ladderMoney1"),2));
			ladderMoney2TextView.setText(Util.getDecimal(Util.getJsonValue(svc, "ladderMoney2"),2));
			ladderMoney3TextView.setText(Util.getDecimal(Util.getJsonValue(svc, "ladderMoney3"),2));
			
			totalPowerTextView.setText(Util.getJsonValue(svc, "totalPower"));
			totalMoneyTextView.setText(Util.getDecimal(Util.getJsonValue(svc, "totalMoney"),2));
		}
		else if(!type.equals("2")){
			if(comtypeFlag.equals("1")){//如果是旧电价
				// Old-price mode swaps the new tier block for the old-price row; the readings and
				// totals further down are still written.
				oldshow2LinearLayout.setVisibility(View.VISIBLE);
				newshow2LinearLayout.setVisibility(View.GONE);
				oldPower2TextView=(TextView)findViewById(R.id.oldPower2);
				oldPrice2TextView=(TextView)findViewById(R.id.oldPrice2);
				oldTotalMoney2TextView = (TextView)findViewById(R.id.oldTotalMoney2);
				oldPower2TextView.setText(Util.getJsonValue(svc, "oldPower"));
				oldPrice2TextView.setText(Util.getJsonValue(svc, "oldPrice"));
				oldTotalMoney2TextView.setText(Util.getJsonValue(svc, "oldTotalMoney"));
			}else{
				oldshow2LinearLayout.setVisibility(View.GONE);			
				newshow2LinearLayout.setVisibility(View.VISIBLE);
				String timeladderlimit1="";
				String timeladderlimit2="";
				String timeladderlimit3="";
				// Builds the same tier labels as above, with the same parse requirements on
				// ladderLimit1 and ladderLimit2.
				if(Util.getJsonValue(svc, "ladderLimit1").equals("") || Util.getJsonValue(svc, "ladderLimit1")==null){}else{
					timeladderlimit1="0"+"~"+Util.getJsonValue(svc, "ladderLimit1");
				}
				if(Util.getJsonValue(svc, "ladderLimit2").equals("") || Util.getJsonValue(svc, "ladderLimit2")==null){}else{
					timeladderlimit2=(Integer.parseInt(Util.getJsonValue(svc, "ladderLimit1"))+1)+"~"+Util.getJsonValue(svc, "ladderLimit2");
				}
				if(Util.getJsonValue(svc, "ladderLimit3").equals("") || Util.getJsonValue(svc, "ladderLimit3")==null){}else{
					timeladderlimit3=(Integer.parseInt(Util.getJsonValue(svc,"ladderLimit2"))+1)+"及以上";
				}
			timeladerlimit1TextView.setText(timeladderlimit1);			
			String timeLaderLimitString = Util.getJsonValue(svc, "ladderLimit1");
			String ladderPowerString1 = Util.getJsonValue(svc, "ladderPower1");
			String ladderPowerString2 = "";
			// Tier 1 of the new time-sharing view shows the smaller of ladderLimit1 and
			// ladderPower1. For example, a limit of 200 with power 350 shows 200, and power 150
			// shows 150. An empty limit shows ladderPower1, otherwise both values must parse as floats.
			if(timeLaderLimitString != null && !timeLaderLimitString.equals("") && Float.parseFloat(timeLaderLimitString)<=Float.parseFloat(ladderPowerString1)){
				ladderPowerString2 = timeLaderLimitString;
			}else{ladderPowerString2 = ladderPowerString1;}
			
			timeladderPower1TextView.setText(ladderPowerString2);
			timeladderPrice1TextView.setText(Util.getJsonValue(svc, "ladderPrice1"));
			timeladderMoney1TextView.setText(Util.getJsonValue(svc, "ladderMoney1"));
			timeladerlimit2TextView.setText(timeladderlimit2);
			timeladderPower2TextView.setText(Util.getJsonValue(svc, "ladderPower2"));
			timeladderPrice2TextView.setText(Util.getJsonValue(svc, "ladderPrice2"));
			timeladderMoney2TextView.setText(Util.getJsonValue(svc, "ladderMoney2"));
			timeladerlimit3TextView.setText(timeladderlimit3);
			timeladderPower3TextView.setText(Util.getJsonValue(svc, "ladderPower3"));
			timeladderPrice3TextView.setText(Util.getJsonValue(svc, "ladderPrice3"));
			timeladderMoney3TextView.setText(Util.getJsonValue(svc, "ladderMoney3"));
		}//end else 
				// Filled for every position other than 0 and 2, in both price modes: the quantity,
				// price and money for each of the three readings.
				pWritePowerTextView.setText(Util.getJsonValue(svc, "pWritePower"));
				pPriceTextView.setText(Util.getJsonValue(svc, "pPrice"));
				pTotalMoneyTextView.setText(Util.getJsonValue(svc, "pTotalMoney"));
				nWritePowerTextView.setText(Util.getJsonValue(svc, "nWritePower"));
				nPriceTextView.setText(Util.getJsonValue(svc, "nPrice"));
				nTotalMoneyTextView.setText(Util.getJsonValue(svc, "nTotalMoney"));
				vWritePowerTextView.setText(Util.getJsonValue(svc, "vWritePower"));
				vPriceTextView.setText(Util.getJsonValue(svc, "vPrice"));
				vTotalMoneyTextView.setText(Util.getJsonValue(svc, "vTotalMoney"));
				// The totals repeat the reply's totalPower and totalMoney without formatting.
				timeTotalPowerTextView.setText(Util.getJsonValue(svc, "totalPower"));
				timeTotalMoneyTextView.setText(Util.getJsonValue(svc, "totalMoney"));
			}//end other
	}
}
