/*
 * Carries a UID with start and end times bounding an alarm search.
 */
package com.selvenex.monitor.struct;

public class OpenAlarmSearchParams {
	
	private String mstrUID = null;
	private long miStartTime = 0;
	private long miEndTime = 0;

	/**
	 * Start and end are stored as given; nothing checks that start comes before end.
	 */
	public OpenAlarmSearchParams(String strUID, long iStartTime, long iEndTime) {
		setUID(strUID);
		setStartTime(iStartTime);
		setEndTime(iEndTime);
	}
	
	public String getUID() {
		return mstrUID;
	}
	
	public void setUID(String strUID) {
		mstrUID = strUID;
	}
	
	public long getStartTime() {
		return miStartTime;
	}
	
	public void setStartTime(long iStartTime) {
		miStartTime = iStartTime;
	}
	
	public long getEndTime() {
		return miEndTime;
	}
	
	public void setEndTime(long iEndTime) {
		miEndTime = iEndTime;
	}

}
