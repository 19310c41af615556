/*
 * Declares the Java entry points into two native libraries that are loaded when the class is first
 * initialized. Apart from the empty constructor, every method is native, so the class holds no
 * Java state and all behaviour lives on the native side, including the meaning of each int,
 * String, long and byte[] result. By their declarations, the methods cover accounts, camera
 * binding and connection, live streams, alarms, recording and playback, LAN search, ping tests,
 * pan-tilt control and firmware.
 */
package com.selvenex.monitor.sdk;

public class Component {
    static {
        try {
        	// cam is loaded before component; if cam fails, control jumps to the catch block and
        	// component is never attempted.
        	System.loadLibrary("cam");
            System.loadLibrary("component");
        } catch (UnsatisfiedLinkError e) {
            // A load failure is only reported on stderr, so the class still initializes and the
            // first native call then throws UnsatisfiedLinkError instead.
            System.err.println("WARNING: Could not load library!");
        }
    }
    
    /**
     * The object carries no fields, so constructing one does no work beyond triggering the static
     * library load on the first use of the class.
     */
    public Component(){}
    
    //系统初始化
    public native int init(String lpstrPath);
    //系统去初始化
    public native void deinit();
    //生成验证码
    public native int getRegisterVerifyCode(String lpstrPhone);
    /**
     * The code travels as a String, so leading zeros typed by the user are kept.
     */
    public native int checkRegisterVerifyCode(String lpstrVerifyCode);
    //设置密码
    public native int setRegisterPassword(String lpstrPassword);
    //用户登入
    public native int login(String lpstrUser, String lpstrPassword);
    //修改密码
    public native int changePassword(String lpstrPassword);
    /**
     * These signatures mirror the registration trio above, with a user name in place of a phone
     * number.
     */
    public native int getResetVerifyCode(String lpstrUser);
    public native int checkResetVerifyCode(String lpstrVerifyCode);
    public native int setResetPassword(String lpstrPassword);
    //用户注销
    public native int logout();
    
    public native String checkSoftVersion(int nReleaseMode);

    /**
     * The mode is written and read back through the native side; nothing is cached in Java.
     */
    public native void setConnectMode(int connectMode);
    public native int getConnectMode();
    
    public native String getPublicCameras();
    public native String getAuthorizeCameras();

    //添加/删除摄像机
    public native int bindCamera(String lpstrUID, String lpstrPassword);
    public native int unbindCamera(String lpstrUID);
    //发布/取消发布摄像机
    public native int publishCamera(String lpstrUID, String lpstrTitle, int isPublic);
    /**
     * Takes every field of AuthorizeCameraParams (UID, title, user, phone) plus an int mode, so an
     * instance of that holder can be unpacked straight into this call.
     */
    public native int authorizeCameraToContact(String lpstrUID, String lpstrTitle, String lpstrUser, String lpstrPhone, int authorizeMode);
    //摄像机连接请求
    public native int cameraConnect(String lpstrUID, int connectMode, int certificateType, int timeout);
    /**
     * Takes exactly the same arguments as cameraConnect; the caller chooses between the two.
     */
    public native int cameraConnectV2(String lpstrUID, int connectMode, int certificateType, int timeout);
    //摄像机断开连接
    public native int cameraDisconnect(String lpstrUID);
    //设置摄像机编码流
    public native int cameraSetCodeStream(String lpstrUID, int codestream);
    //设置码流
    public native int setCameraStream(String lpstrUID, int codestream);
    //添加摄像机音频
    public native int cameraSetAudio(String lpstrUID, int iOnoff);
    //摄像机重登录
    public native int cameraRelogin(String lpstrUID, String lpstrUser);
    //设置解码缓冲
    public native void cameraSetDecodeBuf(String lpstrUID, int nWidth, int nHeight);
    //获取报警时间戳
    public native String getCameraAlarmTimestamp(String lpstrUID, int iOnoff, int direction);
  //设置音频参数
    public native int setCameraAudio(String lpstrUID, int iOnoff);
  //设置报警
    public native int openCameraAlarm(String lpstrUID, long mFilerEndTime, long mFilerStartTime);
    public native int closenCameraAlarm(String lpstrUID);

    public native int cameraStartLive(String lpstrUID, int iOnoff);
    public native int cameraStopLive(String lpstrUID);
    
    //获取本地收藏夹摄像机列表
    public native String GetCollectionCamera();
    //保存本地收藏夹摄像机
    public native int CollectionCamera(String lpstrUID, String lpstrPwd, int iOnoff);
    public native int HasCollectionCamera(String lpstrUID);
    public native int DeleteCollectionCamera(String lpstrUID);
    //局域网内发现支持IPC(返回局域网内摄像机UID)
    public native void startSearchLanDevices();
    public native String getDeviceListInLan();
    public native void finishSearchLanDevices();
    
    //停止录像
    public native int closeCameraRecord(String lpstrUID);
    // 重命名设备名称
    public native int modifyCameraTitle(String lpstrUID, String lpstrCameraTitle);
    // 修改摄像机密码
    public native int cameraChangePassword(String lpstrUID, String lpstrPassword);
    // 获取摄像机通知
    public native int getCameraNotification(String lpstrUID);
    // 获取绑定摄像机
    public native String getBindCameras(); 
    
    // 摄像机参数设置和读取接口
    //获取摄像机参数
    public native String getCameraParameters(String lpstrUID);
  //设置摄像机参数
    public native int setCameraParameters(String lpstrUID, String key, String value);
    
    // 拍照和录像
    public native String cameraCapture(String lpstrUID, String lfilename);							//拍照
    public native int startCameraRecord(String lpstrUID, String filename);		//开始录像
    public native String finishCameraRecord(String lpstrUID);		//停止录像
    /**
     * Every time and date argument here is an int, while seekCameraRecord and getRecordTimestamp
     * below use long.
     */
    public native String openCameraRecord(String uuid, int downFilename, int  StartTime, int  beginDate, int  endTime, int isFast, int FilerDate, int nParam);
    
    //(重新)获取摄像机的图片和音视频数据
    public native byte[] getCameraVideoData(String lpstrUID);
    public native byte[] getCameraAudioData(String lpstrUID);
    /**
     * Takes the same arguments as getCameraAlarmTimestamp but returns image bytes instead of a
     * String.
     */
    public native byte[] getCameraAlarmImage(String lpstrUID, int iOnoff, int direction);
    public native byte[] getCameraRecordData(String lpstrUID);
    
    //获取摄像机报警查询记录
    public native String queryCameraAlarmHistroy(String lpstrUID, int lFilerStartTime, int lFilerEndTime, int direction);
    // 获取摄像机录像历史记录
    public native String queryCameraRecordHistroy(String lpstrUID, int lFilerStartTime, int lFilerEndTime, int direction);
    // 获取授权用户
    public native String getAuthorizeContacts(String lpstrUID);
    
    // 回放控制接口
    public native int playCameraRecord(String lpstrCamUID);
    public native int pauseCameraRecord(String lpstrCamUID);
    /**
     * The seek position is a long, the same type that getRecordTimestamp returns.
     */
    public native int seekCameraRecord(String lpstrCamUID, long nSeekVal);
    public native long getRecordTimestamp(String lpstrCamUID);
    
    public native int cameraForceLogin(String lpstrUID);
    
    //=================报警快照存储路径
    public native String getUserAlarmDir();  

    
    public native int getPingInfo(int count, int connectmode);
    public native int startPing();
    public native void stopPing();
  //摄像机云台预置位
  	public native int cameraPreset(String lpstrUID, int iType, int iValue);
  	
  	public native int cameraFreeze(String lpstrUID, int iOnoff);
  	//摄像机云镜转向
  	public native int cameraSetDirection(String lpstrUID, int iOnoff);
    
  //==============================固件升级==============================
  	public native String checkFirmware(String lpstrUID);
  	public native int updateFirmware(String lpstrUID, String lpstrfilename);
    
}
