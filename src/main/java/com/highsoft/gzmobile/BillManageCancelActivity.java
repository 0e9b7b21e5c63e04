/*
 * Lets the logged-in user pick among their electronic bill phone number, e-mail and outage SMS
 * number, and cancel the chosen ones. initData clears and hides all three rows, then asks
 * checkBillStatu for the user's current subscriptions. onCheckServiceResponse reveals a row for
 * each value found and hides the confirm button when none is found. The confirm button goes
 * through rightBtnClick and a confirmation dialog to confirmListener, which posts the checked
 * values to billManageCancelAction. cancelServiceResponse reports the outcome and reruns initData
 * on success, so the rows reflect the new state.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消电子账单Activity
 *
 */
public class BillManageCancelActivity extends DetailListActivity {
	protected String activityNameString = "取消电子账单";
	private LinearLayout content;
	private TextView checkLable; //查询结果标题
	private LinearLayout telNoLayout;//手机号布局
	private LinearLayout informAdressLayout;//通知地址布局
	private LinearLayout tdSMSAdressLayout;//停电短信通知地址布局
	private CheckBox telNoCheckBox; //手机号复选框
	private CheckBox informAdressCheckbox;//通知地址复选框
	private CheckBox tdSMSCheckbox;//停电通知地址复选框
	private GDMAApplication application;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound only after login passes, and initData and every handler rely on these
		// fields being set.
		if(this.checkLogin()){
			this.setActivityHeaderTitle(activityNameString);
			
			this.content = (LinearLayout) this.addViewById(R.layout.bill_manager_cancel);
			// The confirm button is shown before any data arrives; it is hidden again only when
			// the status reply shows no active service.
			this.getHeaderRightButton().setVisibility(View.VISIBLE);
			this.getHeaderRightButton().setBackgroundResource(R.drawable.confirm_state);
			checkLable = (TextView) this.findViewById(R.id.checkLable);
			telNoLayout = (LinearLayout) this.findViewById(R.id.telNoLayout);
			informAdressLayout = (LinearLayout) this.findViewById(R.id.informAdressLayout);
			telNoCheckBox = (CheckBox) this.findViewById(R.id.telNoCheckBox);
			informAdressCheckbox = (CheckBox) this.findViewById(R.id.informAdressCheckbox);
			tdSMSCheckbox = (CheckBox) this.findViewById(R.id.tdSMSCheckbox);
			tdSMSAdressLayout = (LinearLayout) this.findViewById(R.id.tdSMSAdressLayout);
			initData();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Checkboxes are unchecked and rows hidden on every call, so a refresh after a
		// cancellation starts from a blank state rather than keeping old selections.
		application = (GDMAApplication)this.getApplication();
		String userNo =  application.getUserView().getUserCode();
		telNoCheckBox.setChecked(false);
		informAdressCheckbox.setChecked(false);
		tdSMSCheckbox.setChecked(false);
		telNoLayout.setVisibility(View.GONE);
		informAdressLayout.setVisibility(View.GONE);
		tdSMSAdressLayout.setVisibility(View.GONE);
		// With no user code no request is made, so every row stays hidden and the confirm button
		// stays visible.
		if(userNo != null && !"".equals(userNo)){
			String[] params = new String[]{"userNo"};
			String[] values = new String[]{userNo};
			try {
				HttpService.getInstance().callService(this, "checkBillStatu", params, values, onCheckServiceResponse);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(this,activityNameString,"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
			}
		}		
	}
	
	/**
	 * 取消电子账单通知handler
	 */
	private HttpServiceHandler cancelServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			this.setContext(BillManageCancelActivity.this);			
		}
		@Override
		public boolean handlerJSONResponse(JSONObject json,HttpResponse response) {
			
			// A reply is shown only when alertMsg is non-empty; an unknown msgFlag or an empty
			// message gives no feedback at all.
			String message = Util.getJsonValue(json, "alertMsg");
			String status = Util.getJsonValue(json, "msgFlag");
			if(status.equals("100") && !message.equals("")){
				MessageBox.showMessageDialog(BillManageCancelActivity.this, activityNameString, message);
				// For "100" the message dialog is opened and reLogin runs right after, without
				// waiting for the dialog to be dismissed.
				BillManageCancelActivity.this.reLogin();
			}
			else if(status.equals("101") && !message.equals("")){
				MessageBox.showMessageDialog(BillManageCancelActivity.this, activityNameString, message);
			}
			else if(status.equals("110") && !message.equals("")){
				MessageBox.showMessageDialog(BillManageCancelActivity.this, activityNameString, message);
			}
			else if(status.equals("200") && !message.equals("")){
				MessageBox.showMessageDialog(BillManageCancelActivity.this, activityNameString, message);
				// Refreshing reads the subscriptions again, so the rows just cancelled no longer
				// appear.
				initData();//取消成功后重新初始化布局
			}
			return true;			
		}
		@Override
		public void onHttpServiceError(Exception exception) {
			MessageBox.showMessageDialog(BillManageCancelActivity.this,activityNameString,"抱歉，未能成功获取您的电子账单信息，请稍后重试或致电95598咨询。");
		}
	};
	
	/**
	 * 查询账户电子账单信息的handler
	 */
	private HttpServiceHandler onCheckServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			this.setContext(BillManageCancelActivity.this);			
		}
		@Override
		public boolean handlerJSONResponse(JSONObject json,HttpResponse response) {
			String error = Util.getJsonValue(json, "error");
			// A non-empty error field takes precedence over every other field of the reply.
			if(!error.equals("")){
				MessageBox.showMessageDialog(BillManageCancelActivity.this, activityNameString, error);
			}else{
				String statu = Util.getJsonValue(json, "statu");
				// Status "100" goes straight to reLogin without showing any message.
				if(statu.equals("100")){
					BillManageCancelActivity.this.reLogin();
				}
				else{
					JSONArray jsonArray;
			    JSONObject dzzdJO;
						try {
							jsonArray = json.getJSONArray("dzzdInfo");
					    // Only the first dzzdInfo entry is read. A missing or empty array throws,
					    // shows an error message, and leaves every row hidden while the confirm button
					    // stays visible.
					    dzzdJO=jsonArray.getJSONObject(0);      
					    String telNo =  Util.getJsonValue(dzzdJO, "telNo");
				    	String email = Util.getJsonValue(dzzdJO, "email");
					    // hasFlag and tdSMSNo come from the top level of the reply, not from the
					    // dzzdInfo entry. The phone and e-mail rows need hasFlag "1", while the
					    // outage SMS row shows whenever its number is non-empty.
					    String hasFlag = Util.getJsonValue(json, "hasFlag");
					    String tdSms = Util.getJsonValue(json, "tdSMSNo");				
						if(telNo!=null && !telNo.equals("") && "1".equals(hasFlag)){
							telNoCheckBox.setText(telNo);
							telNoLayout.setVisibility(View.VISIBLE);
						}				
						if(email !=null && !email.equals("") && "1".equals(hasFlag)){
							informAdressCheckbox.setText(email);
							informAdressLayout.setVisibility(View.VISIBLE);
						}
						if(tdSms != null && !tdSms.equals("")){
							tdSMSCheckbox.setText(tdSms);
							tdSMSAdressLayout.setVisibility(View.VISIBLE);
						}
						// When no row became visible, the confirm button is hidden and the label
						// explains there is nothing to cancel.
						if(telNoLayout.getVisibility()==View.GONE && informAdressLayout.getVisibility()==View.GONE && tdSMSAdressLayout.getVisibility() == View.GONE){
							BillManageCancelActivity.this.getHeaderRightButton().setVisibility(View.GONE);
							checkLable.setText("您没有开通电子账单和停电短信通知服务，如有疑问请致电95598客服咨询。");
						}  
					} catch (JSONException e) {
						e.printStackTrace();
						MessageBox.showMessageDialog(BillManageCancelActivity.this,activityNameString,"抱歉，未能成功获取您的电子账单信息，请稍后重试或致电95598咨询。");
					}	
			 }
	  }
	return true;			
}

		@Override
		public void onHttpServiceError(Exception exception) {
			MessageBox.showMessageDialog(BillManageCancelActivity.this,activityNameString,"抱歉，未能成功获取您的电子账单信息，请稍后重试或致电95598咨询。");
		}
	};
	/**
	 * Submission needs at least one checked row; the request itself is sent only from
	 * confirmListener, after the user accepts the dialog.
	 */
	@Override
	public void rightBtnClick(View srcView) {
		super.rightBtnClick(srcView);
		if(!telNoCheckBox.isChecked() && !informAdressCheckbox.isChecked() && !tdSMSCheckbox.isChecked()){
			MessageBox.showMessageDialog(this,activityNameString,"请选择将要取消的电子账单或停电通知再确定提交。");
		}else{
			MessageBox.showConfirmDialog(BillManageCancelActivity.this, activityNameString, "您确定要取消所选中的电子账单或短信通知吗？", confirmListener);
		}
	}
	/**
	 * 确认取消通知
	 */
	private MessageBox.ConfirmDialogListener confirmListener = new MessageBox.ConfirmDialogListener() { 

		@Override
		public void onOK(DialogInterface dialog, int which) {
			// Unchecked entries are sent as empty strings, so the server gets all three parameters
			// on every request; for example, with only e-mail checked it sends "", the e-mail
			// text, "".
			String cancelNo = "";
			String cancelEmail = "";
			String cancelTdSms = "";
			// The checkbox text holds the value placed there by onCheckServiceResponse, so that
			// value is what gets cancelled.
			if(telNoCheckBox.isChecked())
				cancelNo = telNoCheckBox.getText().toString();
			
			if(informAdressCheckbox.isChecked())
				cancelEmail = informAdressCheckbox.getText().toString();
			
			if(tdSMSCheckbox.isChecked())
				cancelTdSms = tdSMSCheckbox.getText().toString();
			
			String[] params = new String[]{"cancelNo","cancelEmail","cancelTdSms"};
		    String[] values = new String[]{cancelNo,cancelEmail,cancelTdSms};
			try {
				// The reply is handled by cancelServiceResponse, which refreshes the rows on
				// status "200".
				HttpService.getInstance().callService(BillManageCancelActivity.this, "billManageCancelAction", params, values, cancelServiceResponse);
				 // 与服务器通信时出现错误处理
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(BillManageCancelActivity.this,activityNameString,"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
			}
		}

		// Dismissing the dialog does nothing, and the checkbox states are kept.
		@Override
		public void onCancel(DialogInterface dialog, int which) {
		}
		
	};
}
