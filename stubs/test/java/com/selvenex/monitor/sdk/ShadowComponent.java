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
            initLists(data);
            mPingData = data.getJSONArray("ping");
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
     * camera bound to the account, "share" 1 (and "public" 0) for one that another account
     * authorized to it, whether or not its owner also made it public.
     */
    String cameraList(List<String> uids, int bind, int share) {
        JSONArray array = new JSONArray();
        try {
            for (String uid : uids) {
                JSONObject camera = new JSONObject(mCameras.get(uid).toString()).put("bind", bind).put("share", share);
                array.put(share == 1 ? camera.put("public", 0) : camera);
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- home and lists

    /** user -> the UIDs of the cameras that other accounts authorized to that user */
    final Map<String, List<String>> mAuthorized = new HashMap<>();
    /** the cameras collected on this phone (kept apart from the service's lists), in collecting order */
    private final List<String> mCollected = new ArrayList<>();
    /** the newest app version the service offers: {"version": code, "url": address}, or none */
    private JSONObject mSoftVersion = null;

    /** The authorizations and the newest version that cameras.json starts with (from init). */
    private void initLists(JSONObject data) throws JSONException {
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

    // ---------------------------------------------------------------- adding a camera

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
        return cameraList(uids, 0, 0);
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

    // ---------------------------------------------------------------- live view

    /** What a camera is doing for this phone: its head, presets and, while connected, the link. */
    static class LiveCamera {
        /** The CameraConnectCode values a connection reports through getCameraNotification. */
        static final int CONNECT_SUCCESS = 9;
        static final int LOGIN_VERIFY_ERROR = 12;
        static final int UID_ERROR = 14;
        static final int CONNECT_FAILED = 15;
        /** cameraPreset's commands: move or zoom until PTZ_STOP; save and load take a slot 1 to 4 */
        static final int PTZ_UP = 10, PTZ_DOWN = 11, PTZ_LEFT = 12, PTZ_RIGHT = 13, PTZ_STOP = 14;
        static final int PTZ_SAVEPRESET = 15, PTZ_LOADPRESET = 16, PTZ_ZOOMIN = 17, PTZ_ZOOMOUT = 18;
        /** a camera sends a frame every 40 ms and 20 ms of 8 kHz 16-bit mono sound at a time */
        static final long FRAME_MS = 40;
        static final long AUDIO_MS = 20;
        /** a move or zoom goes one step when it starts and one more for each 200 ms it lasts */
        static final long PTZ_STEP_MS = 200;
        static final int MAX_PAN = 10, MAX_TILT = 5, MAX_ZOOM = 8;

        int[] mPosition = new int[3];                       // pan, tilt, zoom
        final Map<Integer, int[]> mPresets = new HashMap<>();
        int mMoving = 0;                                    // the PTZ command under way, or 0
        long mMoveStart = 0;
        final java.util.Deque<Integer> mNotices = new java.util.ArrayDeque<>();
        boolean mConnected = false;
        boolean mLoggedIn = false;                          // false while the camera refuses the password
        int mWidth = 0, mHeight = 0;                        // the decode size asked for at connect
        boolean mStreaming = false;
        int mStream = 0;                                    // 0 main (high) stream, 1 sub (low)
        boolean mAudio = false;
        boolean mFrozen = false;
        long mLastFrame = 0, mLastAudio = 0, mSamples = 0;
        String mRecordPath = null;
        long mRecordStart = 0;
    }

    private final Map<String, LiveCamera> mLiveCameras = new HashMap<>();

    private LiveCamera liveCamera(String uid) {
        LiveCamera camera = mLiveCameras.get(uid);
        if (camera == null) {
            camera = new LiveCamera();
            mLiveCameras.put(uid, camera);
        }
        return camera;
    }

    /**
     * The camera when it is connected, else null. Until it has taken the password it keeps what
     * the app asks of the stream and sends nothing.
     */
    private LiveCamera liveConnected(String uid) {
        LiveCamera camera = uid == null ? null : mLiveCameras.get(uid);
        return camera != null && camera.mConnected ? camera : null;
    }

    /** The camera when it is connected and has taken the password, else null. */
    private LiveCamera liveLinked(String uid) {
        LiveCamera camera = liveConnected(uid);
        return camera != null && camera.mLoggedIn ? camera : null;
    }

    /** An own camera; the app passes the size to decode the frames to (width, height) and 1. */
    @Implementation
    protected synchronized int cameraConnect(String lpstrUID, int connectMode, int certificateType, int timeout) {
        boolean bound = mUser != null && mBound.get(mUser).contains(lpstrUID);
        return liveConnect(lpstrUID, bound, connectMode, certificateType);
    }

    /** A camera authorized to this account (kind 1) or a public one (kind 0): kind, width, height. */
    @Implementation
    protected synchronized int cameraConnectV2(String lpstrUID, int connectMode, int certificateType, int timeout) {
        JSONObject camera = mCameras.get(lpstrUID);
        boolean allowed = camera != null && (connectMode == 1 || camera.optInt("public") == 1);
        return liveConnect(lpstrUID, allowed, certificateType, timeout);
    }

    /**
     * The service reaches the camera with the password kept at binding ("password"); a camera whose
     * password was changed on the device itself ("devicepassword") refuses it until the user
     * gives the right one (cameraRelogin).
     */
    private int liveConnect(String uid, boolean allowed, int width, int height) {
        JSONObject camera = mCameras.get(uid);
        LiveCamera live = liveCamera(uid);
        live.mNotices.clear();
        int code;
        if (!allowed || camera == null || width <= 0 || height <= 0) {
            code = LiveCamera.UID_ERROR;
        } else if (camera.optInt("online") == 0) {
            code = LiveCamera.CONNECT_FAILED;
        } else {
            live.mConnected = true;
            live.mWidth = width;
            live.mHeight = height;
            live.mStreaming = false;
            live.mAudio = false;
            live.mFrozen = false;
            String password = camera.optString("password");
            live.mLoggedIn = password.equals(camera.optString("devicepassword", password));
            code = live.mLoggedIn ? LiveCamera.CONNECT_SUCCESS : LiveCamera.LOGIN_VERIFY_ERROR;
        }
        live.mNotices.add(code);
        return code;
    }

    /** Sends the password the user typed; the camera answers later with a notification. */
    @Implementation
    protected synchronized int cameraRelogin(String lpstrUID, String lpstrUser) {
        LiveCamera live = mLiveCameras.get(lpstrUID);
        if (live == null || !live.mConnected || lpstrUser == null) {
            return ERR;
        }
        JSONObject camera = mCameras.get(lpstrUID);
        String password = camera.optString("password");
        live.mLoggedIn = lpstrUser.equals(camera.optString("devicepassword", password));
        live.mNotices.add(live.mLoggedIn ? LiveCamera.CONNECT_SUCCESS : LiveCamera.LOGIN_VERIFY_ERROR);
        return OK;
    }

    @Implementation
    protected synchronized int cameraDisconnect(String lpstrUID) {
        LiveCamera live = mLiveCameras.get(lpstrUID);
        if (live == null || !live.mConnected) {
            return ERR;
        }
        live.mConnected = false;
        live.mLoggedIn = false;
        live.mStreaming = false;
        live.mAudio = false;
        live.mRecordPath = null;
        return OK;
    }

    /** The next event of the camera's connection, or 0. */
    @Implementation
    protected synchronized int getCameraNotification(String lpstrUID) {
        LiveCamera live = lpstrUID == null ? null : mLiveCameras.get(lpstrUID);
        Integer code = live == null ? null : live.mNotices.poll();
        return code == null ? 0 : code;
    }

    @Implementation
    protected synchronized int cameraStartLive(String lpstrUID, int iOnoff) {
        LiveCamera live = liveConnected(lpstrUID);
        if (live == null || (iOnoff != 0 && iOnoff != 1)) {
            return ERR;
        }
        live.mStreaming = true;
        live.mStream = iOnoff;
        return OK;
    }

    @Implementation
    protected synchronized int cameraStopLive(String lpstrUID) {
        LiveCamera live = liveConnected(lpstrUID);
        if (live == null) {
            return ERR;
        }
        live.mStreaming = false;
        return OK;
    }

    /** 0 the main (high) stream, 1 the sub stream, which carries half the resolution. */
    @Implementation
    protected synchronized int cameraSetCodeStream(String lpstrUID, int codestream) {
        LiveCamera live = liveConnected(lpstrUID);
        if (live == null || (codestream != 0 && codestream != 1)) {
            return ERR;
        }
        live.mStream = codestream;
        return OK;
    }

    @Implementation
    protected synchronized int setCameraStream(String lpstrUID, int codestream) {
        return cameraSetCodeStream(lpstrUID, codestream);
    }

    @Implementation
    protected synchronized int cameraSetAudio(String lpstrUID, int iOnoff) {
        LiveCamera live = liveConnected(lpstrUID);
        if (live == null || (iOnoff != 0 && iOnoff != 1)) {
            return ERR;
        }
        live.mAudio = iOnoff == 1;
        return OK;
    }

    @Implementation
    protected synchronized int setCameraAudio(String lpstrUID, int iOnoff) {
        return cameraSetAudio(lpstrUID, iOnoff);
    }

    /** While frozen the camera sends neither pictures nor sound. */
    @Implementation
    protected synchronized int cameraFreeze(String lpstrUID, int iOnoff) {
        LiveCamera live = liveConnected(lpstrUID);
        if (live == null || (iOnoff != 0 && iOnoff != 1)) {
            return ERR;
        }
        live.mFrozen = iOnoff == 1;
        return OK;
    }

    /** The next live frame, RGB565 in the bitmap's byte order, at the size asked for at connect. */
    @Implementation
    protected synchronized byte[] getCameraVideoData(String lpstrUID) {
        LiveCamera live = liveLinked(lpstrUID);
        long now = System.currentTimeMillis();
        if (live == null || !live.mStreaming || live.mFrozen || now - live.mLastFrame < LiveCamera.FRAME_MS) {
            return null;
        }
        live.mLastFrame = now;
        int[] pixels = livePicture(lpstrUID, live);
        byte[] frame = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int rgb565 = ((p >> 19) & 0x1f) << 11 | ((p >> 10) & 0x3f) << 5 | ((p >> 3) & 0x1f);
            frame[2 * i] = (byte) rgb565;
            frame[2 * i + 1] = (byte) (rgb565 >> 8);
        }
        return frame;
    }

    /** The next 20 ms of sound (a 440 Hz tone) while sound is switched on, else null. */
    @Implementation
    protected synchronized byte[] getCameraAudioData(String lpstrUID) {
        LiveCamera live = liveLinked(lpstrUID);
        long now = System.currentTimeMillis();
        if (live == null || !live.mAudio || live.mFrozen || now - live.mLastAudio < LiveCamera.AUDIO_MS) {
            return null;
        }
        live.mLastAudio = now;
        byte[] sound = new byte[(int) (8000 * LiveCamera.AUDIO_MS / 1000) * 2];
        for (int i = 0; i < sound.length / 2; i++, live.mSamples++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * live.mSamples / 8000));
            sound[2 * i] = (byte) sample;
            sound[2 * i + 1] = (byte) (sample >> 8);
        }
        return sound;
    }

    @Implementation
    protected synchronized int cameraPreset(String lpstrUID, int iType, int iValue) {
        LiveCamera live = liveLinked(lpstrUID);
        if (live == null) {
            return ERR;
        }
        if (iType >= LiveCamera.PTZ_UP && iType <= LiveCamera.PTZ_RIGHT || iType == LiveCamera.PTZ_ZOOMIN || iType == LiveCamera.PTZ_ZOOMOUT) {
            live.mPosition = livePosition(live);
            live.mMoving = iType;
            live.mMoveStart = android.os.SystemClock.uptimeMillis();
        } else if (iType == LiveCamera.PTZ_STOP) {
            live.mPosition = livePosition(live);
            live.mMoving = 0;
        } else if ((iType == LiveCamera.PTZ_SAVEPRESET || iType == LiveCamera.PTZ_LOADPRESET) && iValue >= 1 && iValue <= 4) {
            live.mPosition = livePosition(live);
            live.mMoving = 0;
            if (iType == LiveCamera.PTZ_SAVEPRESET) {
                live.mPresets.put(iValue, live.mPosition.clone());
            } else if (live.mPresets.containsKey(iValue)) {
                live.mPosition = live.mPresets.get(iValue).clone();
            } else {
                return ERR_STATE;
            }
        } else {
            return ERR_FORMAT;
        }
        return OK;
    }

    /** Where the head is now: its resting place plus the steps of the move under way. */
    private int[] livePosition(LiveCamera live) {
        int[] position = live.mPosition.clone();
        if (live.mMoving != 0) {
            int steps = 1 + (int) ((android.os.SystemClock.uptimeMillis() - live.mMoveStart) / LiveCamera.PTZ_STEP_MS);
            int axis = live.mMoving <= LiveCamera.PTZ_DOWN ? 1 : live.mMoving <= LiveCamera.PTZ_RIGHT ? 0 : 2;
            int sign = live.mMoving == LiveCamera.PTZ_UP || live.mMoving == LiveCamera.PTZ_LEFT || live.mMoving == LiveCamera.PTZ_ZOOMOUT ? -1 : 1;
            int limit = axis == 0 ? LiveCamera.MAX_PAN : axis == 1 ? LiveCamera.MAX_TILT : LiveCamera.MAX_ZOOM;
            position[axis] = Math.max(axis == 2 ? 0 : -limit, Math.min(limit, position[axis] + sign * steps));
        }
        return position;
    }

    /**
     * What the camera sees, 0xRRGGBB per pixel: a grid of coloured squares, the colours from the
     * UID, shifted by pan and tilt and enlarged by the zoom; the sub stream has half the resolution.
     */
    private int[] livePicture(String uid, LiveCamera live) {
        int[] position = livePosition(live);
        int width = live.mWidth;
        int height = live.mHeight;
        int base = uid.hashCode();
        double scale = 1 + position[2] * 0.25;
        int block = live.mStream == 1 ? 2 : 1;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = (int) Math.floor(((x / block * block) - width / 2) / scale) + position[0] * 32 + 10000;
                int sy = (int) Math.floor(((y / block * block) - height / 2) / scale) + position[1] * 32 + 10000;
                int cell = (sx / 40) * 7 + (sy / 40) * 13 + base;
                int red = (cell * 37) & 0xff;
                int green = (cell * 91 + sy) & 0xff;
                int blue = (cell * 53 + sx) & 0xff;
                pixels[y * width + x] = red << 16 | green << 8 | blue;
            }
        }
        return pixels;
    }

    /** The folder under the data path where a camera's photos and videos are kept. */
    private java.io.File liveMediaDir(String uid) {
        java.io.File dir = new java.io.File(mDataPath, uid);
        dir.mkdirs();
        return dir;
    }

    /** One JPEG of what the live camera shows. */
    private byte[] liveJpeg(String uid, LiveCamera live) throws java.io.IOException {
        java.awt.image.BufferedImage image =
                new java.awt.image.BufferedImage(live.mWidth, live.mHeight, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, live.mWidth, live.mHeight, livePicture(uid, live), 0, live.mWidth);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A photo of the live picture as <data path>/<uid>/<name>.jpg; its path, or null. */
    @Implementation
    protected synchronized String cameraCapture(String lpstrUID, String lfilename) {
        LiveCamera live = liveLinked(lpstrUID);
        if (live == null || !live.mStreaming || lfilename == null || lfilename.isEmpty()) {
            return null;
        }
        java.io.File file = new java.io.File(liveMediaDir(lpstrUID), lfilename + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(liveJpeg(lpstrUID, live));
        } catch (java.io.IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Starts recording the live picture into <data path>/<uid>/<name>.mjpeg. */
    @Implementation
    protected synchronized int startCameraRecord(String lpstrUID, String filename) {
        LiveCamera live = liveLinked(lpstrUID);
        if (live == null || !live.mStreaming || filename == null || filename.isEmpty()) {
            return ERR;
        }
        if (live.mRecordPath != null) {
            return ERR_STATE;
        }
        live.mRecordPath = new java.io.File(liveMediaDir(lpstrUID), filename + ".mjpeg").getAbsolutePath();
        live.mRecordStart = android.os.SystemClock.uptimeMillis();
        return OK;
    }

    /** Ends the recording: a Motion-JPEG file of one frame per 40 ms recorded; its path, or null. */
    @Implementation
    protected synchronized String finishCameraRecord(String lpstrUID) {
        LiveCamera live = lpstrUID == null ? null : mLiveCameras.get(lpstrUID);
        if (live == null || live.mRecordPath == null) {
            return null;
        }
        String path = live.mRecordPath;
        live.mRecordPath = null;
        long frames = Math.max(1, (android.os.SystemClock.uptimeMillis() - live.mRecordStart) / LiveCamera.FRAME_MS);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            byte[] frame = liveJpeg(lpstrUID, live);
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return path;
    }

    /** The owner makes a bound camera public (1) or private (0). */
    @Implementation
    protected synchronized int publishCamera(String lpstrUID, String lpstrTitle, int isPublic) {
        if (mUser == null || !mBound.get(mUser).contains(lpstrUID)) {
            return ERR;
        }
        if (isPublic != 0 && isPublic != 1) {
            return ERR_FORMAT;
        }
        try {
            mCameras.get(lpstrUID).put("public", isPublic);
        } catch (JSONException e) {
            return ERR;
        }
        return OK;
    }

    // ---------------------------------------------------------------- settings, ping, connect mode

    /** The values each camera parameter key accepts; KEY_WIFI takes "ssid:password". */
    private static final Map<String, List<String>> PARAM_VALUES = new HashMap<>();
    static {
        PARAM_VALUES.put("KEY_RECORD", List.of("KEY_ON", "KEY_OFF"));
        PARAM_VALUES.put("KEY_ALARM", List.of("KEY_ON", "KEY_OFF"));
        PARAM_VALUES.put("KEY_DIRECTION", List.of("FORWARD_DIRECTION", "NEGATIVE_DIRECTION"));
    }

    private int mConnectMode = 0;
    /** the round-trip times (ms, -1 lost) of the running network test, null when none runs */
    /** the data file's round-trip times; mPingTimes while a test runs */
    private JSONArray mPingData = null;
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
            camera.remove("devicepassword");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return OK;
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
        mPingTimes = mPingData;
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

    // ---------------------------------------------------------------- alarms and records

    /*
     * Each camera's alarm and record history is made from its data, counted back from today:
     * "alarmdays" are days before today with alarms, day n holding the first 1 + n % 3 of
     * "alarmtimes"; "recorddays" are days with the "recordtimes" segments recorded, and every alarm
     * is recorded too, from 30 s before to 90 s after it. Times are local. An alarm search
     * (openCameraAlarm) and a playback (openCameraRecord) are open per camera.
     */

    /** uid -> the alarm times (epoch seconds, oldest first) found by the last openCameraAlarm */
    private final Map<String, List<Long>> mAlarmSearch = new HashMap<>();
    /** uid -> the playback opened by openCameraRecord */
    private final Map<String, RecordPlay> mRecordPlay = new HashMap<>();

    /** A day's recording being played: its segments (ms of the day) and where playback stands. */
    private static class RecordPlay {
        String mstrTitle;
        int miHeight;
        List<long[]> mlstSegments = new ArrayList<>();
        long mlPosition;
        boolean mbPlaying;
        long mlWallAnchor;
        boolean mbEnded;
        long mlFrameSecond = -1;
        byte[] mFrame;
    }

    @Implementation
    protected String queryCameraAlarmHistroy(String lpstrUID, int lFilerStartTime, int lFilerEndTime, int direction) {
        // the app passes the year, the month (from 1) and the number of days in it
        return monthFlags(lpstrUID, lFilerStartTime, lFilerEndTime, direction, true);
    }

    @Implementation
    protected String queryCameraRecordHistroy(String lpstrUID, int lFilerStartTime, int lFilerEndTime, int direction) {
        return monthFlags(lpstrUID, lFilerStartTime, lFilerEndTime, direction, false);
    }

    /** Opens an alarm search over [start, end] (epoch seconds) and returns how many it found. */
    @Implementation
    protected synchronized int openCameraAlarm(String lpstrUID, long mFilerEndTime, long mFilerStartTime) {
        // the app passes the start first, then the end
        long start = mFilerEndTime;
        long end = mFilerStartTime;
        JSONObject camera = historyCamera(lpstrUID);
        if (camera == null) {
            return ERR;
        }
        List<Long> found = new ArrayList<>();
        for (long alarm : alarmTimes(camera)) {
            if (alarm >= start && alarm <= end) {
                found.add(alarm);
            }
        }
        mAlarmSearch.put(lpstrUID, found);
        return found.size();
    }

    /** {"size": n, "array": [{"timestamp": seconds}, ...]}: count alarms of the search from an index. */
    @Implementation
    protected synchronized String getCameraAlarmTimestamp(String lpstrUID, int iOnoff, int direction) {
        // the app passes the first index, then the count
        List<Long> found = mAlarmSearch.get(lpstrUID);
        if (found == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (int i = Math.max(iOnoff, 0); i < found.size() && i < iOnoff + direction; i++) {
                array.put(new JSONObject().put("timestamp", found.get(i)));
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture the camera took at the alarm of that index in the search, as JPEG; empty if none. */
    @Implementation
    protected synchronized byte[] getCameraAlarmImage(String lpstrUID, int iOnoff, int direction) {
        List<Long> found = mAlarmSearch.get(lpstrUID);
        if (found == null || iOnoff < 0 || iOnoff >= found.size()) {
            return new byte[0];
        }
        JSONObject camera = mCameras.get(lpstrUID);
        long alarm = found.get(iOnoff);
        android.graphics.Bitmap picture = drawPicture(camera.optString("title"), frameHeight(camera),
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(alarm * 1000L)),
                0xFF000000 | (int) ((alarm * 2654435761L) & 0x7F7F7F), android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
        picture.recycle();
        return out.toByteArray();
    }

    /** The logged-in user's folder for saved alarm pictures, under the data path, ending in "/". */
    @Implementation
    protected String getUserAlarmDir() {
        if (mUser == null || mDataPath == null) {
            return "";
        }
        String dir = mUser + "/alarm/";
        new java.io.File(mDataPath, dir).mkdirs();
        return dir;
    }

    /**
     * Opens the recording of a day for playback and returns its segments within the asked range
     * (ms of the day) as {"size": n, "array": [{"start": ms, "end": ms}, ...]}.
     */
    @Implementation
    protected synchronized String openCameraRecord(String uuid, int downFilename, int StartTime, int beginDate,
            int endTime, int isFast, int FilerDate, int nParam) {
        // the app passes year, month (from 1), day, then the range of the day in ms
        JSONObject camera = historyCamera(uuid);
        if (camera == null) {
            return null;
        }
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(downFilename, StartTime - 1, beginDate);
        RecordPlay play = new RecordPlay();
        play.mstrTitle = camera.optString("title");
        play.miHeight = frameHeight(camera);
        JSONArray array = new JSONArray();
        try {
            for (long[] segment : recordSegments(camera, day.getTimeInMillis())) {
                long start = Math.max(segment[0], endTime);
                long end = Math.min(segment[1], isFast);
                if (start < end) {
                    play.mlstSegments.add(new long[] {start, end});
                    array.put(new JSONObject().put("start", start).put("end", end));
                }
            }
            if (play.mlstSegments.isEmpty()) {
                mRecordPlay.remove(uuid);
            } else {
                play.mlPosition = play.mlstSegments.get(0)[0];
                mRecordPlay.put(uuid, play);
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected synchronized int playCameraRecord(String lpstrCamUID) {
        RecordPlay play = mRecordPlay.get(lpstrCamUID);
        if (play == null) {
            return ERR;
        }
        advance(play);
        play.mbPlaying = !play.mbEnded;
        play.mlWallAnchor = System.currentTimeMillis();
        return OK;
    }

    @Implementation
    protected synchronized int pauseCameraRecord(String lpstrCamUID) {
        RecordPlay play = mRecordPlay.get(lpstrCamUID);
        if (play == null) {
            return ERR;
        }
        advance(play);
        play.mbPlaying = false;
        return OK;
    }

    /** Moves playback to a time of the day (ms); a time between segments goes on to the next one. */
    @Implementation
    protected synchronized int seekCameraRecord(String lpstrCamUID, long nSeekVal) {
        RecordPlay play = mRecordPlay.get(lpstrCamUID);
        if (play == null) {
            return ERR;
        }
        advance(play);
        play.mlPosition = nSeekVal;
        play.mbEnded = false;
        play.mlWallAnchor = System.currentTimeMillis();
        settle(play);
        return OK;
    }

    /** Where playback stands, in ms of the day; 0 without an open playback. */
    @Implementation
    protected synchronized long getRecordTimestamp(String lpstrCamUID) {
        RecordPlay play = mRecordPlay.get(lpstrCamUID);
        if (play == null) {
            return 0;
        }
        advance(play);
        return play.mlPosition;
    }

    /** The frame at the playback position, RGB565 as BitmapTool reads it; empty unless playing. */
    @Implementation
    protected synchronized byte[] getCameraRecordData(String lpstrUID) {
        RecordPlay play = mRecordPlay.get(lpstrUID);
        if (play == null) {
            return new byte[0];
        }
        advance(play);
        if (!play.mbPlaying) {
            return new byte[0];
        }
        long second = play.mlPosition / 1000;
        if (second != play.mlFrameSecond) {
            String time = String.format("%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
            android.graphics.Bitmap frame = drawPicture(play.mstrTitle, play.miHeight, time,
                    0xFF000000 | (int) ((second * 40503L) & 0x3F3F3F), android.graphics.Bitmap.Config.RGB_565);
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(frame.getByteCount());
            frame.copyPixelsToBuffer(buffer);
            frame.recycle();
            play.mFrame = buffer.array();
            play.mlFrameSecond = second;
        }
        return play.mFrame;
    }

    @Implementation
    protected synchronized int closeCameraRecord(String lpstrUID) {
        return mRecordPlay.remove(lpstrUID) != null ? OK : ERR;
    }

    /** The camera if the service knows it and someone is logged in, else null. */
    private JSONObject historyCamera(String uid) {
        if (mUser == null || uid == null) {
            return null;
        }
        return mCameras.get(uid);
    }

    /** {"size": days, "array": [{"day": d, "status": 1 if the day has alarms (or records)}, ...]} */
    private String monthFlags(String uid, int year, int month, int days, boolean alarms) {
        JSONObject camera = historyCamera(uid);
        if (camera == null || days <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            java.util.Calendar day = java.util.Calendar.getInstance();
            for (int d = 1; d <= days; d++) {
                day.clear();
                day.set(year, month - 1, d);
                long dayStart = day.getTimeInMillis();
                boolean found = false;
                if (alarms) {
                    for (long alarm : alarmTimes(camera)) {
                        found |= alarm * 1000L >= dayStart && alarm * 1000L < dayStart + 86400000L;
                    }
                } else {
                    found = !recordSegments(camera, dayStart).isEmpty();
                }
                array.put(new JSONObject().put("day", d).put("status", found ? 1 : 0));
            }
            return new JSONObject().put("size", array.length()).put("array", array).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Local midnight (ms) of the day that is n days before today. */
    private static long dayBefore(int n) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        day.add(java.util.Calendar.DAY_OF_MONTH, -n);
        return day.getTimeInMillis();
    }

    /** "HH:mm:ss" -> ms of the day */
    private static long msOfDay(String time) {
        String[] parts = time.split(":");
        return ((Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1])) * 60L + Integer.parseInt(parts[2])) * 1000L;
    }

    /** The camera's alarm times in epoch seconds, oldest first. */
    private static List<Long> alarmTimes(JSONObject camera) {
        List<Long> alarms = new ArrayList<>();
        JSONArray days = camera.optJSONArray("alarmdays");
        JSONArray times = camera.optJSONArray("alarmtimes");
        for (int i = 0; days != null && times != null && i < days.length(); i++) {
            int n = days.optInt(i);
            for (int j = 0; j < times.length() && j < 1 + n % 3; j++) {
                alarms.add((dayBefore(n) + msOfDay(times.optString(j))) / 1000L);
            }
        }
        java.util.Collections.sort(alarms);
        return alarms;
    }

    /** The segments (ms of the day, sorted, merged) the camera recorded on the day starting at dayStart. */
    private static List<long[]> recordSegments(JSONObject camera, long dayStart) {
        List<long[]> segments = new ArrayList<>();
        JSONArray days = camera.optJSONArray("recorddays");
        JSONArray times = camera.optJSONArray("recordtimes");
        for (int i = 0; days != null && times != null && i < days.length(); i++) {
            if (dayBefore(days.optInt(i)) == dayStart) {
                for (int j = 0; j < times.length(); j++) {
                    JSONArray time = times.optJSONArray(j);
                    segments.add(new long[] {msOfDay(time.optString(0)), msOfDay(time.optString(1))});
                }
            }
        }
        for (long alarm : alarmTimes(camera)) {
            long ms = alarm * 1000L - dayStart;
            if (ms >= 0 && ms < 86400000L) {
                segments.add(new long[] {Math.max(ms - 30000L, 0), Math.min(ms + 90000L, 86399000L)});
            }
        }
        segments.sort((a, b) -> Long.compare(a[0], b[0]));
        List<long[]> merged = new ArrayList<>();
        for (long[] segment : segments) {
            long[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && segment[0] <= last[1]) {
                last[1] = Math.max(last[1], segment[1]);
            } else {
                merged.add(segment.clone());
            }
        }
        return merged;
    }

    /** Frames are 640 wide, 360 high for a wide-screen camera (capability bit 4), else 480. */
    private static int frameHeight(JSONObject camera) {
        return ((camera.optInt("capacity") >> 4) & 1) == 1 ? 360 : 480;
    }

    /** Moves a playing recording on by the time passed since the last look. */
    private static void advance(RecordPlay play) {
        if (play.mbPlaying) {
            long now = System.currentTimeMillis();
            play.mlPosition += now - play.mlWallAnchor;
            play.mlWallAnchor = now;
            settle(play);
        }
    }

    /** A position between segments goes on to the next segment; past the last one playback ends. */
    private static void settle(RecordPlay play) {
        for (long[] segment : play.mlstSegments) {
            if (play.mlPosition < segment[0]) {
                play.mlPosition = segment[0];
                return;
            }
            if (play.mlPosition < segment[1]) {
                return;
            }
        }
        play.mlPosition = play.mlstSegments.get(play.mlstSegments.size() - 1)[1];
        play.mbEnded = true;
        play.mbPlaying = false;
    }

    /** A 640-wide picture in the given height: the title over a coloured scene and the time below. */
    private static android.graphics.Bitmap drawPicture(String title, int height, String time, int color,
            android.graphics.Bitmap.Config config) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(640, height, config);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(color);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(36);
        canvas.drawText(title, 24, 60, paint);
        canvas.drawText(time, 24, height - 30, paint);
        return bitmap;
    }


    // ---------------------------------------------------------------- authorizing to contacts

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
