/*
 * STAND-IN: the camera cloud service and the cameras that sdk.Component's native methods talk to
 * (native libraries "cam" and "component", which can't be had). A Robolectric shadow, listed in
 * robolectric.properties, so that the real Component class stays and its natives land here. It
 * keeps in memory what the service and its cameras would keep: accounts, verify codes, the
 * cameras and their lists. The accounts and cameras it starts with come from cameras.json.
 */
package com.selvenex.monitor.sdk;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Component.class)
public class ShadowComponent {

    static final int OK = 0;
    static final int ERR = -1;
    static final int ERR_FORMAT = -2;
    static final int ERR_STATE = -3;

    /** user -> password */
    private final Map<String, String> mAccounts = new HashMap<>();
    /** user -> the UIDs of the cameras bound to that account */
    private final Map<String, List<String>> mBound = new HashMap<>();
    /** uid -> camera, in the order of the data file */
    private final Map<String, JSONObject> mCameras = new LinkedHashMap<>();
    private final Random mRandom = new Random();
    private String mDataPath = null;
    private String mUser = null;

    /** the registration or reset under way: its phone, the code sent, whether it was checked */
    private String mPendingPhone = null;
    private String mPendingCode = null;
    private boolean mCodeChecked = false;

    @Implementation
    protected int init(String lpstrPath) {
        mDataPath = lpstrPath;
        try (InputStream in = ShadowComponent.class.getResourceAsStream("/cameras.json");
                Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject data = new JSONObject(scanner.useDelimiter("\\A").next());
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                mAccounts.put(account.getString("user"), account.getString("password"));
                List<String> bound = new ArrayList<>();
                JSONArray uids = account.getJSONArray("bound");
                for (int j = 0; j < uids.length(); j++) {
                    bound.add(uids.getString(j));
                }
                mBound.put(account.getString("user"), bound);
            }
            JSONArray cameras = data.getJSONArray("cameras");
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                mCameras.put(camera.getString("uid"), camera);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cameras.json", e);
        }
        return OK;
    }

    @Implementation
    protected void deinit() {
        mUser = null;
    }

    // ---------------------------------------------------------------- accounts

    @Implementation
    protected int getRegisterVerifyCode(String lpstrPhone) {
        return sendVerifyCode(lpstrPhone, true);
    }

    @Implementation
    protected int checkRegisterVerifyCode(String lpstrVerifyCode) {
        return checkVerifyCode(lpstrVerifyCode);
    }

    @Implementation
    protected int setRegisterPassword(String lpstrPassword) {
        return setPendingPassword(lpstrPassword);
    }

    @Implementation
    protected int getResetVerifyCode(String lpstrUser) {
        return sendVerifyCode(lpstrUser, false);
    }

    @Implementation
    protected int checkResetVerifyCode(String lpstrVerifyCode) {
        return checkVerifyCode(lpstrVerifyCode);
    }

    @Implementation
    protected int setResetPassword(String lpstrPassword) {
        return setPendingPassword(lpstrPassword);
    }

    @Implementation
    protected int login(String lpstrUser, String lpstrPassword) {
        String password = mAccounts.get(lpstrUser);
        if (password == null || !password.equals(lpstrPassword)) {
            return ERR;
        }
        mUser = lpstrUser;
        return OK;
    }

    @Implementation
    protected int changePassword(String lpstrPassword) {
        if (mUser == null || lpstrPassword == null || lpstrPassword.isEmpty()) {
            return ERR;
        }
        mAccounts.put(mUser, lpstrPassword);
        return OK;
    }

    @Implementation
    protected int logout() {
        mUser = null;
        return OK;
    }

    /** A phone is a mobile number: 11 digits starting with 1. The code is "sent" by SMS. */
    private int sendVerifyCode(String phone, boolean register) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return ERR_FORMAT;
        }
        if (mAccounts.containsKey(phone) == register) {
            return ERR_STATE;
        }
        mPendingPhone = phone;
        mPendingCode = String.format("%06d", mRandom.nextInt(1000000));
        mCodeChecked = false;
        System.out.println("SMS to " + phone + ": your verify code is " + mPendingCode);
        return OK;
    }

    private int checkVerifyCode(String code) {
        if (mPendingCode == null) {
            return ERR;
        }
        mCodeChecked = mPendingCode.equals(code);
        return mCodeChecked ? OK : ERR_FORMAT;
    }

    private int setPendingPassword(String password) {
        if (!mCodeChecked) {
            return ERR;
        }
        if (password == null || password.isEmpty()) {
            return ERR_FORMAT;
        }
        if (!mAccounts.containsKey(mPendingPhone)) {
            mBound.put(mPendingPhone, new ArrayList<String>());
        }
        mAccounts.put(mPendingPhone, password);
        mPendingPhone = null;
        mPendingCode = null;
        mCodeChecked = false;
        return OK;
    }

    // ---------------------------------------------------------------- camera lists

    /** The cameras bound to the logged-in account, as CameraManager.init parses them. */
    @Implementation
    protected String getBindCameras() {
        if (mUser == null) {
            return null;
        }
        return cameraList(mBound.get(mUser), 0);
    }

    /** {"size": n, "array": [camera, ...]}, each camera with its "bind" kind (0 bound, 1 authorized). */
    String cameraList(List<String> uids, int bind) {
        JSONArray array = new JSONArray();
        try {
            for (String uid : uids) {
                array.put(new JSONObject(mCameras.get(uid).toString()).put("bind", bind));
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- issue 3: home and lists

    // ---------------------------------------------------------------- issue 4: adding a camera

    // ---------------------------------------------------------------- issue 5: live view

    // ---------------------------------------------------------------- issue 6: settings, ping, connect mode

    /** The values each camera parameter key accepts; KEY_WIFI takes "ssid:password". */
    private static final Map<String, List<String>> PARAM_VALUES = new HashMap<>();
    static {
        PARAM_VALUES.put("KEY_RECORD", List.of("KEY_ON", "KEY_OFF"));
        PARAM_VALUES.put("KEY_ALARM", List.of("KEY_ON", "KEY_OFF"));
        PARAM_VALUES.put("KEY_DIRECTION", List.of("FORWARD_DIRECTION", "NEGATIVE_DIRECTION"));
    }

    private int mConnectMode = 0;
    /** the round-trip times (ms, -1 lost) of the running network test, null when none runs */
    private JSONArray mPingTimes = null;

    /** The camera when it is known and online (settings go to the camera itself), else null. */
    private JSONObject onlineCamera(String uid) {
        JSONObject camera = uid == null ? null : mCameras.get(uid);
        return camera != null && camera.optInt("online") == 1 ? camera : null;
    }

    /** The camera's "params" plus I1, the users on it: the others counted in "linker" and this one. */
    @Implementation
    protected String getCameraParameters(String lpstrUID) {
        JSONObject camera = onlineCamera(lpstrUID);
        if (camera == null) {
            return null;
        }
        try {
            return new JSONObject(camera.getJSONObject("params").toString())
                    .put("I1", String.valueOf(camera.getInt("linker") + 1)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int setCameraParameters(String lpstrUID, String key, String value) {
        JSONObject camera = onlineCamera(lpstrUID);
        if (camera == null) {
            return ERR;
        }
        boolean valid = "KEY_WIFI".equals(key) ? value != null && value.indexOf(':') > 0
                : PARAM_VALUES.containsKey(key) && PARAM_VALUES.get(key).contains(value);
        if (!valid) {
            return ERR_FORMAT;
        }
        try {
            camera.getJSONObject("params").put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    /** Only the account the camera is bound to renames it; the service keeps the title. */
    @Implementation
    protected int modifyCameraTitle(String lpstrUID, String lpstrCameraTitle) {
        if (mUser == null || !mBound.get(mUser).contains(lpstrUID)) {
            return ERR;
        }
        if (lpstrCameraTitle == null || lpstrCameraTitle.isEmpty()) {
            return ERR_FORMAT;
        }
        try {
            mCameras.get(lpstrUID).put("title", lpstrCameraTitle);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    @Implementation
    protected int cameraChangePassword(String lpstrUID, String lpstrPassword) {
        JSONObject camera = onlineCamera(lpstrUID);
        if (camera == null || mUser == null || !mBound.get(mUser).contains(lpstrUID)) {
            return ERR;
        }
        if (lpstrPassword == null || lpstrPassword.isEmpty()) {
            return ERR_FORMAT;
        }
        try {
            camera.put("password", lpstrPassword);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    /** A login refused for its password is retried with the one typed: it must be the camera's. */
    @Implementation
    protected int cameraRelogin(String lpstrUID, String lpstrPassword) {
        JSONObject camera = onlineCamera(lpstrUID);
        return camera != null && camera.optString("password").equals(lpstrPassword) ? OK : ERR;
    }

    /** A login refused because the camera has its most users is forced in while it is online. */
    @Implementation
    protected int cameraForceLogin(String lpstrUID) {
        return onlineCamera(lpstrUID) != null ? OK : ERR;
    }

    /** Where the camera's firmware of a version is served (this machine). */
    private static String firmwareUrl(JSONObject camera, int version) {
        return "http://127.0.0.1:8080/firmware/" + camera.optString("model") + "-" + version + ".bin";
    }

    /** "" when the camera runs the newest firmware ("firmware") for it, else the newer one's URL. */
    @Implementation
    protected String checkFirmware(String lpstrUID) {
        JSONObject camera = onlineCamera(lpstrUID);
        if (camera == null) {
            return null;
        }
        int latest = camera.optInt("firmware");
        return camera.optInt("version") >= latest ? "" : firmwareUrl(camera, latest);
    }

    /** The camera fetches the file and runs it; only the newest firmware's URL is one it knows. */
    @Implementation
    protected int updateFirmware(String lpstrUID, String lpstrfilename) {
        JSONObject camera = onlineCamera(lpstrUID);
        if (camera == null) {
            return ERR;
        }
        int latest = camera.optInt("firmware");
        if (camera.optInt("version") >= latest || !firmwareUrl(camera, latest).equals(lpstrfilename)) {
            return ERR_FORMAT;
        }
        try {
            camera.put("version", latest);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return OK;
    }

    /** Starts the network test; its round-trip times are the data file's "ping". */
    @Implementation
    protected int startPing() {
        try (InputStream in = ShadowComponent.class.getResourceAsStream("/cameras.json");
                Scanner scanner = new Scanner(in, "UTF-8")) {
            mPingTimes = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("ping");
        } catch (Exception e) {
            throw new IllegalStateException("cameras.json", e);
        }
        return OK;
    }

    /** The round-trip time of the sample in row count, column connectmode (rows of ten); -1 lost. */
    @Implementation
    protected int getPingInfo(int count, int connectmode) {
        int index = count * 10 + connectmode;
        if (mPingTimes == null || index < 0 || index >= mPingTimes.length()) {
            return -1;
        }
        return mPingTimes.optInt(index, -1);
    }

    @Implementation
    protected void stopPing() {
        mPingTimes = null;
    }

    /** Modes 0 to 4, as the connect mode screen offers them; others are ignored. */
    @Implementation
    protected void setConnectMode(int connectMode) {
        if (connectMode >= 0 && connectMode <= 4) {
            mConnectMode = connectMode;
        }
    }

    @Implementation
    protected int getConnectMode() {
        return mConnectMode;
    }

    // ---------------------------------------------------------------- issue 7: alarms and records

    // ---------------------------------------------------------------- issue 8: authorizing to contacts

}
