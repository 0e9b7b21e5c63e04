/*
 * Runs a screen that simulates tiered electricity billing against the "userComLadderBill" service.
 * On creation, init asks the service for the user's meter data. Its reply sets tsFlag, endNum and
 * pEndNum/nEndNum/vEndNum, chooses which input rows are visible and fills the tier table through
 * getLadderList. On submit, compute checks the drawn check code and validates the active tab's
 * input with calculate (tsFlag "0") or check (any other flag), then posts it back;
 * onServiceResponse redraws the table from the reply. tsFlag must be set by the first reply before
 * submitting or switching tabs, because compute and onTabChanged both read it.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.DateEdit;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself in initTab as the tab host's change listener, so onTabChanged runs whenever the
 * user switches between the two input tabs.
 */
public class LadderCalculatorActivity extends DetailListActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * The tab index (0 or 1) decides which date pair and which input fields are validated and
	 * sent; calculate also sends it as comFlag.
	 */
	private TabHost mTabHost;
	private LinearLayout content;
	/**
	 * Hidden whenever the reply or a submit puts the screen in tsFlag "0" mode.
	 */
	private LinearLayout upContentLayout;
	/**
	 * Holds the drawn check code; compute compares the typed text with getCode(), and the image is
	 * refreshed after a wrong entry and after every filled result table.
	 */
	private CheckCodeImage imageView;
	private DateEdit begintime1DateEdit;
	private DateEdit begintime2DateEdit;
	private DateEdit endtime1DateEdit;
	private DateEdit endtime2DateEdit;
	/**
	 * tsflag0 is hidden when tsFlag is not "0"; tsflag1 and istsflag1 are hidden when it is "0".
	 */
	private LinearLayout tsflag0;
	private LinearLayout tsflag1;
	/**
	 * Single-value input rows for tsFlag "0": CurData on tab 0 and CurData1 on tab 1.
	 */
	private LinearLayout dbCurDataLinearLayout;
	private LinearLayout dbCurData1LinearLayout;
	/**
	 * Three-value input rows for other tsFlag values: the pDb/nDb/vDb rows belong to tab 0, the
	 * pSd/nSd/vSd rows to tab 1.
	 */
	private LinearLayout pDbDataLinearLayout;
	private LinearLayout nDbDataLinearLayout;
	private LinearLayout vDbDataLinearLayout;
	private LinearLayout pSdDataLinearLayout;
	private LinearLayout nSdDataLinearLayout;
	private LinearLayout vSdDataLinearLayout;
	private LinearLayout content1;
	private LinearLayout istsflag1;
	private TextView textView;
	private TextView userCodeTextView;
	private TextView userNameTextView;
	private TextView assetsNoTextView;
	private TextView monTextView;
	private TextView preMoneyTextView;
	private TextView tsInfoTextView;
	private TextView factorNumTextView;
	private TextView endNumTextView;
	private TextView pEndNumTextView;
	private TextView nEndNumTextView;
	private TextView vEndNumTextView;
	private EditText dbCurDataEditText;
	private EditText dbCurData1EditText;
	private EditText pdbDataEditText;
	private EditText ndbDataEditText;
	private EditText vdbDataEditText;
	private EditText psdDataEditText;
	private EditText nsdDataEditText;
	private EditText vsdDataEditText;
	private EditText checkCodeEditText;

	private TextView ladderlimit1TextView;
	private TextView ladderlimit2TextView;
	private TextView ladderlimit3TextView;
	private TextView ladderPower1TextView;
	private TextView ladderPower2TextView;
	private TextView ladderPower3TextView;
	private TextView ladderPrice1TextView;
	private TextView ladderPrice2TextView;
	private TextView ladderPrice3TextView;
	private TextView ladderMoney1TextView;
	private TextView ladderMoney2TextView;
	private TextView ladderMoney3TextView;
	private TextView totalPowerTextView;
	private TextView totalMoneyTextView;
	private TextView pWritePowerTextView;
	private TextView pPriceTextView;
	private TextView pTotalMoneyTextView;
	private TextView nWritePowerTextView;
	private TextView nPriceTextView;
	private TextView nTotalMoneyTextView;
	private TextView vWritePowerTextView;
	private TextView vPriceTextView;
	private TextView vTotalMoneyTextView;
	private Button ladderSubmit;

	/**
	 * Billing mode from the latest reply; an empty or "0" value is stored as "0", anything else is
	 * kept as received.
	 */
	private String tsFlag;
	/**
	 * Set only by init's reply; calculate compares tab 0 input against it and both calculate
	 * branches send it as endNum.
	 */
	private String endNum;
	/**
	 * Per-component previous readings from a reply in non-"0" mode; check parses them with new
	 * BigDecimal, so they must hold numeric text before tab 0 is submitted.
	 */
	private String pEndNum;
	private String nEndNum;
	private String vEndNum;
	/**
	 * Written by check on tab 0 after each value passes validation, then sent as pNum/nNum/vNum.
	 */
	private String pDbNum;
	private String nDbNum;
	private String vDbNum;
	/**
	 * Written by check on tab 1 once each value parses as an int, then sent as pNum/nNum/vNum with
	 * comFlag "1".
	 */
	private String pSdNum;
	private String nSdNum;
	private String vSdNum;

	/**
	 * Used as the header title and as the title of every dialog this screen shows.
	 */
	protected String activityNameString = "模拟阶梯算费";

	/**
	 * Lookups must follow setContentView. init must run last because it calls setDate on the
	 * DateEdits, and its reply handler writes to almost every view found here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ladder_calculator);
		content = (LinearLayout) findViewById(R.id.content);

		setActivityHeaderTitle(activityNameString);

		// The tab host is set up before the other lookups; the child views it wraps are found
		// afterwards by id as usual.
		initTab();

		begintime1DateEdit = (DateEdit) findViewById(R.id.begintime1);
		endtime1DateEdit = (DateEdit) findViewById(R.id.endtime1);
		begintime2DateEdit = (DateEdit) findViewById(R.id.begintime2);
		endtime2DateEdit = (DateEdit) findViewById(R.id.endtime2);
		checkCodeEditText = (EditText) findViewById(R.id.ladder_check_code);
		imageView = (CheckCodeImage) findViewById(R.id.ladder_check_img);
		// Draws a code before the first submit, so getCode() has something to compare against.
		imageView.refresh();
		tsflag0 = (LinearLayout) findViewById(R.id.tsFlag0);
		istsflag1 = (LinearLayout) findViewById(R.id.istsflag1);
		tsflag1 = (LinearLayout) findViewById(R.id.tsflag1);
		content1 = (LinearLayout) findViewById(R.id.content1);
		textView = (TextView) findViewById(R.id.textView);
		userCodeTextView = (TextView) findViewById(R.id.userCode);
		userNameTextView = (TextView) findViewById(R.id.userName);
		assetsNoTextView = (TextView) findViewById(R.id.assetsNo);
		monTextView = (TextView) findViewById(R.id.mon);
		preMoneyTextView = (TextView) findViewById(R.id.preMoney);
		tsInfoTextView = (TextView) findViewById(R.id.tsInfo);
		factorNumTextView = (TextView) findViewById(R.id.factorNum);
		endNumTextView = (TextView) findViewById(R.id.endNum);
		pEndNumTextView = (TextView) findViewById(R.id.pEndNum);
		nEndNumTextView = (TextView) findViewById(R.id.nEndNum);
		vEndNumTextView = (TextView) findViewById(R.id.vEndNum);
		// These two rows belong to tsFlag "0" mode; the reply handlers and compute show them or
		// hide them as a pair.
		dbCurDataLinearLayout = (LinearLayout) findViewById(R.id.dbCurData);// 非分时
		dbCurData1LinearLayout = (LinearLayout) findViewById(R.id.dbCurData1);// 非分时

		pDbDataLinearLayout = (LinearLayout) findViewById(R.id.pDbData);
		nDbDataLinearLayout = (LinearLayout) findViewById(R.id.nDbData);
		vDbDataLinearLayout = (LinearLayout) findViewById(R.id.vDbData);
		pSdDataLinearLayout = (LinearLayout) findViewById(R.id.pSdData);
		nSdDataLinearLayout = (LinearLayout) findViewById(R.id.nSdData);
		vSdDataLinearLayout = (LinearLayout) findViewById(R.id.vSdData);

		ladderSubmit = (Button) findViewById(R.id.laddersubmit);

		// compute is an instance field initialized before onCreate runs, so it is not null here.
		ladderSubmit.setOnClickListener(compute);
		dbCurDataEditText = (EditText) findViewById(R.id.CurData);
		dbCurData1EditText = (EditText) findViewById(R.id.CurData1);
		pdbDataEditText = (EditText) findViewById(R.id.pdbDataEditText);
		ndbDataEditText = (EditText) findViewById(R.id.ndbDataEditText);
		vdbDataEditText = (EditText) findViewById(R.id.vdbDataEditText);
		psdDataEditText = (EditText) findViewById(R.id.psdDataEditText);
		nsdDataEditText = (EditText) findViewById(R.id.nsdDataEditText);
		vsdDataEditText = (EditText) findViewById(R.id.vsdDataEditText);

		upContentLayout = (LinearLayout) findViewById(R.id.upContent);
		ladderlimit1TextView = (TextView) findViewById(R.id.ladderlimit1);
		ladderlimit2TextView = (TextView) findViewById(R.id.ladderlimit2);
		ladderlimit3TextView = (TextView) findViewById(R.id.ladderlimit3);
		ladderPower1TextView = (TextView) findViewById(R.id.ladderPower1);
		ladderPower2TextView = (TextView) findViewById(R.id.ladderPower2);
		ladderPower3TextView = (TextView) findViewById(R.id.ladderPower3);
		ladderPrice1TextView = (TextView) findViewById(R.id.ladderPrice1);
		ladderPrice2TextView = (TextView) findViewById(R.id.ladderPrice2);
		ladderPrice3TextView = (TextView) findViewById(R.id.ladderPrice3);
		ladderMoney1TextView = (TextView) findViewById(R.id.ladderMoney1);
		ladderMoney2TextView = (TextView) findViewById(R.id.ladderMoney2);
		ladderMoney3TextView = (TextView) findViewById(R.id.ladderMoney3);
		totalPowerTextView = (TextView) findViewById(R.id.totalPower);
		totalMoneyTextView = (TextView) findViewById(R.id.totalMoney);
		pWritePowerTextView = (TextView) findViewById(R.id.pWritePower);
		pPriceTextView = (TextView) findViewById(R.id.pPrice);
		pTotalMoneyTextView = (TextView) findViewById(R.id.pTotalMoney);
		nWritePowerTextView = (TextView) findViewById(R.id.nWritePower);
		nPriceTextView = (TextView) findViewById(R.id.nPrice);
		nTotalMoneyTextView = (TextView) findViewById(R.id.nTotalMoney);
		vWritePowerTextView = (TextView) findViewById(R.id.vWritePower);
		vPriceTextView = (TextView) findViewById(R.id.vPrice);
		vTotalMoneyTextView = (TextView) findViewById(R.id.vTotalMoney);
		
		// Fills the date pickers and starts the first service call, which sets tsFlag and the
		// previous readings.
		init();
	}

	/**
	 * Submit handler. The check code is verified first, and only then is the tsFlag branch chosen.
	 * calculate (mode "0") validates and sends its request itself; in other modes check validates
	 * and the request is built here for the active tab.
	 */
	private View.OnClickListener compute = new View.OnClickListener() {
		public void onClick(View v) {
			String checkCodeString = checkCodeEditText.getText().toString();
			// An empty code only shows a dialog; the image is kept, so the same code still works.
			if (checkCodeString.equals("")) {
				MessageBox.showMessageDialog(LadderCalculatorActivity.this,
						activityNameString, "验证码不能为空。");
			} else if (!checkCodeString.equals(imageView.getCode())) {
				// After a mismatch the image is redrawn and the field cleared, so the retry needs
				// the new code.
				MessageBox.showMessageDialog(LadderCalculatorActivity.this,
						activityNameString, "您输入的验证码不正确，请您重新输入。");
				imageView.refresh();
				checkCodeEditText.setText("");
			} else {
				// Mode "0": reset to the single-value layout before validating, in case an earlier
				// reply showed the three-value rows.
				if (tsFlag.equals("0")) {
					pDbDataLinearLayout.setVisibility(View.GONE);
					nDbDataLinearLayout.setVisibility(View.GONE);
					vDbDataLinearLayout.setVisibility(View.GONE);
					pSdDataLinearLayout.setVisibility(View.GONE);
					nSdDataLinearLayout.setVisibility(View.GONE);
					vSdDataLinearLayout.setVisibility(View.GONE);
					upContentLayout.setVisibility(View.GONE);
					dbCurDataLinearLayout.setVisibility(View.VISIBLE);
					dbCurData1LinearLayout.setVisibility(View.VISIBLE);
					if (calculate()) {
					}
				} else {
					// check stops at the first invalid field with a dialog; on success it has
					// stored the tab's values in pDbNum..vDbNum or pSdNum..vSdNum.
					if (check()) {
						// Tab index as text, "0" or "1"; at most one of the two blocks below runs.
						String flagString = String.valueOf(mTabHost
								.getCurrentTab());

						if (flagString.equals("0")) {
							String beginTimeVal1 = begintime1DateEdit
									.getQueryDate();
							String endTimeVal1 = endtime1DateEdit
									.getQueryDate();
							// Twelve names with the twelve values below in the same order; adding
							// a parameter means adding it to both arrays at the same position.
							String[] nameStrings = { "method", "chkValue",
									"tsFlag", "pNum", "nNum", "vNum", "comFlag",
									"pEndNum", "nEndNum", "vEndNum",
									"startTime", "endTime" };
							// Tab 0: chkValue is empty because the three values go in
							// pNum/nNum/vNum. comFlag "0" marks the meter-reading tab, and each
							// '/' in the picker's query date becomes '-'.
							String[] paramStrings = {
									"getLadderCom",
									"",
									tsFlag,
									pDbNum,
									nDbNum,
									vDbNum,
									"0",
									pEndNum,
									nEndNum,
									vEndNum,
									beginTimeVal1.replace("/", "-"),
									endTimeVal1.replace("/", "-") };

							try {
								HttpService.getInstance().callService(
										LadderCalculatorActivity.this,
										"userComLadderBill", nameStrings,
										paramStrings, onServiceResponse);
							} catch (UnsupportedEncodingException e) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString, "抱歉，网络服务出错，请您稍后重试。");
							}
						}
						// Tab 1: same request shape, but it sends the usage values from
						// pSdNum..vSdNum and comFlag "1".
						if (flagString.equals("1")) {
							String beginTimeVal2 = begintime2DateEdit
									.getQueryDate();
							String endTimeVal2 = endtime2DateEdit
									.getQueryDate();
							String[] nameStrings = { "method", "chkValue",
									"tsFlag", "pNum", "nNum", "vNum", "comFlag",
									"pEndNum", "nEndNum", "vEndNum",
									"startTime", "endTime" };
							String[] paramStrings = {
									"getLadderCom",
									"",
									tsFlag,
									pSdNum,
									nSdNum,
									vSdNum,
									"1",
									pEndNum,
									nEndNum,
									vEndNum,
									beginTimeVal2.replace("/", "-"),
									endTimeVal2.replace("/", "-") };

							try {
								HttpService.getInstance().callService(
										LadderCalculatorActivity.this,
										"userComLadderBill", nameStrings,
										paramStrings, onServiceResponse);
							} catch (UnsupportedEncodingException e) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString, "抱歉，网络服务出错，请您稍后重试。");
							}
						}
					}
				}
			}
		}

		// Validates input for non-"0" modes. Tab 0 takes three decimal readings, each checked for
		// being present, numeric, not starting with '-', passing FormCheck.checkbit, at most 10
		// characters, and not below its previous reading. Tab 1 takes three ints with no
		// comparison to earlier readings. Any other tab index falls through to true.
		private boolean check() {
			UserView userView = ((GDMAApplication) getApplication())
					.getUserView();

			String userCode = userView.getUserCode();
			String flagString = String.valueOf(mTabHost.getCurrentTab());

			// Previous readings from the last reply, compared with the new ones through BigDecimal
			// further down.
			String preAddQuan = pEndNum;
			String nreAddQuan = nEndNum;
			String vreAddQuan = vEndNum;

			// Only year and month are compared, so a begin date later in the same month as the end
			// date still passes.
			if (flagString.equals("0")) {
				Date beginDate = begintime1DateEdit.getDate();
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(beginDate);
				int beginyear = beginCalendar.get(Calendar.YEAR);
				int beginmon = beginCalendar.get(Calendar.MONTH);

				Date endDate = endtime1DateEdit.getDate();
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(endDate);
				int endyear = endCalendar.get(Calendar.YEAR);
				int endmon = endCalendar.get(Calendar.MONTH);
				// Example: begin in year Y, month 5 and end in year Y, month 3 fail at the month
				// test; any begin year above the end year fails at the first test.
				if (beginyear > endyear) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else if (beginyear == endyear && beginmon > endmon) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else {
					String pcurDushuString = pdbDataEditText.getText()
							.toString().trim();
					if (pcurDushuString.equals("")) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "请输入峰电表电量。");
						return false;
					} else if (!FormCheck.isDigit(pcurDushuString)) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "峰电表电量必须为数字。");
						pdbDataEditText.setText("");
						return false;
					} else {
						// The first character is checked for '-', so a leading minus is rejected
						// even if FormCheck.isDigit allows it. The dialog text ties checkbit to at
						// most four decimal places.
						String pString = String.valueOf(pcurDushuString
								.charAt(0));
						if (pString.equals("-")
								|| !FormCheck.checkbit(pcurDushuString)) {
							MessageBox.showMessageDialog(
									LadderCalculatorActivity.this,
									activityNameString,
									"峰电表电量必须为正数且小数位数不能多于四位。");
							pdbDataEditText.setText("");
							return false;
						} else if (pcurDushuString.length() > 10) {
							MessageBox.showMessageDialog(
									LadderCalculatorActivity.this,
									activityNameString, "峰电表电量位数不能大于10位。");
							pdbDataEditText.setText("");
							return false;
						} else {
							// Reached only after the first reading passes; without a user code,
							// nothing is compared or stored.
							if (userCode.equals("") || userCode == null) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString,
										"无用户数据或用户为非住宅用户。");
								return false;
							} else {
								BigDecimal pPrevReading = new BigDecimal(
										preAddQuan);
								BigDecimal pCurReading = new BigDecimal(
										pcurDushuString);
								// compareTo ignores scale, so "100.5" against a previous "100.50"
								// counts as equal and passes; "100.49" fails.
								if (pCurReading.compareTo(pPrevReading) < 0) {
									MessageBox
											.showMessageDialog(
													LadderCalculatorActivity.this,
													activityNameString,
													"峰电表读数小于上期读数，不能计算。");
									pdbDataEditText.setText("");
									return false;
								} else {
									// Stored as soon as this reading passes; if a later field
									// fails, this value stays and is replaced on the next
									// successful check.
									pDbNum = pcurDushuString;
								}
								// Same sequence for the second reading. A leading or trailing
								// space here makes FormCheck.isDigit or new BigDecimal see it,
								// because this read does not call trim.
								String ndbDushuString = ndbDataEditText
										.getText().toString();
								if (ndbDushuString.equals("")) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString, "请输入平电表电量。");
									return false;
								} else if (!FormCheck.isDigit(ndbDushuString)) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString, "平电表电量必须为数字。");
									ndbDataEditText.setText("");
									return false;
								} else {
									String nString = String.valueOf(ndbDushuString
											.charAt(0));
									if (nString.equals("-")
											|| !FormCheck.checkbit(ndbDushuString)) {
										MessageBox
												.showMessageDialog(
														LadderCalculatorActivity.this,
														activityNameString,
														"平电表电量必须为正数且小数位数不能多于四位。");
										ndbDataEditText.setText("");
										return false;
									} else if (ndbDushuString.length() > 10) {
										MessageBox
												.showMessageDialog(
														LadderCalculatorActivity.this,
														activityNameString,
														"平电表电量位数不能大于10位。");
										ndbDataEditText.setText("");
										return false;
									} else {
										// A failure at this point leaves pDbNum already updated
										// but keeps nDbNum from the previous run.
										BigDecimal nPrevReading = new BigDecimal(
												nreAddQuan);
										BigDecimal nCurReading = new BigDecimal(
												ndbDushuString);
										if (nCurReading.compareTo(nPrevReading) < 0) {
											MessageBox
													.showMessageDialog(
															LadderCalculatorActivity.this,
															activityNameString,
															"平电表读数小于上期读数，不能计算。");
											ndbDataEditText.setText("");
											return false;
										} else {
											nDbNum = ndbDushuString;
										}
										// Third reading, checked in the same order; its success is
										// what lets check return true for tab 0.
										String vdbDushuString = vdbDataEditText
												.getText().toString().trim();
										if (vdbDushuString.equals("")) {
											MessageBox
													.showMessageDialog(
															LadderCalculatorActivity.this,
															activityNameString,
															"请输入谷电表电量。");
											return false;
										} else if (!FormCheck
												.isDigit(vdbDushuString)) {
											MessageBox
													.showMessageDialog(
															LadderCalculatorActivity.this,
															activityNameString,
															"谷电表电量必须为数字。");
											vdbDataEditText.setText("");
											return false;
										} else {
											String vString = String.valueOf(vdbDushuString
													.charAt(0));
											if (vString.equals("-")
													|| !FormCheck.checkbit(vdbDushuString)) {
												MessageBox
														.showMessageDialog(
																LadderCalculatorActivity.this,
																activityNameString,
																"谷电表电量必须为正数且小数位数不能多于四位。");
												vdbDataEditText.setText("");
												return false;
											} else if (vdbDushuString
													.length() > 10) {
												MessageBox
														.showMessageDialog(
																LadderCalculatorActivity.this,
																activityNameString,
																"谷电表电量位数不能大于10位。");
												vdbDataEditText.setText("");
												return false;
											} else {
												BigDecimal vPrevReading = new BigDecimal(
														vreAddQuan);
												BigDecimal vCurReading = new BigDecimal(
														vdbDushuString);
												if (vCurReading
														.compareTo(vPrevReading) < 0) {
													MessageBox
															.showMessageDialog(
																	LadderCalculatorActivity.this,
																	activityNameString,
																	"谷电表读数小于上期读数，不能计算。");
													vdbDataEditText
															.setText("");
													return false;
												} else {
													vDbNum = vdbDushuString;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else if (flagString.equals("1")) {
				// Tab 1 repeats the year and month test on the second pair of date pickers.
				Date beginDate = begintime2DateEdit.getDate();
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(beginDate);
				int beginyear = beginCalendar.get(Calendar.YEAR);
				int beginmon = beginCalendar.get(Calendar.MONTH);

				Date endDate = endtime2DateEdit.getDate();
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(endDate);
				int endyear = endCalendar.get(Calendar.YEAR);
				int endmon = endCalendar.get(Calendar.MONTH);
				if (beginyear > endyear) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else if (beginyear == endyear && beginmon > endmon) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else {
					String pcurDushuString = psdDataEditText.getText()
							.toString().trim();
					if (pcurDushuString.equals("")) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "请输入峰时段电量。");
						return false;
					} else if (!FormCheck.isDigit(pcurDushuString)) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "峰时段电量必须为数字。");
						return false;
					} else {
						// Integer.parseInt rejects decimals such as "12.5", and values above
						// Integer.MAX_VALUE such as "3000000000", before the 10-character test is
						// reached.
						try {
							Integer.parseInt(pcurDushuString);
						} catch (Exception e) {
							MessageBox.showMessageDialog(
									LadderCalculatorActivity.this,
									activityNameString, "峰时段电量必须为正整数。");
							psdDataEditText.setText("");
							return false;
						}
						if (pcurDushuString.length() > 10) {
							MessageBox.showMessageDialog(
									LadderCalculatorActivity.this,
									activityNameString, "峰时段电量位数不能大于10位。");
							psdDataEditText.setText("");
							return false;
						} else {
							// The user-code test sits after the first usage value, the same as on
							// tab 0.
							if (userCode.equals("") || userCode == null) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString,
										"无用户数据或用户为非住宅用户。");
								return false;
							} else {
								// Usage values are stored without comparing them to
								// pEndNum/nEndNum/vEndNum.
								pSdNum = pcurDushuString;
							}
							// Second usage value, checked for presence, digits, int parsing and
							// length.
							String ndbDushuString = nsdDataEditText.getText()
									.toString().trim();
							if (ndbDushuString.equals("")) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString, "请输入平时段电量。");
								return false;
							} else if (!FormCheck.isDigit(ndbDushuString)) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString, "平时段电量必须为数字。");
								return false;
							} else {
								try {
									Integer.parseInt(ndbDushuString);
								} catch (Exception e) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString, "平时段电量必须为正整数。");
									nsdDataEditText.setText("");
									return false;
								}
								if (ndbDushuString.length() > 10) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString,
											"平时段电量位数不能大于10位。");
									nsdDataEditText.setText("");
									return false;
								} else {
									nSdNum = ndbDushuString;
								}
								// Third usage value; storing it completes tab 1 validation.
								String vdbDushuString = vsdDataEditText
										.getText().toString().trim();
								if (vdbDushuString.equals("")) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString, "请输入谷时段电量。");
									return false;
								} else if (!FormCheck.isDigit(vdbDushuString)) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString, "谷时段电量必须为数字。");
									return false;
								} else {
									try {
										Integer.parseInt(vdbDushuString);
									} catch (Exception e) {
										MessageBox.showMessageDialog(
												LadderCalculatorActivity.this,
												activityNameString,
												"谷时段电量必须为正整数。");
										vsdDataEditText.setText("");
										return false;
									}
									if (vdbDushuString.length() > 10) {
										MessageBox.showMessageDialog(
												LadderCalculatorActivity.this,
												activityNameString,
												"谷时段电量位数不能大于10位。");
										vsdDataEditText.setText("");
										return false;
									} else {
										vSdNum = vdbDushuString;
									}
								}
							}
						}
					}
				}
			}
			// Reached when every field passed, or when the tab index matched neither branch.
			return true;
		}

		// Validation and request for tsFlag "0". Tab 0 takes one decimal meter reading checked
		// against the 50000 cap and against endNum. Tab 1 takes one int usage amount checked only
		// against the cap. Both send it as chkValue, with the tab index as comFlag.
		private boolean calculate() {
			UserView userView = ((GDMAApplication) getApplication())
					.getUserView();

			String userCode = userView.getUserCode();
			String reAddQuan = endNum;// 指上期读数
			String flagString = String.valueOf(mTabHost.getCurrentTab());
			// Year and month order is checked the same way as in check.
			if (flagString.equals("0")) {
				Date beginDate = begintime1DateEdit.getDate();
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(beginDate);
				int beginyear = beginCalendar.get(Calendar.YEAR);
				int beginmon = beginCalendar.get(Calendar.MONTH);

				Date endDate = endtime1DateEdit.getDate();
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(endDate);
				int endyear = endCalendar.get(Calendar.YEAR);
				int endmon = endCalendar.get(Calendar.MONTH);
				if (beginyear > endyear) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else if (beginyear == endyear && beginmon > endmon) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else {
					String dbCurDuShu = dbCurDataEditText.getText().toString()
							.trim();
					if (dbCurDuShu.equals("")) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "请输入当前电表读数。");
						return false;
					} else if (!FormCheck.isDigit(dbCurDuShu)) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "当前电表读数必须为数字。");
						dbCurDataEditText.setText("");
						return false;
					} else {
						// Rejects a leading '-' and input that fails checkbit before any number is
						// parsed.
						String iString = String.valueOf(dbCurDuShu.charAt(0));
						if (iString.equals("-")
								|| !FormCheck.checkbit(dbCurDuShu)) {
							MessageBox.showMessageDialog(
									LadderCalculatorActivity.this,
									activityNameString,
									"当前电表读数必须为正数且小数位数不能多于四位。");
							dbCurDataEditText.setText("");
							return false;
						} else if (dbCurDuShu.length() > 10) {
							MessageBox.showMessageDialog(
									LadderCalculatorActivity.this,
									activityNameString, "当前电表读数位数不能大于10位。");
							dbCurDataEditText.setText("");
							return false;
						} else {
							// The float pass enforces the 50000 cap and gives a first
							// below-previous test; isBelowPreviousReading then repeats the
							// comparison exactly. Near 10000, values that differ only in the
							// fourth decimal can round to the same float.
							float current = Float.parseFloat(dbCurDuShu);
							float last = Float.parseFloat(endNum);
							// Example: "50000" passes and "50000.1" is rejected.
							if (current > 50000f) {
								MessageBox
										.showMessageDialog(
												LadderCalculatorActivity.this,
												activityNameString,
												"您输入的当前电表读数不符合实际情况（当前电表读数应大于上次平电表读数，且不超过50000），请重新输入。");
								dbCurDataEditText.setText("");
								return false;
							} else if (current < last) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString, "当前读数小于上期读数，不能计算。");
								dbCurDataEditText.setText("");
								return false;
							}
							// The request goes out only when a user code exists and the exact
							// BigDecimal comparison passes.
							if (userCode.equals("") || userCode == null) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString,
										"无用户数据或用户为非住宅用户。");
								return false;
							} else {
								if (isBelowPreviousReading(reAddQuan, dbCurDuShu)) {

									return false;
								} else {
									String beginTimeVal1 = begintime1DateEdit
											.getQueryDate();
									String endTimeVal1 = endtime1DateEdit
											.getQueryDate();
									// Seven names with the seven values below in the same order.
									// The reading goes in chkValue and endNum is echoed back.
									String[] nameStrings = { "method",
											"chkValue", "tsFlag", "comFlag",
											"endNum", "startTime", "endTime" };
									String[] paramStrings = { "getLadderCom",
											dbCurDuShu, tsFlag, flagString,
											endNum,
											beginTimeVal1.replace("/", "-"),
											endTimeVal1.replace("/", "-") };
									try {
										HttpService.getInstance()
												.callService(
														LadderCalculatorActivity.this,
														"userComLadderBill",
														nameStrings,
														paramStrings,
														onServiceResponse);
									} catch (UnsupportedEncodingException e) {
										MessageBox
												.showMessageDialog(
														LadderCalculatorActivity.this,
														activityNameString,
														"抱歉，网络服务出错，请您稍后重试。");
									}
								}
							}
						}
					}
				}
			} else if (flagString.equals("1")) {
				Date beginDate = begintime2DateEdit.getDate();
				Calendar beginCalendar = Calendar.getInstance();
				beginCalendar.setTime(beginDate);
				int beginyear = beginCalendar.get(Calendar.YEAR);
				int beginmon = beginCalendar.get(Calendar.MONTH);

				Date endDate = endtime2DateEdit.getDate();
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(endDate);
				int endyear = endCalendar.get(Calendar.YEAR);
				int endmon = endCalendar.get(Calendar.MONTH);
				if (beginyear > endyear) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else if (beginyear == endyear && beginmon > endmon) {
					MessageBox.showMessageDialog(
							LadderCalculatorActivity.this, activityNameString,
							"开始日期应小于结束日期，请重新选择。");
					return false;
				} else {
					// Tab 1 in mode "0": a single usage amount, checked for presence, digits and
					// length, then parsed as an int.
					String dbCurDuShu = dbCurData1EditText.getText().toString()
							.trim();
					if (dbCurDuShu.equals("")) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "请输入当前电量。");
						return false;
					} else if (!FormCheck.isDigit(dbCurDuShu)) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "当前电量必须为数字。");
						dbCurData1EditText.setText("");
						return false;
					} else if (dbCurDuShu.length() > 10) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "当前电量位数不能多余10位。");
						dbCurData1EditText.setText("");
						return false;
					} else {
						int current = Integer.parseInt(dbCurDuShu);
						// Same 50000 cap as tab 0; no comparison with endNum follows on this tab.
						if (current > 50000) {
							MessageBox
									.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString,
											"您输入的当前电量不符合实际情况（当前电量应大于上次平电表读数，且不超过50000），请重新输入。");
							dbCurData1EditText.setText("");
							return false;
						} else {

							try {
								Integer.parseInt(dbCurDuShu);
							} catch (Exception e) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString, "当前电量必须为正整数。");
								dbCurData1EditText.setText("");
								return false;
							}
							if (userCode.equals("") || userCode == null) {
								MessageBox.showMessageDialog(
										LadderCalculatorActivity.this,
										activityNameString,
										"无用户数据或用户为非住宅用户。");
								return false;
							} else {
								String beginTimeVal2 = begintime2DateEdit
										.getQueryDate();
								String endTimeVal2 = endtime2DateEdit
										.getQueryDate();
								// Same seven-parameter request; comFlag is "1" and endNum is still
								// included.
								String[] nameStrings = { "method", "chkValue",
										"tsFlag", "comFlag", "endNum",
										"startTime", "endTime" };
								String[] paramStrings = { "getLadderCom",
										dbCurDuShu, tsFlag, flagString, endNum,
										beginTimeVal2.replace("/", "-"),
										endTimeVal2.replace("/", "-") };
								try {
									HttpService.getInstance().callService(
											LadderCalculatorActivity.this,
											"userComLadderBill", nameStrings,
											paramStrings, onServiceResponse);
								} catch (UnsupportedEncodingException e) {
									MessageBox.showMessageDialog(
											LadderCalculatorActivity.this,
											activityNameString,
											"抱歉，网络服务出错，请您稍后重试。");
								}
							}
						}
					}
				}
			}

			// Also returned after a callService attempt, whether or not it threw.
			return true;
		}

		// Shows the below-previous dialog and returns true when the current value is strictly less
		// than the previous one. Example: previous "100", current "99.9999" gives true; equal
		// values give false.
		private boolean isBelowPreviousReading(String reAddQuan, String curDushuString) {
			BigDecimal prevValue = new BigDecimal(reAddQuan);
			BigDecimal curValue = new BigDecimal(curDushuString);
			boolean back = false;
			if (curValue.compareTo(prevValue) < 0) {
				MessageBox.showMessageDialog(LadderCalculatorActivity.this,
						activityNameString, "当前读数小于上期读数，不能计算。");
				back = true;
			}
			return back;
		}

	};

	/**
	 * Handles replies to submits. It resets the layout for an expired login, shows the tip panel
	 * for meterClass "N", and otherwise re-reads tsFlag, updates the visible rows and redraws the
	 * tier table. Unlike init's handler, it does not refresh the user-info fields or endNum.
	 */
	HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		@Override
		protected void init() {
			// Gives the handler this activity as its context before it is used.
			setContext(LadderCalculatorActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse response) {
			// The list's first object carries every field the screen reads.
			String result = Util.getJsonValue(json, "result");
			JSONArray detail = json.optJSONArray("list");
			// An expired login puts the single-value rows back on screen; the result table is left
			// as it was.
			if (result.equals("invalid")) {
				MessageBox.showMessageDialog(LadderCalculatorActivity.this,
						activityNameString, "登录已失效，请重新登录。");
				pDbDataLinearLayout.setVisibility(View.GONE);
				nDbDataLinearLayout.setVisibility(View.GONE);
				vDbDataLinearLayout.setVisibility(View.GONE);
				pSdDataLinearLayout.setVisibility(View.GONE);
				nSdDataLinearLayout.setVisibility(View.GONE);
				vSdDataLinearLayout.setVisibility(View.GONE);
				dbCurDataLinearLayout.setVisibility(View.VISIBLE);// 非分时
				dbCurData1LinearLayout.setVisibility(View.VISIBLE);
				return false;
			} else {
				JSONObject svc = detail.optJSONObject(0);
				// The dialog is only a notice; processing continues with svc below.
				if (svc == null || svc.length() == 0 || svc.equals("")) {
					MessageBox.showMessageDialog(LadderCalculatorActivity.this,
							activityNameString, "抱歉，无法连接服务器，请您稍后重试。");
				}
				// A meterClass of "N" swaps the calculator panel for the tip panel and skips the
				// table.
				if (Util.getJsonValue(svc, "meterClass").equals("N")) {
					String tips = "尊敬的用户，您的电费计算还未实行阶梯电价。";
					content.setVisibility(View.GONE);
					content1.setVisibility(View.VISIBLE);
					textView.setText(tips);
					return false;
				} else {
					content1.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);

					// Example: "" and "0" both become "0", while "1" stays "1". The new flag can
					// switch the layout between submits.
					tsFlag = (Util.getJsonValue(svc, "tsFlag").equals("0") || Util
							.getJsonValue(svc, "tsFlag").equals("")) ? "0"
							: Util.getJsonValue(svc, "tsFlag");
					if (tsFlag.equals("0")) {// ///当阶梯计算类型为非分时
						tsflag1.setVisibility(View.GONE);
						istsflag1.setVisibility(View.GONE);
						pDbDataLinearLayout.setVisibility(View.GONE);
						nDbDataLinearLayout.setVisibility(View.GONE);
						vDbDataLinearLayout.setVisibility(View.GONE);
						pSdDataLinearLayout.setVisibility(View.GONE);
						nSdDataLinearLayout.setVisibility(View.GONE);
						vSdDataLinearLayout.setVisibility(View.GONE);
						upContentLayout.setVisibility(View.GONE);
						dbCurDataLinearLayout.setVisibility(View.VISIBLE);// 非分时
						dbCurData1LinearLayout.setVisibility(View.VISIBLE);
						// Shows the stored endNum again; this handler does not re-read endNum from
						// the reply.
						endNumTextView.setText(endNum);
					} else {
						tsflag0.setVisibility(View.GONE);
						pDbDataLinearLayout.setVisibility(View.VISIBLE);// 分时
						nDbDataLinearLayout.setVisibility(View.VISIBLE);// 分时
						vDbDataLinearLayout.setVisibility(View.VISIBLE);// 分时
						pSdDataLinearLayout.setVisibility(View.VISIBLE);// 分时
						nSdDataLinearLayout.setVisibility(View.VISIBLE);// 分时
						vSdDataLinearLayout.setVisibility(View.VISIBLE);// 分时
						dbCurDataLinearLayout.setVisibility(View.GONE);// 非分时
						dbCurData1LinearLayout.setVisibility(View.GONE);// 非分时

						// In non-"0" mode the previous readings are refreshed for the next check
						// run, but their text views are not.
						pEndNum = Util.getJsonValue(svc, "pEndNum");
						nEndNum = Util.getJsonValue(svc, "nEndNum");
						vEndNum = Util.getJsonValue(svc, "vEndNum");
					}
					// Fills the table for the tsFlag just set and draws a new check code.
					getLadderList(svc);
					return true;
				}
			}
		}
	};

	/**
	 * Sets all four date pickers to the current instant, since adding zero months leaves the
	 * calendar unchanged, then requests the account data with an empty method. Its handler is the
	 * only place that sets endNum and the user-info fields.
	 */
	private void init() {
		Date endTime = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.add(GregorianCalendar.MONTH, 0);
		Date beginTime = calendar.getTime();

		begintime1DateEdit.setDate(beginTime);
		endtime1DateEdit.setDate(endTime);
		begintime2DateEdit.setDate(beginTime);
		endtime2DateEdit.setDate(endTime);
		// One name and one value; an empty method selects the initial data request, separate from
		// "getLadderCom" used on submit.
		String[] nameString = { "method" };
		String[] paramString = { "" };
		// Handles the first reply. It does everything onServiceResponse does and also fills the
		// account fields and endNum, and it shows pEndNum/nEndNum/vEndNum on screen.
		HttpServiceHandler onService = new HttpServiceHandler() {
			@Override
			protected void init() {
				setContext(LadderCalculatorActivity.this);
			}

			@Override
			public boolean handlerJSONResponse(JSONObject json,
					HttpResponse response) {
				String result = Util.getJsonValue(json, "result");
				JSONArray detail = json.optJSONArray("list");
				if (result.equals("invalid")) {
					MessageBox.showMessageDialog(LadderCalculatorActivity.this,
							activityNameString, "登录已失效，请重新登录。");
					pDbDataLinearLayout.setVisibility(View.GONE);
					nDbDataLinearLayout.setVisibility(View.GONE);
					vDbDataLinearLayout.setVisibility(View.GONE);
					pSdDataLinearLayout.setVisibility(View.GONE);
					nSdDataLinearLayout.setVisibility(View.GONE);
					vSdDataLinearLayout.setVisibility(View.GONE);
					dbCurDataLinearLayout.setVisibility(View.VISIBLE);// 非分时
					dbCurData1LinearLayout.setVisibility(View.VISIBLE);

					return false;
				} else {
					JSONObject svc = detail.optJSONObject(0);
					// Only shows a notice; svc is still read below.
					if (svc == null || svc.length() == 0 || svc.equals("")) {
						MessageBox.showMessageDialog(
								LadderCalculatorActivity.this,
								activityNameString, "抱歉，无法连接服务器，请您稍后重试。");
					}
					if (Util.getJsonValue(svc, "meterClass").equals("N")) {
						String tips = "尊敬的用户，您的电费计算还未实行阶梯电价。";
						content.setVisibility(View.GONE);
						content1.setVisibility(View.VISIBLE);
						textView.setText(tips);
						return false;
					} else {
						content1.setVisibility(View.GONE);
						content.setVisibility(View.VISIBLE);
						UserView userView = ((GDMAApplication) getApplication())
								.getUserView();

						// Normalizes tsFlag the same way as onServiceResponse; this is the first
						// point where tsFlag is set.
						tsFlag = (Util.getJsonValue(svc, "tsFlag").equals("0") || Util
								.getJsonValue(svc, "tsFlag").equals("")) ? "0"
								: Util.getJsonValue(svc, "tsFlag");
						// Label shown for the billing mode: "0" gives one label and any other flag
						// gives the other.
						String tsInfo;
						if (tsFlag.equals("0")) {
							tsInfo = "非分时计费";
						} else {
							tsInfo = "分时计费";
						}
						// Read in both modes; calculate later parses it as a float, so the reply
						// must carry a numeric endNum for tsFlag "0".
						endNum = Util.getJsonValue(svc, "endNum");
						// User code and name come from the application's UserView, not from the
						// reply.
						userCodeTextView.setText(userView.getUserCode());
						userNameTextView.setText(userView.getUserName());
						assetsNoTextView.setText(Util
								.getJsonValue(svc, "assetsNo"));
						monTextView.setText(Util.getJsonValue(svc, "mon"));
						preMoneyTextView.setText(Util.getJsonValue(svc,
								"preMoney"));
						tsInfoTextView.setText(tsInfo);
						factorNumTextView.setText(Util.getJsonValue(svc,
								"factorNum"));

						if (tsFlag.equals("0")) {// ///当阶梯计算类型为非分时
							tsflag1.setVisibility(View.GONE);
							istsflag1.setVisibility(View.GONE);
							pDbDataLinearLayout.setVisibility(View.GONE);
							nDbDataLinearLayout.setVisibility(View.GONE);
							vDbDataLinearLayout.setVisibility(View.GONE);
							pSdDataLinearLayout.setVisibility(View.GONE);
							nSdDataLinearLayout.setVisibility(View.GONE);
							vSdDataLinearLayout.setVisibility(View.GONE);
							upContentLayout.setVisibility(View.GONE);
							dbCurDataLinearLayout.setVisibility(View.VISIBLE);// 非分时
							dbCurData1LinearLayout.setVisibility(View.VISIBLE);
							endNumTextView.setText(endNum);
						} else {
							tsflag0.setVisibility(View.GONE);
							pDbDataLinearLayout.setVisibility(View.VISIBLE);// 分时
							nDbDataLinearLayout.setVisibility(View.VISIBLE);// 分时
							vDbDataLinearLayout.setVisibility(View.VISIBLE);// 分时
							pSdDataLinearLayout.setVisibility(View.VISIBLE);// 分时
							nSdDataLinearLayout.setVisibility(View.VISIBLE);// 分时
							vSdDataLinearLayout.setVisibility(View.VISIBLE);// 分时
							dbCurDataLinearLayout.setVisibility(View.GONE);// 非分时
							dbCurData1LinearLayout.setVisibility(View.GONE);// 非分时

							// Kept in the fields for check and also shown in their text views.
							pEndNum = Util.getJsonValue(svc, "pEndNum");
							nEndNum = Util.getJsonValue(svc, "nEndNum");
							vEndNum = Util.getJsonValue(svc, "vEndNum");
							pEndNumTextView.setText(pEndNum);
							nEndNumTextView.setText(nEndNum);
							vEndNumTextView.setText(vEndNum);
						}
						getLadderList(svc);
						return true;
					}
				}
			}
		};

		// This catch takes any Exception, not only an encoding failure, and shows the same
		// network-error dialog.
		try {
			HttpService.getInstance().callService(this, "userComLadderBill",
					nameString, paramString, onService);
		} catch (Exception e) {
			MessageBox.showMessageDialog(LadderCalculatorActivity.this,
					activityNameString, "抱歉，网络服务出错，请您稍后重试。");
		}
	}

	/**
	 * Fills the result table from one reply object. It builds range labels from the tier limits;
	 * prices go through Util.getDecimal with 5 and amounts with 2. In non-"0" mode it also fills
	 * the three per-component rows with raw reply text. It clears and redraws the check code
	 * first, so each new result needs a fresh code.
	 */
	private void getLadderList(JSONObject svc) {
		// ////阶梯数据显示
		checkCodeEditText.setText("");
		imageView.refresh();
		String ladderlimit1 = "";
		// Tier 1 label is "0~" plus the first limit; it stays empty when ladderLimit1 is empty.
		if (Util.getJsonValue(svc, "ladderLimit1").equals("")
				|| Util.getJsonValue(svc, "ladderLimit1") == null) {
		} else {
			ladderlimit1 = "0~" + Util.getJsonValue(svc, "ladderLimit1");
		}
		String ladderlimit2 = "";
		if (Util.getJsonValue(svc, "ladderLimit2").equals("")
				|| Util.getJsonValue(svc, "ladderLimit2") == null) {
		} else {
			// Example: limits 200 and 400 give "0~200", "201~400" and "401及以上". ladderLimit1 must
			// parse as an int whenever ladderLimit2 is present, and likewise ladderLimit2 for tier
			// 3.
			ladderlimit2 = (Integer.parseInt(Util.getJsonValue(svc,
					"ladderLimit1")) + 1)
					+ "~"
					+ Util.getJsonValue(svc, "ladderLimit2");
		}
		String ladderlimit3 = "";
		if (Util.getJsonValue(svc, "ladderLimit3").equals("")
				|| Util.getJsonValue(svc, "ladderLimit3") == null) {
		} else {
			ladderlimit3 = (Integer.parseInt(Util.getJsonValue(svc,
					"ladderLimit2")) + 1) + "及以上";
		}
		// Mode "0" fills only the three tier rows and the totals.
		if (tsFlag.equals("0")) {
			ladderlimit1TextView.setText(ladderlimit1);
			ladderPower1TextView.setText(Util.getJsonValue(svc, "ladderPower1"));
			ladderPrice1TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderPrice1"), 5));
			ladderMoney1TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderMoney1"), 2));

			ladderlimit2TextView.setText(ladderlimit2);
			ladderPower2TextView.setText(Util.getJsonValue(svc, "ladderPower2"));
			ladderPrice2TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderPrice2"), 5));
			ladderMoney2TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderMoney2"), 2));

			ladderlimit3TextView.setText(ladderlimit3);
			ladderPower3TextView.setText(Util.getJsonValue(svc, "ladderPower3"));
			ladderPrice3TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderPrice3"), 5));
			ladderMoney3TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderMoney3"), 2));

			totalPowerTextView.setText(Util.getJsonValue(svc, "totalPower"));
			totalMoneyTextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "totalMoney"), 2));

		} else {
			// The per-component rows are shown as received from the reply, without
			// Util.getDecimal.
			pWritePowerTextView.setText(Util
					.getJsonValue(svc, "pWritePower"));
			pPriceTextView.setText(Util.getJsonValue(svc, "pPrice"));
			pTotalMoneyTextView
					.setText(Util.getJsonValue(svc, "pTotalMoney"));
			nWritePowerTextView.setText(Util
					.getJsonValue(svc, "nWritePower"));
			nPriceTextView.setText(Util.getJsonValue(svc, "nPrice"));
			nTotalMoneyTextView
					.setText(Util.getJsonValue(svc, "nTotalMoney"));
			vWritePowerTextView.setText(Util
					.getJsonValue(svc, "vWritePower"));
			vPriceTextView.setText(Util.getJsonValue(svc, "vPrice"));
			vTotalMoneyTextView
					.setText(Util.getJsonValue(svc, "vTotalMoney"));
			// The tier rows and totals are filled the same way in both modes.
			ladderlimit1TextView.setText(ladderlimit1);
			ladderPower1TextView.setText(Util.getJsonValue(svc, "ladderPower1"));
			ladderPrice1TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderPrice1"), 5));
			ladderMoney1TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderMoney1"), 2));
			ladderlimit2TextView.setText(ladderlimit2);
			ladderPower2TextView.setText(Util.getJsonValue(svc, "ladderPower2"));
			ladderPrice2TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderPrice2"), 5));
			ladderMoney2TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderMoney2"), 2));
			ladderlimit3TextView.setText(ladderlimit3);
			ladderPower3TextView.setText(Util.getJsonValue(svc, "ladderPower3"));
			ladderPrice3TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderPrice3"), 5));
			ladderMoney3TextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "ladderMoney3"), 2));
			totalPowerTextView.setText(Util.getJsonValue(svc, "totalPower"));
			totalMoneyTextView.setText(Util.getDecimal(
					Util.getJsonValue(svc, "totalMoney"), 2));
		}
	}

	/**
	 * Called from onCreate before the other lookups. setup() is required before addTab on a
	 * TabHost found by id.
	 */
	private void initTab() {
		mTabHost = (TabHost) findViewById(R.id.ladderTabhost);
		mTabHost.setup();

		View dbDataTab = LayoutInflater.from(this).inflate(R.layout.tabmini,
				null);
		((TextView) dbDataTab.findViewById(R.id.tab_label)).setText("输入电表读数");

		View ydDataTab = LayoutInflater.from(this).inflate(R.layout.tabmini,
				null);
		((TextView) ydDataTab.findViewById(R.id.tab_label)).setText("输入用电量");

		// Tab order fixes the indexes: "dbData" is 0 (meter readings) and "ydData" is 1 (usage).
		// compute, check and calculate compare getCurrentTab() with "0" and "1", so reordering
		// these calls swaps the meaning.
		mTabHost.addTab(mTabHost.newTabSpec("dbData").setIndicator(dbDataTab)
				.setContent(R.id.dbData));
		mTabHost.addTab(mTabHost.newTabSpec("ydData").setIndicator(ydDataTab)
				.setContent(R.id.ydData));

		// The listener is registered after this, so the initial selection does not call
		// onTabChanged while tsFlag is still unset.
		mTabHost.setCurrentTab(0);

		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Clears the result table on every tab switch so results from the other tab are not shown.
	 * Mode "0" clears the tier rows and totals; other modes also clear the per-component rows.
	 * Inputs and the check code are left as they are.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (tsFlag.equals("0")) {
			ladderlimit1TextView.setText("");
			ladderPower1TextView.setText("");
			ladderPrice1TextView.setText("");
			ladderMoney1TextView.setText("");

			ladderlimit2TextView.setText("");
			ladderPower2TextView.setText("");
			ladderPrice2TextView.setText("");
			ladderMoney2TextView.setText("");

			ladderlimit3TextView.setText("");
			ladderPower3TextView.setText("");
			ladderPrice3TextView.setText("");
			ladderMoney3TextView.setText("");

			totalPowerTextView.setText("");
			totalMoneyTextView.setText("");
		} else {
			pWritePowerTextView.setText("");
			pPriceTextView.setText("");
			pTotalMoneyTextView.setText("");
			nWritePowerTextView.setText("");
			nPriceTextView.setText("");
			nTotalMoneyTextView.setText("");
			vWritePowerTextView.setText("");
			vPriceTextView.setText("");
			vTotalMoneyTextView.setText("");

			ladderlimit1TextView.setText("");
			ladderPower1TextView.setText("");
			ladderPrice1TextView.setText("");
			ladderMoney1TextView.setText("");

			ladderlimit2TextView.setText("");
			ladderPower2TextView.setText("");
			ladderPrice2TextView.setText("");
			ladderMoney2TextView.setText("");

			ladderlimit3TextView.setText("");
			ladderPower3TextView.setText("");
			ladderPrice3TextView.setText("");
			ladderMoney3TextView.setText("");

			totalPowerTextView.setText("");
			totalMoneyTextView.setText("");
		}
	}
}
