/*
 * Shows the welcome screen after login. It parses the user JSON from the launching intent's
 * "userView" extra, fills the name, business place and login-time labels, and lists each
 * "userInfo" message with separator lines between them. It then stores a UserView built from the
 * same JSON in the application and uses its area code to request announcements. The asynchronous
 * handler either fills the announcement panel or hides it. The header left button and the back key
 * both leave through onClick.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.DensityUtil;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.LoginCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends DetailListActivity implements
		View.OnClickListener, View.OnKeyListener {
	private LinearLayout announceLinearLayout;
	private TextView announceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getHeaderLeftButton().setOnClickListener(this);
		getWindow().getDecorView().setOnKeyListener(this);
		setActivityHeaderTitle("欢迎进入掌上营业厅");

		View view = addViewById(R.layout.welcome);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		announceText = (TextView) view.findViewById(R.id.announceContent);
		announceLinearLayout = (LinearLayout) view
				.findViewById(R.id.announceLinearLayout);

		// A malformed extra leaves uvJSON null, so every label and message step below is skipped
		// and the layout keeps its defaults.
		String uvString = bundle.getString("userView");
		JSONObject uvJSON = null;
		try {
			uvJSON = new JSONObject(uvString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (uvJSON != null) {
			TextView userNametextView = (TextView) view
					.findViewById(R.id.userName);
			userNametextView.setText(FormatCommon.formatUserName(Util
					.getJsonValue(uvJSON, "userName")));

			TextView businessPlaceNametextView = (TextView) view
					.findViewById(R.id.businessPlaceName);
			businessPlaceNametextView.setText(Util.getJsonValue(uvJSON,
					"businessPlaceName"));

			TextView rightNowLoginTimetextView = (TextView) view
					.findViewById(R.id.rightNowLoginTime);
			rightNowLoginTimetextView.setText(Util.getJsonValue(uvJSON,
					"rightNowLoginTime"));

			TextView lastLoginTimeTimetextView = (TextView) view
					.findViewById(R.id.lastLoginTime);
			lastLoginTimeTimetextView.setText(Util.getJsonValue(uvJSON,
					"lastLoginTime"));

			LinearLayout msgLayout = (LinearLayout) view
					.findViewById(R.id.msgLayout);
			try {
				JSONArray userInfos = uvJSON.getJSONArray("userInfo");
				if (userInfos == null) {
					return;
				}

				for (int i = 0; i < userInfos.length(); i++) {
					JSONObject userInfo = userInfos.optJSONObject(i);
					TextView contentTextView = new TextView(this);
					contentTextView.setPadding(
							DensityUtil.dip2px(this, 10),
							DensityUtil.dip2px(this, 10),
							DensityUtil.dip2px(this, 10),
							DensityUtil.dip2px(this, 10));
					contentTextView.setText(userInfo.getString("msgContent"));
					msgLayout.addView(contentTextView);

					// A separator goes only between items, so three messages give two lines and
					// one message gives none.
					if (i != userInfos.length() - 1) {
						addLine(msgLayout);
					}
				}

			} catch (JSONException e) {
				// Reached when "userInfo" is absent or an entry lacks "msgContent". Messages
				// already added stay, and this fixed greeting is appended after them.
				TextView contentTextView = new TextView(this);
				contentTextView.setText("万家灯火，南网情深。");
				msgLayout.addView(contentTextView);
			}
		}

		// Runs before setAnnounceText because that method takes the area code from the UserView
		// stored here.
		initUserView(bundle);

		setAnnounceText();
	}

	private void setAnnounceText() {

		String[] params = { "areaCode" };
		UserView uv = ((GDMAApplication) getApplication()).getUserView();
		// Without a stored UserView no request is sent and the announcement panel keeps its layout
		// content.
		if (uv != null) {
			String[] values = { uv.getAreaCode() };
			try {
				HttpService.getInstance().callService(null, "announceQuery",
						params, values, handler);

			} catch (UnsupportedEncodingException e) {
				MessageBox
				.showMessageDialog(this, activityNameString,
						"抱歉，网络服务出错，请您稍后重试。");
			}

		}
	}

	private HttpServiceHandler handler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(WelcomeActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			// Only the last element of "announceList" is shown; a missing or empty list hides the
			// whole announcement panel instead.
			JSONArray announceArray = json.optJSONArray("announceList");
			if (announceArray != null && announceArray.length() != 0) {
				announceText.setText(Util.getJsonValue(announceArray.optJSONObject(announceArray.length()-1), "announceContent"));
			}else {
				announceLinearLayout.setVisibility(View.GONE);
			}
			return true;
		}

	};

	/**
	 * Opens a new instance of whatever activity class LoginCheck holds, if any, and finishes this
	 * screen in every case.
	 */
	public void onClick(View v) {
		Activity activity = LoginCheck.getInstance().getActivity();
		if (activity != null) {
			Intent intent = new Intent(WelcomeActivity.this, activity.getClass());
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is consumed on both key down and key up, but onClick runs only on
		// ACTION_UP, so one press leaves the screen once rather than twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onClick(v);
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * Parses the extra a second time and stores the same UserView object as both the user view and
	 * the related user view of the application.
	 */
	private void initUserView(Bundle bundle) {
		String uvString = bundle.getString("userView");
		JSONObject uvJSON = null;
		try {
			uvJSON = new JSONObject(uvString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (uvJSON != null) {
			UserView uv = UserView.getInstance(uvJSON);
			((GDMAApplication) getApplication()).setUserView(uv);
			((GDMAApplication) getApplication()).setRelaUserView(uv);
		}
	}
}
