/*
 * Drives an appliance energy-cost calculator screen. The user enters the wattage of two models (甲
 * and 乙), daily hours of use and the price per kWh. Pressing the header's confirm button computes
 * each model's yearly electricity cost and the saving of the cheaper one. onCreate wires the views
 * and defaults. rightBtnClick runs its input checks in a fixed order, stops at the first failure
 * with a dialog, and otherwise fills the result texts and reveals the result list.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;

import java.text.DecimalFormat;

public class CalculatorActivity extends DetailListActivity {

	/**
	 * Labels shown in the appliance-type spinner through the adapter built in onCreate.
	 */
	private static final String[] tipValues = { "电冰箱", "洗衣机", "空调", "加湿器",
			"节能灯" }; // 选项列表
	private static final String[] tipCodes = { "01", "02", "03", "04", "05" }; // 代号列表

	private Spinner typeSpinner;
	private EditText powertypejiaEditText;
	private EditText powertypeyiEditText;
	private EditText hourEditText;
	private EditText moneyEditText;
	private TextView totalJiaEditText;
	private TextView totalYiEditText;
	private TextView saveMoneyEditText;
	private TextView saveMoneyTitle;

	/**
	 * Used both as the header title and as the title of every message dialog.
	 */
	protected String activityNameString = "节能计算器";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);

		// 设置抬头显示
		setActivityHeaderTitle(activityNameString);
		// The right header button serves as the calculate button; its clicks arrive in
		// rightBtnClick.
		getHeaderRightButton().setVisibility(View.VISIBLE);
		getHeaderRightButton().setBackgroundResource(R.drawable.confirm_state);

		// spinner下拉列表选择电器类型
		typeSpinner = (Spinner) findViewById(R.id.el_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, R.id.text1, tipValues);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		typeSpinner.setAdapter(adapter);

		powertypejiaEditText = (EditText) findViewById(R.id.power_type_jia);
		powertypeyiEditText = (EditText) findViewById(R.id.power_type_yi);
		hourEditText = (EditText) findViewById(R.id.hour);
		moneyEditText = (EditText) findViewById(R.id.el_money);
		totalJiaEditText = (TextView) findViewById(R.id.el_money_jia);
		totalYiEditText = (TextView) findViewById(R.id.el_money_yi);
		saveMoneyEditText = (TextView) findViewById(R.id.save_money);
		saveMoneyTitle = (TextView) findViewById(R.id.save_money_title);
		// Default electricity price per kWh, so the price field starts filled in.
		moneyEditText.setText("0.62");
		initData();
		// Results stay hidden until a calculation passes every check.
		findViewById(R.id.result_list).setVisibility(View.GONE);
	}

	// 清空计算结果
	private void initData() {
		totalJiaEditText.setText("");
		totalYiEditText.setText("");
		saveMoneyTitle.setText("每年节省电费");
		saveMoneyEditText.setText("");
	}

	@Override
	public void rightBtnClick(View srcView) {
		super.rightBtnClick(srcView);
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) srcView.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(srcView.getWindowToken(), 0);

		// Hide and clear the previous results first, so a failed check never leaves old figures on
		// screen.
		findViewById(R.id.result_list).setVisibility(View.GONE);
		initData();

		String jiaString = powertypejiaEditText.getText().toString().trim();
		String yiString = powertypeyiEditText.getText().toString().trim();
		String houroneString = hourEditText.getText().toString().trim();
		String moneyString = moneyEditText.getText().toString().trim();
		if ("".equals(jiaString) || "".equals(yiString)
				|| "".equals(houroneString) || "".equals(moneyString)) {
			MessageBox.showMessageDialog(this, activityNameString, "请输入完整数据。");
			return;
		}

		// Parsing happens only after these checks, so the parseFloat calls below rely on
		// FormCheck.isDigit having accepted each string.
		if (!FormCheck.isDigit(jiaString) || !FormCheck.isDigit(yiString)
				|| !FormCheck.isDigit(houroneString)
				|| !FormCheck.isDigit(moneyString)) {
			MessageBox.showMessageDialog(this, activityNameString, "您输入的不是数字，请重新输入。");
			return;
		}

		float powerjia = Float.parseFloat(jiaString);
		float poweryi = Float.parseFloat(yiString);
		float hour = Float.parseFloat(houroneString);
		float money = Float.parseFloat(moneyString);
		if (powerjia < 0 || poweryi < 0) {
			MessageBox.showMessageDialog(this, activityNameString, "您输入的电器功率有误，请重新输入。");
			return;
		}
		// Power is in watts, so 5000 is the 5 kW limit named in the message; zero watts is
		// allowed.
		if (powerjia > 5000) {
			MessageBox.showMessageDialog(this, activityNameString,
					"您输入的型号甲功率过大（应小于5千瓦），请重新输入。");
			return;
		}
		if (poweryi > 5000) {
			MessageBox.showMessageDialog(this, activityNameString,
					"您输入的型号乙功率过大（应小于5千瓦），请重新输入。");
			return;
		}
		// Hours must lie in (0, 24]; zero is rejected as well as more than a full day.
		if (hour > 24 || hour <= 0) {
			MessageBox.showMessageDialog(this, activityNameString, "您输入的每天用电小时数有误，请重新输入。");
			return;
		}
		if (money > 100 || money < 0) {
			MessageBox.showMessageDialog(this, activityNameString, "您输入的每度电价有误，请重新输入。");
			return;
		}
		// Allows an optional plus sign and at most two decimals, so "0.62" passes and "0.625" is
		// rejected even though it is within range.
		if (!moneyString.matches("\\+?[0-9]*\\.?[0-9]{0,2}")) {
			MessageBox.showMessageDialog(this, activityNameString, "您输入的电价无效。");
			return;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// 功率单位为瓦，换算成千瓦后按一年365天计算
		double totalmoneyjia = powerjia * hour * money / 1000 * 365;
		double totalmoneyyi = poweryi * hour * money / 1000 * 365;
		double totalcompare;
		double per;
		String item1;
		if (totalmoneyjia > totalmoneyyi) {
			// The difference is taken from the two-decimal rounded values, so the subtraction
			// shown in item1 matches the printed figures (113.15-67.89=45.26).
			totalcompare = Float.parseFloat(df.format(totalmoneyjia))
					- Float.parseFloat(df.format(totalmoneyyi));
			item1 = df.format(totalmoneyjia) + "-" + df.format(totalmoneyyi);
			// totalmoneyjia is greater than a non-negative value here, so it is positive and the
			// division is defined; in the example this gives about 40.00%.
			per = totalcompare / totalmoneyjia * 100;
		} else {
			totalcompare = Float.parseFloat(df.format(totalmoneyyi))
					- Float.parseFloat(df.format(totalmoneyjia));
			item1 = df.format(totalmoneyyi) + "-" + df.format(totalmoneyjia);
			// Both costs may be zero, for example with zero watts or a zero price, so a zero
			// divisor yields 0% instead of NaN.
			per = totalmoneyyi == 0 ? 0 : totalcompare / totalmoneyyi * 100;
		}

		// Shows the formula with power converted to kW, e.g. "0.1×5.0×0.62×365=113.15(元)".
		String jiaVal = powerjia / 1000 + "×" + hour + "×" + money + "×365="
				+ df.format(totalmoneyjia) + "(元)";
		String yiVal = poweryi / 1000 + "×" + hour + "×" + money + "×365="
				+ df.format(totalmoneyyi) + "(元)";

		totalJiaEditText.setText(jiaVal);
		totalYiEditText.setText(yiVal);
		// 省电百分比
		if (per == 0.00) {
			saveMoneyTitle.setText("每年节省电费(" + df.format(per) + "%)");
			saveMoneyEditText.setText(item1 + "=" + df.format(totalcompare)
					+ "(元)");
		} else {
			saveMoneyTitle.setText("每年节省电费(" + df.format(per) + "%)");
			saveMoneyEditText.setText(item1 + "=" + df.format(totalcompare)
					+ "(元)");
		}

		findViewById(R.id.result_list).setVisibility(View.VISIBLE);

		// A higher cost for 甲 means 乙 is the saving model; equal costs get their own message.
		if (totalmoneyjia > totalmoneyyi) {
			MessageBox.showMessageDialog(this, activityNameString, "型号乙能节省更多电费。");
		} else if (totalmoneyjia == totalmoneyyi) {
			MessageBox.showMessageDialog(this, activityNameString, "两种型号所用的电费相同。");
		} else {
			MessageBox.showMessageDialog(this, activityNameString, "型号甲能节省更多电费。");
		}

	}

}
