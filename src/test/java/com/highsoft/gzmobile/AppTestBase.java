package com.highsoft.gzmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shared by the tests: the stub server on 127.0.0.1 (the app is pointed at it before the
 * application starts), waiting for HttpService replies, reading dialogs, logging in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class })
public abstract class AppTestBase {
	/**
	 * Runs the real TabHost: Robolectric's own shadow of it shows every tab's content at once and
	 * puts the tab indicators, without their click handling, outside the TabWidget.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new StubServer();
			server.start();
		}
	}

	@Before
	public void resetServer() {
		server.reset();
	}

	/**
	 * Lets the calls still running (captcha pictures, drop-down lists) deliver their replies, so that
	 * none keeps a connection of the app's shared client after the test.
	 */
	@After
	public void finishCalls() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the condition holds (HttpService replies arrive there). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for an alert dialog (not the progress dialog of a call) that is showing and returns its message. */
	protected static String dialogMessage() {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Logs the seed user in through the server with the app's own HTTP client, so that the
	 * session cookie is the app's, and stores the user view as WelcomeActivity does.
	 */
	protected static UserView login(String userCode, String password) throws Exception {
		post("verifyCode", "checkCode", "1234");
		String key = new JSONObject(post("challengeMaker")).getString("changeCode");
		JSONObject reply = new JSONObject(post("loginMobile", "typeCode", "0", "accountNo", userCode,
				"password", PasswordHelper.aes128(password, key), "checkCode", "1234", "areaCode",
				server.find("users", "userCode", userCode).getString("areaCode")));
		UserView uv = UserView.getInstance(reply.getJSONObject("userView"));
		GDMAApplication app = (GDMAApplication) RuntimeEnvironment.getApplication();
		app.setUserView(uv);
		app.setRelaUserView(uv);
		return uv;
	}

	protected static String post(String service, String... fields) throws Exception {
		HttpPost post = new HttpPost(HttpService.getInstance().getBaseAddress() + service);
		List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return EntityUtils.toString(HttpService.getInstance().getHttpClient().execute(post).getEntity(), "UTF-8");
	}
}
