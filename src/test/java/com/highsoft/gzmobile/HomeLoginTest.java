package com.highsoft.gzmobile;

import static com.highsoft.gzmobile.AccountTest.answer;
import static com.highsoft.gzmobile.AccountTest.next;
import static com.highsoft.gzmobile.AccountTest.start;
import static com.highsoft.gzmobile.AccountTest.submitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.highsoft.gzmobile.function.MainFunctionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J03 on the home grid: log in from the login button, see the masked name, log out. */
public class HomeLoginTest extends AppTestBase {

	@Test
	public void logInFromTheHomeGridThenLogOut() throws Exception {
		// the function switches as the splash screen stores them: all on
		RuntimeEnvironment.getApplication().getSharedPreferences("PAGE_CODE_MAP", Context.MODE_PRIVATE).edit()
				.putBoolean("rightFlag", true).commit();
		MainFunctionActivity home = start(MainFunctionActivity.class, null);
		home.findViewById(R.id.fun_login).performClick();
		LoginActivity login = next(home, LoginActivity.class);
		submitLogin(login, 0, "0100000002", "xyz98765");
		WelcomeActivity welcome = next(login, WelcomeActivity.class);
		welcome.getHeaderLeftButton().performClick();
		MainFunctionActivity back = next(welcome, MainFunctionActivity.class);
		assertEquals("**建国...", text(back, R.id.userName));
		back.findViewById(R.id.fun_login).performClick();
		assertEquals("注销成功，为了您的信息安全，请及时退出软件。", answer());
		assertNull(((GDMAApplication) back.getApplication()).getUserView());
		assertEquals(View.GONE, back.findViewById(R.id.userName).getVisibility());
		assertEquals("98", new JSONObject(post("userModifyInfo", "method", "query")).getString("result"));
	}
}
