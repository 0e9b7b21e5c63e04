/*
 * Drives the online message, fault report, complaint, energy service and calculator screens under
 * Robolectric, checking both what each screen shows and what the shared server stored. Each form
 * test fills fields through the base class helpers, clicks its submit control, then reads the
 * server's "messages" object through stored, which submit polls until exactly one entry is
 * present. Tests that need account data, such as the name, address or district filled into a form,
 * call login before starting the screen. The calculator tests compare displayed bills with worked
 * tariff figures, and tierSum adds the three tier amounts as BigDecimal so the total is compared
 * exactly.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.highsoft.gzmobile.widget.DateEdit;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Online messages, fault reports, complaints, energy service and the calculators. */
public class MessagesTest extends AppTestBase {

	/**
	 * Returns the code of the spinner's selected entry, or null while nothing is selected, so a
	 * wait comparing "010002".equals(...) keeps waiting until that entry is selected.
	 */
	private static String selected(Activity a, int id) {
		Object item = ((Spinner) a.findViewById(id)).getSelectedItem();
		return item == null ? null : ((GDMASpinner.CodeValue) item).getCode();
	}

	/**
	 * Reads the array afresh on every call, so waits and assertions see entries the server added
	 * after a click.
	 */
	private static JSONArray stored(String key) {
		return server.data.optJSONObject("messages").optJSONArray(key);
	}

	/** Clicks the submit button and returns what the server stored under key. */
	private static JSONObject submit(View button, String key) {
		button.performClick();
		// Waits for exactly one entry, so the key must be empty before the click; index 0 is then
		// the entry this click sent.
		waitUntil(() -> stored(key).length() == 1);
		return stored(key).optJSONObject(0);
	}

	@Test
	public void messageIsStoredAndFoundInPastMessagesWithItsDetail() throws Exception {
		login("0100000001", "abc12345");
		LeavingMessageActivity form = start(LeavingMessageActivity.class, null);
		// The district spinner is filled from the logged-in account; typing starts only once code
		// 010002 is selected.
		waitUntil(() -> "010002".equals(selected(form, R.id.place)));
		type(form, R.id.info, "请问如何办理电费账单的邮寄服务？");
		form.findViewById(R.id.button1).performClick();
		assertEquals("您的留言已提交，我们会尽快答复。", dialogMessage());
		// Index 1: the store must already hold one entry, and the message just sent is the second.
		JSONObject message = stored("leaving").getJSONObject(1);
		// Name and address are not typed here; they come from the logged-in account.
		assertEquals("张三丰", message.getString("userName"));
		assertEquals("广州市天河区体育西路1号", message.getString("address"));

		form.findViewById(R.id.button2).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(MessageQueryActivity.class.getName(), next.getComponent().getClassName());
		MessageQueryActivity query = Robolectric.buildActivity(MessageQueryActivity.class, next).setup().get();
		ListView list = (ListView) query.findViewById(R.id.listView);
		// First query with the default dates; the wait ends once any adapter is set.
		query.getHeaderRightButton().performClick();
		waitUntil(() -> list.getAdapter() != null);
		assertTrue(list.getAdapter().getItem(0).toString().contains("邮寄服务"));

		// A start day after the end day in the same month is refused.
		((DateEdit) query.findViewById(R.id.starttime)).setDate(new GregorianCalendar(2026, 5, 30).getTime());
		((DateEdit) query.findViewById(R.id.endtime)).setDate(new GregorianCalendar(2026, 5, 1).getTime());
		// GregorianCalendar months count from 0, so 5 is June: a start on 30 June and an end on 1
		// June must be refused.
		query.getHeaderRightButton().performClick();
		assertEquals("开始日期应小于结束日期，请重新选择。", dialogMessage());

		// The answered message of June 2026 is found in its month, with the reply in its detail.
		((DateEdit) query.findViewById(R.id.starttime)).setDate(new GregorianCalendar(2026, 5, 1).getTime());
		((DateEdit) query.findViewById(R.id.endtime)).setDate(new GregorianCalendar(2026, 5, 30).getTime());
		query.getHeaderRightButton().performClick();
		// Waits on count and reply state, not only on a set adapter, because the adapter from the
		// first query is still in place until the new results arrive.
		waitUntil(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0).toString().contains("已回复"));
		// Clicking row 0 starts the detail screen, whose intent is then taken from the query
		// screen to build MessageDetailActivity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				shadowOf(query).getNextStartedActivity()).setup().get();
		assertEquals("请问居民阶梯电价是怎样分档计费的？", text(detail, R.id.content));
		// The question is shown in content and the reply in beizhu.
		assertTrue(text(detail, R.id.beizhu).startsWith("您好，阶梯电价按月度用电量分档计费"));
	}

	@Test
	public void faultReportIsStoredAfterAWrongCaptchaIsRefused() throws Exception {
		FaultRepairActivity form = start(FaultRepairActivity.class, null);
		choose(form, R.id.citySelectDrop, "0100");
		choose(form, R.id.subSelectDrop, "010002");
		type(form, R.id.contant_name, "李四");
		type(form, R.id.contant_addr, "广州市天河区天河路2号");
		type(form, R.id.contant_phone, "13900139000");
		type(form, R.id.apply_info, "小区整栋楼停电已经超过两个小时。");
		// 9999 is a wrong code: the form must refuse it and store no report, which keeps submit's
		// one-entry wait valid.
		type(form, R.id.check_code_new, "9999");
		form.findViewById(R.id.nextStep).performClick();
		assertEquals("验证码不正确。", dialogMessage());
		assertEquals(0, stored("faultRepairs").length());

		// Types the code that belongs to the check_img picture.
		typeCaptcha(form, R.id.check_code_new, R.id.check_img);
		JSONObject report = submit(form.findViewById(R.id.nextStep), "faultRepairs");
		// The dialog must end with the same flow number the server stored, tying the shown text to
		// the record.
		assertTrue(dialogMessage().endsWith("流水号：" + report.getString("flowNo") + "。"));
		assertEquals("010002", report.getString("areaSub"));
		assertEquals("广州市天河区天河路2号", report.getString("address"));
	}

	@Test
	public void complaintOfALoggedInUserIsStoredUnderTheRealName() throws Exception {
		login("0100000001", "abc12345");
		ComplainReportActivity form = start(ComplainReportActivity.class, null);
		waitUntil(() -> "010002".equals(selected(form, R.id.subSelectDrop)));
		// The screen shows the contact name masked, but the stored complaint must carry the full
		// name.
		assertEquals("*三丰", text(form, R.id.contant_name));
		type(form, R.id.apply_info, "营业厅工作人员服务态度恶劣，请核查处理。");
		typeCaptcha(form, R.id.check_code_new, R.id.check_img);
		JSONObject complaint = submit(form.findViewById(R.id.nextStep), "complaints");
		assertTrue(dialogMessage().startsWith("投诉举报已受理"));
		assertEquals("张三丰", complaint.getString("contactPerson"));
		assertEquals("0100000001", complaint.getString("userCode"));
	}

	@Test
	public void energyApplicationNeedsADistrictAndIsStored() throws Exception {
		login("0100000001", "abc12345");
		EnergyServiceActivity form = start(EnergyServiceActivity.class, null);
		// District 0102 comes preselected from the account.
		waitUntil(() -> "0102".equals(selected(form, R.id.es_region)));
		type(form, R.id.es_info, "希望对家庭空调和照明做节能改造评估。");
		((GDMASpinner) form.findViewById(R.id.es_region)).setAreaCode("9999");
		// With the region set to code 9999 the form must refuse and store nothing.
		form.getHeaderRightButton().performClick();
		assertEquals("请您选择所属区县。", dialogMessage());
		assertEquals(0, stored("energyApplications").length());

		// Restores the valid district before the real submit.
		choose(form, R.id.es_region, "0102");
		JSONObject app = submit(form.getHeaderRightButton(), "energyApplications");
		assertTrue(dialogMessage().startsWith("节能服务申请已受理，流水号：JN"));
		assertEquals("0102", app.getString("areaSub"));
		// postAddress is taken from the account, not typed.
		assertEquals("广州市天河区体育西路1号", app.getString("postAddress"));
	}

	@Test
	public void applianceComparisonNamesTheCheaperModel() {
		CalculatorActivity calc = start(CalculatorActivity.class, null);
		type(calc, R.id.power_type_jia, "100");
		type(calc, R.id.power_type_yi, "60");
		type(calc, R.id.hour, "5");
		// Model jia at 100 W is 0.1 kW: 0.1 × 5 h × 0.62 × 365 = 113.15; model yi at 0.06 kW gives
		// 67.89, so 45.26 is saved, and (100 − 60) / 100 gives the 40.00% title.
		calc.getHeaderRightButton().performClick();
		assertEquals("型号乙能节省更多电费。", dialogMessage());
		assertEquals("0.1×5.0×0.62×365=113.15(元)", text(calc, R.id.el_money_jia));
		assertEquals("113.15-67.89=45.26(元)", text(calc, R.id.save_money));
		assertEquals("每年节省电费(40.00%)", text(calc, R.id.save_money_title));
		// 10.5 replaces 0.62 as the price: 0.1 × 5 × 10.5 × 365 = 1916.25 and 0.06 × 5 × 10.5 ×
		// 365 = 1149.75, a difference of 766.50.
		type(calc, R.id.el_money, "10.5");
		calc.getHeaderRightButton().performClick();
		assertEquals("型号乙能节省更多电费。", answer());
		assertEquals("1916.25-1149.75=766.50(元)", text(calc, R.id.save_money));
	}

	/**
	 * Sums the three tier amounts; new BigDecimal(String) throws NumberFormatException if any
	 * field is empty.
	 */
	private static BigDecimal tierSum(Activity a) {
		return new BigDecimal(text(a, R.id.ladderMoney1)).add(new BigDecimal(text(a, R.id.ladderMoney2)))
				.add(new BigDecimal(text(a, R.id.ladderMoney3)));
	}

	@Test
	public void tieredBillFromAReadingAndFromAConsumption() throws Exception {
		login("0100000001", "abc12345");
		LadderCalculatorActivity calc = start(LadderCalculatorActivity.class, null);
		// Waits until the previous meter reading, 1250, is shown.
		waitUntil(() -> text(calc, R.id.endNum).equals("1250"));
		// Last month's 286 kWh: 200 at 0.61 and 86 at 0.66.
		assertEquals("178.76", text(calc, R.id.preMoney));

		type(calc, R.id.CurData, "1780");
		typeCaptcha(calc, R.id.ladder_check_code, R.id.ladder_check_img);
		calc.findViewById(R.id.laddersubmit).performClick();
		// 1780 − 1250 = 530 kWh: 200 at 0.61 (122.00), 200 at 0.66 (132.00) and 130 in tier 3 at
		// 0.91 (118.30), total 372.30.
		waitUntil(() -> text(calc, R.id.totalPower).equals("530"));
		assertEquals("130", text(calc, R.id.ladderPower3));
		assertEquals("401及以上", text(calc, R.id.ladderlimit3));
		assertEquals("372.30", text(calc, R.id.totalMoney));
		assertEquals(new BigDecimal("372.30"), tierSum(calc));

		((TabHost) calc.findViewById(R.id.ladderTabhost)).setCurrentTab(1);
		// The second tab takes a consumption instead of a reading: 150 kWh all in tier 1, 150 ×
		// 0.61 = 91.50.
		type(calc, R.id.CurData1, "150");
		typeCaptcha(calc, R.id.ladder_check_code, R.id.ladder_check_img);
		calc.findViewById(R.id.laddersubmit).performClick();
		waitUntil(() -> text(calc, R.id.totalPower).equals("150"));
		assertEquals("91.50", text(calc, R.id.totalMoney));
		assertEquals(new BigDecimal("91.50"), tierSum(calc));
	}

	@Test
	public void timeOfUseReadingBelowThePreviousClearsOnlyThatField() throws Exception {
		// Turns the account's first meter into a time-of-use meter with previous peak, flat and
		// valley readings of 300, 800 and 400.
		server.data.getJSONObject("messages").getJSONArray("meters").getJSONObject(0).put("tsFlag", "1")
				.put("pEndNum", "300").put("nEndNum", "800").put("vEndNum", "400")
				.put("lastPowers", new JSONArray().put("60").put("120").put("80"));
		login("0100000001", "abc12345");
		LadderCalculatorActivity calc = start(LadderCalculatorActivity.class, null);
		waitUntil(() -> text(calc, R.id.nEndNum).equals("800"));
		type(calc, R.id.pdbDataEditText, "400");
		type(calc, R.id.ndbDataEditText, "700");
		type(calc, R.id.vdbDataEditText, "550");
		typeCaptcha(calc, R.id.ladder_check_code, R.id.ladder_check_img);
		calc.findViewById(R.id.laddersubmit).performClick();
		// Flat 700 is below its previous 800, so the calculation is refused.
		assertEquals("平电表读数小于上期读数，不能计算。", dialogMessage());
		// Only the refused flat field is cleared; the valid peak reading stays.
		assertEquals("", text(calc, R.id.ndbDataEditText));
		assertEquals("400", text(calc, R.id.pdbDataEditText));

		type(calc, R.id.ndbDataEditText, "1000");
		calc.findViewById(R.id.laddersubmit).performClick();
		// 100, 200 and 150 kWh at the peak, flat and valley prices, and 50 kWh in tier 3 at +0.30.
		waitUntil(() -> text(calc, R.id.totalPower).equals("450"));
		assertEquals("101.90", text(calc, R.id.pTotalMoney));
		// 101.90 peak + 132.00 for 200 flat kWh at 0.66 + 46.05 valley + 15.00 for 50 tier-3 kWh
		// at 0.30 = 294.95.
		assertEquals("294.95", text(calc, R.id.totalMoney));
	}

	@Test
	public void simulatorGivesTierTimeOfUseAndMergedMeterBills() {
		OutLadderCalActivity sim = start(OutLadderCalActivity.class, null);
		choose(sim, R.id.city, "0100");
		type(sim, R.id.currentdl, "450");
		typeCaptcha(sim, R.id.check_code, R.id.check_img);
		sim.findViewById(R.id.stairsubmit).performClick();
		// 450 kWh: 200 × 0.61 = 122.00, 200 × 0.66 = 132.00, 50 × 0.91 = 45.50, total 299.50.
		waitUntil(() -> text(sim, R.id.totalMoney).equals("299.50"));
		assertEquals("50", text(sim, R.id.ladderPower3));
		assertEquals(new BigDecimal("299.50"), tierSum(sim));

		((Spinner) sim.findViewById(R.id.apartment)).setSelection(1);
		// Entry 1 of the apartment spinner shows the time-of-use panel.
		waitUntil(() -> sim.findViewById(R.id.time_sharing_user).getVisibility() == View.VISIBLE);
		type(sim, R.id.pcurDushu, "100");
		type(sim, R.id.ncurDushu, "200");
		type(sim, R.id.vcurDushu, "150");
		typeCaptcha(sim, R.id.check_code1, R.id.check_img1);
		sim.findViewById(R.id.timeSubmit).performClick();
		// The same 100, 200 and 150 kWh as the meter test give the same 294.95 total.
		waitUntil(() -> text(sim, R.id.timetotalMoney).equals("294.95"));
		assertEquals("46.05", text(sim, R.id.vTotalMoney));
		// 50 kWh above tier 2 at the +0.30 surcharge: 50 × 0.30 = 15.00.
		assertEquals("15.00", text(sim, R.id.timeladderMoney3));

		((Spinner) sim.findViewById(R.id.apartment)).setSelection(2);
		// Entry 2 is the merged meter, whose price for city 0100 is 0.6430.
		waitUntil(() -> text(sim, R.id.outPrice).equals("0.6430"));
		type(sim, R.id.tableCurrentdl, "300");
		typeCaptcha(sim, R.id.check_code2, R.id.check_img2);
		sim.findViewById(R.id.tablesubmit).performClick();
		// 300 × 0.6430 = 192.9.
		assertEquals("192.9", text(sim, R.id.money1));

		// every city of the list has its tariff: 深圳's merged price replaces 广州's
		choose(sim, R.id.city, "0300");
		// The 300 typed before is kept, so the new price alone changes the bill: 300 × 0.7060 =
		// 211.8.
		waitUntil(() -> text(sim, R.id.outPrice).equals("0.7060"));
		typeCaptcha(sim, R.id.check_code2, R.id.check_img2);
		sim.findViewById(R.id.tablesubmit).performClick();
		assertEquals("211.8", text(sim, R.id.money1));
	}
}
