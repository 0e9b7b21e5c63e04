/*
 * Main menu of the service app: a grid of sixteen function buttons that open other screens, and a
 * header button that works as login or logout depending on whether the application holds a
 * UserView. onCreate finds the views, init wires and sizes the buttons, and initMain warms the
 * cache, sets up the header and runs the auto-updater once per process. A login click first checks
 * the "PAGE_CODE_MAP" preferences for a stored rights result; if none is stored, it calls
 * "visitRightAction", and reCallHander rewrites that map before openLoginPage tries again. Logout
 * and Back-key exit both call "exitSystem" through exithandler, and finishFlag decides whether
 * that handler only logs out or also ends the process.
 */
package com.highsoft.gzmobile.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.AccountQueryActivity;
import com.highsoft.gzmobile.AppProgressQueryNoLogin;
import com.highsoft.gzmobile.BusinessApplicationActivity;
import com.highsoft.gzmobile.BusinessApplicationActivity2;
import com.highsoft.gzmobile.BusinessBarActivity;
import com.highsoft.gzmobile.ComplainReportActivity;
import com.highsoft.gzmobile.ElecBillManagementActivity;
import com.highsoft.gzmobile.EnergyServiceManageActivity;
import com.highsoft.gzmobile.FaultRepairActivity;
import com.highsoft.gzmobile.GDMAApplication;
import com.highsoft.gzmobile.HeaderFooterActivity;
import com.highsoft.gzmobile.LeavingMessageActivity;
import com.highsoft.gzmobile.LoginActivity;
import com.highsoft.gzmobile.NewBusinessAppTypeActivity;
import com.highsoft.gzmobile.PasswordManageActivity;
import com.highsoft.gzmobile.PriceTableContentActivity;
import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.ServeHotlineActivity;
import com.highsoft.gzmobile.ServerPromiseActivity;
import com.highsoft.gzmobile.TDAnnounceActivity;
import com.highsoft.gzmobile.UserRelationActivity;
import com.highsoft.gzmobile.common.ActivitysManager;
import com.highsoft.gzmobile.common.AutoUpdater;
import com.highsoft.gzmobile.common.Cache;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.LoginCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.entity.FunctionItemEntity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.service.FunctionItemService;
import com.highsoft.gzmobile.widget.NoScrollGridView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能Activity
 * 
 */
public class MainFunctionActivity extends HeaderFooterActivity {

	private NoScrollGridView gridView;
	private List<FunctionItemEntity> funList;
	private FunctionItemService funService;
	private FunctionAdapter adapter;
	/**
	 * Static, so it lives as long as the process: initMain sets it false after the first update
	 * check, and recreated instances of this screen skip the check until a new process starts.
	 */
	public static boolean flag = true;
	private Button funLoginButton;
	/**
	 * Key looked up in the PAGE_CODE_MAP preferences; if an entry under this key exists, the login
	 * page is treated as out of service and its stored text is shown instead.
	 */
	final String LOGIN_PAGE_CODE = "13";
	/**
	 * Assigned only when login is attempted (the header click or openLoginPage); reCallHander
	 * reads it, so it must be set before reCallPageService is called, which the click path does.
	 */
	private SharedPreferences pageCodeMapPreference;
	private Button funCancelButton;
	// 确认退出后置为true，注销完成后即退出程序
	private boolean finishFlag = false;
    private List<Boolean> isNormalState;
    private boolean deleteFlag = false;
    private TextView userName;

	private Button ywbl;
	private Button dffw;
	private Button tdxx;
	private Button djbz;
	private Button ydda;
	private Button ywjd;
	private Button xgmm;
	private Button hhbd;
	private Button khly;
	private Button jnfw;
	private Button yywd;
	private Button fwcn;
	private Button fwrx;
	private Button ywbg;
	private Button gzbx;
	private Button jbts;
	private Button coushu1;
	private Button coushu2;
	private Button add;
	
	/**
	 * Used as the title of every dialog on this screen and inside the exit prompt text.
	 */
	private String activityNameString = "星河能源";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.e("create", "create");
		setContainedHeader(false);
		setContentView(R.layout.main_function);
		gridView = (NoScrollGridView) findViewById(R.id.gridView1);
		gridView.setHaveScrollbar(false);
		// funLoginButton and userName must be found before init and initMain run, because
		// initHeaderButtons and onResume use them directly.
		funLoginButton = (Button) findViewById(R.id.fun_login);
		funCancelButton = (Button) findViewById(R.id.fun_cancel);

		userName = (TextView) findViewById(R.id.userName);
		// init must come before initMain so the function buttons exist before the header setup and
		// update check run.
		init();
		initMain();
	}

	private void init() {
		ywbl = (Button) findViewById(R.id.ywbl);
		dffw = (Button) findViewById(R.id.dffw);
		tdxx = (Button) findViewById(R.id.tdxx);
		djbz = (Button) findViewById(R.id.djbz);
		ydda = (Button) findViewById(R.id.ydda);
		ywjd = (Button) findViewById(R.id.ywjd);
		xgmm = (Button) findViewById(R.id.xgmm);
		hhbd = (Button) findViewById(R.id.hhbd);
		khly = (Button) findViewById(R.id.khly);
		jnfw = (Button) findViewById(R.id.jnfw);
		yywd = (Button) findViewById(R.id.yywd);
		fwcn = (Button) findViewById(R.id.fwcn);
		fwrx = (Button) findViewById(R.id.fwrx);
		ywbg = (Button) findViewById(R.id.ywbg);
		gzbx = (Button) findViewById(R.id.gzbx);
		jbts = (Button) findViewById(R.id.jbts);
		coushu1 = (Button) findViewById(R.id.coushu1);
		coushu2 = (Button) findViewById(R.id.coushu2);
		
		// All sixteen function buttons share one listener, which picks the target screen by view
		// id; coushu1 and coushu2 get no listener and do nothing when tapped.
		ywbl.setOnClickListener(funListener);
		dffw.setOnClickListener(funListener);
		tdxx.setOnClickListener(funListener);
		djbz.setOnClickListener(funListener);
		ydda.setOnClickListener(funListener);
		ywjd.setOnClickListener(funListener);
		xgmm.setOnClickListener(funListener);
		hhbd.setOnClickListener(funListener);
		khly.setOnClickListener(funListener);
		jnfw.setOnClickListener(funListener);
		yywd.setOnClickListener(funListener);
		fwcn.setOnClickListener(funListener);
		fwrx.setOnClickListener(funListener);
		ywbg.setOnClickListener(funListener);
		gzbx.setOnClickListener(funListener);
		jbts.setOnClickListener(funListener);
		
		TextView ywblTextView = (TextView) findViewById(R.id.ywblText);
		TextView dffwTextView = (TextView) findViewById(R.id.dffwText);
		TextView tdxxTextView = (TextView) findViewById(R.id.tdxxText);
		TextView djbzTextView = (TextView) findViewById(R.id.djbzText);
		TextView yddaTextView = (TextView) findViewById(R.id.yddaText);
		TextView ywjdTextView = (TextView) findViewById(R.id.ywjdText);
		TextView xgmmTextView = (TextView) findViewById(R.id.xgmmText);
		TextView hhbdTextView = (TextView) findViewById(R.id.hhbdText);
		TextView khlyTextView = (TextView) findViewById(R.id.khlyText);
		TextView jnfwTextView = (TextView) findViewById(R.id.jnfwText);
		TextView yywdTextView = (TextView) findViewById(R.id.yywdText);
		TextView fwcnTextView = (TextView) findViewById(R.id.fwcnText);
		TextView fwrxTextView = (TextView) findViewById(R.id.fwrxText);
		TextView ywbgTextView = (TextView) findViewById(R.id.ywbgText);
		TextView gzbxTextView = (TextView) findViewById(R.id.gzbxText);
		TextView jbtsTextView = (TextView) findViewById(R.id.jbtsText);
		
		// Every label gets the same grey color resource, whatever the login state.
		ywblTextView.setTextColor(getResources().getColor(R.color.text_gray));
		dffwTextView.setTextColor(getResources().getColor(R.color.text_gray));
		tdxxTextView.setTextColor(getResources().getColor(R.color.text_gray));
		djbzTextView.setTextColor(getResources().getColor(R.color.text_gray));
		yddaTextView.setTextColor(getResources().getColor(R.color.text_gray));
		ywjdTextView.setTextColor(getResources().getColor(R.color.text_gray));
		xgmmTextView.setTextColor(getResources().getColor(R.color.text_gray));
		hhbdTextView.setTextColor(getResources().getColor(R.color.text_gray));
		khlyTextView.setTextColor(getResources().getColor(R.color.text_gray));
		jnfwTextView.setTextColor(getResources().getColor(R.color.text_gray));
		yywdTextView.setTextColor(getResources().getColor(R.color.text_gray));
		fwcnTextView.setTextColor(getResources().getColor(R.color.text_gray));
		fwrxTextView.setTextColor(getResources().getColor(R.color.text_gray));
		ywbgTextView.setTextColor(getResources().getColor(R.color.text_gray));
		gzbxTextView.setTextColor(getResources().getColor(R.color.text_gray));
		jbtsTextView.setTextColor(getResources().getColor(R.color.text_gray));
		
		
		// The same sizing arguments are passed for all eighteen buttons below, coushu1 and coushu2
		// included, so they are all sized alike.
		int horizontalChanged = 48;
		
		Util.convertHeightToFitSize(this, ywbl, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, dffw, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, tdxx, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, djbz, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, ydda, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, ywjd, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, xgmm, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, hhbd, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, khly, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, jnfw, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, yywd, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, fwcn, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, fwrx, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, ywbg, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, gzbx, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, jbts, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, coushu1, 3, horizontalChanged, 144 ,144);
		Util.convertHeightToFitSize(this, coushu2, 3, horizontalChanged, 144 ,144);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and each time the user returns, for example from
		// LoginActivity, so the header state is worked out again from the current UserView rather
		// than kept from creation.
		funLoginButton.setVisibility(View.VISIBLE);
		funCancelButton.setVisibility(View.GONE);

		UserView userView = ((GDMAApplication) getApplication()).getUserView();
		if (userView == null) {
			funLoginButton.setBackgroundResource(R.drawable.fun_login_state);
			// The Boolean tag is what the header click reads: true means "needs login", false
			// means "logged in, so this click logs out".
			funLoginButton.setTag(true);
			userName.setVisibility(View.GONE);
		} else {
			funLoginButton.setBackgroundResource(R.drawable.fun_exit_state);
			funLoginButton.setTag(false);
			userName.setVisibility(View.VISIBLE);
			String userNameString = FormatCommon.formatUserName(userView.getUserName());
			// Masked names longer than four characters are shortened. A six-character name shows
			// its first four masked characters plus "...", seven characters in all.
			if (userNameString != null && userNameString.length() > 4) {
				userNameString = userNameString.substring(0, 4) + "...";
			}
			userName.setText(userNameString);
		}
	}


	private void initMain() {
		// Called on every creation of this screen, unlike the auto-update below, which flag limits
		// to once per process.
		Cache.getInstance().getDrop();
		
		initHeaderButtons();

		if (flag) {
			AutoUpdater autoUpdater = new AutoUpdater(this);
			autoUpdater.update();
			flag = false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed; any other key returns false without calling super.onKeyDown.
		boolean consumed = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back does not close the screen directly; it only opens the confirm dialog, and
			// exitconfirmListener.onOK does the actual logout and exit.
			MessageBox.showConfirmDialog(MainFunctionActivity.this,
					activityNameString,
					"您确定要退出"+activityNameString+"掌上营业厅吗？", exitconfirmListener);
			consumed = true;
		}
		
		return consumed;
	}

	private void initHeaderButtons()
	{
		// Sets the same tag and background as onResume so the click handler can read a tag even
		// before onResume has run.
		UserView userView = ((GDMAApplication) getApplication()).getUserView();
		if (userView == null) {
			funLoginButton.setBackgroundResource(R.drawable.fun_login_state);
			funLoginButton.setTag(true);
		} else {
			funLoginButton.setBackgroundResource(R.drawable.fun_exit_state);
			funLoginButton.setTag(false);
		}
		
		funLoginButton.setVisibility(View.VISIBLE);
		funLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unboxing cast needs a Boolean tag; onResume and initHeaderButtons always set
				// one before a click can happen.
				boolean needLogin = (Boolean) v.getTag();
				if (needLogin) {
					// Stored in the field rather than a local variable because reCallHander and
					// openLoginPage read the same preferences after the network call returns.
					pageCodeMapPreference = getSharedPreferences(
							"PAGE_CODE_MAP", Activity.MODE_PRIVATE);
					// If "rightFlag" is absent, getBoolean returns false, so on first use, or
					// after a failed rights call, the rights service is asked again before login
					// is offered.
					if (isCallServiceSuccess(pageCodeMapPreference)) {
						if (!isPageInDisabled(pageCodeMapPreference)) {
							Intent intent = new Intent(MainFunctionActivity.this,
									LoginActivity.class);

							// The LoginCheck singleton is given this activity before the login
							// screen opens.
							LoginCheck loginCheck = LoginCheck.getInstance();
							loginCheck.setActivity(MainFunctionActivity.this);
							startActivity(intent);
						}
					} else {
						reCallPageService();
					}
				} else {
					// Logout sends no parameters; exithandler handles the reply, and because
					// finishFlag is still false here the app stays open after logging out.
					String[] params = {};
					String[] values = {};
					try {
						HttpService.getInstance().callService(
								MainFunctionActivity.this,
								"exitSystem", params, values,
								exithandler);
					} catch (UnsupportedEncodingException e) {
						MessageBox
								.showMessageDialog(
										MainFunctionActivity.this,
										activityNameString,
										"抱歉，网络服务出错，请您稍后重试。");
					}
				}
			}
		});
        
	}
	private View.OnClickListener funListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.ywbl: {
					Intent intent = new Intent(MainFunctionActivity.this,
							NewBusinessAppTypeActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.dffw: {
					Intent intent = new Intent(MainFunctionActivity.this,
							ElecBillManagementActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.tdxx: {
					Intent intent = null;
					UserView userView = ((GDMAApplication) getApplication())
							.getUserView();
					// Both branches build the same intent.
					if (userView == null) {
						intent = new Intent(MainFunctionActivity.this,
								TDAnnounceActivity.class);
					} else {
						intent = new Intent(MainFunctionActivity.this,
								TDAnnounceActivity.class);
					}
					startActivity(intent);
					break;
				}
			case R.id.djbz: {
					Intent priceStandardIntent = new Intent(MainFunctionActivity.this,
							PriceTableContentActivity.class);
					startActivity(priceStandardIntent);
					break;
				}
			case R.id.ydda: {
					Intent intent = new Intent(MainFunctionActivity.this,
							AccountQueryActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.ywjd: {
					Intent intent = null;
					UserView userView = ((GDMAApplication) getApplication())
							.getUserView();
					// Both branches build the same intent.
					if (userView == null) {
						intent = new Intent(MainFunctionActivity.this,
								AppProgressQueryNoLogin.class);
					} else {
						intent = new Intent(MainFunctionActivity.this,
								AppProgressQueryNoLogin.class);
					}
					startActivity(intent);
					break;
				}
			case R.id.xgmm: {
					Intent intent = new Intent(MainFunctionActivity.this,
							PasswordManageActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.hhbd: {
					Intent intent = new Intent(MainFunctionActivity.this,
							UserRelationActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.khly: {
					Intent intent = new Intent(MainFunctionActivity.this,
							LeavingMessageActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.jnfw: {
					Intent intent = new Intent(MainFunctionActivity.this,
							EnergyServiceManageActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.gzbx: {
					Intent intent = new Intent(MainFunctionActivity.this,
							FaultRepairActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.yywd: {
					Intent intent = new Intent(MainFunctionActivity.this,
							BusinessBarActivity.class);
					startActivity(intent);
							break;
				}
			case R.id.fwcn: {
					Intent intent = new Intent(MainFunctionActivity.this, 
							ServerPromiseActivity.class);
					startActivity(intent);
					break;
				}
			case R.id.fwrx: {
					Intent intent = new Intent(MainFunctionActivity.this, 
							ServeHotlineActivity.class);
					startActivity(intent);
					break;
				}	
			case R.id.ywbg: {
					UserView userView = ((GDMAApplication) getApplication())
							.getUserView();
					Intent intent = null;
					// Without a user, the tap opens the login screen instead. With a user, isNew
					// "1" opens BusinessApplicationActivity; any other value, null included, opens
					// BusinessApplicationActivity2, since "1".equals(null) is false.
					if (userView == null) {
						intent = new Intent(MainFunctionActivity.this,
								LoginActivity.class);
					} else {
						String isNew = userView.getIsNew();
						if ("1".equals(isNew)) {
							intent = new Intent(MainFunctionActivity.this,
									BusinessApplicationActivity.class);
						} else {
							intent = new Intent(MainFunctionActivity.this,
									BusinessApplicationActivity2.class);
						}
					}
					startActivity(intent);
					break;
				}
			case R.id.jbts: {
					Intent intent = new Intent(MainFunctionActivity.this,
							ComplainReportActivity.class);
					startActivity(intent);
					break;
				}
			}
		}
		
	};
	
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainFunctionActivity.this,
					ChooseFunctionActivity.class);
			startActivity(intent);
			
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < isNormalState.size(); i++) {
				isNormalState.set(i, true);
			}
			adapter.setIsNormalState(isNormalState);
			adapter.notifyDataSetChanged();
			
			funLoginButton.setVisibility(View.VISIBLE);
			funCancelButton.setVisibility(View.GONE);
			deleteFlag = false;
		}
	};

	/**
	 * Same as the login branch of the header click, but without the rightFlag check, so it opens
	 * login after a rights refresh whether or not that refresh succeeded. Only a stored entry
	 * under LOGIN_PAGE_CODE blocks it.
	 */
	private void openLoginPage() {
		pageCodeMapPreference = getSharedPreferences("PAGE_CODE_MAP",
				Activity.MODE_PRIVATE);
		if (!isPageInDisabled(pageCodeMapPreference)) {
			Intent intent = new Intent(MainFunctionActivity.this,
					LoginActivity.class);

			LoginCheck loginCheck = LoginCheck.getInstance();
			loginCheck.setActivity(MainFunctionActivity.this);
			startActivity(intent);
		}
	}

	/**
	 * 接口是否成功调用
	 * 
	 * @param sp
	 * @return
	 */
	private boolean isCallServiceSuccess(SharedPreferences sp) {
		// Returns false when the key has never been written, which is what sends the first login
		// attempt to reCallPageService.
		return sp.getBoolean("rightFlag", false);
	}

	/**
	 * 页面是否暂停服务
	 * 
	 * @param sp
	 * @return
	 */
	private boolean isPageInDisabled(SharedPreferences sp) {
		// Has a side effect: when the login page is out of service it also shows a Toast, so
		// callers must not call it twice for one click.
		boolean disabled = false;
		// 如果存在该页面的控制键，说明暂停服务
		if (sp.contains(LOGIN_PAGE_CODE)) {
			// contains was checked first, so the default here is not reached; the empty-string
			// check below covers an entry stored with no description, and that also shows the
			// default text.
			String describe = sp.getString(LOGIN_PAGE_CODE,
					"抱歉，该功能暂停服务。");
			if (describe.equals("")) {
				describe = "抱歉，该功能暂停服务。";
			}
			Toast.makeText(this, describe, Toast.LENGTH_SHORT).show();
			disabled = true;
		}
		return disabled;
	}

	/**
	 * 重新请求权限Service
	 */
	private void reCallPageService() {
		String[] params = {};
		String[] values = {};
		try {
			// A null context is passed here, while the logout calls pass this activity.
			HttpService.getInstance().callService(null,
					"visitRightAction", params,
					values, reCallHander);
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Handles the "visitRightAction" reply. The reply must contain both "rightItemList" and
	 * "result"; if either is missing or not of the expected type, the error path runs. Otherwise
	 * the whole preference map is replaced.
	 */
	HttpServiceHandler reCallHander = new HttpServiceHandler() {

		@Override
		public boolean handlerJSONResponse(final JSONObject json,
				HttpResponse response) {
			//如果有异常,则一定调用失败
			boolean rightFlag = false;
			SharedPreferences.Editor editor;
			JSONArray rightItemList;
			String result;
			
			try
			{
				rightItemList = json.getJSONArray("rightItemList");
				result = json.getString("result");
				
				// Only "0" counts as success; any other result still rewrites the map with
				// rightFlag false, so the next click calls the service again.
				if("0".equals(result))
				{
					rightFlag = true;
				}
				
			}
			catch (JSONException e)
			{
				//按调用失败处理
				onHttpServiceError(e);
				return true;
			}
			
			
			// Clearing first means functions re-enabled on the server lose their old disabled
			// entry. Example: items [{funId "13", isEnabled "0", disabledDescribe "X"}, {funId
			// "5", isEnabled "1"}] give {rightFlag: true, "13": "X"}, so openLoginPage then shows
			// "X" instead of opening login.
			editor = pageCodeMapPreference.edit();
			//清除之前的数据
			editor.clear();
			editor.putBoolean("rightFlag", rightFlag);
			//配置当前用户的权限情况
			for (int i = 0; i < rightItemList.length(); i++) {
				JSONObject info = rightItemList.optJSONObject(i);
				// Only disabled items (isEnabled "0") are stored; enabled ones leave no key,
				// because presence of a key is what marks a page as disabled.
				if (Util.getJsonValue(info, "isEnabled").equals("0")) {
					String key = Util.getJsonValue(info, "funId");
					editor.putString(key,
							Util.getJsonValue(info, "disabledDescribe"));
				}
			}
			editor.commit();
			
			//如果是登陆页面暂停服务，则提示用户
			openLoginPage();
			return true;
		}

		public void onHttpServiceError(Exception e)
		{
			// Unlike the success path, this does not clear the map: disabled entries from an
			// earlier successful call stay in effect, and only rightFlag is forced to false so the
			// next click retries.
			SharedPreferences.Editor editor = pageCodeMapPreference.edit();
			// 如果该页面暂停服务,则设置标志位为false。下次进入该页面是需要重新获取权限控制Map
			if (pageCodeMapPreference.contains("rightFlag")) {
				editor.remove("rightFlag");
			}
			editor.putBoolean("rightFlag", false);
			editor.commit();
			openLoginPage();
		}

	};

	/**
	 * Shared by the header logout and the Back-key exit; finishFlag, set only by the exit dialog,
	 * tells the two apart.
	 */
	protected HttpServiceHandler exithandler = new HttpServiceHandler() {

		@Override
		protected void init() {
			// Sets the context that getContext returns, so the logout message below appears over
			// this activity.
			setContext(MainFunctionActivity.this);
		}

		public boolean handlerJSONResponse(final JSONObject json,
				HttpResponse response) {
			((GDMAApplication) getApplication()).setUserView(null);
			funLoginButton.setBackgroundResource(R.drawable.fun_login_state);
			funLoginButton.setTag(true);
			
			if (finishFlag == true) {
				exitSystem();
			} else {
				// When only logging out, the preferences are cleared through ActivitysManager, the
				// user is told to close the app, and the user name is hidden; the screen stays
				// open.
				ActivitysManager.getInstance().clearPreference(
						MainFunctionActivity.this);
				MessageBox.showMessageDialog(getContext(), "注销", "注销成功，为了您的信息安全，请及时退出软件。");
				userName.setVisibility(View.GONE);
			}
			
			return true;
		}

		public void onHttpServiceError(Exception e) {
			// On a network error during a plain logout nothing changes: the user stays logged in
			// locally and no message is shown. During exit the app ends anyway.
			if (finishFlag == true) {
				exitSystem();
			}
		}

	};
		
	// 返回键退出确认
	private MessageBox.ConfirmDialogListener exitconfirmListener = new MessageBox.ConfirmDialogListener() {

		// 确定点击
		@Override
		public void onOK(DialogInterface dialog, int which) {
			// Called from the Back-key confirm dialog; sends the same "exitSystem" request as the
			// header logout.
			String[] params = {};
			String[] values = {};
			try {
				HttpService.getInstance().callService(
						MainFunctionActivity.this, "exitSystem",
						params, values, exithandler);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(MainFunctionActivity.this,
						activityNameString, "抱歉，网络服务出错，请您稍后重试。");
			}
			// Set to true so exithandler ends the process after its reply instead of only logging
			// out.
			finishFlag = true;
		}

		// 取消点击
		@Override
		public void onCancel(DialogInterface dialog, int which) {
		}
	};
	/**
	 * Clears the preferences, finishes every activity ActivitysManager tracks, then ends the
	 * process with System.exit; the static flag then starts as true again in the next process, so
	 * AutoUpdater runs on the next launch.
	 */
	private void exitSystem() {
		ActivitysManager.getInstance().clearPreference(this);
		ActivitysManager.getInstance().finishAll();
		System.exit(0);
	}
}
