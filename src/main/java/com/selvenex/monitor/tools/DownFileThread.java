/*
 * Runs on a worker thread and streams an HTTP response body into the file named at construction, 4
 * KB at a time. It posts integer codes to the caller's Handler as it goes. interuptThread sets a
 * volatile flag from another thread, and run checks that flag after each read. Once the flag is
 * set, run sends no further message.
 */
package com.selvenex.monitor.tools;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from an address into a local file. It reports to the handler with what = the
 * percent done (0-100) each time that changes, -2 when the file is complete and -1 on failure.
 */
public class DownFileThread implements Runnable {
	/**
	 * Both codes are negative, so they cannot clash with a percent value: nRead and nTotal are
	 * both positive whenever a percent is sent.
	 */
	private static final int DOWNLOAD_FAIL = -1;
	private static final int DOWNLOAD_COMPLETE = -2;
	
	private Handler mHandler = null;
	private String mstrUrl = null;
	private File mApkFile = null;
	// 是否中断下载
	private volatile boolean mbInterrupted = false;
	
	public DownFileThread(Handler handler, String strUrl, String strFilePath) {
		mHandler = handler;
		mstrUrl = strUrl;
		mApkFile = new File(strFilePath);
	}
	
	public File getApkFile() {
		return mApkFile;
	}
	
	/**
	 * 中断下载; 线程在读下一块数据前结束, 不再发送消息
	 */
	public void interuptThread() {
		mbInterrupted = true;
	}
	
	@Override
	public void run() {
		// Kept outside the try so that finally can disconnect on every exit path, including the
		// early returns.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mstrUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 reports failure before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				sendMessage(DOWNLOAD_FAIL);
				return;
			}
			
			// This is -1 when the server sends no length. The nTotal > 0 check then skips every
			// progress message, and only the final code is posted.
			long nTotal = conn.getContentLength();
			long nRead = 0;
			// Starts at -1 so the first chunk always posts a percent, even 0. Example: nTotal
			// 10000 and a first read of 4096 give 4096*100/10000 = 40. Long math keeps nRead*100
			// from overflowing an int on large files.
			int nPercent = -1;
			byte[] buffer = new byte[4096];
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mApkFile)) {
				int nCount;
				while ((nCount = in.read(buffer)) != -1) {
					// Checked only after a read returns. The return still closes both streams and
					// disconnects in finally, and the bytes already written stay in the file.
					if (mbInterrupted) {
						return;
					}
					out.write(buffer, 0, nCount);
					nRead += nCount;
					// 进度有变化才通知
					if (nTotal > 0 && (int) (nRead * 100 / nTotal) != nPercent) {
						nPercent = (int) (nRead * 100 / nTotal);
						sendMessage(nPercent);
					}
				}
			}
			if (!mbInterrupted) {
				sendMessage(DOWNLOAD_COMPLETE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors after a stop are not reported, which keeps a stopped download silent in every
			// case.
			if (!mbInterrupted) {
				sendMessage(DOWNLOAD_FAIL);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Posts to the Handler's queue, so the message is handled on the Handler's own thread, not
	 * this one.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}
}
