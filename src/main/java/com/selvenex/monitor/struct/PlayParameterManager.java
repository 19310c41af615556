/*
 * Process-wide holder for two playback choices, high quality and audio, created eagerly and shared
 * through getPlayMgr. All reads and writes go to one inner StreamPlayParameters object, and reset
 * turns high quality on and audio off.
 */
package com.selvenex.monitor.struct;

public class PlayParameterManager {
	private static PlayParameterManager instance = new PlayParameterManager();
	private StreamPlayParameters mParameters = null;

	private PlayParameterManager() {
		mParameters = new StreamPlayParameters();
	
	}

	public static PlayParameterManager getPlayMgr() {
		return instance;
	}
	
	public void reset() {
		if (mParameters != null) {
			mParameters.reset();
		}
	}
	
	public void setPlayQuality(boolean bParam) {
		if (mParameters != null) {
			mParameters.mbHightQuality = bParam;
		}
	}
	
	public boolean getPlayQuality() {
		// The constructor always creates mParameters and nothing clears it, so this default is
		// never returned.
		boolean bFlag = true;
		if (mParameters != null) 
			bFlag = mParameters.mbHightQuality;
		return bFlag;
	}

	public void setPlayAudio(boolean bParam) {
		if (mParameters != null) {
			mParameters.mbAudioPlay = bParam;
		}
	}
	
	public boolean getPlayAudio() {
		boolean bFlag = true;
		if (mParameters != null) 
			bFlag = mParameters.mbAudioPlay;
		return bFlag;
	}

	private class StreamPlayParameters {
		public boolean mbHightQuality = true;
		public boolean mbAudioPlay = false;
		public void reset() {
			mbHightQuality = true;
			mbAudioPlay = false;
		}
	}

}
