/*
 * Runs LoginAsyncTask directly, without any screen, and checks what it reports and what it stores.
 * The task reports through a Handler on the main looper, and each report is collected into
 * mResults. Start.settle lets both the background work and the message finish before the
 * assertions read the saved configuration and CameraManager.
 */
package com.selvenex.monitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selvenex.monitor.asyncTask.LoginAsyncTask;
import com.selvenex.monitor.start.Start;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.CameraManager;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.selvenex.monitor.struct.LoginParameter;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    private final List<Integer> mResults = new ArrayList<>();

    private void login(String user, String password) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 carries the result code: 0 when the login succeeds and -1 when it is
                // refused, as the two tests show.
                mResults.add(msg.arg1);
            }
        };
        new LoginAsyncTask(RuntimeEnvironment.getApplication(), handler).execute(new LoginParameter(user, password));
        Start.settle();
    }

    @Test
    public void loginSavesTheAccountAndLoadsTheBoundCamerasOnlineFirst() {
        // Clears cameras left by earlier logins, so the list below comes only from this one.
        CameraManager.getCamMgr().cleanup();
        login("13800000000", "123456");

        assertEquals(List.of(0), mResults);
        LocaleConfiguration config = new LocaleConfiguration();
        ConfigMgr.readConfiguration(RuntimeEnvironment.getApplication(), config);
        assertEquals("13800000000", config.mstrUser);
        assertTrue(config.mbAutoLogin);
        List<CameraInfo> cameras = CameraManager.getCamMgr().getBindCameraList();
        assertEquals(3, cameras.size());
        // The third entry is SVX100002 with status 0, so the ordering places it after the other
        // two.
        assertEquals(0, cameras.get(2).miOnlineStatus);
        assertEquals("SVX100002", cameras.get(2).mstrUID);
    }

    @Test
    public void aRefusedLoginSavesNothing() {
        login("13800000000", "wrong");

        assertEquals(List.of(-1), mResults);
        LocaleConfiguration config = new LocaleConfiguration();
        ConfigMgr.readConfiguration(RuntimeEnvironment.getApplication(), config);
        // No login is saved in this test, so the empty user shows that the refused login wrote
        // nothing.
        assertEquals("", config.mstrUser);
    }
}
