/*
 * Holds one camera's identity, status, statistics and capability flags, which callers such as
 * CameraManager fill in field by field. analyzeCapability splits the mCapability bitmask into
 * separate 0/1 flag fields. clone gives a shallow copy whose String fields point to the same
 * immutable Strings. The static size and mode values are shared by all instances.
 */
package com.selvenex.monitor.struct;

import java.io.Serializable;

public class CameraInfo implements Serializable, Cloneable {
	@Override
    public Object clone() {
        CameraInfo sc = null;
        try {
            // CameraInfo implements Cloneable, so super.clone does not throw and the catch path is
            // not reached.
            sc = (CameraInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return sc;
    }
	
	private static final long serialVersionUID = 8414305581815852285L;
	
	/**
	 * BitmapTool reads these to size decoded frames; they are static and not final, so changing
	 * one resizes every later frame.
	 */
	public static int DEFAULT_WIDTH = 640;
    public static int DEFAULT_HEIGHT = 480;
    public static int WIDE_HEIGHT = 360;
    public static int CONNECT_MODE = 0;
    
	public String mstrUID = null;
	public String mstrTitle = null;
	public String mstrPassword = null;
	public int miOnlineStatus = 0;	 //在线状态
	public int miLastOnlineTimestamp = 0;
	public int miNatType = 0;
	public int mUserCount = 0;
	public int mRate72 = 0;
	public int mRate24 = 0;
	public int mRate1 = 0;
	public int mDelayTime = 0;
	public String mModel = "";
	public int mCapability = 0;
	public int mProtocol = 0;
	public int mVersion = 0;
	public boolean mbDirection = true;
	
	public int mBound = 0;					// 1 -- bound to this account, 0 -- public or authorized device
	public int mSetShared = 0;				// 0 -- private, 1 -- shared
	public int mSetPublic = 0;				// 0 -- private, 1 -- public
	
	public int mIsCardCamera = 0;			// 1 -- Media card camera
	public int mSupportSubVideo = 0;		// 1 -- Support sub video
	public int mSupportHD = 0;				// 1 -- Support High definition
	public int mSupportWiFi = 0;			// 1 -- Support WiFi
	public int mWideScreent = 0;			// 1 -- Wide screen
	public int mSupportAudio = 0;
	public int mSupportLocalImage = 0;
	public int mSupportZoom = 0;
	
	/**
	 * Reads the bits from the right: bit 0 is card camera, then sub video, HD, WiFi, wide screen,
	 * audio, local image, and bit 7 is zoom. The string length picks the case, so only bits up to
	 * the highest set one are written, and the higher flags keep their previous values. Example:
	 * 22 gives "10110", length 5, so wide 1, WiFi 0, HD 1, sub video 1, card 0.
	 */
	public void analyzeCapability()
	{
		String strFlag = Integer.toBinaryString(mCapability);
		switch(strFlag.length())
		{
		case 1:
			mIsCardCamera = Integer.parseInt(strFlag.substring(0, 1));
			break;
		case 2:
			mSupportSubVideo = Integer.parseInt(strFlag.substring(0, 1));
			mIsCardCamera = Integer.parseInt(strFlag.substring(1, 2));
			break;
		case 3:
			mSupportHD = Integer.parseInt(strFlag.substring(0, 1));
			mSupportSubVideo = Integer.parseInt(strFlag.substring(1, 2));
			mIsCardCamera = Integer.parseInt(strFlag.substring(2, 3));
			break;
		case 4:
			mSupportWiFi = Integer.parseInt(strFlag.substring(0, 1));
			mSupportHD = Integer.parseInt(strFlag.substring(1, 2));
			mSupportSubVideo = Integer.parseInt(strFlag.substring(2, 3));
			mIsCardCamera = Integer.parseInt(strFlag.substring(3, 4));
			break;
		case 5:
			mWideScreent = Integer.parseInt(strFlag.substring(0, 1));
			mSupportWiFi = Integer.parseInt(strFlag.substring(1, 2));
			mSupportHD = Integer.parseInt(strFlag.substring(2, 3));
			mSupportSubVideo = Integer.parseInt(strFlag.substring(3, 4));
			mIsCardCamera = Integer.parseInt(strFlag.substring(4, 5));
			break;
		case 6:
			mSupportAudio = Integer.parseInt(strFlag.substring(0, 1));
			mWideScreent = Integer.parseInt(strFlag.substring(1, 2));
			mSupportWiFi = Integer.parseInt(strFlag.substring(2, 3));
			mSupportHD = Integer.parseInt(strFlag.substring(3, 4));
			mSupportSubVideo = Integer.parseInt(strFlag.substring(4, 5));
			mIsCardCamera = Integer.parseInt(strFlag.substring(5, 6));
			break;
		case 7:
			mSupportLocalImage = Integer.parseInt(strFlag.substring(0, 1));
			mSupportAudio = Integer.parseInt(strFlag.substring(1, 2));
			mWideScreent = Integer.parseInt(strFlag.substring(2, 3));
			mSupportWiFi = Integer.parseInt(strFlag.substring(3, 4));
			mSupportHD = Integer.parseInt(strFlag.substring(4, 5));
			mSupportSubVideo = Integer.parseInt(strFlag.substring(5, 6));
			mIsCardCamera = Integer.parseInt(strFlag.substring(6, 7));
			break;
		case 8:
			mSupportZoom = Integer.parseInt(strFlag.substring(0, 1));
			mSupportLocalImage = Integer.parseInt(strFlag.substring(1, 2));
			mSupportAudio = Integer.parseInt(strFlag.substring(2, 3));
			mWideScreent = Integer.parseInt(strFlag.substring(3, 4));
			mSupportWiFi = Integer.parseInt(strFlag.substring(4, 5));
			mSupportHD = Integer.parseInt(strFlag.substring(5, 6));
			mSupportSubVideo = Integer.parseInt(strFlag.substring(6, 7));
			mIsCardCamera = Integer.parseInt(strFlag.substring(7, 8));
			break;
		// Values of 256 or more, and negative values whose binary string is 32 characters long,
		// change no flag at all.
		default:
			break;
		}
	}
}
