/*
 * Holds the logged-in user's profile as strings read from the server's user JSON by getInstance.
 * Telephone and email can change in place through their setters; the other fields change only when
 * a new instance is built.
 */
package com.highsoft.gzmobile.common;

import org.json.JSONObject;

/**
 * 当前登录用户的信息，由服务器返回的用户JSON生成。
 */
public class UserView {

	/** 客户编号 */
	private String userCode;
	/** 客户名称 */
	private String userName;
	/** 地区编码 */
	private String areaCode;
	/** 区县编码 */
	private String areaSubCode;
	/** 营业所编码 */
	private String areaSubBc;
	/** 营业厅编码 */
	private String areaSubBusiCode;
	/** 用电地址 */
	private String address;
	/** 证件号码 */
	private String cardId;
	/** 联系人 */
	private String inTouch;
	/** 联系电话 */
	private String telephone;
	/** 电子邮箱 */
	private String email;
	/** 联系地址 */
	private String touchAddress;
	/** 银行账号 */
	private String account;
	/** 银行户名 */
	private String accountName;
	/** 银行编码 */
	private String bankCode;
	/** 代扣账号 */
	private String dkAccount;
	/** 是否新客户，"1"为新客户 */
	private String isNew;

	/**
	 * 从服务器返回的用户JSON生成，缺少的键取空串。
	 */
	public static UserView getInstance(JSONObject json) {
		// Each field comes from the JSON key of the same name, so a new attribute needs a field, a
		// line here and a getter.
		UserView uv = new UserView();
		uv.userCode = Util.getJsonValue(json, "userCode");
		uv.userName = Util.getJsonValue(json, "userName");
		uv.areaCode = Util.getJsonValue(json, "areaCode");
		uv.areaSubCode = Util.getJsonValue(json, "areaSubCode");
		uv.areaSubBc = Util.getJsonValue(json, "areaSubBc");
		uv.areaSubBusiCode = Util.getJsonValue(json, "areaSubBusiCode");
		uv.address = Util.getJsonValue(json, "address");
		uv.cardId = Util.getJsonValue(json, "cardId");
		uv.inTouch = Util.getJsonValue(json, "inTouch");
		uv.telephone = Util.getJsonValue(json, "telephone");
		uv.email = Util.getJsonValue(json, "email");
		uv.touchAddress = Util.getJsonValue(json, "touchAddress");
		uv.account = Util.getJsonValue(json, "account");
		uv.accountName = Util.getJsonValue(json, "accountName");
		uv.bankCode = Util.getJsonValue(json, "bankCode");
		uv.dkAccount = Util.getJsonValue(json, "dkAccount");
		uv.isNew = Util.getJsonValue(json, "isNew");
		return uv;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getUserName() {
		return userName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaSubCode() {
		return areaSubCode;
	}

	public String getAreaSubBc() {
		return areaSubBc;
	}

	public String getAreaSubBusiCode() {
		return areaSubBusiCode;
	}

	public String getAddress() {
		return address;
	}

	public String getCardId() {
		return cardId;
	}

	public String getInTouch() {
		return inTouch;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getEmail() {
		return email;
	}

	public String getTouchAddress() {
		return touchAddress;
	}

	public String getAccount() {
		return account;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getdkAccount() {
		return dkAccount;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
