/*
 * Opens the back camera for the scanner, shows its preview on the given SurfaceHolder and hands
 * one preview frame at a time to a handler for decoding.
 */
package com.code.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {

	private final Context mContext;
	private Camera mCamera = null;
	private boolean mbPreviewing = false;
	/** The handler and message the next preview frame goes to; cleared once it is sent. */
	private Handler mPreviewHandler = null;
	private int miPreviewMessage = 0;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			if (handler != null && data != null) {
				mPreviewHandler = null;
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(miPreviewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
		mContext = context;
	}

	/**
	 * Opens the camera, if not yet open, and shows its preview on holder.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no back camera");
			}
			mCamera.setDisplayOrientation(getDisplayOrientation());
		}
		mCamera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mbPreviewing) {
			mCamera.startPreview();
			mbPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mbPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewHandler = null;
			mbPreviewing = false;
		}
	}

	/**
	 * The next preview frame is sent to handler as message, with the frame's width in arg1, its
	 * height in arg2 and the NV21 data in obj.
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (mCamera != null && mbPreviewing) {
			mPreviewHandler = handler;
			miPreviewMessage = message;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * The luminance of a whole preview frame; a QR code is found wherever it lies in the frame.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	/** Turns the preview upright for the current screen rotation (back camera). */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int iDegrees = 0;
		switch (manager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			iDegrees = 90;
			break;
		case Surface.ROTATION_180:
			iDegrees = 180;
			break;
		case Surface.ROTATION_270:
			iDegrees = 270;
			break;
		default:
			break;
		}
		return (info.orientation - iDegrees + 360) % 360;
	}
}
