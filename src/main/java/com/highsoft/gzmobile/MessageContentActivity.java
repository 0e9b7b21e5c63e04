/*
 * Collects a business-change request from a logged-in user and passes it on to
 * MessageCardPicActivity. The change-type spinner switches which of two layout panels is visible.
 * The next button checks only the fields that belong to the chosen type, then sends every field as
 * an intent extra. When the application holds a UserView, the fields are prefilled from it, and
 * its stored bank code selects the bank spinner. The header left button hides the keyboard and
 * opens MainFunctionActivity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;

/**
 * 业务变更界面
 * */

public class MessageContentActivity extends HeaderFooterActivity {

	/**表示的是业务类别的集合 */
	private static final String[] types = {"更改客户一般资料","更改缴费信息"};
	/**表示的是业务类别编号*/
	private static final String[] tipCodes = {"01","02"};
	/**表示的是银行名称集合 */
	static final String[] bankNames = {"中国银行","工商银行","建设银行","农业银行","邮政储蓄"};
	/**表示的是银行代码 */
	static final String[] bankCodes = {"001","002","003","004","021"};
	
	/**
	 * Its selected position indexes both types and tipCodes. Position 1 ("02") checks the account
	 * fields; any other position checks the contact fields.
	 */
	private Spinner changeTypeSpinner;
	/**
	 * Visible for every change-type position except 1, and hidden at position 1.
	 */
	private LinearLayout msgLinearLayout1;
	/**
	 * The reverse of msgLinearLayout1: visible only at change-type position 1.
	 */
	private LinearLayout msgLinearLayout2;
	private EditText msgUserNo;          //用户编号编辑框
	private EditText msguserName;        //用户名编辑框
	private EditText msgElecAddress;     //用电地址编辑框
	private EditText msgAccountName;     //账户名称编辑框
	private EditText msgAccountNo;       //银行帐号编辑框
	private Spinner bankTypeSpinner;     //银行类型选择框
	private EditText msgContactName;     //联系人名称编辑框
	private EditText msgContactPhone;    //联系手机编辑框 
	private EditText msgContactAddress;  //联系地址编辑框
	private Button nextButton;           //下一步按钮
	
	/**
	 * Used as the header title and as the title of every validation dialog on this screen.
	 */
	protected String activityNameString = "业务变更";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkLogin() is false, no layout is set and no listener is attached, so the rest of
		// onCreate never runs.
		if(checkLogin()){
			setContentView(R.layout.message_content);
			getHeaderRightButton().setVisibility(View.GONE);
			getHeaderLeftButton().setOnClickListener(onclick);
			setActivityHeaderTitle(activityNameString);
			
			// May be null. In that case the prefill block below is skipped and every field starts
			// as the layout leaves it.
			UserView uv = ((GDMAApplication)this.getApplication()).getUserView();
			
			changeTypeSpinner = (Spinner)findViewById(R.id.msg_change_type);
			msgLinearLayout1 = (LinearLayout)findViewById(R.id.msg_linearLayout1);
			msgLinearLayout2 = (LinearLayout)findViewById(R.id.msg_linearLayout2);
			msgUserNo = (EditText) findViewById(R.id.msg_userNoEdit);
			msguserName = (EditText) findViewById(R.id.msg_userNameEdit);
			msgElecAddress = (EditText) findViewById(R.id.msg_address);
			msgAccountName = (EditText)findViewById(R.id.msg_account_name);
			msgAccountNo = (EditText)findViewById(R.id.msg_bank_num);
			bankTypeSpinner = (Spinner) findViewById(R.id.msg_bank_type);
			msgContactName = (EditText)findViewById(R.id.msg_chaBus_contact);
			msgContactPhone = (EditText)findViewById(R.id.msg_contactPhone);
			msgContactAddress = (EditText)findViewById(R.id.msg_contactAddress);
			nextButton = (Button)findViewById(R.id.nextStep);
			
			//进行验证操作
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checks stop at the first failure, show a dialog and return before any
					// intent is built. Only the group of fields for the selected type is checked;
					// the other group is sent later without any check.
					if (tipCodes[changeTypeSpinner.getSelectedItemPosition()].equals("02")) {
						if (msgAccountName.getText().toString().trim().equals("")) {
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "请填写账户名称。");
							return;
						}
						// The limit is applied to the value Util.getWideLength reports for the
						// trimmed name. The test is strictly greater than, so a value of exactly
						// 10 passes.
						float wideLen = Util.getWideLength(msgAccountName.getText().toString().trim());
						if(wideLen > 10)
						{
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "账户名称字数为10个字以内。");
							return;
						}
						
						// The bank account number is only checked for being non-empty. No format
						// check is applied here.
						if(msgAccountNo.getText().toString().trim().equals(""))
						{
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "请填写银行账号。");
							return;
						}
					}else {

						// Contact checks run in this order: name present, name length, phone
						// present, phone format, address present, address length.
						if (msgContactName.getText().toString().trim().equals("")) {
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "请填写联系人名称。");
							return;
						}
						float wideLen = Util.getWideLength(msgContactName.getText().toString().trim());
						if(wideLen > 10)
						{
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "联系人字数为10个字以内。");
							return;
						}
						if (msgContactPhone.getText().toString().trim().equals("")) {
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "请填写联系手机。");
							return;
						}
						// Runs only after the empty check above, so FormCheck.isPhone always
						// receives non-empty trimmed text.
						if(!FormCheck.isPhone(msgContactPhone.getText().toString().trim()))
						{
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "请输入正确的联系手机号码。");
							return;
						}
						if (msgContactAddress.getText().toString().trim().equals("")) {
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "请填写联系地址。");
							return;
						}
						wideLen = Util.getWideLength(msgContactAddress.getText().toString().trim());
						if(wideLen > 100)
						{
							MessageBox.showMessageDialog(MessageContentActivity.this, 
									activityNameString, "联系地址字数为100个字以内。");
							return;
						}
					}
					// Every field is trimmed and sent, whichever change type is selected.
					// changeType carries the code ("01" or "02"), not the display text.
					Intent intent = new Intent(MessageContentActivity.this,MessageCardPicActivity.class);
					intent.putExtra("changeType", tipCodes[changeTypeSpinner.getSelectedItemPosition()]);
					intent.putExtra("userNo", msgUserNo.getText().toString().trim());
					intent.putExtra("userName", msguserName.getText().toString().trim());
					intent.putExtra("address", msgElecAddress.getText().toString().trim());
					intent.putExtra("accountName",msgAccountName.getText().toString().trim());
					intent.putExtra("accountNo", msgAccountNo.getText().toString().trim());
					// Spinner position indexes bankCodes, so bankNames and bankCodes must stay
					// aligned; position 2 (建设银行) sends "003".
					intent.putExtra("bankType", bankCodes[bankTypeSpinner.getSelectedItemPosition()]);
					intent.putExtra("contactName", msgContactName.getText().toString().trim());
					intent.putExtra("contactPhone", msgContactPhone.getText().toString().trim());
					intent.putExtra("contactAddress", msgContactAddress.getText().toString().trim());
					startActivity(intent);
				}
			});
			
			// The adapter is attached before the UserView prefill below, so the setSelection calls
			// there index into bankNames.
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bankTypeSpinner.setAdapter(adapter2);
			bankTypeSpinner.setVisibility(Spinner.VISIBLE);
			
			if(uv!=null){
				msgUserNo.setText(uv.getUserCode());
				msguserName.setText(uv.getUserName());
				msgElecAddress.setText(uv.getAddress());
				msgContactName.setText(uv.getInTouch());
				msgContactPhone.setText(uv.getTelephone());
				msgContactAddress.setText(uv.getTouchAddress());
				msgAccountName.setText(uv.getAccountName());
				msgAccountNo.setText(uv.getAccount());
				String bankCode = uv.getBankCode();
				// Maps the stored code to a spinner position. "021" is fixed at position 4. Any
				// other code is parsed as a number minus one: "003" gives 3 - 1 = 2. This relies
				// on codes "001" to "004" sitting at positions 0 to 3 of bankCodes.
				if(bankCode!=null&&!"".equals(bankCode))
				{
					if(bankCode.equals("021")){
						bankTypeSpinner.setSelection(4);
					}else{
						bankTypeSpinner.setSelection(Integer.valueOf(bankCode)-1);
					}
					
				}
			}
			
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			changeTypeSpinner.setAdapter(adapter1);
			changeTypeSpinner.setVisibility(Spinner.VISIBLE);
			// Position 1 shows panel 2 and hides panel 1; any other position does the reverse.
			// After each selection, exactly one panel is visible.
			changeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
		            public void onItemSelected(AdapterView<?> parent, View view,                              
		                    int position, long id) {                                      
		                if(position == 1)                      { 
		                	msgLinearLayout2.setVisibility(LinearLayout.VISIBLE);                                     
		                	msgLinearLayout1.setVisibility(LinearLayout.GONE); 
		                }else{  
		                	msgLinearLayout1.setVisibility(LinearLayout.VISIBLE);                 
		                	msgLinearLayout2.setVisibility(LinearLayout.GONE);  
		                }  
		            }  
		  
		            // Leaves the panel visibility unchanged.
		            public void onNothingSelected(AdapterView<?> parent) {  
		               
		            }                         
		        });    
		}
	
	}
	
	/**
	 * 自定义头部界面左边返回按钮监听器
	 * */
    protected View.OnClickListener onclick = new View.OnClickListener()
	{
    	// Hides the soft keyboard for the clicked view's window, then opens the main function
    	// screen. It does not call finish(), so this screen stays on the back stack.
    	public void onClick(View v)
    	{
    		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
   		
    		Intent intent = new Intent(MessageContentActivity.this,MainFunctionActivity.class);
    		startActivity(intent);
    	}
	};
}
