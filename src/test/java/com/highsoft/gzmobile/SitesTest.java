/*
 * Robolectric tests that drive the outlet screen (BusinessBarActivity) and the charger screen
 * (ElectromotionCartActivity) through their own widgets. They pick city and area in the
 * drop-downs, click list rows, switch tabs, pick from the span dialog and run keyword searches.
 * Each test then compares ordered name lists taken from the list adapter and from the Baidu map
 * overlays. Loading is asynchronous, so every check on loaded data waits with waitUntil first.
 */
package com.highsoft.gzmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.highsoft.gzmobile.common.LocationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Service outlets and self-service terminals, and EV chargers (electCartAction). */
public class SitesTest extends AppTestBase {

	/** The outlets of the chosen business area are listed; picking one shows it on the map tab. */
	@Test
	public void outletsOfAnAreaListedAndOneShownOnTheMap() {
		BusinessBarActivity a = openInGuangzhou(BusinessBarActivity.class, "010002");
		ListView list = a.findViewById(R.id.bar_list);
		// The list fills after the area is chosen, so reading rows before the count reaches 3
		// would see an empty adapter.
		waitUntil(() -> list.getCount() == 3);
		assertEquals(Arrays.asList("天河营业厅", "体育西营业厅", "员村营业厅"), rows(list));
		// The row is built afresh by the adapter, so this checks the windows count it binds for
		// the first outlet.
		assertEquals("8", ((TextView) row(list, 0).findViewById(R.id.windowsNum)).getText().toString());

		// The third outlet has no coordinates, so clicking it brings up a message dialog instead
		// of the map.
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("该站点未维护地理位置信息。", dialogMessage());
		list.performItemClick(row(list, 0), 0, 0);
		// isShown is true only once the map tab is the visible one, so this also proves the click
		// switched tabs.
		assertTrue(a.findViewById(R.id.business_baiduMap).isShown());
		// The tolerance of 1e-9 means the centre must be the stored coordinates unchanged, not a
		// nearby point.
		assertEquals(23.1350, map(a).getCenter().latitude, 1e-9);
		assertEquals(113.3300, map(a).getCenter().longitude, 1e-9);
		assertTrue(marks(a).contains("天河营业厅"));
	}

	/** Terminals around the user's position, within the radius of the span button. */
	@Test
	public void terminalsNearTheUserWithinTheChosenRadius() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1200);
		here.setLongitude(113.3200);
		here.setTime(System.currentTimeMillis());
		// The fix is fed in before the activity is built, so the screen's location lookup already
		// finds it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		BusinessBarActivity a = Robolectric.buildActivity(BusinessBarActivity.class).setup().get();
		((TabHost) a.findViewById(R.id.distributionTabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// The header button starts the search around the simulated position, and the marks arrive
		// later.
		a.findViewById(R.id.headerRightButton).performClick();
		waitUntil(() -> !marks(a).isEmpty());
		// With the starting radius only one terminal lies near enough.
		assertEquals(Arrays.asList("天河城自助终端"), marks(a));

		a.findViewById(R.id.bar_zoom_span).performClick();
		// The span button opens a list dialog. Item 2 is a wider radius, which also takes in the
		// second terminal.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// This waits on a size of 2, because the first mark is already present and a check for a
		// non-empty list would pass at once.
		waitUntil(() -> marks(a).size() == 2);
		assertEquals(Arrays.asList("天河城自助终端", "龙归自助终端"), marks(a));
	}

	/** Keyword search on the map tab; no match leaves the marks and says so. */
	@Test
	public void keywordSearchMarksTheMatchingSites() {
		BusinessBarActivity a = Robolectric.buildActivity(BusinessBarActivity.class).setup().get();
		((TabHost) a.findViewById(R.id.distributionTabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		TextView text = a.findViewById(R.id.search_text);
		// Two keywords separated by a space, which together match only one outlet.
		text.setText("体育 营业厅");
		a.findViewById(R.id.search_btn).performClick();
		waitUntil(() -> !marks(a).isEmpty());
		assertEquals(Arrays.asList("体育西营业厅"), marks(a));

		text.setText("机场");
		a.findViewById(R.id.search_btn).performClick();
		// The message is asserted without waiting. The marks from the previous search must still
		// be there afterwards.
		assertEquals("未找到相关站点。", dialogMessage());
		assertEquals(Arrays.asList("体育西营业厅"), marks(a));

		// a site without coordinates is left off the map, and the ones after it are still marked
		text.setText("越秀区 营业厅");
		a.findViewById(R.id.search_btn).performClick();
		// The match must be exactly this list: the outlet without coordinates is skipped and the
		// one after it is still marked.
		waitUntil(() -> marks(a).equals(Arrays.asList("越秀营业厅")));
	}

	/** The chargers of an area, an area without any, and the listed ones on the map. */
	@Test
	public void chargersOfAnArea() {
		ElectromotionCartActivity a = openInGuangzhou(ElectromotionCartActivity.class, "010003");
		ListView list = a.findViewById(R.id.electro_list);
		// For an area without chargers the list holds a single plain string instead of a row map.
		// rows() would fail on it, so the test reads the item directly.
		waitUntil(() -> "此区域无充电设施".equals(list.getItemAtPosition(0)));
		// The list is disabled so that the placeholder row cannot be clicked.
		assertFalse(list.isEnabled());

		// Choosing the area entry with code "" reloads the list, which then holds two chargers.
		choose(a, R.id.businessSelectDrop, "");
		// The test waits for both conditions, since the list is enabled again only once real rows
		// are present.
		waitUntil(() -> list.getCount() == 2 && list.isEnabled());
		assertEquals(Arrays.asList("天河体育中心充电站", "越秀公园充电站"), rows(list));
		assertEquals("电费1.00元/千瓦时，服务费0.80元/千瓦时",
				((TextView) row(list, 0).findViewById(R.id.priceInfo)).getText().toString());

		TabHost tabs = a.findViewById(R.id.distributionTabhost);
		// The click goes to the label view inside the tab, and the test checks that this still
		// switches to the tab tagged "map".
		tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_label).performClick();
		assertEquals("map", tabs.getCurrentTabTag());
		assertEquals(Arrays.asList("天河体育中心充电站", "越秀公园充电站"), marks(a));
	}

	/** Starts the screen and picks Guangzhou and the business area in its drop-downs. */
	private static <T extends Activity> T openInGuangzhou(Class<T> screen, String businessArea) {
		// setup() runs the activity through create, start and resume before the drop-downs are
		// touched. The city code is chosen before the area code.
		T a = Robolectric.buildActivity(screen).setup().get();
		choose(a, R.id.citySelectDrop, "0100");
		choose(a, R.id.businessSelectDrop, businessArea);
		return a;
	}

	private static android.view.View row(ListView list, int i) {
		// A null convertView makes the adapter inflate and bind a new row each time, so the list
		// needs no layout pass.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is expected to be a Map keyed by "siteName". Any other item, such as the
			// no-chargers string, throws ClassCastException.
			names.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("siteName"));
		}
		return names;
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.business_baiduMap)).getMap();
	}

	/** The site names marked on the map. */
	private static List<String> marks(Activity a) {
		List<String> names = new ArrayList<String>();
		for (Object mark : map(a).getOverlays()) {
			// Every overlay is cast to LocationInfo, so an overlay of another type would throw
			// here.
			names.add(((LocationInfo) mark).getSiteName());
		}
		return names;
	}
}
