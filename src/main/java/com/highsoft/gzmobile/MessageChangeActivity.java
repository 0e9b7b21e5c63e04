/*
 * Last step of an information change: it shows the values and photos passed in the intent extras,
 * and when the commit button is tapped it posts them all as one multipart request and reacts to
 * the server's result code. The extras bundle kept in data is the single source for both the
 * display and the request. Which layout section is shown, and which image views get photos, depend
 * on whether changeType is "02". The response handler returns to the main function screen, sends
 * the user to log in again, or shows an error.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.File;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 信息变更的提交：显示前面各步填写的信息和照片，确认后连同照片一起提交。
 * changeType为"02"时是银行账户变更，其他为联系信息变更。
 */
public class MessageChangeActivity extends HeaderFooterActivity {
	protected String activityNameString = "信息变更";

	/**
	 * Every key here is sent as a text part on commit, with an empty string when the extras lack
	 * it, so the server always gets all eleven fields.
	 */
	private static final String[] FIELDS = { "changeType", "userNo", "userName", "address", "contactName",
			"contactPhone", "contactAddress", "accountName", "accountNo", "bankType", "cardNo" };

	/**
	 * Extras keys that hold local photo paths; the same keys name the file parts in the request.
	 */
	private static final String[] IMAGES = { "mImgPaths1", "mImgPaths2", "mImgPaths3" };

	private Bundle data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_change);
		setActivityHeaderTitle(activityNameString);
		data = getIntent().getExtras();

		// Only the exact string "02" selects the bank-account view; any other value, or none,
		// shows the contact view.
		boolean bank = "02".equals(data.getString("changeType"));
		findViewById(R.id.msg_linearLayout1).setVisibility(bank ? View.GONE : View.VISIBLE);
		findViewById(R.id.msg_linearLayout2).setVisibility(bank ? View.VISIBLE : View.GONE);
		setText(R.id.msg_userNoEdit, "userNo");
		setText(R.id.msg_userNameEdit, "userName");
		setText(R.id.msg_address, "address");
		setText(R.id.msg_chaBus_contact, "contactName");
		setText(R.id.msg_contactPhone, "contactPhone");
		setText(R.id.msg_contactAddress, "contactAddress");
		setText(R.id.msg_account_name, "accountName");
		setText(R.id.msg_bank_num, "accountNo");
		// 开户银行显示名称，上送的仍是银行代码
		int bankIndex = Arrays.asList(MessageContentActivity.bankCodes).indexOf(data.getString("bankType"));
		((TextView) findViewById(R.id.msg_bank_type)).setText(bankIndex < 0 ? "" : MessageContentActivity.bankNames[bankIndex]);
		// Photo paths map by position: for a bank change mImgPaths1..3 go to pic1..pic3, otherwise
		// mImgPaths1 and mImgPaths2 go to pic4 and pic5, so mImgPaths3 is not displayed in that
		// case, though commit still sends it if it is set.
		int[] pics = bank ? new int[] { R.id.pic1, R.id.pic2, R.id.pic3 } : new int[] { R.id.pic4, R.id.pic5 };
		for (int i = 0; i < pics.length; i++) {
			String path = data.getString(IMAGES[i]);
			// Null or empty paths are skipped, so that image view keeps what the layout gives it.
			if (path != null && !path.equals("")) {
				((ImageView) findViewById(pics[i])).setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}

		((Button) findViewById(R.id.msg_change_commit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/**
	 * Shows the extras value for key; a missing key gives null, which TextView shows as empty
	 * text.
	 */
	private void setText(int id, String key) {
		((TextView) findViewById(id)).setText(data.getString(key));
	}

	/**
	 * Builds the body in a fixed order: the MQ part, then each field, then one file part for each
	 * photo path that is set.
	 */
	private void commit() {
		HttpPost httppost = new HttpPost(HttpService.getInstance().getBaseAddress() + "messageChangeCommit");
		MultipartEntity mpEntity = new MultipartEntity();
		// StringBody can throw on encoding; any exception while building the body shows an error
		// and returns before a request is sent.
		try {
			mpEntity.addPart("MQ", new StringBody(Util.mobileEncryptParamXor()));
			for (String field : FIELDS) {
				String value = data.getString(field);
				mpEntity.addPart(field, new StringBody(value == null ? "" : value));
			}
			for (String image : IMAGES) {
				String path = data.getString(image);
				if (path != null && !path.equals("")) {
					mpEntity.addPart(image, new FileBody(new File(path)));
				}
			}
		} catch (Exception e) {
			MessageBox.showMessageDialog(this, activityNameString, "抱歉，与服务器传输数据时发生错误，请您稍后重试。");
			return;
		}
		// The request goes out through HttpService, and the JSON reply arrives in handler.
		httppost.setEntity(mpEntity);
		HttpService.getInstance().callService(this, httppost, handler);
	}

	/**
	 * Bound to this activity in init; every reply is decided by its result and msg values.
	 */
	private HttpServiceHandler handler = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(MessageChangeActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			// "0" means success: the server's msg is shown, and OK opens MainFunctionActivity.
			if ("0".equals(result)) {
				MessageBox.showMessageDialog(MessageChangeActivity.this, activityNameString, msg,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								startActivity(new Intent(MessageChangeActivity.this, MainFunctionActivity.class));
							}
						});
			} else if ("98".equals(result)) {
				// "98" means the login has expired: OK clears the application's user view before
				// reLogin, so the old user is not kept.
				MessageBox.showMessageDialog(MessageChangeActivity.this, activityNameString, "登录已失效，请您重新登录。",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication) getApplication()).setUserView(null);
								reLogin();
							}
						});
			} else if ("".equals(result)) {
				// An empty result is reported as a network problem; any other code shows the
				// server's msg as it stands.
				MessageBox.showMessageDialog(MessageChangeActivity.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
			} else {
				MessageBox.showMessageDialog(MessageChangeActivity.this, activityNameString, msg);
			}
			return true;
		}
	};
}
