/*
 * Holds one summary: five String totals and recordList, a list of TallyListEntity rows. It also
 * carries static endpoint URLs and label arrays. Both URLs are built at class load by adding fixed
 * paths to HttpUtil.URL.
 */
package com.mibenia.ko.entity;

import com.mibenia.ko.util.HttpUtil;

import java.util.List;

public class TallyEntity {

	public static final String getTallyUrl = HttpUtil.URL + "getTotalAcc";
	public static final String getRecordUrl = HttpUtil.URL + "getSPA";

	/**
	 * Type lists MonthType's four labels in order and then DayType's second label, so indexes 0 to
	 * 3 match MonthType, while DayType's entries sit at Type indexes 2 and 4. The first label ends
	 * in a space in both arrays, so string comparisons have to include it.
	 */
	public static String[] MonthType = { "等额本息 ", "等额本金", "到期还本息", "按月付息,到期还本" };
	public static String[] DayType = { "到期还本息", "按日计息,按月付息,到期还本" };
	public static String[] Type = { "等额本息 ", "等额本金", "到期还本息", "按月付息,到期还本",
			"按日计息,按月付息,到期还本" };

	private String dszeString;
	private String ztnumString;
	private String ljtzString;
	private String ljsyString;
	private String ljtbString;

	/**
	 * Null until setRecordList is called, which stores the caller's list reference without copying
	 * it.
	 */
	private List<TallyListEntity> recordList;

	public String getDszeString() {
		return dszeString;
	}

	public void setDszeString(String dszeString) {
		this.dszeString = dszeString;
	}

	public String getZtnumString() {
		return ztnumString;
	}

	public void setZtnumString(String ztnumString) {
		this.ztnumString = ztnumString;
	}

	public String getLjtzString() {
		return ljtzString;
	}

	public void setLjtzString(String ljtzString) {
		this.ljtzString = ljtzString;
	}

	public String getLjsyString() {
		return ljsyString;
	}

	public void setLjsyString(String ljsyString) {
		this.ljsyString = ljsyString;
	}

	public String getLjtbString() {
		return ljtbString;
	}

	public void setLjtbString(String ljtbString) {
		this.ljtbString = ljtbString;
	}

	public List<TallyListEntity> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<TallyListEntity> recordList) {
		this.recordList = recordList;
	}

}
