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
        return cameraList(mBound.get(mUser), 1, 0);
    }

    /**
     * {"size": n, "array": [camera, ...]}, each camera marked as the app reads it: "bind" 1 for a
     * camera bound to the account, "share" 1 for one that another account authorized to it.
     */
    String cameraList(List<String> uids, int bind, int share) {
        JSONArray array = new JSONArray();
        try {
            for (String uid : uids) {
                array.put(new JSONObject(mCameras.get(uid).toString()).put("bind", bind).put("share", share));
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- issue 3: home and lists

    /** user -> the UIDs of the cameras that other accounts authorized to that user */
    final Map<String, List<String>> mAuthorized = new HashMap<>();
    /** the cameras collected on this phone (kept apart from the service's lists), in collecting order */
    private final List<String> mCollected = new ArrayList<>();
    /** the newest app version the service offers: {"version": code, "url": address}, or none */
    private JSONObject mSoftVersion = null;

    // the authorizations and the newest version that cameras.json starts with
    {
        try (InputStream in = ShadowComponent.class.getResourceAsStream("/cameras.json");
                Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject data = new JSONObject(scanner.useDelimiter("\\A").next());
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                List<String> authorized = new ArrayList<>();
                JSONArray uids = account.optJSONArray("authorized");
                for (int j = 0; uids != null && j < uids.length(); j++) {
                    authorized.add(uids.getString(j));
                }
                mAuthorized.put(account.getString("user"), authorized);
            }
            mSoftVersion = data.optJSONObject("softVersion");
        } catch (Exception e) {
            throw new IllegalStateException("cameras.json", e);
        }
    }

    /** The cameras their owners made public, for anyone. */
    @Implementation
    protected String getPublicCameras() {
        List<String> uids = new ArrayList<>();
        for (JSONObject camera : mCameras.values()) {
            if (camera.optInt("public") == 1) {
                uids.add(camera.optString("uid"));
            }
        }
        return cameraList(uids, 0, 0);
    }

    /** The cameras other accounts authorized to the logged-in account. */
    @Implementation
    protected String getAuthorizeCameras() {
        if (mUser == null) {
            return null;
        }
        List<String> uids = mAuthorized.get(mUser);
        return cameraList(uids != null ? uids : new ArrayList<String>(), 0, 1);
    }

    /** The owner gives a camera up: it leaves the account and the accounts it was authorized to. */
    @Implementation
    protected int unbindCamera(String lpstrUID) {
        if (mUser == null) {
            return ERR_STATE;
        }
        if (!mBound.get(mUser).remove(lpstrUID)) {
            return ERR;
        }
        for (List<String> uids : mAuthorized.values()) {
            uids.remove(lpstrUID);
        }
        return OK;
    }

    /** The collected cameras, with the service's current data for each. */
    @Implementation
    protected String GetCollectionCamera() {
        return cameraList(mCollected, 0, 0);
    }

    @Implementation
    protected int CollectionCamera(String lpstrUID, String lpstrPwd, int iOnoff) {
        if (!mCameras.containsKey(lpstrUID)) {
            return ERR;
        }
        if (!mCollected.contains(lpstrUID)) {
            mCollected.add(lpstrUID);
        }
        return OK;
    }

    /** 1 when the camera is collected, else 0. */
    @Implementation
    protected int HasCollectionCamera(String lpstrUID) {
        return mCollected.contains(lpstrUID) ? 1 : 0;
    }

    @Implementation
    protected int DeleteCollectionCamera(String lpstrUID) {
        return mCollected.remove(lpstrUID) ? OK : ERR;
    }

    /**
     * The address of the newest app file when its version is above the one given, "" when the app
     * is up to date. The address is the setting (system property) monitor.update.url, else the
     * one in cameras.json.
     */
    @Implementation
    protected String checkSoftVersion(int nReleaseMode) {
        if (mSoftVersion == null) {
            return null;
        }
        if (mSoftVersion.optInt("version") <= nReleaseMode) {
            return "";
        }
        return System.getProperty("monitor.update.url", mSoftVersion.optString("url"));
    }

    // ---------------------------------------------------------------- issue 4: adding a camera

    // ---------------------------------------------------------------- issue 5: live view

    // ---------------------------------------------------------------- issue 6: settings, ping, connect mode

    // ---------------------------------------------------------------- issue 7: alarms and records

    // ---------------------------------------------------------------- issue 8: authorizing to contacts

    /** the most contacts one camera can be authorized to */
    static final int MAX_CONTACTS = 5;
    /** authorizeCameraToContact's answers the app tells apart: already authorized, camera full */
    static final int ERR_AUTH_EXISTS = -2;
    static final int ERR_AUTH_MAX = -3;
    /** refused: not logged in, not the owner of the camera, or not a mobile number */
    static final int ERR_AUTH_REFUSED = -4;

    /** uid -> the contacts the camera is authorized to: phone -> contact name, in authorizing order */
    private final Map<String, Map<String, String>> mContacts = new HashMap<>();

    /**
     * authorizeMode 1 authorizes the camera to the phone under the contact name user, 0 revokes it.
     * Only the owner may do either; the camera then shows in (or leaves) the list of cameras
     * authorized to the account of that phone.
     */
    @Implementation
    protected int authorizeCameraToContact(String lpstrUID, String lpstrTitle, String lpstrUser, String lpstrPhone, int authorizeMode) {
        if (mUser == null || !mBound.get(mUser).contains(lpstrUID)) {
            return ERR_AUTH_REFUSED;
        }
        Map<String, String> contacts = mContacts.get(lpstrUID);
        if (contacts == null) {
            contacts = new LinkedHashMap<>();
            mContacts.put(lpstrUID, contacts);
        }
        List<String> authorized = mAuthorized.get(lpstrPhone);
        if (authorizeMode == 0) {
            if (contacts.remove(lpstrPhone) == null) {
                return ERR;
            }
            authorized.remove(lpstrUID);
            return OK;
        }
        if (lpstrPhone == null || !lpstrPhone.matches("1\\d{10}")) {
            return ERR_AUTH_REFUSED;
        }
        if (contacts.containsKey(lpstrPhone)) {
            return ERR_AUTH_EXISTS;
        }
        if (contacts.size() >= MAX_CONTACTS) {
            return ERR_AUTH_MAX;
        }
        contacts.put(lpstrPhone, lpstrUser == null ? "" : lpstrUser);
        if (authorized == null) {
            authorized = new ArrayList<>();
            mAuthorized.put(lpstrPhone, authorized);
        }
        authorized.add(lpstrUID);
        return OK;
    }

    /** {"size": n, "array": [{"phone": .., "contact": ..}, ...]}: whom the owner's camera is authorized to. */
    @Implementation
    protected String getAuthorizeContacts(String lpstrUID) {
        if (mUser == null || !mBound.get(mUser).contains(lpstrUID)) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            Map<String, String> contacts = mContacts.get(lpstrUID);
            if (contacts != null) {
                for (Map.Entry<String, String> contact : contacts.entrySet()) {
                    array.put(new JSONObject().put("phone", contact.getKey()).put("contact", contact.getValue()));
                }
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

}
