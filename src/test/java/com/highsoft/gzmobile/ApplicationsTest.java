/*
 * Drives each new-connection flow under Robolectric, from the screen a user opens to the
 * application the test server stores. A test builds a screen with start and fills its widgets with
 * pick, pickLoaded and type. It then builds the following screen from the Intent that clickNext
 * collects, so extras pass between screens as the app sends them. submit presses the final button,
 * takes the newest entry of the server's applications list and checks that the shown message
 * contains its flow number; the test then compares the stored fields. Lists loaded by the screens
 * are chosen through pickLoaded, which waits for the wanted item first.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.widget.CalendarView;
import com.highsoft.gzmobile.widget.DateEdit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The new-connection applications, from their first screen to the stored application. */
public class ApplicationsTest extends AppTestBase {

	@Test
	public void residentAreaGoesThroughInfoAndInfo2ToStoredApplication() throws Exception {
		// A station is given, so chooseArea waits for the station row to show and picks it; for
		// this area the first info screen is expected next.
		Intent toInfo = chooseArea("广州", "越秀供电局", "东山供电所");
		assertEquals(NewBusinessAppInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		Activity info = start(toInfo);
		pick(info, R.id.newAppTypeDrop1, 3);
		type(info, R.id.user_addr, "广州市越秀区东风中路1号");
		type(info, R.id.apply_level, "8");
		type(info, R.id.user_name_new, "李四");
		type(info, R.id.card_no, "440104199001010022");
		type(info, R.id.contant_name, "李四");
		type(info, R.id.contant_phone, "13900139000");
		// clickNext hands back the Intent the next button queued, and start builds the second
		// screen from it together with its extras.
		Activity info2 = start(clickNext(info, R.id.nextStep));
		pick(info2, R.id.open_bank, 5);
		// The second bank list is chosen by its text: pickLoaded waits until the list holds that
		// entry and then selects it wherever it sits.
		pickLoaded(info2, R.id.open_bank2, "平安银行");
		type(info2, R.id.open_bank_name, "李四");
		type(info2, R.id.bank_account, "6222000000000002");
		type(info2, R.id.apply_info, "新建住宅需要新装一户居民用电。");
		((DateEdit) info2.findViewById(R.id.order_time)).setDate(inDays(2).getTime());
		((DateEdit) info2.findViewById(R.id.complete_time)).setDate(inDays(9).getTime());
		typeCaptcha(info2, R.id.check_code_new, R.id.check_img);

		JSONObject app = submit(info2, R.id.nextStep);
		JSONObject f = app.getJSONObject("fields");
		assertEquals("newBusinessApp1", app.getString("service"));
		// Six fields are joined with spaces so one assertion shows them all on a mismatch; the
		// last one is the contact phone typed on the first info screen.
		assertEquals("F-CSG-MK0513-03 F-CSG-MK0513-03-01 0100 010001 01000101 13900139000",
				f.getString("YWLB") + " " + f.getString("YWZL") + " " + f.getString("DQBM") + " " + f.getString("GDJ")
						+ " " + f.getString("GDDWBM") + " " + f.getString("LXDH"));
		assertEquals(ymd(inDays(2)), f.getString("YQSDRQ"));
		assertEquals("783", f.getString("KKYH"));
		// Once the success message has gone through answer(), the screen is expected to have
		// started the main function screen.
		answer();
		assertEquals(MainFunctionActivity.class.getName(), started(info2).getComponent().getClassName());
	}

	@Test
	public void otherAreaGoesToInfo3WithNoticeAndCapacity() throws Exception {
		// With no station, chooseArea waits for the station list to load and checks that its row
		// stays hidden; this area leads to the third info screen.
		Intent toInfo3 = chooseArea("韶关", "浈江供电局", null);
		assertEquals(NewBusinessAppInfoActivity3.class.getName(), toInfo3.getComponent().getClassName());
		Activity info3 = start(toInfo3);
		info3.findViewById(R.id.newAppNotice).performClick();
		Activity notice = start(shadowOf(info3).getNextStartedActivity());
		assertEquals("家庭用电申请", ((TextView) notice.findViewById(R.id.headerTitleView)).getText().toString());

		View capacityRow = info3.findViewById(R.id.apply_level_layout);
		// The capacity row is hidden until type position 1 is picked, so the capacity can only be
		// typed after that pick.
		assertEquals(View.GONE, capacityRow.getVisibility());
		pick(info3, R.id.newAppTypeDrop, 1);
		assertEquals(View.VISIBLE, capacityRow.getVisibility());
		type(info3, R.id.apply_level, "315");
		fillInfo3(info3);
		typeCaptcha(info3, R.id.check_code_new, R.id.check_img);
		((CheckBox) info3.findViewById(R.id.isRead)).setChecked(true);

		JSONObject app = submit(info3, R.id.nextStep);
		// The stored applyType is expected as 2 for position 1, apply_capa is the 315 typed above,
		// areaCode is 0200, and inTouch holds the contact name that fillInfo3 typed.
		assertEquals("2 315 0200 王五", app.getString("applyType") + " " + app.getJSONObject("fields").getString("apply_capa")
				+ " " + app.getString("areaCode") + " " + app.getString("inTouch"));
	}

	@Test
	public void missingContactIsRefusedOnThePhone() throws Exception {
		Activity info3 = start(new Intent().setClassName(PKG, NewBusinessAppInfoActivity3.class.getName())
				.putExtra("city", "0200"));
		fillInfo3(info3);
		// Only the contact name is blanked after filling, so the refusal comes from that one
		// field.
		type(info3, R.id.contant_name, "");
		// Counting before the click lets the last assertion prove that the refused form stored
		// nothing.
		int stored = server.list("applications").length();
		info3.findViewById(R.id.nextStep).performClick();
		assertEquals("请填写联系人。", dialogMessage());
		assertEquals(stored, server.list("applications").length());
	}

	@Test
	public void shortFormStoresTheLoggedInUsersRequest() throws Exception {
		login("0100000001", "abc12345");
		NewBusinessAppActivity form = Robolectric.buildActivity(NewBusinessAppActivity.class).setup().get();
		Spinner district = (Spinner) form.findViewById(R.id.businessSelectDrop);
		// The district is not picked by the test; the form selects it itself, so typing waits
		// until that selection has appeared.
		waitUntil(() -> district.getSelectedItem() != null && "天河区".equals(district.getSelectedItem().toString()));
		type(form, R.id.requestInfo, "家中新装空调，需要增加用电容量。");
		JSONObject app = submit(form.getHeaderRightButton());
		assertEquals("LowNewBusinessApp 0100000001 0102 13800138000", app.getString("service") + " " + app.getString("userCode")
				+ " " + app.getJSONObject("fields").getString("areaSubCode") + " " + app.getString("telephone"));
	}

	@Test
	public void lowVoltageChainsStoreTheirApplications() throws Exception {
		// address supplies the customer, capacity, area and address extras an earlier screen would
		// pass on; area_no comes back in the stored fields.
		Activity contact = start(address(NewBusinessAppContactInfoActivity.class));
		fillContact(contact);
		Activity card = start(clickNext(contact, R.id.nextStep));
		type(card, R.id.cardNo, "440104199001010022");
		JSONObject app = submit(card, R.id.nextStep);
		assertEquals("A05 0110 1 1 111 101 穗0001", fieldsOf(app, "apply_type", "trade_type", "elec_kind", "city_tag",
				"cust_type", "volt_level", "area_no"));

		// The second chain also receives volt_level 220 and elec_classifi 3, and both are expected
		// unchanged in its stored fields.
		Activity low = start(address(OtherLowNewBusinessContactInfoActivity.class).putExtra("volt_level", "220")
				.putExtra("elec_classifi", "3"));
		pick(low, R.id.cust_type, 1);
		fillContact(low);
		Activity lowCard = start(clickNext(low, R.id.nextStep));
		type(lowCard, R.id.cardNo, "440104199001010022");
		// Card type position 15 is expected to be stored as cert_type 99.
		pick(lowCard, R.id.cardTypeDrop, 15);
		app = submit(lowCard, R.id.nextStep);
		assertEquals("A06 131 220 3 99 13900139000", fieldsOf(app, "apply_type", "cust_type", "volt_level",
				"elec_classifi", "cert_type", "mobilephone"));
	}

	@Test
	public void highVoltageChainStoresItsSupplement() throws Exception {
		Activity contact = start(address(OtherHighNewBusinessContactInfoActivity.class).putExtra("volt_level", "10kV"));
		fillContact(contact);
		Activity card = start(clickNext(contact, R.id.nextStep));
		type(card, R.id.cardNo, "91440101MA000000X1");
		pick(card, R.id.powerTag, 1);
		Activity elec = start(clickNext(card, R.id.nextStep));
		type(elec, R.id.plan_capa, "800");
		type(elec, R.id.add_col1, "12000");
		type(elec, R.id.add_col2, "630");
		((DateEdit) elec.findViewById(R.id.plan_time)).setDate(inDays(30).getTime());
		((DateEdit) elec.findViewById(R.id.defore_time)).setDate(inDays(20).getTime());
		((DateEdit) elec.findViewById(R.id.complete_time)).setDate(inDays(40).getTime());
		// complete_time is stored as the yyyy-MM-dd text of the day set forty days ahead, which
		// ymd rebuilds from the same offset.
		JSONObject app = submit(elec, R.id.nextStep);
		assertEquals("A01 22 20 800 " + ymd(inDays(40)), fieldsOf(app, "apply_type", "cust_type", "power_tag", "plan_capa",
				"complete_time"));
	}

	@Test
	public void appointmentCalendarsPutTheirHalfDaysIntoTheApplication() throws Exception {
		for (Class<?> c : new Class<?>[] { UploadApproveNoticeActivity.class, UploadCertificateNoticeActivity.class }) {
			Activity notice = start(new Intent().setClassName(PKG, c.getName()));
			assertTrue(((TextView) notice.findViewById(R.id.headerTitleView)).getText().toString().endsWith("上传须知"));
		}
		Activity contact = start(new Intent().setClassName(PKG, OtherHighNewBusinessAppContactInfoActivity.class.getName())
				.putExtra("unitName", "广州某某科技有限公司").putExtra("cardType", "05").putExtra("cardNo", "91440101MA000000X1")
				.putExtra("address", "广州市黄埔区科学大道1号").putExtra("cityName", "广州"));
		type(contact, R.id.contant_name, "赵六");
		type(contact, R.id.contant_phone, "13700137000");
		type(contact, R.id.home_tel, "020-88888888");
		((CheckBox) contact.findViewById(R.id.telCheckBox)).setChecked(true);
		Activity plan = start(clickNext(contact, R.id.nextStep));
		// Day 5 gets only the morning and day 6 only the afternoon; pickDay returns each day's
		// text for the checks below.
		String d5 = pickDay(plan, 5, true, false), d6 = pickDay(plan, 6, false, true);
		assertEquals(d5 + "上午；" + d6 + "下午；", ((TextView) plan.findViewById(R.id.dateText)).getText().toString());
		// each screen's button pressed a second time, as after going back: the times are sent whole again
		clickNext(plan, R.id.nextStep);
		Activity early = start(clickNext(plan, R.id.nextStep));
		String d3 = pickDay(early, 3, true, true);
		clickNext(early, R.id.nextStep);
		Activity complete = start(clickNext(early, R.id.nextStep));
		String d9 = pickDay(complete, 9, true, false);

		// The final button is pressed twice as well; submit answers the newest stored application,
		// so the checks below read the second submission.
		submit(complete, R.id.nextStep);
		JSONObject app = submit(complete, R.id.nextStep);
		assertEquals("A01 广州某某科技有限公司 05 91440101MA000000X1 赵六 13700137000 020-88888888",
				fieldsOf(app, "apply_type", "cust_name", "cert_type", "cert_num", "contact", "mobilephone", "cont_tel"));
		JSONObject f = app.getJSONObject("fields");
		// The stored text drops the last semicolon the screen shows, and the repeated presses did
		// not duplicate any entry.
		assertEquals(d5 + "上午；" + d6 + "下午", f.getString("plan_time"));
		assertEquals(d3 + "上午；" + d3 + "下午", f.getString("defore_time"));
		assertEquals(d9 + "上午", f.getString("complete_time"));
	}

	// ---- helpers ----

	private static final String PKG = "com.highsoft.gzmobile";

	/** Picks city, bureau and (when given) station on the first screen and answers the screen it opens. */
	private Intent chooseArea(String city, String bureau, String station) {
		NewBusinessAppTypeActivity type = Robolectric.buildActivity(NewBusinessAppTypeActivity.class).setup().get();
		pickLoaded(type, R.id.citySelectDrop, city);
		pickLoaded(type, R.id.busiSelectDrop, bureau);
		View stations = type.findViewById(R.id.hide2);
		if (station != null) {
			waitUntil(() -> stations.getVisibility() == View.VISIBLE);
			pickLoaded(type, R.id.areaSubSelectDrop, station);
		} else {
			// Without a station, waiting for more than one station entry means the list has
			// loaded, so the hidden-row check is not made before the screen could reveal the row.
			waitUntil(() -> ((Spinner) type.findViewById(R.id.areaSubSelectDrop)).getCount() > 1);
			assertEquals(View.GONE, stations.getVisibility());
		}
		return clickNext(type, R.id.nextStep);
	}

	private static Intent address(Class<?> screen) {
		return new Intent().setClassName(PKG, screen.getName()).putExtra("cust_name", "陈七").putExtra("apply_capa", "10")
				.putExtra("areaCode", "0100").putExtra("area_no", "穗0001").putExtra("city", "广州市")
				.putExtra("country", "天河区").putExtra("road", "体育西路").putExtra("community", "体育小区")
				.putExtra("cust_addr", "广州市天河区体育西路2号");
	}

	private static void fillContact(Activity a) {
		pickLoaded(a, R.id.second_Type, "城镇居民");
		type(a, R.id.contant_name, "陈七");
		type(a, R.id.contant_phone, "13900139000");
		type(a, R.id.home_tel, "020-87654321");
	}

	private static void fillInfo3(Activity a) {
		type(a, R.id.user_name_new, "王五");
		type(a, R.id.card_no, "440203199001010033");
		type(a, R.id.user_addr, "韶关市浈江区风采路1号");
		type(a, R.id.contant_name, "王五");
		type(a, R.id.contant_addr, "韶关市浈江区风采路1号");
		type(a, R.id.contant_phone, "13600136000");
		type(a, R.id.contant_email, "wangwu@example.com");
		type(a, R.id.apply_info, "新建厂房需要中高压新装用电。");
	}

	/**
	 * Taps the day of next month on the screen's calendar (turning to that month on the first pick), ticks the
	 * half-days and confirms; answers the day's text.
	 */
	private static String pickDay(Activity a, int day, boolean am, boolean pm) {
		// Tap positions come from the view's size and density: each of seven columns is width/7
		// wide, day rows are 44dp high below a 72dp top, and every tap hits a cell's centre.
		CalendarView cal = (CalendarView) a.findViewById(R.id.calendar);
		float d = cal.getResources().getDisplayMetrics().density, cell = cal.getWidth() / 7f;
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, 1);
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The month is turned only while no day is selected, by tapping the right end of the top
		// 22dp band; later picks stay on that month.
		if (cal.selectedDate.isEmpty()) tap(cal, cal.getWidth() - cell / 2, 22 * d);
		// DAY_OF_WEEK minus SUNDAY counts the blank cells before day 1 in a Sunday-first week.
		// Example: day 1 on a Wednesday gives 3, so day 5 has index 7, which is column 0 and row
		// 1, and the tap goes to x = cell/2, y = 72 + 44 + 22 = 138dp.
		int index = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		tap(cal, cell * (index % 7) + cell / 2, 72 * d + 44 * d * (index / 7) + 22 * d);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.morning)).setChecked(am);
		((CheckBox) dialog.findViewById(R.id.afternoon)).setChecked(pm);
		dialog.findViewById(R.id.confirm).performClick();
		month.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(month.getTime());
	}

	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static Activity start(Intent intent) throws Exception {
		assertNotNull("no screen was started", intent);
		// The class comes from the Intent's component and the Intent goes to the builder, so the
		// screen receives all its extras; a class that is not an Activity fails in asSubclass.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void pick(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		idle();
	}

	/** Waits until the spinner's list holds the item, then selects it. */
	private static void pickLoaded(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		waitUntil(() -> position(s, item) >= 0);
		pick(a, id, position(s, item));
	}

	private static int position(Spinner s, String item) {
		// Answers the first index whose item's string form equals the text, or -1 while the
		// adapter is missing or holds no match.
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(s.getAdapter().getItem(i)))) return i;
		}
		return -1;
	}

	private static Intent clickNext(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		// getNextStartedActivity takes the Intent off the shadow's queue, so each started screen
		// is handed out only once, and null means none was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the submit button and answers the application stored, checking that its flow number is shown. */
	private static JSONObject submit(Activity a, int id) throws Exception {
		return submit(a.findViewById(id));
	}

	private static JSONObject submit(View button) throws Exception {
		button.performClick();
		String msg = dialogMessage();
		JSONArray apps = server.list("applications");
		// The dialog text is the failure message, so a refusal explains itself; the newest
		// application is the list's last entry.
		assertTrue(msg, apps.length() > 0);
		JSONObject app = apps.getJSONObject(apps.length() - 1);
		assertTrue(msg, msg.contains(app.getString("flowNo")));
		return app;
	}

	private static String fieldsOf(JSONObject app, String... names) throws Exception {
		StringBuilder s = new StringBuilder();
		// Values are separated by single spaces with none in front; a missing field makes
		// getString throw.
		for (String n : names) s.append(s.length() == 0 ? "" : " ").append(app.getJSONObject("fields").getString(n));
		return s.toString();
	}

	private static Calendar inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	private static String ymd(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}
}
