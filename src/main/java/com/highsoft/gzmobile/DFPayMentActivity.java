/*
 * Loads the electricity-fee payment menu once the user is logged in. onCreate calls the
 * "chargeCard" service with type "checkType" and the user's area code, and passes the handler
 * below. The handler reads "checkFlag" from the reply and builds the grid from one of two
 * title/image array pairs. getCellIntents supplies the screens the grid cells open.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 代付电费
 *
 */
public class DFPayMentActivity extends GridActivity {

	final String ACTIVITY_NAME = "GDMAActivity";
	private UserView userView;

	/**
	 * Created with the activity; init binds it to this activity so the shared HttpService can use
	 * the activity as its context when it calls back.
	 */
	private HttpServiceHandler handler = new HttpServiceHandler() {
		@Override
		protected void init() {
			setContext(DFPayMentActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject response,
				HttpResponse httpResponse) {
			// Only the exact string "true" picks the first array pair; any other value, such as
			// "false" or "TRUE", builds the alternate grid.
			String checkFlag = Util.getJsonValue(response, "checkFlag");
			if (checkFlag.equals("true")) {
				createGridView(R.id.scrollView1, R.id.gridView1,
						R.array.df_payment_cell_title_array,
						R.array.df_payment_cell_img_array);
			} else {
				createGridView(R.id.scrollView1, R.id.gridView1,
						R.array.df_payment_cell_title_array1,
						R.array.df_payment_cell_img_array1);
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkLogin fails, no layout is set, no request is sent and no title is set.
		if (checkLogin()) {
			setContentView(R.layout.main);
			userView = ((GDMAApplication) getApplication()).getUserView();
			String[] param = { "type", "areaCode" };
			String[] param_value = {"checkType", userView.getAreaCode()
			};
			try {
				HttpService.getInstance().callService(this, "chargeCard",
						param, param_value, handler);
			} catch (UnsupportedEncodingException e) {
				// Only an UnsupportedEncodingException from building the request reaches this
				// dialog, which then shows the login-expired text.
				MessageBox.showMessageDialog(this, this.activityNameString,
						"登录已失效，请重新登录。");
			}
			setActivityHeaderTitle(R.string.df_payment_activity_title);
		}
	}

	@Override
	protected Intent[] getCellIntents() {
		Intent bankPay = new Intent(this, BankPayActivity.class);
		Intent wepPay = new Intent(this, WebPayActivity.class);
		Intent cardPay = new Intent(this, CardPayActivity.class);
		// Holds two intents, bank then card.
		return new Intent[] { bankPay, cardPay };
	}
}
