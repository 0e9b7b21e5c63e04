package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.stub.StubServer;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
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

	/**
	 * Runs the main looper until the condition holds (HttpService replies arrive there) on five
	 * checks in a row: a call just handed to the pool is not yet counted as active.
	 */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		for (int held = 0; held < 5; held = condition.getAsBoolean() ? held + 1 : 0) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the intent of the activity that the given one starts. */
	protected static Intent started(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the given one started, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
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

	/** Picks the item of the code in a drop-down once its list has loaded, as a user would. */
	protected static void choose(Activity a, int id, String code) {
		GDMASpinner spinner = a.findViewById(id);
		waitUntil(() -> position(spinner, code) >= 0);
		spinner.setSelection(position(spinner, code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static int position(GDMASpinner spinner, String code) {
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			if (((GDMASpinner.CodeValue) spinner.getAdapter().getItem(i)).getCode().equals(code)) return i;
		}
		return -1;
	}

	/** Waits until the captcha picture has arrived and types the code it shows. */
	protected static void typeCaptcha(Activity a, int field, int image) {
		CheckCodeImage captcha = (CheckCodeImage) a.findViewById(image);
		waitUntil(() -> ((ImageView) captcha.getChildAt(0)).getDrawable() != null);
		type(a, field, captcha.getCode());
	}

	/**
	 * Waits until the alert dialog shown last of those still showing is not the progress dialog of a
	 * call, and returns it.
	 */
	private static AlertDialog shownDialog() {
		AlertDialog[] last = new AlertDialog[1];
		waitUntil(() -> {
			last[0] = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing()) last[0] = (AlertDialog) d;
			}
			return last[0] != null && !(last[0] instanceof ProgressDialog);
		});
		return last[0];
	}

	/** The message of the showing message box, which stays open. */
	protected static String dialogMessage() {
		return shadowOf(shownDialog()).getMessage().toString();
	}

	/** The message of the showing message box, which is then answered with OK (or closed if it has none). */
	protected static String answer() {
		AlertDialog dialog = shownDialog();
		String message = shadowOf(dialog).getMessage().toString();
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (ok != null && ok.getVisibility() == View.VISIBLE) {
			ok.performClick();
		} else {
			dialog.dismiss();
		}
		idle();
		return message;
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
