/*
 * Shows one meter segment's readings from a JSON record. After the layout's children are inflated,
 * CbforeachClass looks up each TextView by id, reads the matching keys from a JSONObject and
 * writes them as text. The reading fields (start, end, difference, factor, written and added
 * power) fall back to "0.0" when the key is absent or empty. The identifier fields and the sum,
 * loss and deduct power fall back to an empty string.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电表段零散户底码信息的LinearLayout
 */
public class CbForeachLinearLayout extends LinearLayout {
	/**
	 * Holds the inflating context cast to DetailListActivity, so this layout can only be inflated
	 * from that activity; any other Context makes the constructor throw ClassCastException.
	 */
	private DetailListActivity context;
	private LinearLayout cbforeach;
	//段组号
	private TextView groupNTextView;
	//资产编号
	private TextView assetsNoTextView;
	//资产类型
	private TextView assTypeTextView;
	//时间段
	private TextView timeSegTextView;
	//起始示数
	private TextView lastNTextView;
	//终止示数
	private TextView nowNTextView;
	//差数
	private TextView diffNTextView;
	//倍率
	private TextView fartNTextView;
	//表写电量
	private TextView writePTextView;
	//增加电量
	private TextView addPowerTextView;
	//累计电量
	private TextView sumPowerTextView;
	//线损电量 
	private TextView lossPowerTextView;
	//扣减电量
	private TextView deductPowerTextView;
	//年度总表外电量
	@SuppressWarnings("unused")
	private TextView yearTotalPower;
	
	public CbForeachLinearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = (DetailListActivity)context;
	}
	
	/**
	 * Fills the row from one JSON record. The views are looked up again on every call, so it must
	 * run after the children exist, for example after inflation has finished. A missing key makes
	 * get throw JSONException, which each block below catches and turns into that field's default.
	 */
	public void CbforeachClass(JSONObject cbif){
		
		groupNTextView = (TextView)findViewById(R.id.groupN);
		assetsNoTextView = (TextView)findViewById(R.id.assetsNo);
		assTypeTextView = (TextView)findViewById(R.id.assType);
		timeSegTextView = (TextView)findViewById(R.id.timeSeg);
		lastNTextView = (TextView)findViewById(R.id.lastN);
		nowNTextView = (TextView)findViewById(R.id.nowN);
		diffNTextView = (TextView)findViewById(R.id.diffN);
		fartNTextView = (TextView)findViewById(R.id.fartN);
		writePTextView = (TextView)findViewById(R.id.writeP);
		addPowerTextView = (TextView)findViewById(R.id.addPower);
		sumPowerTextView = (TextView)findViewById(R.id.sumPower);
		cbforeach = (LinearLayout)findViewById(R.id.cbLinearLayout);
		lossPowerTextView = (TextView)findViewById(R.id.lossPower);
		deductPowerTextView = (TextView)findViewById(R.id.deductPower);

		String groupN = "";
		try{groupN=cbif.get("groupNo").toString();}catch(JSONException e){groupN="";}		
		String lastN = "";
		// A JSON null comes back as JSONObject.NULL, whose text is "null". This and the other
		// reading fields keep that text; only sumPower, lossPower and deductPower below also map
		// "null" to empty. For example, a record without "startNum" shows "0.0".
		try{lastN=cbif.get("startNum").toString();if(lastN==null||lastN.equals("")) lastN="0.0";}catch(JSONException e){lastN="0.0";}		
		String nowN = "";
		try{nowN=cbif.get("endNum").toString();if(nowN==null||nowN.equals("")) nowN="0.0";}catch(JSONException e){nowN="0.0";}
		String diffN = "";
		try{diffN=cbif.get("diffNum").toString();if(diffN==null||diffN.equals("")) diffN="0.0";}catch(JSONException e){diffN="0.0";}
		String fartN = "";
		try{fartN=cbif.get("factorNum").toString();if(fartN==null||fartN.equals("")) fartN="0.0";}catch(JSONException e){fartN="0.0";}		
		String writeP = "";
		try{writeP=cbif.get("writePower").toString();if(writeP==null||writeP.equals("")) writeP="0.0";}catch(JSONException e){writeP="0.0";}		
		String addPower = "";
		try{addPower=cbif.get("addPower").toString();if(addPower==null||addPower.equals("")) addPower="0.0";}catch(JSONException e){addPower="0.0";}
		String assetsNo = "";
		try{assetsNo=cbif.get("assetsNo").toString();if(assetsNo==null||assetsNo.equals("")) assetsNo="";}catch(JSONException e){assetsNo="";}
		String sumPower = "";
		try{sumPower=cbif.get("sumPower").toString();if(sumPower.equals("")||sumPower==null||sumPower.equals("null")) sumPower="";}catch(JSONException e){sumPower="";}	
		String lossPower = "";
		try{lossPower=cbif.get("lossPower").toString();if(lossPower.equals("")||lossPower==null||lossPower.equals("null")) lossPower="";}catch(JSONException e){lossPower="";}
		String deductPower = "";
		try{deductPower=cbif.get("deductPower").toString();if(deductPower.equals("")||deductPower==null||deductPower.equals("null")) deductPower="";}catch(JSONException e){deductPower="";}	
		String assType = "";
		try{assType=cbif.get("functionCode").toString();if(assType==null||assType.equals("")) assType="";}catch(JSONException e){assType="";}
		String timeSeg = "";
		try{timeSeg=cbif.get("timeSeg").toString();if(timeSeg==null||timeSeg.equals("")) timeSeg="";}catch(JSONException e){timeSeg="";}
		
		// Every TextView looked up above gets text, even when its key was missing, so a reused
		// layout never keeps the previous record's value.
		groupNTextView.setText(groupN);
		assetsNoTextView.setText(assetsNo);
		assTypeTextView.setText(assType);
		timeSegTextView.setText(timeSeg);
		lastNTextView.setText(lastN);
		nowNTextView.setText(nowN);
		diffNTextView.setText(diffN);
		fartNTextView.setText(fartN);
		writePTextView.setText(writeP);
		addPowerTextView.setText(addPower);
		sumPowerTextView.setText(sumPower);
		lossPowerTextView.setText(lossPower);
		deductPowerTextView.setText(deductPower);
		
	}

}
