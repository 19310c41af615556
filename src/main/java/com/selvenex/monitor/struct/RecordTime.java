/*
 * Immutable start and end pair for one record span; neither field has a setter.
 */
package com.selvenex.monitor.struct;

public class RecordTime {

	private long mlStartTime;
	private long mlEndTime;
	
	public RecordTime(long startTime, long endTime) {
		mlStartTime = startTime;
		mlEndTime = endTime;
	}
	
	public long getStartTime() {
		return mlStartTime;
	}
	public long getEndTime() {
		return mlEndTime;
	}
	
}
