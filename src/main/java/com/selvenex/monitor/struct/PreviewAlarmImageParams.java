/*
 * Bundles an ImageView with a UID and index naming one alarm image, so the target view travels
 * with the request.
 */
package com.selvenex.monitor.struct;

import android.widget.ImageView;

public class PreviewAlarmImageParams {
	/**
	 * Holds a reference to the view for as long as this object lives.
	 */
	private ImageView mImage = null;
	private String mstrUID = null;
	private int mnIndex = 0;

	public PreviewAlarmImageParams(ImageView image, String strUID, int iIndex) {
		setImage(image);
		setUID(strUID);
		setIndex(iIndex);
	}
	
	public String getUID() {
		return mstrUID;
	}
	public void setUID(String strUID) {
		mstrUID = strUID;
	}
	
	public int getIndex() {
		return mnIndex;
	}
	public void setIndex(int iIndex) {
		mnIndex = iIndex;
	}
	
	public ImageView getImage() {
		return mImage;
	}
	
	public void setImage(ImageView image) {
		mImage = image;
	}
	
}
