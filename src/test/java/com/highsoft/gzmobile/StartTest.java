/*
 * Robolectric tests of the start flow. The splash screen loads the function switches into the
 * "PAGE_CODE_MAP" preferences, creates gdma.db and starts the home grid, which can offer, download
 * and hand over an update. The favourite chooser and the menu screens are also covered. Tests edit
 * the JSON in server.data before building a screen, so the next request sees the change. Static
 * state, such as HttpService's base address and MainFunctionActivity.flag, outlives a test, so
 * each test that relies on it sets it itself and restores the address afterwards.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.highsoft.gzmobile.common.LayoutInfo;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.entity.FunctionItemEntity;
import com.highsoft.gzmobile.function.ChooseFunctionActivity;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.service.FunctionItemService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start, update check, favourite functions and menus. */
public class StartTest extends AppTestBase {

	/**
	 * The first release entry under "start", which tests change in place to make the served
	 * version newer or equal.
	 */
	private static JSONObject release() throws Exception {
		return server.data.getJSONObject("start").getJSONArray("versions").getJSONObject(0);
	}

	@Test
	public void splashStoresSwitchesAndOpensHomeGrid() {
		StratActivity splash = Robolectric.buildActivity(StratActivity.class).setup().get();
		Intent home = started(splash);
		assertEquals(MainFunctionActivity.class.getName(), home.getComponent().getClassName());
		SharedPreferences rights = splash.getSharedPreferences("PAGE_CODE_MAP", 0);
		// rightFlag is written true once the switches have been fetched. The test without a server
		// expects false.
		assertTrue(rights.getBoolean("rightFlag", false));
		// A switched-off function id is stored with its message. Function 13 gets no entry.
		assertEquals("预约查询系统升级中，暂停服务。", rights.getString("31", null));
		assertFalse(rights.contains("13"));
		assertTrue(splash.getDatabasePath("gdma.db").exists());

		MainFunctionActivity main = Robolectric.buildActivity(MainFunctionActivity.class, home).setup().get();
		assertEquals("举报投诉", ((TextView) main.findViewById(R.id.jbtsText)).getText().toString());
		assertEquals(Boolean.TRUE, main.findViewById(R.id.fun_login).getTag());
		assertEquals(View.GONE, main.findViewById(R.id.userName).getVisibility());
		// the name the code calls the app by, on the launcher and the home header
		assertEquals("掌上营业厅", main.getApplicationInfo().loadLabel(main.getPackageManager()).toString());
	}

	@Test
	public void splashWithoutServerStillOpensHomeGrid() {
		// Port 1 on loopback refuses the connection, so the fetch fails quickly.
		HttpService.getInstance().setBaseAddress("http://127.0.0.1:1/MobileServer/");
		try {
			StratActivity splash = Robolectric.buildActivity(StratActivity.class).setup().get();
			assertEquals(MainFunctionActivity.class.getName(), started(splash).getComponent().getClassName());
			// The default passed here is true, so reading false proves the splash wrote the flag
			// as false.
			assertFalse(splash.getSharedPreferences("PAGE_CODE_MAP", 0).getBoolean("rightFlag", true));
		} finally {
			// HttpService is a single shared instance, so the address must be restored for the
			// tests that follow.
			HttpService.getInstance().setBaseAddress(System.getProperty("gzmobile.server"));
		}
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		// Raising the version to 2 makes the served release newer than the installed one, which
		// reports versionName 1.0.
		release().put("version", "2").put("versionName", "2.0");
		// The check runs once per process (static flag); Robolectric keeps statics between tests.
		MainFunctionActivity.flag = true;
		MainFunctionActivity main = Robolectric.buildActivity(MainFunctionActivity.class).setup().get();
		assertEquals("最新版本掌上营业厅程序已经发布，您是否要升级该应用?", answer());
		// Accepting starts the download, and the activity finishes once the installer intent has
		// been sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(main::isFinishing);

		Intent install = started(main); // the newest first
		// The second intent is the earlier start of the home grid itself.
		assertEquals(MainFunctionActivity.class.getName(), started(main).getComponent().getClassName());
		File apk = main.getFileStreamPath("GZMA.apk");
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		try (ZipFile zip = new ZipFile(apk)) {
			String record = new String(zip.getInputStream(zip.getEntry("version.properties")).readAllBytes(), "UTF-8");
			// The downloaded file is a zip whose version.properties names 2.0, which shows it is
			// the served release and not some other file.
			assertTrue(record.contains("versionName=2.0"));
		}
	}

	@Test
	public void equalVersionAsksNothingAndAboutReportsNewerOne() throws Exception {
		// The flag is reset so that this activity runs the update check again.
		MainFunctionActivity.flag = true;
		Robolectric.buildActivity(MainFunctionActivity.class).setup();
		// A log under the tag "json" marks the arrival of the check's reply. Only after that can
		// the dialog state be judged.
		waitUntil(() -> !ShadowLog.getLogsForTag("json").isEmpty());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the closed progress dialog

		// The About screen's reply shows only the day part of publishDate, next to the version
		// number.
		release().put("version", "3").put("publishDate", "2026-12-20 10:00:00");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Version:1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.getHeaderRightButton().performClick();
		assertTrue(answer().contains("最新版本为3(2026-12-20发布)"));
	}

	@Test
	public void chooseFunctionRemovesPickedFavourites() {
		Util.copyDatabaseFile(RuntimeEnvironment.getApplication(), true);
		ChooseFunctionActivity choose = Robolectric.buildActivity(ChooseFunctionActivity.class).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.GridView1);
		// The chooser offers 9 functions. When there are choices, noUseLayout stays hidden.
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(View.GONE, choose.findViewById(R.id.noUseLayout).getVisibility());
		// 0 is picked and unpicked again; 2 stays picked
		for (int p : new int[] { 0, 2, 0 }) {
			grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		}
		choose.findViewById(R.id.commit).performClick();
		assertTrue(choose.isFinishing());
		// After the commit, 9 functions minus the one kept picked leaves 8 marked "Y". Function
		// 0001 stays first, and 0004 moves to index 2.
		List<FunctionItemEntity> shown = new FunctionItemService(choose).select("Y");
		assertEquals(8, shown.size());
		assertEquals("0001", shown.get(0).getFunId());
		assertEquals("0004", shown.get(2).getFunId());
	}

	@Test
	public void menusOpenScreensAndSwitchedOffGridCellIsRefused() throws Exception {
		MainFunctionActivity main = Robolectric.buildActivity(MainFunctionActivity.class).setup().get();
		main.findViewById(R.id.jnfw).performClick();
		EnergyServiceManageActivity energy = next(main, EnergyServiceManageActivity.class);
		energy.findViewById(R.id.energy_apply).performClick();
		assertEquals(EnergyServiceActivity.class.getName(), started(energy).getComponent().getClassName());
		ElecBillPayActivity pay = Robolectric.buildActivity(ElecBillPayActivity.class).setup().get();
		((Button) pay.findViewById(R.id.bank_pay)).performClick();
		assertEquals(BankPayActivity.class.getName(), started(pay).getComponent().getClassName());

		// A rights entry switching off funId 20 is added to the served data. The grid checks it
		// only when a cell is clicked, and the reply comes later, hence the wait for the toast.
		server.data.getJSONObject("start").getJSONArray("rights")
				.put(new JSONObject("{\"funId\":\"20\",\"isEnabled\":\"0\",\"disabledDescribe\":\"电费账单暂停服务。\"}"));
		// Cell 0 maps to OpenMyBillActivity, which is switched off here. Cell 2 maps to
		// ElecBillPayActivity, which is still allowed.
		LayoutInfo info = new LayoutInfo(R.layout.main, R.id.scrollView1, R.id.gridView1,
				R.array.charge_service_cell_title_array, R.array.charge_service_cell_img_array,
				R.string.charge_service_activity_title, Arrays.<Class<? extends Object>>asList(OpenMyBillActivity.class,
						OpenMyBillActivity.class, ElecBillPayActivity.class, BillServiceInfoActivity.class));
		Intent intent = new Intent(main, SecondGridActivity.class).putExtra("layout_info", info);
		SecondGridActivity grid = Robolectric.buildActivity(SecondGridActivity.class, intent).setup().get();
		// The view is null, since the grid's click handling uses only the position.
		grid.getGridView().performItemClick(null, 0, 0);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("电费账单暂停服务。", ShadowToast.getTextOfLatestToast());
		// The refused cell must start nothing. Only the toast is shown.
		assertNull(shadowOf(grid).getNextStartedActivity());
		grid.getGridView().performItemClick(null, 2, 2);
		assertEquals(ElecBillPayActivity.class.getName(), started(grid).getComponent().getClassName());
	}
}
