/*
 * Serializable bean holding one user message: title, content, remark, a lose-time string, level,
 * type, serial number and an enabled flag. It has plain getters and setters and no checks.
 */
package com.highsoft.gzmobile.common;

import java.io.Serializable;

public class UserMessageNotice implements Serializable{

	
	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable after changes to the
	 * class, as long as the value stays the same.
	 */
	private static final long serialVersionUID = -133843400058656327L;

	private String msgTitle;
	
	private String msgContent;
	
	private String msgRemark;
	
	/**
	 * Kept as a String, so no date format is checked or enforced here.
	 */
	private String msgLoseTime;
	
	private String msgLevel;
	
	private String msgType;

	/**
	 * This defaults to false until setEnbled is called.
	 */
	private boolean enbled;

	private String msgSn;
	
	public String getMsgLoseTime() {
		return msgLoseTime;
	}

	public void setMsgLoseTime(String msgLoseTime) {
		this.msgLoseTime = msgLoseTime;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgRemark() {
		return msgRemark;
	}

	public void setMsgRemark(String msgRemark) {
		this.msgRemark = msgRemark;
	}

	public String getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(String msgLevel) {
		this.msgLevel = msgLevel;
	}

	public boolean isEnbled() {
		return enbled;
	}

	public void setEnbled(boolean enbled) {
		this.enbled = enbled;
	}

	public String getMsgSn() {
		return msgSn;
	}

	public void setMsgSn(String msgSn) {
		this.msgSn = msgSn;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
