/*
 * Collects an applicant's bank details, two dates, free-text application content and a captcha
 * answer, then checks them and sends them to the "newBusinessApp1" service together with the
 * values passed in the launching Intent's extras. The two bank spinners work as a pair: picking a
 * category in the first rebuilds the second from the matching bankName row and stores the category
 * index in positionBank, and the two indexes together select the code in bankCode. The checks on
 * the next-step button run in a fixed order, stop at the first failure and show a dialog;
 * checkTime runs only after every text check passes. The server's reply goes to onServiceResponse,
 * which branches on its "result" code.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.DateEdit;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class NewBusinessAppInfoActivity2 extends HeaderFooterActivity{
	private DateEdit orderTime;
	private DateEdit completeTime;
	private Spinner openBank;
	private Spinner openBank2;
	private EditText openbankName;
	private EditText bankAccount;
	private EditText applyInfo;
	private EditText checkCode;
	private Button button;
	private CheckBox isRead;
	private TextView newAppNotice;
	
	private CheckCodeImage imageView;
	/**
	 * Parallel arrays of 11 entries each: the label at index i pairs with the value at the same
	 * index in elecValue.
	 */
	private String[] elecType = {"大工业用电","商业","趸售","居民生活","非居民","农业生产","农业排灌","其它用电","非工业","普通工业","工商业及其它用电"};
	private String[] elecValue = {"100","300","400","500","600","700","800","900","260","200","110"};

	/**
	 * Seven top-level bank categories; a category's index is also its row index in bankName and in
	 * bankCode.
	 */
	private String[] bankStr={"中央银行","国有独资商业银行","政策性银行","其他商业银行","非银行金融结构","外资银行或代表处","特许参与者"};

	/**
	 * Each row here must have the same length and order as the same row of bankCode (2, 4, 3, 18,
	 * 3, 75 and 7 entries), because the name's position in the second spinner is reused to look up
	 * its code; any mismatch gives a wrong code or an out-of-bounds index.
	 */
	private String[][] bankName ={
			{"中国人民银行营业处","中国人民银行国库处"},
			
				{"中国工商银行","中国农业银行","中国银行","中国建设银行"},
				
				{"国家开发银行","中国进出口银行","中国农业发展银行"},
				
				{"交通银行","中信实业银行","中国光大银行","华夏银行","中国民生银行","广东发展银行","深圳发展银行","招商银行","兴业银行","上海浦东发展银行","城市商业银行","农村商业银行","恒丰银行","浙商银行","上海银行","贵州银行","贵阳银行","邮政银行"},
				
				{"城市信用社","农村信用联社","邮政储汇"},
				
				{"香港上海汇丰银行","东亚银行","南洋商业银行","恒生银行","中银银行","集友银行","廖创兴银行","亚洲商业银行","星展银行","永亨银行","花旗银行","美国银行","摩根大通银行","建东银行","美一银行","纽约银行","东京三菱银行","日联银行","三井住友银行","瑞穗实业银行","山口银行","韩国外换银行","朝兴银行","友利银行","韩国产业银行","新韩银行","韩国中小企业银行","韩业银行","马来亚银行","首都银行及信托公司","华侨银行","大华银行","新加坡发展银行","盘古银行","泰京银行","泰华农民银行","奥地利中央合作银行","比利时联合银行","比利时富通银行","荷兰银行","荷兰商业银行","荷兰万贝银行","渣打银行","法国兴业银行","法国巴黎银行","东方汇理银行","法国里昂信贷银行","法国外贸银行","德累斯顿银行","德意志银行","德国银行","西德意志银行","巴伐利亚州银行","罗马银行","意大利联合商业银行","瑞士信贷第一波斯顿银行","丰业银行","蒙特利尔银行","澳新银行","葡国储蓄信贷银行","珠海南通银行","宁波国际银行","新联商业银行","协和银行","德富泰银行有限公司","荷兰合作银行（中国）有限公司","厦门国际银行","上海巴黎国际银行","平安银行","浙江商业银行","华商银行","青岛国际银行","华一银行","香港清算行","澳门清算行"},
				
				{"电子联行转换中心","支付系统收费专户","中国国债登记结算有限责任公司","人民银行公开市场操作室","外汇交易中心","城市商业银行汇票处理中心","中国银联" }
		};
		private String[][] bankCode={
				{"001","012"},
				{"102","103","104",	"105"},
				{"201","202","203"},
				{"301","302","303","304","305","306","307","308","309","310","313","314","315","316","325","3132","3131","566"},
				{"401","402","403"},
				{"501","502","503","504","505","506","507","508","509","510","531","532","533","534","535","536","561","562","563","564","565",	"591","592","593","594","595","596","597","611","616",	"621","622","623","631","632","633","641","651","652","661","662","663","671","691","692","693","694","695","711","712","713","714","715","731","732","741","751","752","761","766",	"771","772","773","774","775","776","781","782","783","784","785","786","787","989","969"},
				{"000","012","901","902","903","904","898"}
		};
	/**
	 * Category row chosen in the first spinner; it starts at 0, which matches the bankName[0]
	 * adapter given to the second spinner in onCreate.
	 */
	private int positionBank;
	protected String activityNameString = "新装用电";
	
	/**
	 * Hides the soft keyboard for the clicked view's window before closing the screen.
	 */
	protected OnClickListener onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			NewBusinessAppInfoActivity2.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it does
		// appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_business_app_info2);	    
		//初始化顶部
    	initHeader();
    	//初始化开户银行
    	openBank = (Spinner)findViewById(R.id.open_bank);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner, bankStr);
		adapter1.setDropDownViewResource(R.layout.spinner_item);
		openBank.setAdapter(adapter1);
		//选择开户银行的第二级菜单
		openBank.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(NewBusinessAppInfoActivity2.this, R.layout.spinner, bankName[position]);
				adapter2.setDropDownViewResource(R.layout.spinner_item);
				openBank2.setAdapter(adapter2);
				positionBank=position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}	
		});
		openBank2 = (Spinner)findViewById(R.id.open_bank2);
		// Gives the second spinner items at once, so it is never empty before the first selection
		// callback runs.
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner, bankName[0]);
		adapter2.setDropDownViewResource(R.layout.spinner_item);
		openBank2.setAdapter(adapter2);
		openbankName = (EditText)findViewById(R.id.open_bank_name);
		bankAccount = (EditText)findViewById(R.id.bank_account);
		orderTime = (DateEdit)findViewById(R.id.order_time);
		completeTime = (DateEdit)findViewById(R.id.complete_time);
		// Both dates start at the moment the screen is created; checkTime later compares them with
		// the time of submission.
		Date dt = new Date();
		orderTime.setDate(dt);
		completeTime.setDate(dt);
		applyInfo = (EditText)findViewById(R.id.apply_info);
		
		checkCode = (EditText)findViewById(R.id.check_code_new);
		imageView = (CheckCodeImage)findViewById(R.id.check_img);
		// Draws a new captcha; getCode returns the value that the typed text is compared with on
		// submit.
		imageView.refresh();
		
		button = (Button)findViewById(R.id.nextStep);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Checks run top to bottom and only the first failing one shows its message.
				if(openbankName.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"请填写开户全称。");
				}else if(bankAccount.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"请填写银行账号。");
				}else if(applyInfo.getText().toString().trim().length()<10){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"申请内容不能少于10个汉字，请重新填写。");
				}else if(applyInfo.getText().toString().trim().length()>500){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"申请内容不能多于500个汉字，请重新填写。");
				}else if(checkCode.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"请填写验证码。");
				}else if(!checkCode.getText().toString().trim().equals(imageView.getCode())){
					checkCode.setText("");
					imageView.refresh();
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"验证码不正确。");
				}else if(checkTime()){
					Intent intent =  NewBusinessAppInfoActivity2.this.getIntent();
					// These values come from the extras of the Intent that opened this screen; a
					// key that is absent yields null.
					Bundle bundle = intent.getExtras();
					
					String applyType1 = bundle.getString("applyType1");
					String applyType2 = bundle.getString("applyType2");
					String city = bundle.getString("city");
					String gdj = bundle.getString("gdj");
					String business = bundle.getString("business");
					String elecTypeStr = bundle.getString("elecType");
					String userAddrStr = bundle.getString("userAddr");
					String applyLevelStr = bundle.getString("applyLevel");
					String userNoStr = bundle.getString("userNo");
					String userNameStr = bundle.getString("userName");
					String cardNoStr = bundle.getString("cardNo");
					String contantNameStr = bundle.getString("contantName");
					String contantPhoneStr = bundle.getString("contantPhone");
					
					//开户银行代码
					String openBankCode = bankCode[positionBank][openBank2.getSelectedItemPosition()];
					
					String openBankNameStr = openbankName.getText().toString().trim();
					String bankAccountStr = bankAccount.getText().toString().trim();
					String orderTimeStr = orderTime.getQueryDate();							
					String completeTimeStr = completeTime.getQueryDate();
					String applyInfoStr = applyInfo.getText().toString().trim();
					String checkCodeStr = checkCode.getText().toString().trim();
					// params and values are matched by position and both hold 20 entries, so a
					// field added or moved in one array must be added or moved at the same index
					// in the other.
					String[] params={"YWLB","YWZL","DQBM","GDJ","GDDWBM","YDLB","YDDZ","BZYL",
							"YHBH","YHMC","ZJHM","LXR","LXDH",
							"KKYH","KHQC","YHZH","YQSDRQ","YYSMRQ","BZ","checkCode"};
					String[] values={applyType1,applyType2,city,gdj,business,
							elecTypeStr,userAddrStr,applyLevelStr,
							userNoStr,userNameStr,cardNoStr,contantNameStr,contantPhoneStr,
							openBankCode,openBankNameStr,bankAccountStr,orderTimeStr,completeTimeStr,
							applyInfoStr,checkCodeStr
							};
					// The reply is handled by onServiceResponse; only an encoding failure while
					// the request is built reaches the catch.
					try {
						HttpService.getInstance().callService(NewBusinessAppInfoActivity2.this,
								"newBusinessApp1", params, values, onServiceResponse);
					} catch (UnsupportedEncodingException e) {
						MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"抱歉，网络服务出错，请您稍后重试。");
					}
				}
			}
		});
	}
	/**
	 * Returns true only when neither chosen date is earlier than the current time, and shows a
	 * message for the first date that fails.
	 */
	private boolean checkTime(){
		boolean flag = false;
		Date dt = new Date();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		Date date1 = orderTime.getDate();
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date1);
		Date completeTimeDate = completeTime.getDate();
		Calendar calendar3 = Calendar.getInstance();
		calendar3.setTime(completeTimeDate);
		// after is strict, so a chosen time equal to now passes; the appointment date is checked
		// before the completion date.
		if(calendar.after(calendar2)){
			MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"预约上门时间应大于现在时间，请重新选择。");
		}else if(calendar.after(calendar3)){
			MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this,activityNameString,"要求送电时间应大于现在时间，请重新选择。");
		}else{
			flag = true;
		}
		return flag;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
			NewBusinessAppInfoActivity2.this.finish(); 
			handled = true; 
		}
		return handled; 
	}
	
	//顶部按钮
	protected void initHeader(){
		// Makes the left header button a back button that hides the keyboard and closes the
		// screen.
		ImageButton leftButton = (ImageButton)findViewById(R.id.headerLeftButton);
		leftButton.setBackgroundResource(R.drawable.back_state);
	    leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				NewBusinessAppInfoActivity2.this.finish();
			}
		});
	    ImageButton rightButton = (ImageButton)findViewById(R.id.headerRightButton);
	    // This screen does not use the right header button, so it is removed from the layout.
	    rightButton.setVisibility(View.GONE);		
	}
	/**
	 * Turns the server's "result" code into a dialog; the return value is true for success and for
	 * server-reported errors, and false for session problems and empty replies.
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler(){
		@Override
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse httpResponse) {
			boolean result = false;
			String re = Util.getJsonValue(json,"result");
			String msg = Util.getJsonValue(json,"msg");
			// On success the server's message is shown, and its OK button opens
			// MainFunctionActivity without finishing this screen.
			if("0".equals(re)){
				MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this, activityNameString, msg,
						new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent(NewBusinessAppInfoActivity2.this,MainFunctionActivity.class);
								startActivity(intent);								
							}
						});
				result = true;
			}else if("98".equals(re)){
				MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this, activityNameString, "登录已失效，请您重新登录。",
						new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication)getApplication()).setUserView(null);
								reLogin();
							}
						});
				result = false;
			}else if("97".equals(re)){
				// Another active login lets the user choose: OK clears the user view and logs in
				// again, Cancel only closes the dialog.
				MessageBox.showConfirmDialog(NewBusinessAppInfoActivity2.this, activityNameString, "您的账号已在别处登录，是否强制登录？", new MessageBox.ConfirmDialogListener() {
					
					@Override
					public void onOK(DialogInterface dialog, int which) {
						dialog.cancel();
						((GDMAApplication)getApplication()).setUserView(null);
						reLogin();
					}
					
					@Override
					public void onCancel(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				result = false;
			}else if("".equals(re)){
				MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
				result = false;
			}else{
				// Any other code shows the server's own message.
				MessageBox.showMessageDialog(NewBusinessAppInfoActivity2.this, activityNameString, msg);
				result = true;
			}
			return result;
		}
		
		@Override
		protected void init() {
			this.setContext(NewBusinessAppInfoActivity2.this);
		}
	};
}
