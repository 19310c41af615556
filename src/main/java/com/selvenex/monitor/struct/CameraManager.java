/*
 * Keeps one eagerly created list of cameras, which init rebuilds from a JSON string and which
 * bindCamera, unbindCamera and modifyCameraTitle edit in place. getBindCameraList hands out the
 * live list itself, so callers see every later change, and whatever they change affects all users
 * of the singleton.
 */
package com.selvenex.monitor.struct;

import android.util.Log;

import com.selvenex.monitor.tools.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraManager {
	private ArrayList<CameraInfo> mlstCameras = null;
	private static CameraManager instance = new CameraManager();
	
	private CameraManager()
	{
		if(null == mlstCameras)
		{
			mlstCameras = new ArrayList<CameraInfo>();
		}
	}
	
	public static CameraManager getCamMgr()
	{
		return instance;
	}
	
	public ArrayList<CameraInfo> getBindCameraList()
	{
		return mlstCameras;
	}
	
	public boolean hasBindCamera() {
		return mlstCameras.size() != 0;
	}

	public void init(String cameras) {
		// Null or empty input returns early and keeps the current list rather than clearing it.
		if(cameras == null || cameras.length() == 0){
			return ;
		}
		
		mlstCameras.clear();

		cameras = Common.formatJSONString(cameras);
		try {
			JSONObject rootJson = new JSONObject(cameras);
			if (rootJson != null) {
				// A missing size or any missing field throws JSONException; since the list was
				// already cleared, it keeps only the cameras parsed before the failure.
				int nSize = rootJson.getInt("size");
				// size only gates the loop; the number of parsed entries comes from the array's
				// own length.
				if (nSize > 0) {
					JSONArray array = rootJson.getJSONArray("array");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							CameraInfo camera = new CameraInfo();
							camera.mBound = obj.getInt("bind");
							camera.mstrUID = obj.getString("uid");
							camera.mstrTitle = obj.getString("title");
							camera.mstrPassword = obj.getString("password");
							camera.miOnlineStatus = obj.getInt("online");
							camera.miLastOnlineTimestamp = obj.getInt("timestamp");
							camera.mDelayTime = obj.getInt("delaytime");
							camera.miNatType = obj.getInt("nattype");
							camera.mUserCount = obj.getInt("linker");
							camera.mRate72 = obj.getInt("rate72");
							camera.mRate24 = obj.getInt("rate24");
							camera.mRate1 = obj.getInt("rate1");
							camera.mModel = obj.getString("model");
							camera.mCapability = obj.getInt("capacity");
							camera.mProtocol = obj.getInt("protocol");
							camera.mVersion = obj.getInt("version");
							camera.mSetShared = obj.getInt("share");
							camera.mSetPublic = obj.getInt("public");
							camera.analyzeCapability();

							// 在线摄像机排在列表前面
							if (camera.miOnlineStatus == 0) {
								// Offline cameras keep their JSON order at the tail, while each
								// online one goes to the head, so online ones end up reversed: A
								// online, B offline, C online gives C, A, B.
								mlstCameras.add(mlstCameras.size(), camera);	
							} else {
								mlstCameras.add(0, camera);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void cleanup()
	{
		if(null != mlstCameras)
		{
			mlstCameras.clear();
		}
	}
	
	public boolean bindCamera(CameraInfo camera)
	{
		if(null != camera && mlstCameras != null)
		{
			// Appends even if the UID is already listed; unbindCamera later removes only the first
			// match.
			mlstCameras.add(camera);
			return true;
		}
		Log.e("Monitor", "bindCamera()'s paramete is error.");
		return false;
	}

	public boolean unbindCamera(String uid) {
		if(uid == null || uid.length() == 0 || mlstCameras == null){
			return false;
		}
		
		// An empty list counts as success, but a non-empty list without the UID returns false.
		if(mlstCameras.size() == 0){
			return true;
		}
		
		for(int i = 0; i < mlstCameras.size(); i++){
			CameraInfo camera = mlstCameras.get(i);
			if(camera != null && uid.equals(camera.mstrUID)){
				mlstCameras.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	public void modifyCameraTitle(String uid, String title)
	{
		if(uid == null || title == null)
		{
			return;
		}
		
		for(int i = 0; i < mlstCameras.size(); i++){
			CameraInfo camera = mlstCameras.get(i);
			if(null != camera && uid.equals(camera.mstrUID)){
				camera.mstrTitle = title;
				return;
			}
		}
	}
}
