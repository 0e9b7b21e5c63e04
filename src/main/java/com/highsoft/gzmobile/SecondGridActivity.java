/*
 * Opens a grid screen described by a LayoutInfo passed in the launching intent. It sets that
 * layout, builds the grid from its resource ids and prepares one Intent for each listed activity
 * class.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;

import com.highsoft.gzmobile.common.LayoutInfo;

import java.util.List;

public class SecondGridActivity extends GridActivity{

	
	private Intent[] intents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		
		// Without layout_info the method stops after super.onCreate, so no content is set and
		// intents stays null.
		if(b==null||b.get("layout_info")==null){
			return;
		}
		
		LayoutInfo layoutInfo = (LayoutInfo)b.get("layout_info");
		
		int layout = layoutInfo.getLayout_id();
		int scrollRid = layoutInfo.getScroll_view_id();
		int gridRid = layoutInfo.getGrid_view_id();
		int titleRid = layoutInfo.getCell_title_array();
		int iconRid = layoutInfo.getCell_img_array();
		int titleTextRid = layoutInfo.getTitle_text();

		List<Class<? extends Object>> activitys = layoutInfo.getActivitys();
		
		setContentView(layout);

		createGridView(scrollRid,gridRid,titleRid,iconRid);
		
		// Intents keep the order of the class list, and the entry for AlipayActivity also carries
		// an alipayInfo string.
		intents = new Intent[activitys.size()];
		for(int j=0; j<activitys.size(); j++) {
			intents[j] = new Intent(this, activitys.get(j));
			//将支付宝信息传到支付宝充值中
			if(activitys.get(j) == AlipayActivity.class) {
				intents[j].putExtra("alipayInfo", "ALIPAYINFO");
				
			}
		}
		
		setActivityHeaderTitle(titleTextRid);
	}

	@Override
	protected Intent[] getCellIntents() {
		return intents;
	}

}
