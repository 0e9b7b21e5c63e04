/*
 * Custom LinearLayout that shows one fee breakdown from a JSONObject in TextViews that were
 * declared inside it in XML. DfForeachClass first looks up all child views, then reads each JSON
 * key into a display string with its own default, and finally sets every TextView in one pass.
 * Most amount fields follow the same rule: missing key keeps the default, JSON null or an empty
 * string gives "0.00", and anything else goes through Util.getDecimal with a scale of 2.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.highsoft.gzmobile.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DfForeachLiearLayout extends LinearLayout {

	/**
	 * Kept as the hosting activity; the constructor's cast requires this view to be inflated with
	 * a DetailListActivity context.
	 */
	private DetailListActivity context;
	private LinearLayout  dfcontent;//获得LinearLayout布局对象
	private TextView dfGroupNoT;
	private TextView dfAssetsNoT;
	private TextView dfPriceT;
	private TextView dfnumMoneyT;
	private TextView dfDifangMoneyT;
	private TextView dfShuiliMoneyT;
	private TextView dfZaishengMoneyT;
	private TextView dfButieMoneyT;
	private TextView dfChengfaMoneyT;
	private TextView dfChabieMoneyT;
	private TextView dfSumMoneyT;
	private TextView dfLitiaoMoneyT;
	private TextView dfBaseMoneyT;
	private TextView dfSanxiaMoneyT;
	private TextView dfElecMoneyT;
	private TextView dfCityMoneyT;
	private TextView dfMoveOutMoneyT;
	public DfForeachLiearLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		// If the inflating context is not a DetailListActivity, this cast throws
		// ClassCastException and the layout fails to inflate.
		this.context = (DetailListActivity)context;
		
	}

	/**
	 * Call after the child views exist in this layout. findViewById searches only this view's
	 * descendants, so a missing id yields null and the setText calls at the end throw.
	 */
	public void DfForeachClass(JSONObject elebi){

		dfGroupNoT = (TextView) this.findViewById(R.id.dfGroupNo);
		dfAssetsNoT = (TextView) this.findViewById(R.id.dfAssetsNo);
		dfPriceT = (TextView) this.findViewById(R.id.dfPrice);
		dfnumMoneyT = (TextView) this.findViewById(R.id.dfnumMoney);
		
		dfLitiaoMoneyT = (TextView)this.findViewById(R.id.dfLitiaoMoney);
		dfBaseMoneyT = (TextView)this.findViewById(R.id.dfBaseMoney);
		dfSanxiaMoneyT = (TextView)this.findViewById(R.id.dfSanxiaMoney);
		dfElecMoneyT = (TextView)this.findViewById(R.id.dfElecMoney);
		dfCityMoneyT = (TextView)this.findViewById(R.id.dfCityMoney);
		dfMoveOutMoneyT = (TextView)this.findViewById(R.id.dfMoveOutMoney);
		dfDifangMoneyT = (TextView)this.findViewById(R.id.dfDifangMoney);
		dfShuiliMoneyT = (TextView)this.findViewById(R.id.dfShuiliMoney);
		dfZaishengMoneyT = (TextView)this.findViewById(R.id.dfZaishengMoney);
		dfButieMoneyT = (TextView)this.findViewById(R.id.dfButieMoney);
		dfChengfaMoneyT = (TextView)this.findViewById(R.id.dfChengfaMoney);
		dfChabieMoneyT = (TextView)this.findViewById(R.id.dfChabieMoney);
		dfSumMoneyT = (TextView)this.findViewById(R.id.dfSumMoney);
		
		dfcontent = (LinearLayout)this.findViewById(R.id.dfContent);
	// JSONObject.get throws on a missing key, which is caught and leaves "". A JSON null has no
	// null check here, so it shows as the text "null".
	String dfGroupNo="";
	try {
		dfGroupNo = elebi.get("groupNo").toString();
	} catch (JSONException e1) {
		
	}
	
	String dfAssetsNo="";
	try {
		dfAssetsNo = elebi.get("assetsNo").toString();
	} catch (JSONException e1) {
		
	}
	

	
	String dfPrice="";
	try {
		// "", "0" and "null" all give a blank price. Other values such as "0.0" still go to
		// getDecimal. For example, "0" shows as empty, while "3.5" is passed to getDecimal with 2.
		if(elebi.get("price").toString()!=null && !elebi.get("price").toString().equals("") && !elebi.get("price").toString().equals("0") && !elebi.get("price").toString().equals("null")){
			dfPrice =  Util.getDecimal(elebi.get("price").toString(), 2);
		}
		else {
			dfPrice = "";
		}
	} catch (JSONException e1) {
		
	}
	
	// Unlike price, "0" is not excluded here, so a zero amount goes to getDecimal. A missing key
	// leaves the "0.00" default.
	String dfnumMoney="0.00";
	
	try {
		if(elebi.get("numMoney").toString()!=null && !elebi.get("numMoney").toString().equals("") && !elebi.get("numMoney").toString().equals("null")){
			dfnumMoney =Util.getDecimal( elebi.get("numMoney").toString(), 2);
		}
		else {
			dfnumMoney = "0.00";
		}
	} catch (JSONException e1) {
		
	}
	 String dfLitiaoMoney = "0.00";
	 
	 // The JSON keys and view names differ. cosMoney fills the Litiao field, sanxiaFund fills
	 // Sanxia, powerConstructionFund fills Elec, citySurcharge fills City, reservoirReaettle fills
	 // MoveOut, localReservoirReaettle fills Difang, waterConstructionFund fills Shuili,
	 // renewableEnergy fills Zaisheng and penaltyFare fills Chengfa.
	 try {
			if (elebi.get("cosMoney").toString() != null
					&& !elebi.get("cosMoney").toString().equals("")
					&& !elebi.get("cosMoney").toString().equals("null")) {
				dfLitiaoMoney = Util.getDecimal(elebi.get("cosMoney").toString(), 2);
				
			} else {
				dfLitiaoMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
	 
	 String dfBaseMoney = "0.00";
		try {
			if (elebi.get("baseMoney").toString() != null
					&& !elebi.get("baseMoney").toString().equals("")
					&& !elebi.get("baseMoney").toString().equals("null")) {
				dfBaseMoney = Util.getDecimal(elebi.get("baseMoney").toString(), 2) ;
			} else {
				dfBaseMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		
		String dfSanxiaMoney = "0.00";
		try {
			if (elebi.get("sanxiaFund").toString() != null
					&& !elebi.get("sanxiaFund").toString().equals("")
					&& !elebi.get("sanxiaFund").toString().equals("null")) {
				dfSanxiaMoney = Util.getDecimal(elebi.get("sanxiaFund").toString(), 2) ;
			} else {
				dfSanxiaMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		String dfElecMoney = "0.00";
		try {
			if (elebi.get("powerConstructionFund").toString() != null
					&& !elebi.get("powerConstructionFund").toString().equals("")
					&& !elebi.get("powerConstructionFund").toString().equals("null")) {
				dfElecMoney = Util.getDecimal(elebi.get("powerConstructionFund").toString(), 2) ;
			} else {
				dfElecMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		
		String dfCityMoney = "0.00";
		try {
			if (elebi.get("citySurcharge").toString() != null
					&& !elebi.get("citySurcharge").toString().equals("")
					&& !elebi.get("citySurcharge").toString().equals("null")) {
				dfCityMoney = Util.getDecimal(elebi.get("citySurcharge").toString(), 2) ;
			} else {
				dfCityMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		String dfMoveOutMoney = "0.00";
		try {
			if (elebi.get("reservoirReaettle").toString() != null
					&& !elebi.get("reservoirReaettle").toString().equals("")
					&& !elebi.get("reservoirReaettle").toString().equals("null")) {
				dfMoveOutMoney = Util.getDecimal(elebi.get("reservoirReaettle").toString(), 2) ;
			} else {
				dfMoveOutMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		
		String dfDifangMoney = "0.00";
		try {
			if (elebi.get("localReservoirReaettle").toString() != null
					&& !elebi.get("localReservoirReaettle").toString().equals("")
					&& !elebi.get("localReservoirReaettle").toString().equals("null")) {
				dfDifangMoney = Util.getDecimal(elebi.get("localReservoirReaettle").toString(), 2) ;
			} else {
				dfDifangMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		
		String dfShuiliMoney = "0.00";
		try {
			if (elebi.get("waterConstructionFund").toString() != null
					&& !elebi.get("waterConstructionFund").toString().equals("")
					&& !elebi.get("waterConstructionFund").toString().equals("null")) {
				dfShuiliMoney = Util.getDecimal(elebi.get("waterConstructionFund").toString(), 2) ;
			} else {
				dfShuiliMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		String dfZaishengMoney = "0.00";
		try {
			if (elebi.get("renewableEnergy").toString() != null
					&& !elebi.get("renewableEnergy").toString().equals("")
					&& !elebi.get("renewableEnergy").toString().equals("null")) {
				dfZaishengMoney = Util.getDecimal(elebi.get("renewableEnergy").toString(), 2) ;
			} else {
				dfZaishengMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		String dfButieMoney = "0.00";
		try {
			if (elebi.get("coalSubsidy").toString() != null
					&& !elebi.get("coalSubsidy").toString().equals("")
					&& !elebi.get("coalSubsidy").toString().equals("null")) {
				// This value is shown as received and is not passed through Util.getDecimal like
				// the other amounts.
				dfButieMoney = elebi.get("coalSubsidy").toString();
			} else {
				dfButieMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		String dfChengfaMoney = "0.00";
		try {
			if (elebi.get("penaltyFare").toString() != null
					&& !elebi.get("penaltyFare").toString().equals("")
					&& !elebi.get("penaltyFare").toString().equals("null")) {
				dfChengfaMoney = Util.getDecimal(elebi.get("penaltyFare").toString(), 2) ;
			} else {
				dfChengfaMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		// diffPrice and totalMoney start as "" rather than "0.00". A missing key therefore shows
		// blank, while a JSON null or an empty value shows "0.00".
		String dfChabieMoney = "";
		try {
			if (elebi.get("diffPrice").toString() != null
					&& !elebi.get("diffPrice").toString().equals("")
					&& !elebi.get("diffPrice").toString().equals("null")) {
				dfChabieMoney = Util.getDecimal(elebi.get("diffPrice").toString(), 2) ;
			} else {
				dfChabieMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		String dfSumMoney = "";
		try {
			if (elebi.get("totalMoney").toString() != null
					&& !elebi.get("totalMoney").toString().equals("")
					&& !elebi.get("totalMoney").toString().equals("null")) {
				dfSumMoney = Util.getDecimal(elebi.get("totalMoney").toString(), 2) ;
			} else {
				dfSumMoney = "0.00";
			}
		} catch (JSONException e1) {
			
		}
		
		// All lookups and JSON reads are done before any text is set. An exception thrown above
		// therefore leaves the previous texts in place.
		dfGroupNoT.setText(dfGroupNo);
		dfAssetsNoT.setText(dfAssetsNo);
		dfPriceT.setText(dfPrice);
		dfnumMoneyT.setText(dfnumMoney);
		dfLitiaoMoneyT.setText(dfLitiaoMoney);
		dfBaseMoneyT.setText(dfBaseMoney);
		dfSanxiaMoneyT.setText(dfSanxiaMoney);
		dfElecMoneyT.setText(dfElecMoney);
		dfCityMoneyT.setText(dfCityMoney);
		dfMoveOutMoneyT.setText(dfMoveOutMoney);
		dfDifangMoneyT.setText(dfDifangMoney);
		dfShuiliMoneyT.setText(dfShuiliMoney);
		dfZaishengMoneyT.setText(dfZaishengMoney);
		dfButieMoneyT.setText(dfButieMoney);
		dfChengfaMoneyT.setText(dfChengfaMoney);
		dfChabieMoneyT.setText(dfChabieMoney);
		dfSumMoneyT.setText(dfSumMoney);
	}
	
	
}
