/*
 * Tests the screen that shares a live view capture: a photo goes to six targets, a video only to
 * WeChat. Each target needs its app installed, which the test arranges through the shadow
 * PackageManager; without it the screen toasts a missing-app message and stays open, with it the
 * screen finishes. openShare builds the screen from the same extras the app passes, photo() writes
 * a real JPEG for it, and clickTarget checks a target is drawn whole before clicking it.
 */
package com.selvenex.monitor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.act.ShareToActivity;
import com.selvenex.monitor.start.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Sharing a photo or a video taken in live view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void sharesAPhotoToEachTargetOnlyWhenItsAppIsInstalled() throws Exception {
		Flows.openCamera(mApp);
		String strPhoto = photo();
		// Parallel to missing: index i is the package the target at grid position i needs; WeChat
		// and QQ each appear twice.
		String[] packages = {"com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo",
				"com.tencent.WBlog", "com.tencent.mobileqq"};
		int[] missing = {R.string.share_not_install_wx, R.string.share_not_install_qq, R.string.share_not_install_wx,
				R.string.share_not_install_weibo, R.string.share_not_install_txweibo, R.string.share_not_install_qq};

		ShareToActivity share = openShare(0, strPhoto);
		assertNotNull(((ImageView) share.findViewById(R.id.shareto_image_view)).getDrawable());
		GridView grid = (GridView) share.findViewById(R.id.shareto_share_target_gridview);
		assertEquals(6, grid.getCount());
		for (int i = 0; i < 6; i++) {
			clickTarget(share, i);
			assertEquals(mApp.getString(missing[i]), ShadowToast.getTextOfLatestToast());
			// A missing app leaves the screen open for another try.
			assertFalse(share.isFinishing());
		}

		for (String strPackage : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = strPackage;
			shadowOf(mApp.getPackageManager()).installPackage(info);
		}
		for (int i = 0; i < 6; i++) {
			ShadowToast.reset();
			// A fresh screen each time, as a successful share finishes the one before.
			share = openShare(0, strPhoto);
			clickTarget(share, i);
			assertTrue("target " + i, share.isFinishing());
			// only Tencent Weibo tells the user right away
			assertEquals(i == 4 ? mApp.getString(R.string.share_success) : null, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aVideoCanOnlyGoToWeChat() throws Exception {
		Flows.openCamera(mApp);
		File video = new File(mApp.getFilesDir(), "record.mp4");
		// An empty file suffices: only its path is passed on.
		video.createNewFile();
		ShareToActivity share = openShare(1, video.getPath());
		GridView grid = (GridView) share.findViewById(R.id.shareto_share_target_gridview);
		assertEquals(1, grid.getCount());
		clickTarget(share, 0);
		// No package is installed here, so WeChat's missing message shows.
		assertEquals(mApp.getString(R.string.share_not_install_wx), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The intent CommandLayout builds after a snapshot (type 0) or a recording (type 1). The
	 * capture itself is the live view's (not in this branch), so the file is made here.
	 */
	private ShareToActivity openShare(int nType, String strFile) {
		Intent intent = new Intent().setClass(mApp, ShareToActivity.class).putExtra("type", nType).putExtra("file", strFile);
		// setup() takes the activity through create, start and resume, as launching it would.
		ShareToActivity share = Robolectric.buildActivity(ShareToActivity.class, intent).setup().get();
		Start.settle();
		return share;
	}

	private static void clickTarget(ShareToActivity share, int nPosition) {
		GridView grid = (GridView) share.findViewById(R.id.shareto_share_target_gridview);
		// the target as drawn: whole, inside the grid and the grid inside the screen
		View target = grid.getChildAt(nPosition);
		int[] at = new int[2];
		grid.getLocationOnScreen(at);
		// Fails if the layout pushes a target out of the grid or the grid below the window.
		assertTrue("target " + nPosition + " shown whole", target != null && target.getBottom() <= grid.getHeight()
				&& at[1] + grid.getHeight() <= share.getWindow().getDecorView().getHeight());
		// The position doubles as the item id.
		grid.performItemClick(target, nPosition, nPosition);
		Start.settle();
	}

	private String photo() throws Exception {
		File file = new File(mApp.getFilesDir(), "snapshot.jpg");
		// 640 by 360, plain blue, compressed at quality 90 into the app's files folder.
		Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
