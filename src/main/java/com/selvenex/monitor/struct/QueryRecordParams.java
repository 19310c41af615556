/*
 * Groups a UID with a year, month and day count for a record query.
 */
package com.selvenex.monitor.struct;

public class QueryRecordParams {
	private String mstrUID = null;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDayCount = 0;
	
	/**
	 * Values pass straight to the setters without range checks, so a month of 0 or 13 is stored as
	 * is.
	 */
	public QueryRecordParams(String strUID, int year, int month, int dayCount) {
		setUID(strUID);
		setYear(year);
		setMonth(month);
		setDayCount(dayCount);
	}

	public String getUID() {
		return mstrUID;
	}

	public void setUID(String strUID) {
		mstrUID = strUID;
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(int year) {
		this.mYear = year;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		this.mMonth = month;
	}

	public int getDayCount() {
		return mDayCount;
	}

	public void setDayCount(int dayCount) {
		this.mDayCount = dayCount;
	}
	
	
}
