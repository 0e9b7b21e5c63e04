/*
 * Checks the information screens by reading what they display. List rows are rendered through
 * their adapter and flattened by texts into their TextView texts, each followed by |, so one
 * string compares a whole row. Screens that show a page load a local asset into a WebView and then
 * pass the content through a javascript: URL. shownPage fires onPageFinished by hand, as
 * Robolectric's WebView does not run pages, and returns that URL. Spinner and date changes are
 * followed by waits for the lists the screens reload.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.widget.DateEdit;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Outage notices, my outages, price tables, service promise, hotline, news, energy tips, FAQ. */
public class InfoTest extends AppTestBase {

	private static void select(GDMASpinner spinner, String code) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Every position whose code matches is selected, so with duplicate codes the last one
			// wins; an unknown code selects nothing.
			if (((GDMASpinner.CodeValue) spinner.getItemAtPosition(i)).getCode().equals(code)) spinner.setSelection(i);
		}
		idle();
	}

	/** The texts of a list row as the screen shows them. */
	private static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static String texts(View v) {
		// Texts are collected depth-first in child order; an empty TextView still adds its |, and
		// views that are neither text nor group add nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private static void click(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Opens a page screen, finishes loading its local page and returns what it hands the page. */
	private static String shownPage(Class<? extends Activity> screen, Intent intent) {
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(0);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/webViewShow.html", page);
		// The page's load finish is signalled by hand; the screen then loads a javascript: URL,
		// which the wait below picks up.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		return shadowOf(web).getLastLoadedUrl();
	}

	private static ListView listOf(Activity a, int count) {
		ListView list = a.findViewById(R.id.listView);
		// Waiting for the exact count also covers a list that is being reloaded, as after paging.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	@Test
	public void outagesOfAnAreaInEachTab() {
		TDAnnounceActivity a = Robolectric.buildActivity(TDAnnounceActivity.class).setup().get();
		GDMASpinner city = a.findViewById(R.id.tdapCity), place = a.findViewById(R.id.tdapArea);
		waitUntil(() -> city.getCount() > 1);
		// A date change with no area chosen asks for nothing.
		((DateEdit) a.findViewById(R.id.starttime)).setDate(new GregorianCalendar(2026, 11, 1).getTime());
		((DateEdit) a.findViewById(R.id.endtime)).setDate(new GregorianCalendar(2027, 0, 31).getTime());
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog may never have been created, hence the null check.
		assertTrue(dialog == null || !dialog.isShowing());

		select(city, "0100");
		// Choosing the city loads its places; four entries are expected for 0100.
		waitUntil(() -> place.getCount() == 4);
		select(place, "010002");
		ListView planned = a.findViewById(R.id.tdannounce_templist);
		waitUntil(() -> planned.getAdapter() != null);
		assertEquals(1, planned.getCount());
		assertEquals("停电区域：|天河区体育西路片区|停电类型：|计划停电|开始时间：|2026-12-20 08:00|结束时间：|2026-12-20 18:00|"
				+ "停电范围：|10千伏体育线：体育西路1～99号、天河路单号段|", row(planned, 0));

		((TabHost) a.findViewById(R.id.distributionTabhost)).setCurrentTab(1);
		ListView temporary = a.findViewById(R.id.tdannounce_faultlist);
		waitUntil(() -> temporary.getAdapter() != null);
		assertEquals(1, temporary.getCount());
		assertTrue(row(temporary, 0).contains("天河区石牌片区|停电类型：|临时停电|"));

		select(place, "010003");
		// For a place without temporary outages, the list holds a single message row.
		waitUntil(() -> "该区域无停电信息。|".equals(row(temporary, 0)));
	}

	@Test
	public void myOutagesAndRestorations() throws Exception {
		login("0100000001", "abc12345");
		MyBlackoutActivity a = Robolectric.buildActivity(MyBlackoutActivity.class).setup().get();
		((DateEdit) a.findViewById(R.id.starttime)).setDate(new GregorianCalendar(2026, 10, 1).getTime());
		((DateEdit) a.findViewById(R.id.endtime)).setDate(new GregorianCalendar(2026, 11, 16).getTime());
		a.findViewById(R.id.headerRightButton).performClick();
		ViewGroup rows = a.findViewById(R.id.contentLinearLayout);
		// Rows from index 1 are records; the first record pairs an outage with its restoration.
		waitUntil(() -> rows.getChildCount() == 3);
		assertEquals("停电说明|您所欠电费超过规定时间未结清，|已于|2026-11-03 09:30|执行停电。|"
				+ "复电说明|您电费欠款已经结清，|已于|2026-11-05 14:20|执行复电。|", texts(rows.getChildAt(1)));
		// The second record has no restoration, so its six text views are empty and add only |.
		assertEquals("停电说明|您所欠电费超过规定时间未结清，|已于|2026-12-10 10:00|执行停电。||||||", texts(rows.getChildAt(2)));

		((DateEdit) a.findViewById(R.id.starttime)).setDate(new GregorianCalendar(2026, 0, 1).getTime());
		((DateEdit) a.findViewById(R.id.endtime)).setDate(new GregorianCalendar(2026, 0, 31).getTime());
		a.findViewById(R.id.headerRightButton).performClick();
		// For a range without records, a BlackoutNoMsgLinearLayout takes the record's place.
		waitUntil(() -> rows.getChildCount() == 2 && rows.getChildAt(1) instanceof BlackoutNoMsgLinearLayout);

		((DateEdit) a.findViewById(R.id.starttime)).setDate(new GregorianCalendar(2026, 11, 16).getTime());
		((DateEdit) a.findViewById(R.id.endtime)).setDate(new GregorianCalendar(2026, 11, 1).getTime());
		a.findViewById(R.id.headerRightButton).performClick();
		assertEquals("开始日期应小于结束日期，请重新选择。", answer());
	}

	@Test
	public void priceSectionFollowsTheCategory() {
		PriceTableContentActivity a = Robolectric.buildActivity(PriceTableContentActivity.class).setup().get();
		((Spinner) a.findViewById(R.id.calsify_spinner)).setSelection(2);
		idle();
		// Category position 2 is expected to show only the fourth and fifth of the seven sections.
		int[] sections = { R.id.view01, R.id.view02, R.id.view03, R.id.view04, R.id.view05, R.id.view06, R.id.view07 };
		for (int i = 0; i < sections.length; i++) {
			assertEquals(i == 3 || i == 4 ? View.VISIBLE : View.GONE, a.findViewById(sections[i]).getVisibility());
		}
		assertTrue(texts(a.findViewById(R.id.view04)).startsWith("大工业用电"));
	}

	@Test
	public void servicePromiseShownThroughThePage() {
		String call = shownPage(ServerPromiseActivity.class, new Intent());
		assertTrue(call, call.startsWith("javascript:showWeb(\"供电服务承诺\",\"\",\"<p>一、城市地区供电可靠率"));
	}

	@Test
	public void hotlineDials95598() {
		ServeHotlineActivity a = Robolectric.buildActivity(ServeHotlineActivity.class).setup().get();
		// The hotline reacts to a touch-down, not a click, and starts a dial Intent that leaves
		// the calling to the user.
		a.findViewById(R.id.server_hotline).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95598", dial.getDataString());
	}

	@Test
	public void newsOfTheUsersAreaToItsDetail() throws Exception {
		login("0100000001", "abc12345");
		NewInformationActivity a = Robolectric.buildActivity(NewInformationActivity.class).setup().get();
		ListView list = listOf(a, 2);
		assertEquals("2.|广州供电局冬季安全用电提示|", row(list, 1));
		click(list, 1);
		String call = shownPage(WebViewShowActivity.class, shadowOf(a).getNextStartedActivity());
		// showWeb receives the title, the publish time line and the HTML body, in that order.
		assertEquals("javascript:showWeb(\"广州供电局冬季安全用电提示\",\"发行时间2026-12-01\","
				+ "\"<p>冬季取暖用电增多，请勿在同一插座上同时使用多台大功率电器。</p>\")", call);
	}

	@Test
	public void energyTipsPagedForwardAndBack() {
		PowerNetNewsActivity a = Robolectric.buildActivity(PowerNetNewsActivity.class).setup().get();
		Button up = a.findViewById(R.id.page_up), down = a.findViewById(R.id.page_down);
		ListView list = listOf(a, 7);
		assertTrue(up.isShown() && down.isShown());
		// On the first page only the down button is enabled; the second page holds two tips and
		// only up is enabled.
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());

		down.performClick();
		listOf(a, 2);
		assertEquals("1.|电脑设置自动休眠|", row(list, 0));
		assertTrue(up.isEnabled());
		assertFalse(down.isEnabled());

		up.performClick();
		listOf(a, 7);
		assertEquals("1.|空调设在26℃最省电|", row(list, 0));
		assertFalse(up.isEnabled());
		assertTrue(down.isEnabled());
	}

	@Test
	public void faqTypeToQuestionToAnswer() {
		CommonQuestionActivity types = Robolectric.buildActivity(CommonQuestionActivity.class).setup().get();
		click(listOf(types, 3), 0);
		Intent next = shadowOf(types).getNextStartedActivity();
		// The first FAQ type passes its code to the question screen as noticeType.
		assertEquals("FAQ01", next.getStringExtra("noticeType"));

		SpecificQuestionActivity questions = Robolectric.buildActivity(SpecificQuestionActivity.class, next).setup().get();
		ListView list = listOf(questions, 1);
		assertEquals("1.|什么是阶梯电价？|", row(list, 0));
		click(list, 0);
		String call = shownPage(WebViewShowActivity.class, shadowOf(questions).getNextStartedActivity());
		assertEquals("javascript:showWeb(\"什么是阶梯电价？\",\"\",\"<p>阶梯电价按月用电量分为三档，用电越多，超出部分的单价越高。</p>\")", call);
	}
}
