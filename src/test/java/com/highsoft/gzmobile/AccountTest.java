/*
 * Robolectric tests that drive the real account screens against the stub server from AppTestBase.
 * Each flow goes from screen to screen through next(), which waits for the intent an activity
 * started and then builds the target activity. Message boxes are read and closed with answer().
 * The results are then checked both on screen and in the server's stored records through
 * server.find, server.list and server.lastSms.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.GDMASpinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Log in, register, passwords, customer record and linked accounts. */
public class AccountTest extends AppTestBase {

	/**
	 * Idling afterwards lets the work the click posted to the main looper run before the test goes
	 * on.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Reads the code the captcha view holds, so a test can type it without reading the picture.
	 */
	static String captcha(Activity a, int id) {
		return ((CheckCodeImage) a.findViewById(id)).getCode();
	}

	/**
	 * The drop-down fills in asynchronously, so this waits until it holds more than one item.
	 */
	static void waitForSpinner(Activity a, int id) {
		Spinner s = (Spinner) a.findViewById(id);
		waitUntil(() -> s.getAdapter() != null && s.getCount() > 1);
	}

	/** Fills the login form (area 0100) and submits it; the password goes in on the app's keypad. */
	static void submitLogin(LoginActivity a, int loginType, String account, String password) {
		// The area list must be loaded before setAreaCode can pick area 0100 from it.
		waitForSpinner(a, R.id.area);
		((GDMASpinner) a.findViewById(R.id.area)).setAreaCode("0100");
		((Spinner) a.findViewById(R.id.login_type)).setSelection(loginType);
		// Lets the login-type selection take effect before the account field is filled.
		idle();
		// Type 0 logs in with the customer number in userId; any other type uses the userName
		// field, as registerThenLogIn does with type 1 and a nickname.
		type(a, loginType == 0 ? R.id.userId : R.id.userName, account);
		// The password starts from an empty field before the keypad keys are sent.
		type(a, R.id.password, "");
		// A touch-down on the password field opens the app's own keypad, which must then be
		// visible.
		a.findViewById(R.id.password).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		KeyboardView keyboard = (KeyboardView) a.findViewById(R.id.keyboard_view);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// The listener is fetched by reflection because KeyboardView's getter for it is protected.
		OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
		for (char c : password.toCharArray()) {
			// Each character goes in as its own key code, for example '1' as 49.
			keys.onKey(c, null);
		}
		type(a, R.id.check_code, captcha(a, R.id.check_img));
		click(a, R.id.login_submit);
	}

	static GDMAApplication app() {
		// The application object holds the logged-in user view that the tests check.
		return (GDMAApplication) RuntimeEnvironment.getApplication();
	}

	static JSONObject user(String code) {
		// Reads the stub server's stored user record, so a test can check what the server saved.
		return server.find("users", "userCode", code);
	}

	/** A screen that needs a login sends the user to log in, then the welcome page, then back. */
	@Test
	public void logInThroughWelcomeBackToTheAskingScreen() {
		// Opening a screen that needs a login, with nobody logged in, must start LoginActivity.
		AccountQueryActivity asking = start(AccountQueryActivity.class, null);
		LoginActivity login = next(asking, LoginActivity.class);
		submitLogin(login, 0, "0100000001", "abc12345");
		WelcomeActivity welcome = next(login, WelcomeActivity.class);
		// The welcome page shows the name masked.
		assertEquals("*三丰", text(welcome, R.id.userName));
		assertEquals("天河供电局", text(welcome, R.id.businessPlaceName));
		assertEquals("2026-12-01 08:30:00", text(welcome, R.id.lastLoginTime));
		// The announcement arrives in a separate reply, so the test waits for it.
		waitUntil(() -> text(welcome, R.id.announceContent).length() > 0);
		assertEquals("掌上营业厅新增户号关联功能，欢迎使用。", text(welcome, R.id.announceContent));
		assertEquals("0100000001", app().getUserView().getUserCode());
		// Leaving the welcome page returns to the screen that asked for the login.
		welcome.getHeaderLeftButton().performClick();
		AccountQueryActivity record = next(welcome, AccountQueryActivity.class);
		waitUntil(() -> text(record, R.id.account_userno).length() > 0);
		// The customer number is shown masked on the record screen.
		assertEquals("01000000**", text(record, R.id.account_userno));
		// the password was remembered: the next login form is filled in
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals("0100000001", text(again, R.id.userId));
		assertEquals("abc12345", text(again, R.id.password));
	}

	/** On the home grid: log in from the login button, see the masked name, log out. */
	@Test
	public void logInFromTheHomeGridThenLogOut() throws Exception {
		// the function switches as the splash screen stores them: all on
		RuntimeEnvironment.getApplication().getSharedPreferences("PAGE_CODE_MAP", Context.MODE_PRIVATE).edit()
				.putBoolean("rightFlag", true).commit();
		// The splash screen's switch is written first, so the home grid shows its functions.
		MainFunctionActivity home = start(MainFunctionActivity.class, null);
		// While logged out, this button opens the login page; the second press further down logs
		// out.
		home.findViewById(R.id.fun_login).performClick();
		LoginActivity login = next(home, LoginActivity.class);
		submitLogin(login, 0, "0100000002", "xyz98765");
		WelcomeActivity welcome = next(login, WelcomeActivity.class);
		welcome.getHeaderLeftButton().performClick();
		MainFunctionActivity back = next(welcome, MainFunctionActivity.class);
		// The name comes back masked and shortened.
		assertEquals("**建国...", text(back, R.id.userName));
		back.findViewById(R.id.fun_login).performClick();
		assertEquals("注销成功，为了您的信息安全，请及时退出软件。", answer());
		assertNull(((GDMAApplication) back.getApplication()).getUserView());
		assertEquals(View.GONE, back.findViewById(R.id.userName).getVisibility());
		// The server side is logged out too: a query now answers "98", the expired-session code.
		assertEquals("98", new JSONObject(post("userModifyInfo", "method", "query")).getString("result"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = start(LoginActivity.class, null);
		submitLogin(login, 0, "0100000001", "abc99999");
		assertEquals("您输入的账号或密码有误，请重新输入。", answer());
		// A failed login empties the password field and stores no user view.
		assertEquals("", text(login, R.id.password));
		assertNull(app().getUserView());
	}

	/** Register a customer number, then log in with the new nickname and password. */
	@Test
	public void registerThenLogIn() {
		LoginActivity login = start(LoginActivity.class, null);
		// Registering goes through a terms page, and its right header button leads on to the form.
		click(login, R.id.open_account_btn);
		OpenMyAccountActivity terms = next(login, OpenMyAccountActivity.class);
		terms.getHeaderRightButton().performClick();
		OpenMyAccountFormActivity form = next(terms, OpenMyAccountFormActivity.class);
		// The city list must finish loading before the form can be submitted.
		waitForSpinner(form, R.id.citySelectDrop);
		type(form, R.id.account_user_code, "0100000003");
		type(form, R.id.account_card_id, "440106199003030033");
		type(form, R.id.account_user_no, "lisi2026");
		type(form, R.id.account_phone, "13700137000");
		click(form, R.id.phone_check_btn);
		assertEquals("已将验证码发送到您的手机，请注意查收。", answer());
		// The SMS code is taken from what the stub server recorded for that phone.
		type(form, R.id.phone_check_code, server.lastSms("13700137000"));
		type(form, R.id.account_password, "lisi1234");
		type(form, R.id.account_confirm_password, "lisi1234");
		type(form, R.id.card_check, captcha(form, R.id.card_check_img));
		form.getHeaderRightButton().performClick();
		// A successful registration goes back to the login page.
		LoginActivity back = next(form, LoginActivity.class);
		submitLogin(back, 1, "lisi2026", "lisi1234");
		next(back, WelcomeActivity.class);
		assertEquals("0100000003", app().getUserView().getUserCode());
	}

	/** Reset a forgotten password with the SMS code; a wrong code is refused. */
	@Test
	public void resetPasswordWithTheSmsCode() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.find_password_btn);
		RegetPasswordActivity reget = next(login, RegetPasswordActivity.class);
		waitForSpinner(reget, R.id.area);
		type(reget, R.id.reget_account_no, "0100000001");
		type(reget, R.id.reget_phone_no, "13800138000");
		click(reget, R.id.get_code);
		assertEquals("已将验证码发送到您的手机，请注意查收。", answer());
		type(reget, R.id.new_passwd, "new12345");
		type(reget, R.id.new_passwd_conf, "new12345");
		// "0" is a wrong SMS code, used to check the refusal first.
		type(reget, R.id.check_code, "0");
		click(reget, R.id.reget_confirm);
		assertEquals("手机验证码不正确。", answer());
		// After the refusal the account field is emptied, so it is typed again below.
		assertEquals("", text(reget, R.id.reget_account_no));
		type(reget, R.id.reget_account_no, "0100000001");
		type(reget, R.id.check_code, server.lastSms("13800138000"));
		click(reget, R.id.reget_confirm);
		next(reget, LoginActivity.class);
		// The stub's record holds the new password exactly as typed.
		assertEquals("new12345", user("0100000001").optString("password"));
	}

	/** Change the password of the logged-in user. */
	@Test
	public void changePassword() throws Exception {
		// Logs in through AppTestBase with the app's own HTTP client, so the session is set
		// without going through the login screen.
		login("0100000001", "abc12345");
		PasswordManageActivity a = start(PasswordManageActivity.class, null);
		type(a, R.id.pwdmanage_oldpwd, "abc12345");
		type(a, R.id.pwdmanage_newpwd, "pass5678");
		type(a, R.id.pwdmanage_confirmpwd, "pass5678");
		type(a, R.id.pwdmanage_check, captcha(a, R.id.pwdmanage_check_img));
		click(a, R.id.pwdmanage_commit);
		assertEquals("密码修改成功。", answer());
		assertEquals("pass5678", user("0100000001").optString("password"));
		// On success the old-password field is cleared.
		assertEquals("", text(a, R.id.pwdmanage_oldpwd));
	}

	/** The customer record; mobile and e-mail are changed, a bad e-mail is refused. */
	@Test
	public void updateMobileAndEmailInTheCustomerRecord() throws Exception {
		login("0100000001", "abc12345");
		AccountQueryActivity a = start(AccountQueryActivity.class, null);
		waitUntil(() -> text(a, R.id.account_userno).length() > 0);
		assertEquals("*三丰", text(a, R.id.account_username));
		assertEquals("13800138000", text(a, R.id.account_phone));
		// The fields stay locked until the unlock button is pressed.
		assertTrue(!a.findViewById(R.id.account_mail).isEnabled());
		click(a, R.id.account_unlock);
		type(a, R.id.account_phone, "13911112222");
		type(a, R.id.account_mail, "zhangsan@");
		click(a, R.id.account_commit);
		assertEquals("您输入的邮箱地址有误，请输入正确的邮箱地址。", answer());
		// The refused e-mail was not saved: the server still holds the seed address.
		assertEquals("zhangsan@example.com", user("0100000001").optString("email"));
		type(a, R.id.account_mail, "san.zhang@example.cn");
		click(a, R.id.account_commit);
		assertEquals("用电档案修改成功。", answer());
		assertEquals("13911112222", user("0100000001").optString("telephone"));
		// On success the app's own user view is updated as well.
		assertEquals("san.zhang@example.cn", app().getUserView().getEmail());
		// After the commit the fields are locked again.
		assertTrue(!a.findViewById(R.id.account_mail).isEnabled());
	}

	/** An expired session answers "98": the screen says so and goes to the login page. */
	@Test
	public void expiredSessionLeadsToLogin() throws Exception {
		UserView uv = login("0100000001", "abc12345");
		// Resetting the stub drops the session it had, while the app is given the user view back
		// below, so the next call is answered as expired.
		server.reset();
		app().setUserView(uv);
		AccountQueryActivity a = start(AccountQueryActivity.class, null);
		assertEquals("登录已失效，请您重新登录。", answer());
		next(a, LoginActivity.class);
		assertNull(app().getUserView());
	}

	static ListView listOf(UserRelationActivity a) {
		// The list is the second child of the content layout; the first child is the
		// active-account row read by active().
		return (ListView) ((LinearLayout) a.findViewById(R.id.content)).getChildAt(1);
	}

	/** The active-account label above the list. */
	static String active(UserRelationActivity a) {
		LinearLayout row = (LinearLayout) ((LinearLayout) a.findViewById(R.id.content)).getChildAt(0);
		// The label text is the second child of that row.
		return ((TextView) row.getChildAt(1)).getText().toString();
	}

	/** Row views come from the app's adapter (UserRelaAdapter wires their buttons). */
	static View rowView(ListView list, int position) {
		// Passing null for the reused view builds a fresh row each time, wired by the adapter, so
		// clicks on it reach the real handlers.
		return list.getAdapter().getView(position, null, list);
	}

	/** Fills the link form for account 0100000002 and submits it. */
	static void link(UserRelationActivity a, String smsCode) {
		// Links customer 0100000002, whose ID number and phone must match the stub's seed data.
		type(a, R.id.userrela_rels_usercode, "0100000002");
		type(a, R.id.userrela_curr_no, "440104198502020022");
		type(a, R.id.phone_no, "13900139000");
		type(a, R.id.phone_check_code, smsCode);
		click(a, R.id.userrela_rela_commit);
	}

	/** Link an account (a second time is refused), switch to it and back, unlink it. */
	@Test
	public void addSwitchAndDeleteALinkedAccount() throws Exception {
		login("0100000001", "abc12345");
		UserRelationActivity a = start(UserRelationActivity.class, null);
		ListView list = listOf(a);
		waitUntil(() -> list.getAdapter() != null);
		// Before linking, the list holds one row; after the unlink at the end it is back to one.
		assertEquals(1, list.getAdapter().getCount());
		type(a, R.id.phone_no, "13900139000");
		click(a, R.id.phone_check_btn);
		assertEquals("已将验证码发送到您的手机，请注意查收。", answer());
		link(a, server.lastSms("13900139000"));
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// the screen scrolls as a whole: the list inside it shows every row
		View screen = a.getWindow().getDecorView();
		// Measuring and laying out the whole window at 480x800 checks that the list lays out both
		// rows as children.
		screen.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());
		assertEquals("(**建国华)", ((TextView) rowView(list, 1).findViewById(R.id.userrela_name)).getText().toString());
		// the same account again is caught on the phone, before the server would refuse the SMS code
		link(a, "0");
		assertEquals("该户号已在您的关联列表中。", answer());
		// Clicking a linked row switches the session to that account.
		rowView(list, 1).findViewById(R.id.userrela_view).performClick();
		waitUntil(() -> "0100000002".equals(app().getUserView().getUserCode()));
		// The active label now shows 0100000002 masked, and row 1 holds the former account
		// 0100000001.
		assertEquals("01000000**", active(a));
		assertEquals("0100000001", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("realCode"));
		// Clicking row 1 again switches back to the first account.
		rowView(list, 1).findViewById(R.id.userrela_view).performClick();
		waitUntil(() -> "0100000001".equals(app().getUserView().getUserCode()));
		rowView(list, 1).findViewById(R.id.userrela_delete).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The unlink is also removed from the server's relation list.
		assertEquals(0, server.list("relations").length());
	}
}
