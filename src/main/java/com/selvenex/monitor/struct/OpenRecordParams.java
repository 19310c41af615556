/*
 * Holds a UID string and a year, month and day. They are set once by the constructor and only read
 * back through getters.
 */
package com.selvenex.monitor.struct;

public class OpenRecordParams {
	private String mstrUID = null;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	
	public OpenRecordParams(String strUID, int year, int month, int day) {
		mstrUID = strUID;
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	public String getUID() {
		return mstrUID;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getDay() {
		return mDay;
	}
}
