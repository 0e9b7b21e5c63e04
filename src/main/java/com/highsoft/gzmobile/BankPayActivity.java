/*
 * Shows the logged-in user's outstanding debts for bank deduction and lets them submit a selection
 * of them. onCreate fills in the user fields, sets chargeMode to "5" when there is no deduction
 * account, and sends a "query" request to the userDebt service. The shared handler turns the
 * reply's "info" array into list rows and a total. The header confirm button's onClick either
 * refuses (no records, or no account) or sends an "update" request with the adapter's checked
 * order through the same handler, so that reply redraws the list. noRecords and chargeMode, set
 * earlier, decide which path onClick takes.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.highsoft.gzmobile.adapt.BankPayAdapt;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankPayActivity extends DetailListActivity implements View.OnClickListener{
	private BankPayAdapt adapter;
	private TextView totelMoneyTextView;
	private ListView listView;
	/**
	 * Empty means a deduction account exists; onCreate sets "5" when the account is empty or null,
	 * and onClick then refuses to submit.
	 */
	private String chargeMode = "";
	/**
	 * Set by the handler when the reply has no "info" array or an empty one; nothing here sets it
	 * back to false.
	 */
	private boolean noRecords = false;
	protected String activityNameString = "银行代扣";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.checkLogin()){
			this.setActivityHeaderTitle(activityNameString);
			
			// The confirm button is wired to this activity's onClick, not to rightBtnClick.
			ImageButton confirmButton =  getHeaderRightButton();
			confirmButton.setBackgroundResource(R.drawable.confirm_state);
			confirmButton.setOnClickListener(this);
			confirmButton.setVisibility(View.VISIBLE);
			GDMAApplication application = (GDMAApplication) this.getApplication();
			UserView uv = application.getUserView();
			View view = this.addViewById(R.layout.bank_pay);
			TextView userNoTextView = (TextView) view.findViewById(R.id.userNo);
			TextView userNameTextView = (TextView) view.findViewById(R.id.userName);
			userNameTextView.setText(uv.getUserName());
			userNoTextView.setText(uv.getUserCode());
			totelMoneyTextView = (TextView) view.findViewById(R.id.total_money);
			listView = (ListView) view.findViewById(R.id.liseView);
			String dkAccount = uv.getdkAccount();//银行扣款账户
			if("".equals(dkAccount) || dkAccount == null){
				chargeMode = "5";//账户尚未办理银行扣款
			}
			// The first call asks for the current debts with an empty checkedOrder; the reply goes
			// to handler below.
			String[] params = new String[]{"method", "checkedOrder"};
			String[] values = new String[]{"query", ""};
			try {
				HttpService.getInstance().callService(this, "userDebt", params, values, handler);
			} catch (UnsupportedEncodingException e1) {
				MessageBox.showMessageDialog(this, activityNameString,"抱歉，网络服务出错，请您稍后重试。");
			}
		}
	}
	
	/**
	 * Serves both the initial "query" and the later "update" request, so every reply rebuilds the
	 * list and the total from scratch.
	 */
	private HttpServiceHandler handler =  new HttpServiceHandler() {
		
		@Override
		protected void init() {
			this.setContext(BankPayActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			JSONArray list = null;
			Log.d(activityNameString, json.toString());
			// Only "98" stops processing; any other non-"0" result shows its message and then
			// still tries to read "info" from the same reply.
			if(!"0".equals(result)){
			    if("98".equals(result)){
					MessageBox.showMessageDialog(BankPayActivity.this, activityNameString, "登录已失效，请您重新登录。", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();							
							BankPayActivity.this.reLogin();
						}
					});				
					return false;		
				}else if("".equals(result)){
					MessageBox.showMessageDialog(BankPayActivity.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
				}else{
					MessageBox.showMessageDialog(BankPayActivity.this, activityNameString, msg);
				}
			}
			// A reply without an "info" array counts as no debts: a single disabled placeholder
			// row is shown, and the total text is left as it was.
			try {
				list = json.getJSONArray("info");
			} catch (JSONException e) {
				listView.setAdapter(new ArrayAdapter<String>(BankPayActivity.this,R.layout.item2,new String[]{"无欠费信息"}));
				listView.setEnabled(false);
				noRecords = true;
				return true;
			}
			if(list.length() != 0 && list != null){
				ArrayList<HashMap<String, Object>> meumList =null;
				meumList = new ArrayList<HashMap<String, Object>>();
				float totalMoney = 0f;
				// Each record becomes one row. sumMoney is formatted to two decimals first, and
				// that same string is shown as allOwn and parsed into the running total. For
				// example, rows whose formatted sums parse to 12.5 and 7.3 leave totalMoney at
				// 19.8 before it is formatted again.
				for (int i = 0; i < list.length(); i++) {
					JSONObject record = list.optJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String sumMoneyString = Util.getDecimal(Util.getJsonInt(record, "sumMoney"), 2);
					totalMoney += Float.parseFloat(sumMoneyString);
					map.put("mon",Util.getJsonValue(record, "mon"));
					map.put("times", Util.getJsonValue(record, "monSn"));
					map.put("ownMoney", Util.getDecimal(Util.getJsonInt(record, "oweMoney"), 2));
					map.put("delayMoney", Util.getDecimal(Util.getJsonInt(record, "owePunish"), 2));
					map.put("allOwn", sumMoneyString);
					meumList.add(map);
				}	
				String total = Util.getDecimal(Float.toString(totalMoney), 2); 
				totelMoneyTextView.setText(total);
				
				// The adapter is given the total TextView as well as the rows; the keys in the
				// string array map one-to-one, in order, to the view ids in the int array.
				adapter= new BankPayAdapt(BankPayActivity.this,totelMoneyTextView, meumList, R.layout.payment_list_item,
						new String[] { "mon", "times","ownMoney", "delayMoney","allOwn" },
						new int[] { R.id.payment_mon, R.id.payment_times,R.id.payment_ownMoney, R.id.payment_delayMoney,R.id.payment_allOwn });
				listView.setAdapter(adapter);
				// Runs after setAdapter because the height is computed from the adapter's items.
				setListViewHeightBasedOnChildren(listView);
			}else{
				listView.setAdapter(new ArrayAdapter<String>(BankPayActivity.this,R.layout.item2,new String[]{"无欠费信息"}));	
				totelMoneyTextView.setText("0.00");
				listView.setEnabled(false);
				noRecords = true;
			}
			return true;
		}
	};
	
	/**
	 * Checks run in order: no debts first, then a missing deduction account, and only then the
	 * submission.
	 */
	public void onClick(View v) {
		if(noRecords){
			MessageBox.showMessageDialog(this, activityNameString, "尊敬的客户，无欠费记录。");
		}else if(chargeMode.equals("5")){
			MessageBox.showMessageDialog(this, activityNameString, "您未办理银行划扣，请致电95598服务热线或前往营业厅办理。");
		}else{
			// An empty checkOrder, including when no adapter was built, sends nothing and shows no
			// message.
			String checkOrder = adapter == null ? "" : adapter.getCheckOrder();
			if(!checkOrder.equals("")){
				String[] params = new String[]{"method", "checkedOrder"};
				String[] values = new String[]{"update", checkOrder};
				try {
					HttpService.getInstance().callService(this, "userDebt", params, values, handler);
				} catch (UnsupportedEncodingException e1) {
					MessageBox.showMessageDialog(this, activityNameString,"抱歉，网络服务出错，请您稍后重试。");
				}
			}
		}
	}
    /**
     * 动态设置ListView的高度
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        // Without an adapter there is nothing to measure, so the layout height is left unchanged.
        if (listAdapter == null) {  
            return;  
        }
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            // Measuring each row without constraints gives its natural height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // The height is the rows plus one divider between each pair: three rows of 50 px with 2 px
        // dividers give 150 + 2*2 = 154. It is only called here after a non-empty list is set, so
        // count-1 is never negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }
}
