/*
 * Shows the details of one electricity bill. onCreate reads the month and serial number passed in
 * by the previous screen, fills the year and month labels, and sends a queryDetailBill request
 * through HttpService. The anonymous handler receives the JSON reply and sends error codes to
 * dialogs or to a relogin. On success it stores userBillDetail in myBillDetail and calls
 * getUserBillBaseDetail. That method fills the user header and the meter-reading rows from the
 * first bill, then fills either the ladder rows or the single-rate rows depending on meterClass,
 * and hides the other section.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElecChargeDetailActivity extends DetailListActivity{
	/**
	 * Title for every dialog raised on this screen; the header title is set from its own separate
	 * literal.
	 */
	protected String activityNameString = "电费详情";
	/**
	 * Root of the added elec_charge_detail layout; the whole of it is hidden when the reply
	 * carries no bill.
	 */
	protected LinearLayout content;
	private TextView yearTextView;
	private TextView monthTextView;
	private TextView elecChargeuserNo;
	private TextView elecChargeunm;
	private TextView elecChargeaddr;
	private TextView elecChargeBusip;

	//抄表信息
	private LinearLayout cbLinearLayout;
	/**
	 * Container that gets one inflated cbforeach row per writeInfo entry, with separator lines
	 * between rows.
	 */
	private LinearLayout cbforeach;
	private TextView cbDaTextView;//抄表日期
	private TextView sumPowerTextView;//总电量
	private TextView lcbDateTextView;//上次抄表日期
	private TextView ydDaysTextView;//用电天数
	private TextView yearTotalPowerTextView;//年累积
	
	/**
	 * Ladder-rate section and its row container, filled only when meterClass is Y and hidden
	 * otherwise.
	 */
	private LinearLayout jtLinearLayout;
	private LinearLayout jtforeach;
	
	private LinearLayout jfLinearLayout;
	private LinearLayout jfforeach;
	
	private LinearLayout dlLinearLayout;
	private LinearLayout dlforeach;
	
	/**
	 * Single-rate section and its row container, filled when meterClass is anything other than Y,
	 * including when it is missing.
	 */
	private LinearLayout dfLinearLayout;
	private LinearLayout dfforeach;
	
	private String openMon;//年月份
	private String monSn;//序号
	/**
	 * Holds the userBillDetail array from the last successful reply; getUserBillBaseDetail reads
	 * this field instead of taking a parameter, so it must be set before that call.
	 */
	private JSONArray myBillDetail;
	private JSONObject json;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The detail layout is added through the base class, and every view below is looked up
		// with findViewById afterwards, so this step must come first.
		content = (LinearLayout) super.addViewById(R.layout.elec_charge_detail);
		super.setActivityHeaderTitle("电费详情");
		
		yearTextView = (TextView)findViewById(R.id.elec_charge_year);
		monthTextView = (TextView)findViewById(R.id.elec_charge_month);
		elecChargeuserNo = (TextView)findViewById(R.id.elec_charge_userNo);
		elecChargeunm = (TextView)findViewById(R.id.elec_charge_unm);
		elecChargeaddr = (TextView)findViewById(R.id.elec_charge_addr);
		elecChargeBusip = (TextView)findViewById(R.id.elec_charge_busiP);
		
	//抄表
		cbLinearLayout = (LinearLayout)findViewById(R.id.cbLinearLayout);
		cbforeach = (LinearLayout)findViewById(R.id.cbforeach);
	//总电量
		cbDaTextView = (TextView)findViewById(R.id.cbDate);
		sumPowerTextView = (TextView)findViewById(R.id.sumPower);
		lcbDateTextView = (TextView)findViewById(R.id.lcbDate);
		ydDaysTextView = (TextView)findViewById(R.id.ydDays);
		yearTotalPowerTextView = (TextView)findViewById(R.id.yearTotalPower);
		
	//阶梯
		jtLinearLayout = (LinearLayout)findViewById(R.id.jtLinearLayout);
		jtforeach = (LinearLayout)findViewById(R.id.jtforeach);
		
	//峰谷
		jfLinearLayout = (LinearLayout)findViewById(R.id.jfLinearLayout);
		jfforeach = (LinearLayout)findViewById(R.id.jfforeach);
		
		dlLinearLayout = (LinearLayout)findViewById(R.id.dlLinearLayout);
		dlforeach = (LinearLayout)findViewById(R.id.dlforeach);
		
	//单费率	
		dfLinearLayout = (LinearLayout)findViewById(R.id.dfLinearLayout);
		dfforeach = (LinearLayout)findViewById(R.id.dfforeach);
		
		
	//上一页传值过来
		Intent intent = getIntent();
		// Request parameter names, paired by position with values below: openMon comes from the
		// mon extra and monSn from the sn extra.
		String[] params = {"openMon","monSn"};
		openMon = intent.getStringExtra("mon");//月份
		monSn = intent.getStringExtra("sn");//序号
		// openMon must hold at least six characters, year then month: the first four become the
		// year label and characters 4 and 5 the month. A null or shorter extra throws here, before
		// any request is sent.
		String year = openMon.substring(0, 4);
		String month = openMon.substring(4,6);
		yearTextView.setText(year);
		monthTextView.setText(month);
		String[] values = {openMon,monSn};
		try {
			// The reply is handled by handler, which fills the page; only an encoding failure
			// thrown while building the call is caught here.
			HttpService.getInstance().callService(this, "queryDetailBill", params, values, handler);
		} catch (UnsupportedEncodingException e) {
			MessageBox.showMessageDialog(this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
		}
	}
	
		/**
		 * Handles the queryDetailBill reply; its methods read and write this activity's views and
		 * fields directly.
		 */
		private HttpServiceHandler handler = new HttpServiceHandler() {
			
			@Override
			protected void init() {
				setContext(ElecChargeDetailActivity.this);
			}
			
			@Override
			public boolean handlerJSONResponse(JSONObject json,
					HttpResponse response) {
				// Stays false in every error branch; only result code 0 leads to filling the page
				// and returning true.
				boolean result = false;
				String resultCode = Util.getJsonValue(json, "result");
				String message = Util.getJsonValue(json, "msg");
				// Code 0 is success. 98 asks the user to log in again, 97 offers a forced login,
				// an empty code is reported as a network problem, and any other code shows the
				// server's msg text.
				if (!resultCode.equals("0")) {
					if(resultCode.equals("98")){
						MessageBox.showMessageDialog(ElecChargeDetailActivity.this, activityNameString, "登录已失效，请重新登录。",
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										//清空全局变量
										((GDMAApplication)getApplication()).setUserView(null);
										//跳转app
										reLogin();
									}});
					}else if("97".equals(resultCode)){
						// For 97, both buttons clear the stored user view, but only OK calls
						// reLogin; Cancel just closes the dialog and leaves the page unfilled.
						MessageBox.showConfirmDialog(ElecChargeDetailActivity.this, activityNameString, "您的账号已在别处登录，是否强制登录？",new MessageBox.ConfirmDialogListener() {
							@Override
							public void onOK(DialogInterface dialog,int which) {
								dialog.cancel();
								//清空全局变量
								((GDMAApplication)getApplication()).setUserView(null);
								//跳转app
								reLogin();
							}
							@Override
							public void onCancel(DialogInterface dialog,int which) {
								//清空全局变量
								((GDMAApplication)getApplication()).setUserView(null);
								dialog.cancel();
							}
							
						});
					}else if("".equals(resultCode)) {
						MessageBox.showMessageDialog(ElecChargeDetailActivity.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
					}else {
						MessageBox.showMessageDialog(ElecChargeDetailActivity.this, activityNameString, message);
					}
				} else {
					// optJSONArray gives null when the key is missing or is not an array, and
					// getUserBillBaseDetail then hides the whole content.
					myBillDetail = json.optJSONArray("userBillDetail");
					getUserBillBaseDetail();
					result = true;
				}
				
				return result;
			}
			
			
	//解析账单详情并填充页面
			private void getUserBillBaseDetail() {
			//if不为空
				if(myBillDetail != null && myBillDetail.length() > 0) {
					// Only the first bill object is displayed; any further entries in the array
					// are ignored.
					JSONObject jsonobj = myBillDetail.optJSONObject(0);
					if(myBillDetail.opt(0)!=null){
						String userName = Util.getJsonValue(jsonobj, "userName");
						String addr = Util.getJsonValue(jsonobj, "address");
						String userNo = Util.getJsonValue(jsonobj, "userNo");
						String busiP = Util.getJsonValue(jsonobj, "businessName");
						// The user number and address pass through FormatCommon.formatRight with 2
						// and 6 and the name through formatUserName; the business name is shown as
						// received.
						elecChargeuserNo.setText(FormatCommon.formatRight(userNo, 2));
						elecChargeunm.setText(FormatCommon.formatUserName(userName));
						elecChargeaddr.setText(FormatCommon.formatRight(addr, 6));
						elecChargeBusip.setText(busiP);
						
						JSONArray writeInfo = jsonobj.optJSONArray("writeInfo");

						// With no reading entries, the whole meter-reading block is hidden and its
						// summary labels are left unset.
						if(writeInfo == null || writeInfo.length() < 1) {
							cbLinearLayout.setVisibility(View.GONE);
						} else {
							// Each summary value has its own fallback when its key is missing: the
							// two reading times and the yearly total become empty strings, and the
							// days of use become 0.
							String thisWriteTime = "";
							try {
								thisWriteTime = jsonobj.get("thisWriteTime").toString();
								if (thisWriteTime == null || thisWriteTime.equals("")) {
									thisWriteTime = "";
								}
							} catch (JSONException e) {
								thisWriteTime = "";
							}
							String lastWriteTime = "";
							try {
								lastWriteTime = jsonobj.get("lastWriteTime").toString();
								if (lastWriteTime == null || lastWriteTime.equals("")) {
									lastWriteTime = "";
								}
							} catch (JSONException e) {
								lastWriteTime = "";
							}
							// Reading times longer than ten characters keep only their first ten;
							// for example, a 19-character value shows characters 0 to 9.
							if(thisWriteTime.length()>10){
								thisWriteTime = thisWriteTime.substring(0, 10);
							}
							if(lastWriteTime.length()>10){
								lastWriteTime = lastWriteTime.substring(0,10);
							}
							String elecDate = "0";
							try {
								elecDate = jsonobj.get("elecDate").toString();
								if (elecDate == null || elecDate.equals("")) {
									elecDate = "0";
								}
							} catch (JSONException e) {
								elecDate="0";
							}
							String yearTotalPower = "";
							try {
								yearTotalPower = jsonobj.get("yearTotalPower").toString();
								if (yearTotalPower == null || yearTotalPower.equals("")) {
									yearTotalPower = "";
								}
							} catch (JSONException e) {
								yearTotalPower ="";
							}
							
							cbDaTextView.setText(thisWriteTime);//抄表日期
							lcbDateTextView.setText(lastWriteTime);//上次抄表日期
							ydDaysTextView.setText(elecDate);//用电天数
							yearTotalPowerTextView.setText(yearTotalPower);//年累积
							
							// One row for each non-null entry, with a separator after every index
							// except the last, so three entries give three rows and two lines.
							for(int i=0;i<writeInfo.length();i++){
								JSONObject foreach = writeInfo.optJSONObject(i);
								
								if(foreach!=null){
									LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									CbForeachLinearLayout forLayout=(CbForeachLinearLayout)inflate.inflate(R.layout.cbforeach, null);
									cbforeach.addView(forLayout);
									forLayout.CbforeachClass(foreach);
									if(i!=writeInfo.length()-1){
										addLine(cbforeach);
									}
								}
							}
						}
			//用户标识			
						try {
							jsonobj.get("userFlag").toString();
						} catch (JSONException e) {
							
						}
			//电表表示。合表为Y
						String meterClass = "";
						// A missing meterClass stays empty and so selects the single-rate branch.
						try {
							meterClass = jsonobj.get("meterClass").toString();
						} catch (JSONException e) {
						}
				//meterClass等于Y，表示合表，则显示阶梯费率。其他则单费费率
						if("Y".equals(meterClass)){
							JSONArray ladderBill = jsonobj.optJSONArray("ladderBillInfo");
							TextView totalMoneyTextView = (TextView)findViewById(R.id.sumMoney);
							
							try {
								// The ladder total is shown as received, while the single-rate
								// total further down goes through Util.getDecimal with 2; a
								// missing totalMoney leaves the label blank in both branches.
								String totalMoney = jsonobj.get("totalMoney").toString();
								totalMoneyTextView.setText("电费总计："+totalMoney);//总电费
							} catch (JSONException e) {
								totalMoneyTextView.setText(" ");
							}
							
							if(ladderBill != null && ladderBill.length() > 0){
								for(int i=0;i<ladderBill.length();i++){
									JSONObject foreach = ladderBill.optJSONObject(i);
									if(foreach!=null){
										LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										JtForeachLinearLayout forLayout = (JtForeachLinearLayout)inflate.inflate(R.layout.jtforeach, null);
										jtforeach.addView(forLayout);
										forLayout.JtForeachClass(foreach);
										if(i!=ladderBill.length()-1){
											addLine(jtforeach);
										}
									}
								}
							}else{
								// An empty or missing ladderBillInfo hides the ladder section too,
								// so neither fee section shows.
								jtLinearLayout.setVisibility(View.GONE);
							}
							dfLinearLayout.setVisibility(View.GONE);
						}else{
							// Single-rate rows come from elecBillInfo and use the same
							// row-and-separator pattern as the ladder rows.
							JSONArray singleBillInfo = jsonobj.optJSONArray("elecBillInfo");
							TextView dfMoreText = (TextView)findViewById(R.id.dfmoreTotal);
							
							try {
								String totalMoney = jsonobj.get("totalMoney").toString();
								dfMoreText.setText("电费总计："+Util.getDecimal(totalMoney,2));
							} catch (JSONException e) {
								dfMoreText.setText(" ");
							}
							
							if(singleBillInfo != null && singleBillInfo.length() > 0){
								for(int i=0;i<singleBillInfo.length();i++){
									JSONObject foreach = singleBillInfo.optJSONObject(i);
									if(foreach!= null){
										LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										DfForeachLiearLayout forLayout = (DfForeachLiearLayout)inflate.inflate(R.layout.df_foreach, null);
										dfforeach.addView(forLayout);
										forLayout.DfForeachClass(foreach);
										if(i!=singleBillInfo.length()-1){
											addLine(dfforeach);
										}
									}
								}
							}else{
								// With no single-rate entries this section is hidden as well,
								// leaving only the header and reading blocks.
								dfLinearLayout.setVisibility(View.GONE);
							}
							jtLinearLayout.setVisibility(View.GONE);
						}
						
					}
					
				//if为空
				}else{
					// An empty or missing userBillDetail hides all the detail content, including
					// the year and month labels set in onCreate.
					content.setVisibility(View.GONE);
				}
		 }
	};
}
