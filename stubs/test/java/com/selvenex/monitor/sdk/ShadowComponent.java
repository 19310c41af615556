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

    /** Whether a LAN search is under way; the cameras that answer are those marked "lan" in the data file. */
    private boolean mbLanSearching = false;

    @Implementation
    protected void startSearchLanDevices() {
        mbLanSearching = true;
    }

    /** The cameras on the LAN in the form of cameraList, or null when no search is under way. */
    @Implementation
    protected String getDeviceListInLan() {
        if (!mbLanSearching) {
            return null;
        }
        List<String> uids = new ArrayList<>();
        for (JSONObject camera : mCameras.values()) {
            if (camera.optInt("lan") == 1) {
                uids.add(camera.optString("uid"));
            }
        }
        return cameraList(uids, 0);
    }

    @Implementation
    protected void finishSearchLanDevices() {
        mbLanSearching = false;
    }

    /**
     * Binds a camera the service knows to the logged-in account; BindAsyncTask hands the title the
     * user chose as the second argument, and a non-empty one becomes the camera's title. -1 when
     * some account has it bound already, -2 for an unknown UID or when nobody is logged in.
     */
    @Implementation
    protected int bindCamera(String lpstrUID, String lpstrPassword) {
        JSONObject camera = (lpstrUID == null) ? null : mCameras.get(lpstrUID);
        if (mUser == null || camera == null) {
            return ERR_FORMAT;
        }
        for (List<String> bound : mBound.values()) {
            if (bound.contains(lpstrUID)) {
                return ERR;
            }
        }
        if (lpstrPassword != null && !lpstrPassword.isEmpty()) {
            try {
                camera.put("title", lpstrPassword);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mBound.get(mUser).add(lpstrUID);
        return OK;
    }

    // ---------------------------------------------------------------- issue 5: live view

    // ---------------------------------------------------------------- issue 6: settings, ping, connect mode

    // ---------------------------------------------------------------- issue 7: alarms and records

    // ---------------------------------------------------------------- issue 8: authorizing to contacts

}
