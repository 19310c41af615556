/*
 * The QR code scanner. Shows the camera preview under the viewfinder, hands preview frames one at
 * a time to a decode thread, and once a frame decodes, passes the result through
 * ResultHandlerFactory and returns its text to the caller as the "content" extra. A frame that
 * does not decode just asks for the next one.
 */
package com.code;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.code.camera.CameraManager;
import com.code.result.ResultHandler;
import com.code.result.ResultHandlerFactory;
import com.code.view.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selvenex.monitor.R;

import java.io.IOException;

public class CaptureActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback {

	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_DECODE_FAILED = 3;

	private CameraManager mCameraManager = null;
	private ViewfinderView mViewfinderView = null;
	/** Main thread: takes the decode thread's outcome for each frame. */
	private Handler mHandler = null;
	private HandlerThread mDecodeThread = null;
	private Handler mDecodeHandler = null;
	/** Used on the decode thread only. */
	private final MultiFormatReader mReader = new MultiFormatReader();
	private boolean mbHasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);
		mViewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder_view);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DECODE_SUCCEEDED:
					handleDecode((Result) msg.obj, null);
					break;
				case MSG_DECODE_FAILED:
					mCameraManager.requestPreviewFrame(mDecodeHandler, MSG_DECODE);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCameraManager = new CameraManager(getApplication());

		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};

		// The camera needs a surface to show its preview on; it is opened once the surface exists.
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		if (mbHasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		mCameraManager.stopPreview();
		mCameraManager.closeDriver();
		mDecodeThread.quit();
		mDecodeThread = null;
		mHandler.removeMessages(MSG_DECODE_SUCCEEDED);
		mHandler.removeMessages(MSG_DECODE_FAILED);
		if (!mbHasSurface) {
			((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			mCameraManager.openDriver(holder);
			mCameraManager.startPreview();
			mCameraManager.requestPreviewFrame(mDecodeHandler, MSG_DECODE);
		} catch (IOException | RuntimeException e) {
			// No camera, or it is in use: the scan ends without a result.
			Toast.makeText(this, getString(R.string.common_use_camera_failure), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Runs on the decode thread: looks for a code in one preview frame and tells the main thread
	 * whether one was found.
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				getCameraManager().buildLuminanceSource(data, width, height)));
		try {
			rawResult = mReader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			mReader.reset();
		}

		if (rawResult != null) {
			Message.obtain(getHandler(), MSG_DECODE_SUCCEEDED, rawResult).sendToTarget();
		} else {
			Message.obtain(getHandler(), MSG_DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mbHasSurface) {
			mbHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbHasSurface = false;
	}

	@Override
	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public ViewfinderView getViewfinder() {
		return mViewfinderView;
	}

	/**
	 * A code was found: its text, as the result handler gives it, goes back to the caller.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		Intent intent = new Intent();
		intent.putExtra("content", resultHandler.getDisplayContents().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
