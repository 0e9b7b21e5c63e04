/*
 * Checks the bill screens against the seed account 0100000001 held in the test server's data. Most
 * tests log in, build a screen and wait until its server answer is shown. They then compare
 * on-screen texts, chart series, or the account node that account() returns, with amounts compared
 * as the text shown. Chart values are read out of achartengine's private fields by reflection, and
 * month pickers are driven through the dialog that a touch on a DateEdit opens. Some tests change
 * server.data directly to set up the case a screen must handle.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.DateEdit;

import java.lang.reflect.Field;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bills and charts, itemised bill, recharge card, bank deduction, online payment, e-bill. */
public class BillsTest extends AppTestBase {

	/** The seed user's bill month "ago" months before this one. */
	private static String mon(int ago) {
		// minusMonths crosses year ends, so two months before a January is November of the
		// previous year, written as yyyyMM.
		return YearMonth.now().minusMonths(ago).format(DateTimeFormatter.ofPattern("yyyyMM"));
	}

	private static JSONObject account() throws Exception {
		// The seed user's node in the server data; tests read it to see what the screens changed
		// on the server.
		return server.data.getJSONObject("bills").getJSONObject("accounts").getJSONObject("0100000001");
	}

	/**
	 * GraphicalView and XYChart keep the chart and its dataset in private fields, so both are read
	 * by reflection. Child 0 of the box must be the GraphicalView, and only the first series' y
	 * values are returned, in series order.
	 */
	private static double[] chartValues(LinearLayout chartBox) throws Exception {
		Field chart = GraphicalView.class.getDeclaredField("chart");
		chart.setAccessible(true);
		Field dataset = XYChart.class.getDeclaredField("dataset");
		dataset.setAccessible(true);
		XYSeries series = ((XYMultipleSeriesDataset) dataset.get(chart.get(chartBox.getChildAt(0)))).getSeriesAt(0);
		double[] values = new double[series.getItemCount()];
		for (int i = 0; i < values.length; i++) values[i] = series.getY(i);
		return values;
	}

	private static OpenMyBillActivity openBills() throws Exception {
		login("0100000001", "abc12345");
		OpenMyBillActivity bills = Robolectric.buildActivity(OpenMyBillActivity.class).setup().get();
		ListView list = bills.findViewById(R.id.charge_list);
		// Loading is over once the list has an adapter and is enabled.
		waitUntil(() -> list.getAdapter() != null && list.isEnabled());
		return bills;
	}

	@Test
	public void sixMonthBillsAndTheirCharts() throws Exception {
		OpenMyBillActivity bills = openBills();
		ListView list = bills.findViewById(R.id.charge_list);
		waitUntil(() -> text(bills, R.id.oweMoneyTextView).length() > 0);
		assertEquals(6, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		// Row 0 is the newest month; its year and month texts joined give the yyyyMM that mon(0)
		// builds.
		assertEquals(mon(0), text(newest, R.id.bill_item_year) + text(newest, R.id.bill_item_month));
		assertEquals("245", text(newest, R.id.bill_item_elecNum));
		assertEquals("146.31", text(newest, R.id.bill_item_money));
		// three unpaid months with their penalties
		assertEquals("404.02元", text(bills, R.id.oweMoneyTextView));

		TabHost tabs = bills.findViewById(R.id.distributionTabhost);
		tabs.setCurrentTab(0);
		LinearLayout charge = bills.findViewById(R.id.elec_charge_chart);
		waitUntil(() -> charge.getChildCount() == 1);
		// The charge series runs from oldest to newest and ends with the 146.31 of the newest row;
		// Arrays.toString compares the doubles as text.
		assertEquals(java.util.Arrays.toString(new double[] { 255.86, 203.73, 160.98, 137.38, 116.42, 146.31 }),
				java.util.Arrays.toString(chartValues(charge)));
		tabs.setCurrentTab(2);
		LinearLayout usage = bills.findViewById(R.id.elec_num_chart);
		waitUntil(() -> usage.getChildCount() == 1);
		assertEquals(java.util.Arrays.toString(new double[] { 412, 335, 268, 231, 198, 245 }),
				java.util.Arrays.toString(chartValues(usage)));

		// one month: the begin keeps its day (as 近六月 leaves it on the 28th), the end month picked is day 1
		tabs.setCurrentTab(1);
		YearMonth first = YearMonth.now().minusMonths(5);
		((DateEdit) bills.findViewById(R.id.begin_date))
				.setDate(Date.from(first.atDay(28).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		// Five presses on the month minus button move the end month back to the oldest of the six,
		// so the range holds that single month.
		pick(bills.findViewById(R.id.end_date), R.id.monthMinusButton, 5, DialogInterface.BUTTON_POSITIVE);
		bills.findViewById(R.id.headerRightButton).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The old chart view is kept so the wait below notices, by identity, that the chart was
		// rebuilt for the new range.
		View chartBefore = charge.getChildAt(0);
		tabs.setCurrentTab(0);
		waitUntil(() -> charge.getChildAt(0) != chartBefore);
		// 255.86 is the oldest month's charge, the first value of the six-month chart.
		assertEquals("[255.86]", java.util.Arrays.toString(chartValues(charge)));
	}

	/** Month pickers: Cancel keeps the month, OK sets it; a range without bills shows no rows and no chart data. */
	@Test
	public void emptyRangeShowsNoBills() throws Exception {
		OpenMyBillActivity bills = openBills();
		DateEdit begin = bills.findViewById(R.id.begin_date);
		DateEdit end = bills.findViewById(R.id.end_date);
		String endBefore = end.getText().toString();
		pick(end, R.id.yearMinusButton, 2, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(endBefore, end.getText().toString());
		pick(begin, R.id.yearMinusButton, 2, DialogInterface.BUTTON_POSITIVE);
		pick(end, R.id.yearMinusButton, 2, DialogInterface.BUTTON_POSITIVE);
		// Date.getYear counts from 1900, hence the addition.
		assertEquals(YearMonth.now().getYear() - 2, end.getDate().getYear() + 1900);

		bills.findViewById(R.id.headerRightButton).performClick();
		ListView list = bills.findViewById(R.id.charge_list);
		// With no bills the list is disabled and holds only a message item.
		waitUntil(() -> !list.isEnabled());
		assertEquals("您近期无电费记录，或者尚未发行。", list.getAdapter().getItem(0));
		((TabHost) bills.findViewById(R.id.distributionTabhost)).setCurrentTab(0);
		assertEquals("没有查询出任何电费数据。", answer());
	}

	/** Opens the month picker, presses its minus button (year or month) the times given, then the button. */
	private static void pick(DateEdit edit, int minus, int times, int button) {
		long t = SystemClock.uptimeMillis();
		edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each press moves the dialog's year or month one step back before the chosen button
		// closes it.
		for (int i = 0; i < times; i++) picker.findViewById(minus).performClick();
		picker.getButton(button).performClick();
		waitUntil(() -> !picker.isShowing());
	}

	@Test
	public void itemisedBillWithTierRows() throws Exception {
		OpenMyBillActivity bills = openBills();
		ListView list = bills.findViewById(R.id.charge_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(bills).getNextStartedActivity();
		ElecChargeDetailActivity detail = Robolectric.buildActivity(ElecChargeDetailActivity.class, next).setup().get();
		LinearLayout tiers = detail.findViewById(R.id.jtforeach);
		waitUntil(() -> tiers.getChildCount() > 0);
		assertEquals("电费总计：146.31", text(detail, R.id.sumMoney));
		// three tier rows with a separator between each two
		assertEquals(5, tiers.getChildCount());
		// The tiers 200 + 45 + 0 give the 245 of the newest row, and 117.60 + 28.71 + 0.00 give
		// its 146.31.
		String[][] rows = { { "第一档", "200", "117.60" }, { "第二档", "45", "28.71" }, { "第三档", "0", "0.00" } };
		for (int i = 0; i < 3; i++) {
			// Tier rows sit at the even children; the odd ones are separators.
			View row = tiers.getChildAt(2 * i);
			assertEquals(rows[i][0], text(row, R.id.jtstepName));
			assertEquals(rows[i][1], text(row, R.id.jtpower));
			assertEquals(rows[i][2], text(row, R.id.jttotalmoney));
		}
		View reading = ((ViewGroup) detail.findViewById(R.id.cbforeach)).getChildAt(0);
		assertEquals("245", text(reading, R.id.writeP));
		assertEquals(View.GONE, detail.findViewById(R.id.dfLinearLayout).getVisibility());
	}

	/** Types a card's number, password and the captcha on the recharge screen and submits them. */
	private static void recharge(CardPayActivity card, String number, String password) {
		((EditText) card.findViewById(R.id.card_card_id)).setText(number);
		((EditText) card.findViewById(R.id.card_pwd)).setText(password);
		// The code is read back from the captcha image, so the check field matches it.
		String code = ((CheckCodeImage) card.findViewById(R.id.card_check_img)).getCode();
		((EditText) card.findViewById(R.id.card_check)).setText(code);
		card.findViewById(R.id.headerRightButton).performClick();
	}

	@Test
	public void rechargeCardPaysArrearsAndIsUsedOnce() throws Exception {
		login("0100000001", "abc12345");
		CardPayActivity card = Robolectric.buildActivity(CardPayActivity.class).setup().get();
		waitUntil(() -> text(card, R.id.card_own_money).length() > 0);
		// 404.02 owed less the prepaid 12.30
		assertEquals("￥391.72", text(card, R.id.card_own_money));
		recharge(card, "8800000002", "135790");
		assertEquals("充值成功，充值金额50.00元。", answer());
		// After the 50.00 card, 391.72 - 50.00 = 341.72 is still owed.
		waitUntil(() -> text(card, R.id.card_own_money).equals("￥341.72"));
		recharge(card, "8800000001", "246810");
		assertEquals("充值成功，充值金额500.00元。", answer());
		// 12.30 + 50.00 + 500.00 - 404.02 owed
		waitUntil(() -> text(card, R.id.card_remain_money).equals("￥158.28"));
		assertEquals("￥0.00", text(card, R.id.card_own_money));
		// The 500.00 card is offered a second time; the server refuses it and the balance stays at
		// 158.28.
		recharge(card, "8800000001", "246810");
		assertEquals("该充值卡已经使用过，不能重复充值。", answer());
		assertEquals("158.28", account().getString("remainMoney"));
		assertEquals("", text(card, R.id.card_pwd));
	}

	@Test
	public void bankDeductsTheTickedMonths() throws Exception {
		login("0100000001", "abc12345");
		BankPayActivity bank = Robolectric.buildActivity(BankPayActivity.class).setup().get();
		ListView list = bank.findViewById(R.id.liseView);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("404.02", text(bank, R.id.total_money));
		// Measuring and laying out the list makes it create its row views, so getChildAt returns
		// the first visible row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 600);
		View oldest = list.getChildAt(0);
		assertEquals(mon(2), text(oldest, R.id.payment_mon));
		((CheckBox) oldest.findViewById(R.id.payment_checkBox)).performClick();
		// Rows start ticked; unticking the oldest leaves the two newer months, 404.02 - 140.13 =
		// 263.89.
		assertEquals("263.89", text(bank, R.id.total_money));
		// the unticked row's view is recycled for another row: the ticks and the total stay
		list.getAdapter().getView(1, oldest, list);
		assertEquals("263.89", text(bank, R.id.total_money));

		bank.findViewById(R.id.headerRightButton).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Only the unticked oldest month is left, at 140.13, and the deduction holds the 263.89 of
		// the two ticked months.
		assertEquals("140.13", text(bank, R.id.total_money));
		JSONObject deduction = account().getJSONArray("deductions").getJSONObject(0);
		assertEquals("263.89", deduction.getString("amount"));
		assertEquals("6222000000000001", deduction.getString("dkAccount"));
		assertFalse(account().getJSONArray("usage").getJSONObject(9).optBoolean("paid"));

		CheckBox last = list.getAdapter().getView(0, null, list).findViewById(R.id.payment_checkBox);
		last.performClick();
		// Unticking the only row gives 0.00; ticking it again before submitting deducts it,
		// leaving no arrears.
		assertEquals("0.00", text(bank, R.id.total_money));
		last.performClick();
		bank.findViewById(R.id.headerRightButton).performClick();
		waitUntil(() -> !list.isEnabled());
		assertEquals("无欠费信息", list.getAdapter().getItem(0));
		assertEquals("0.00", text(bank, R.id.total_money));
	}

	/** Home grid → 电费服务 → online payment: with no Alipay app installed the app's own Alipay page opens. */
	@Test
	public void onlinePaymentFallsBackToTheAlipayPage() throws Exception {
		MainFunctionActivity home = Robolectric.buildActivity(MainFunctionActivity.class).setup().get();
		home.findViewById(R.id.dffw).performClick();
		ElecBillManagementActivity menu = Robolectric
				.buildActivity(ElecBillManagementActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.bill_cal).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		AlipayActivity page = Robolectric.buildActivity(AlipayActivity.class, next).setup().get();
		WebView web = page.findViewById(R.id.alipayWeb);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://jiaofei.alipay.com/fare/ebppChargeEntering.htm"));
	}

	/** The payment menu offers recharge cards only where the user's area takes them; a cell opens its screen. */
	@Test
	public void paymentMenuFollowsTheAreaCheck() throws Exception {
		login("0100000001", "abc12345");
		// On the first pass, with the seed areas, the last grid cell opens the card screen.
		// Emptying dfAreas on the server makes the next fresh menu end with the bank screen
		// instead.
		for (Class<?> last : new Class<?>[] { CardPayActivity.class, BankPayActivity.class }) {
			DFPayMentActivity menu = Robolectric.buildActivity(DFPayMentActivity.class).setup().get();
			// The grid is waited for before use, as getGridView can still be null right after
			// setup.
			waitUntil(() -> menu.getGridView() != null);
			int cell = menu.getGridView().getAdapter().getCount() - 1;
			menu.getGridView().performItemClick(null, cell, cell);
			waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
			assertEquals(last.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			server.data.getJSONObject("bills").put("dfAreas", new JSONArray());
		}
	}

	@Test
	public void openChangeAndCancelTheEBill() throws Exception {
		login("0100000001", "abc12345");
		BillServiceInfoActivity open = Robolectric.buildActivity(BillServiceInfoActivity.class).setup().get();
		// The e-bill screen shows the stored state and fills in the account's mail address.
		waitUntil(() -> text(open, R.id.bill_state).equals("未开通电子账单"));
		assertEquals("zhangsan@example.com", text(open, R.id.bill_mail));
		((Spinner) open.findViewById(R.id.bill_type)).setSelection(1);
		open.findViewById(R.id.open_submit).performClick();
		assertTrue(answer().startsWith("业务办理成功"));
		waitUntil(() -> text(open, R.id.bill_state).equals("已开通电子账单"));
		assertFalse(open.findViewById(R.id.bill_mail).isEnabled());

		BillModifyActivity modify = Robolectric.buildActivity(BillModifyActivity.class).setup().get();
		waitUntil(() -> text(modify, R.id.bill_state).equals("已开通电子账单"));
		((EditText) modify.findViewById(R.id.bill_mail)).setText("sanfeng@example.com");
		modify.findViewById(R.id.button1).performClick();
		assertTrue(answer().startsWith("业务办理成功"));
		JSONObject ebill = account().getJSONObject("ebill");
		assertEquals("sanfeng@example.com", ebill.getString("email"));
		assertEquals("P", ebill.getString("smType"));

		BillManageCancelActivity cancel = Robolectric.buildActivity(BillManageCancelActivity.class).setup().get();
		// The cancel screen is ready once its SMS row is visible.
		waitUntil(() -> cancel.findViewById(R.id.tdSMSAdressLayout).getVisibility() == View.VISIBLE);
		assertEquals("sanfeng@example.com", text(cancel, R.id.informAdressCheckbox));
		((CheckBox) cancel.findViewById(R.id.telNoCheckBox)).setChecked(true);
		((CheckBox) cancel.findViewById(R.id.informAdressCheckbox)).setChecked(true);
		cancel.findViewById(R.id.headerRightButton).performClick();
		// Cancelling asks for confirmation first; its positive button sends the request.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !confirm.isShowing());
		assertEquals("您选择的通知已取消。", answer());
		waitUntil(() -> cancel.findViewById(R.id.telNoLayout).getVisibility() == View.GONE);
		assertEquals(View.GONE, cancel.findViewById(R.id.informAdressLayout).getVisibility());
		assertEquals(View.VISIBLE, cancel.findViewById(R.id.tdSMSAdressLayout).getVisibility());
		assertEquals("0", account().getJSONObject("ebill").getString("hasFlag"));
	}

	/** The server's error text reaches the user, not a generic failure. */
	@Test
	public void eBillServerErrorIsShown() throws Exception {
		login("0100000001", "abc12345");
		BillServiceInfoActivity open = Robolectric.buildActivity(BillServiceInfoActivity.class).setup().get();
		waitUntil(() -> text(open, R.id.bill_state).equals("未开通电子账单"));
		// opened meanwhile through another channel
		account().put("ebill", new JSONObject().put("hasFlag", "1").put("dzzdStat", "已开通电子账单")
				.put("email", "zhangsan@example.com").put("telNo", "").put("smType", "N"));
		((Spinner) open.findViewById(R.id.bill_type)).setSelection(1);
		// The screen still shows the bill as not opened, but the server now refuses, and its own
		// message is what answer() returns.
		open.findViewById(R.id.open_submit).performClick();
		assertEquals("您的电子账单已经开通，请勿重复开通。", answer());
	}
}
