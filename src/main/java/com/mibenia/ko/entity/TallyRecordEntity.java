/*
 * Carries one record as twenty String fields with getters and setters that store and return values
 * unchanged. Implementing Serializable lets an instance go through Java object serialization as a
 * whole. Because every field is a String, money, rates and dates round-trip exactly as the text
 * that was set, and any unset field stays null.
 */
package com.mibenia.ko.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or renaming a field changes it, and copies serialized earlier then fail to read back.
 */
public class TallyRecordEntity implements Serializable {

	/**
	 * No field is transient, so serialization writes every one of them, including the five
	 * ...String fields further down.
	 */
	private String logo;
	private String accid;
	private String alert;
	private String tel;
	private String pingtai;
	private String chanpin;
	private String money;
	private String lilv;
	private String qixian;
	private String qixiandanwei;
	private String qixiriqi;
	private String huankuanriqi;
	private String changetime;
	private String huankuanfangshi;
	private String schedulesid;

	private String jxllString;
	private String jxjeString;
	private String jdString;
	private String hkjdString;
	private String yqsyString;

	public String getSchedulesid() {
		return schedulesid;
	}

	public void setSchedulesid(String schedulesid) {
		this.schedulesid = schedulesid;
	}

	public String getJxjeString() {
		return jxjeString;
	}

	public void setJxjeString(String jxjeString) {
		this.jxjeString = jxjeString;
	}

	public String getJxllString() {
		return jxllString;
	}

	public void setJxllString(String jxllString) {
		this.jxllString = jxllString;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getYqsyString() {
		return yqsyString;
	}

	public void setYqsyString(String yqsyString) {
		this.yqsyString = yqsyString;
	}

	public String getHkjdString() {
		return hkjdString;
	}

	public void setHkjdString(String hkjdString) {
		this.hkjdString = hkjdString;
	}

	public String getJdString() {
		return jdString;
	}

	public void setJdString(String jdString) {
		this.jdString = jdString;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPingtai() {
		return pingtai;
	}

	public void setPingtai(String pingtai) {
		this.pingtai = pingtai;
	}

	public String getChanpin() {
		return chanpin;
	}

	public void setChanpin(String chanpin) {
		this.chanpin = chanpin;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getLilv() {
		return lilv;
	}

	public void setLilv(String lilv) {
		this.lilv = lilv;
	}

	public String getQixian() {
		return qixian;
	}

	public void setQixian(String qixian) {
		this.qixian = qixian;
	}

	public String getQixiandanwei() {
		return qixiandanwei;
	}

	public void setQixiandanwei(String qixiandanwei) {
		this.qixiandanwei = qixiandanwei;
	}

	public String getQixiriqi() {
		return qixiriqi;
	}

	public void setQixiriqi(String qixiriqi) {
		this.qixiriqi = qixiriqi;
	}

	public String getHuankuanriqi() {
		return huankuanriqi;
	}

	public void setHuankuanriqi(String huankuanriqi) {
		this.huankuanriqi = huankuanriqi;
	}

	public String getChangetime() {
		return changetime;
	}

	public void setChangetime(String changetime) {
		this.changetime = changetime;
	}

	public String getHuankuanfangshi() {
		return huankuanfangshi;
	}

	public void setHuankuanfangshi(String huankuanfangshi) {
		this.huankuanfangshi = huankuanfangshi;
	}
}
