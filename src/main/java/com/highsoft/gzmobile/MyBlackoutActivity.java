/*
 * Shows the logged-in user's power outage records between two chosen dates. onCreate checks login,
 * adds the layout through the base class, sets both date fields to today and binds the header's
 * right button to a search. A search checks that the dates are in order and at most 365 days
 * apart, then posts them as yyyyMMdd to the "myBlackout" service. svcLocked drops further searches
 * until the response handler or an encoding failure clears it. The handler rebuilds the result
 * list, or answers an expired session, a login elsewhere, an empty result code or another server
 * message with a dialog.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.common.DateUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.DateEdit;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务停电信息
 * 
 */
public class MyBlackoutActivity extends DetailListActivity {

	/**
	 * The search listener copies this into a local of the same name before use.
	 */
	protected String activityNameString = "我的停电信息";

	private LinearLayout content;
	private LinearLayout contentLinearLayout;

	/**
	 * 查询开始日期
	 */
	private DateEdit startDateEdit;

	/**
	 * 查询结束日期
	 */
	private DateEdit endDateEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkLogin returns false, the rest of setup is skipped, so no fields are bound and
		// no header listeners are set.
		if (!checkLogin())
			return ;
		
		setActivityHeaderTitle(activityNameString);
		// The date fields are looked up inside the added view, while the list container is looked
		// up through the whole activity.
		content = (LinearLayout) addViewById(R.layout.my_blackout);
		contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		startDateEdit = (DateEdit) content.findViewById(R.id.starttime);
		endDateEdit = (DateEdit) content.findViewById(R.id.endtime);
		
		ImageButton headerRightButton = getHeaderRightButton();
		headerRightButton.setBackgroundResource(R.drawable.query_state);
		headerRightButton.setVisibility(View.VISIBLE);
		headerRightButton.setOnClickListener(btSearchHandler);

		ImageButton headerLeftButton = getHeaderLeftButton();
		headerLeftButton.setOnClickListener(onclick);
		/* 时间选择框初始化 */
		timeBoxInit();
	}
	
	/**
	 * Blocks overlapping queries. It is set just before a request, cleared first thing in the
	 * response handler, and cleared again if sending fails with an encoding error.
	 */
	private boolean svcLocked = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean isConsume = false;
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(MyBlackoutActivity.this,
					MainFunctionActivity.class);
			startActivity(intent);
			isConsume = true;
			break;
		}
		return isConsume;
	}

	/**
	 * 默认的输入框日期为当前日期
	 */
	private void timeBoxInit() {
		// Both fields get the same date, so an immediate search covers one day. Equal dates pass
		// both the order check and the span check.
		Date dt = new Date();
		startDateEdit.setDate(dt);
		endDateEdit.setDate(dt);
	}
	
	/**
	 * Eight digits with no separators: four for the year, then two for the month, then two for the
	 * day.
	 */
	private final static String QUERYDATEFORMAT = "yyyyMMdd";
	private View.OnClickListener btSearchHandler = new View.OnClickListener() {
		public void onClick(View v) {
			String activityNameString = MyBlackoutActivity.this.activityNameString;
			// 判断日期
			Date beginDate = startDateEdit.getDate();
			Date endDate = endDateEdit.getDate();
			
			// Order is checked by day. The span must not exceed 365 days as counted by
			// DateUtil.daySpan.
			if (DateUtil.compareDate(beginDate, endDate) > 0)
				MessageBox.showMessageDialog(MyBlackoutActivity.this,
						activityNameString, "开始日期应小于结束日期，请重新选择。");
			else if (DateUtil.daySpan(beginDate, endDate) > 365)
				MessageBox.showMessageDialog(MyBlackoutActivity.this,
						activityNameString, "查询范围不超过一年，请重新输入。");
			else if (!svcLocked) {
				// Set before the call, so a second tap while a request is pending matches none of
				// the branches and does nothing.
				svcLocked = true;
				String StartString = startDateEdit.getQueryDate(QUERYDATEFORMAT);
				String endString = endDateEdit.getQueryDate(QUERYDATEFORMAT);
				String name[] = { "beginTime", "endTime"};
				String values[] = { StartString, endString };
				try {
					HttpService.getInstance().callService(
							MyBlackoutActivity.this, "myBlackout", name, values,
							onServiceResponse);
				} catch (UnsupportedEncodingException e) {
					// Cleared here because no response will arrive to clear it, and otherwise
					// every later search would be ignored.
					svcLocked = false;
					MessageBox.showMessageDialog(MyBlackoutActivity.this,
							activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				}
			}
		}
	};

	/**
	 * 查询停电信息的响应处理
	 */
	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		// The handler is built without a constructor argument, and init supplies this activity as
		// its context.
		protected void init() {
			setContext(MyBlackoutActivity.this);
		};

		@Override
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse response)  {
			// Unlocked before the result is inspected, so a new search is allowed after every
			// result code, errors included.
			svcLocked = false;
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			JSONArray blackoutList = null;


			/*
			 * 0,1        正常
			 * 98         Session已过期引导登录
			 * 97         Session已在别处登录
			 * 其他        提示消息
			*/
			if ("0".equals(result) || "1".equals(result)) 
			{
				try 
				{
					// If "blackoutList" is missing or is not an array, blackoutList stays null.
					// That case gets the same no-record view as an empty array.
					blackoutList= json.getJSONArray("blackoutList");
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				// Earlier rows are removed first, so each search replaces the list instead of
				// appending to it.
				contentLinearLayout.removeAllViews();
				if(blackoutList==null)
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					BlackoutNoMsgLinearLayout reader = (BlackoutNoMsgLinearLayout) inflater.inflate(R.layout.blackoutnomsg,
							null);
					addLine(contentLinearLayout);
					contentLinearLayout.addView(reader);
					return true;
				}
				int listLength=blackoutList.length();
				if(listLength==0)
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					BlackoutNoMsgLinearLayout reader = (BlackoutNoMsgLinearLayout) inflater.inflate(R.layout.blackoutnomsg,
							null);
					addLine(contentLinearLayout);
					contentLinearLayout.addView(reader);
					return true;
				}
				else
				{
					// A single addLine call comes before all the rows, and then each array element
					// gets its own inflated row. optJSONObject gives null for an element that is
					// not an object, and that null is passed to blackoutMsg.
					addLine(contentLinearLayout);
					for(int i=0;i< blackoutList.length();i++)
					{
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						BlackOutHasMsgLinearLayout reader = (BlackOutHasMsgLinearLayout) inflater.inflate(R.layout.blackouthasmsg,
								null);
						reader.blackoutMsg(blackoutList.optJSONObject(i));
						contentLinearLayout.addView(reader);
					}
					return true;
				}
			}
			else if ("98".equals(result)) 
			{
				// For code 98, the stored UserView is cleared and reLogin is called only when the
				// dialog button is pressed.
				MessageBox.showMessageDialog(MyBlackoutActivity.this,
						activityNameString, "登录已失效，请您重新登录。",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								((GDMAApplication) MyBlackoutActivity.this
										.getApplication()).setUserView(null);
								reLogin();
							}
						});
				return false;
			} else if ("97".equals(result)) {
				// For code 97, both choices clear the stored UserView, but only OK calls reLogin.
				// After cancel, this screen stays open with no user view stored.
				MessageBox.showConfirmDialog(MyBlackoutActivity.this,
						activityNameString, "您的账号已在别处登录，是否强制登录？",
						new MessageBox.ConfirmDialogListener() {
							public void onOK(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								((GDMAApplication) MyBlackoutActivity.this
										.getApplication()).setUserView(null);
								reLogin();
							}

							public void onCancel(DialogInterface dialog,
									int whichButton) {
								((GDMAApplication) MyBlackoutActivity.this
										.getApplication()).setUserView(null);
								dialog.cancel();
							}
						});
				return false;
			} else if ("".equals(result)) {
				// An empty result code gets a fixed network message rather than the server's msg.
				MessageBox.showMessageDialog(MyBlackoutActivity.this,
						activityNameString, "抱歉，网络状况不好，请稍后重试。");
				return false;
			} else {
				// Any other code shows the server's msg text unchanged.
				MessageBox.showMessageDialog(MyBlackoutActivity.this,
						activityNameString, msg);
				return false;
			}
		}
	};
	
	protected View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before MainFunctionActivity starts, matching the back-key
			// path, which starts the same screen.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			Intent intent = new Intent(MyBlackoutActivity.this,
					MainFunctionActivity.class);
			startActivity(intent);
		}
	};
}
