/*
 * Fills a power-cut notice from a JSON object. blackoutMsg looks up its child TextViews by id and
 * writes a cut-off explanation using beginTime and a restoration explanation using endTime. Each
 * section is filled only when its time is non-empty, so the views for a missing time keep their
 * layout text. The child views must already be inflated when blackoutMsg is called.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.Util;

import org.json.JSONObject;

//停电有文字说明
public class BlackOutHasMsgLinearLayout extends LinearLayout {
	private DetailListActivity context;
    private LinearLayout blackContentLayout;
	public BlackOutHasMsgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires this layout to be inflated by a DetailListActivity; any other context
		// throws ClassCastException.
		this.context=(DetailListActivity)context;
	}
	 
	 //停电信息填充
	public void blackoutMsg(JSONObject blackout)
	{   
		 blackContentLayout= (LinearLayout)findViewById(R.id.blackcontent);  
		 String tdBeginTime = Util.getJsonValue(blackout, "beginTime");
		 String tdEndTime = Util.getJsonValue(blackout, "endTime");
		 // For example, an empty beginTime with a set endTime fills only the restoration lines.
		 if(!tdBeginTime.equals(""))
		 {
	      TextView blackoutexplainTextView =(TextView)findViewById(R.id.blackout_explain);	
		  blackoutexplainTextView.setText("停电说明");
	      TextView blackcontentTextView1 =(TextView)findViewById(R.id.blackout_content1);	
		  blackcontentTextView1.setText("您所欠电费超过规定时间未结清，");
		  TextView blackcontentTextView4 =(TextView)findViewById(R.id.blackout_content4);	
		  blackcontentTextView4.setText("已于"); 
		  TextView blackcontentTextView2 =(TextView)findViewById(R.id.blackout_content2);	
		  blackcontentTextView2.setText(tdBeginTime);
		  TextView blackcontentTextView3 =(TextView)findViewById(R.id.blackout_content3);	
		  blackcontentTextView3.setText("执行停电。");
		 }
		 if(!tdEndTime.equals(""))
		 {   TextView elecomeexplainTextView =(TextView)findViewById(R.id.elecome_explain);	
		     elecomeexplainTextView.setText("复电说明");
	         TextView elecomcontentTextView1 =(TextView)findViewById(R.id.elecome_content1);	
		     elecomcontentTextView1.setText("您电费欠款已经结清，");
		     TextView elecomcontentTextView4 =(TextView)findViewById(R.id.elecome_content4);	
		     elecomcontentTextView4.setText("已于");
		     TextView elecomecontentTextView2 =(TextView)findViewById(R.id.elecome_content2);	
		     elecomecontentTextView2.setText(tdEndTime);
		     TextView elecomecontentTextView3 =(TextView)findViewById(R.id.elecome_content3);	
		     elecomecontentTextView3.setText("执行复电。");
		 }    
	}
}
