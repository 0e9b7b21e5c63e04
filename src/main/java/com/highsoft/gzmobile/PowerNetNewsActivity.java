/*
 * Shows a paged list of notice titles fetched from "systemNoticeTitle" with notice type "MH01",
 * seven titles per page. PageHelper's up and down buttons call pageListener, which sends the
 * request. onServiceResponse then updates the page count and rebuilds the list. Tapping a title
 * opens WebViewShowActivity with a WebShowInfo that requests "systemNoticeContent" for that
 * title's objectId.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.common.WebShowInfo;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.PageHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class PowerNetNewsActivity extends HeaderFooterActivity {

	protected String activityNameString = "节能常识";
	private ListView listView;
	private PageHelper pageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		getHeaderRightButton().setVisibility(View.GONE);
		setActivityHeaderTitle(activityNameString);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickedListener);

		// The paging bar is hidden by default in list_page and is shown here.
		findViewById(R.id.page_layout).setVisibility(View.VISIBLE);
		Button upButton = (Button) findViewById(R.id.page_up);
		Button downButton = (Button) findViewById(R.id.page_down);
		int pageSize = 7;
		pageHelper = new PageHelper(upButton, downButton, pageSize);
		pageHelper.setPageListener(pageListener);

		// Loads the first page directly, since PageHelper only calls the listener when its buttons
		// are used.
		pageListener.page(1, pageSize);
	}

	private PageHelper.PageListener pageListener = new PageHelper.PageListener() {

		@Override
		public void page(int pageno, int pagesize) {
			String[] names = { "pageNo", "pageSize", "noticeType" };
			String[] values = { Integer.toString(pageno),
					Integer.toString(pagesize), "MH01" };
			try {
				HttpService.getInstance().callService(PowerNetNewsActivity.this,
						"systemNoticeTitle", names, values,
						onServiceResponse);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(PowerNetNewsActivity.this,
						activityNameString, "抱歉，网络服务出错，请您稍后重试。");
			}
		}

	};

	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(PowerNetNewsActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse resHeader) {

			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			// result is compared with "0" directly, so Util.getJsonValue is relied on here to
			// return a non-null string.
			if (result.equals("0")) { // 获取信息成功
				int pageCount = Integer.parseInt(Util.getJsonInt(json,
						"pageCount"));
				// Only the page count comes from the reply; the current page number is kept from
				// PageHelper.
				pageHelper.setPage(pageHelper.getPageNo(), pageCount);

				JSONArray jsonArray = json.optJSONArray("titleList");
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					// Numbering restarts on each page: on page 2, for example, the rows read 1. to
					// 7. rather than 8. to 14.
					map.put("seqNo", (i + 1) + ".");
					// objectId is kept in the row map without being shown, so a click can open
					// that notice's detail.
					map.put("objectId", Util.getJsonValue(jsonObject,
							"objectId"));
					map.put("noticeTopic", Util.getJsonValue(jsonObject,
							"noticeTitle"));
					list.add(map);
				}

				SimpleAdapter adapter = new SimpleAdapter(
						PowerNetNewsActivity.this, list, R.layout.list_item,
						new String[] { "seqNo", "noticeTopic" }, new int[] {
								R.id.seqNo, R.id.item_title });
				listView.setAdapter(adapter);
				return true;
			} else {
				if ("".equals(result)) { // 异常
					MessageBox.showMessageDialog(PowerNetNewsActivity.this,
							activityNameString, "抱歉，网络状况不好，请稍后重试。");
					return false;
				} else { // 其他
					// On a server-side failure, paging is reset to 0 of 0 and the message itself
					// becomes the only row of a plain string list.
					pageHelper.setPage(0, 0);
					listView.setAdapter(new ArrayAdapter<String>(
							PowerNetNewsActivity.this,
							android.R.layout.simple_list_item_1,
							new String[] { msg }));
					return false;
				}
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				// A row from the failure list is a String, not a map, so the cast throws and the
				// click is ignored.
				map = (HashMap<String, String>) parent
						.getItemAtPosition(position);
			} catch (ClassCastException e) {
				return;
			}

			// 打开公告详情页
			Intent intent = new Intent(PowerNetNewsActivity.this,
					WebViewShowActivity.class);
			String[] names = { "objectId" };
			String[] values = { map.get("objectId") };
			// The detail screen fetches "systemNoticeContent" with this objectId; the remaining
			// arguments are field names passed through to WebShowInfo.
			WebShowInfo webShowInfo = new WebShowInfo("节能常识",
					"systemNoticeContent", names, values, "title",
					"noticeStartDate", "pageContent");
			intent.putExtra("WebShowInfo", webShowInfo);
			startActivity(intent);
		}
	};

}
