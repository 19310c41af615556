/*
 * Describes a run of alarm timestamps for one UID: a start index and how many entries to take.
 */
package com.selvenex.monitor.struct;

public class GetAlarmTimestampParams {
	private String mstrUID = null;
	private int mnStartIndex = 0;
	private int mnCount = 0;

	/**
	 * Each argument goes through its setter unchecked, so a null UID or negative count is stored
	 * as given.
	 */
	public GetAlarmTimestampParams(String strUID, int iStartIdx, int iCount) {
		setUID(strUID);
		setStartIndex(iStartIdx);
		setCount(iCount);
	}
	
	public String getUID() {
		return mstrUID;
	}
	
	public void setUID(String uid) {
		mstrUID = uid;
	}
	
	public int getStartIndex() {
		return mnStartIndex;
	}
	
	public void setStartIndex(int startIndex) {
		mnStartIndex = startIndex;
	}
	
	public int getCount() {
		return mnCount;
	}
	
	public void setCount(int count) {
		mnCount = count;
	}
}
