/*
 * Contract a decoding screen fulfils: supplying its camera manager, handler and viewfinder, and
 * accepting each decoded result with its bitmap.
 */
package com.code;

import android.graphics.Bitmap;
import android.os.Handler;

import com.code.camera.CameraManager;
import com.code.view.ViewfinderView;
import com.google.zxing.Result;

public interface IDecoderActivity {

	public CameraManager getCameraManager();

	public Handler getHandler();

	public void handleDecode(Result rawResult, Bitmap barcode);

	public ViewfinderView getViewfinder();
}
