/*
 * Loads camera alarm images into ImageViews. A decoded bitmap comes from an in-memory cache keyed
 * by timestamp; on a miss, the image bytes are fetched from the camera component on one background
 * thread. DisplayImage records which timestamp each view currently wants. The loader checks that
 * record before fetching and after decoding, and the displayer checks it again before drawing, so
 * a view rebound to another timestamp does not get a stale bitmap. Decoding runs off the UI
 * thread, and the bitmap is set on the UI thread through the view's Activity.
 */
package com.selvenex.monitor.image.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.selvenex.monitor.act.MonitorApp;
import com.selvenex.monitor.sdk.Component;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	
	private Component component = null;
	private String strUID = null;
	private int nImgType = 0;
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Weak keys let a discarded view be garbage-collected. The map holds the latest timestamp
	 * requested for each view, and it is synchronized because the worker thread reads it while the
	 * UI thread writes it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	//线程池  
	private ExecutorService executorService = null;

	public ImageLoader(String uid, int imgType){
		
		super();
		
        component = MonitorApp.app().component();
        strUID = uid;
        nImgType = imgType;
 
        // With a single worker, fetches run one at a time in submit order.
        executorService=Executors.newFixedThreadPool(1);
	}

	public void DisplayImage(ImageView imageView, String timestamp, int index)  {  
	    //缓存中是否有该图片  
	    imageViews.put(imageView, timestamp);  
	    Bitmap bitmap = memoryCache.get(timestamp);
	    if(bitmap != null)  {  
	    	imageView.setImageBitmap(bitmap);
	    }else  {	  
	    	//线程加载图片  
	    	getPhotoFromNetwork(timestamp, index, imageView);
	    }
	}  
	
	//待加载的图片信息  	
	private class PhotoToLoad{
		
		public String strTimestamp;  
	    public int index;  
	    public ImageView imageView;

		public PhotoToLoad(String timestamp, int index, ImageView imageView) {
			
			super();
			
			this.strTimestamp = timestamp;
			this.index = index;
			this.imageView = imageView;
		}
	}
	
	private void getPhotoFromNetwork(String timestamp, int index, ImageView imageView) {  
	    PhotoToLoad p = new PhotoToLoad(timestamp, index, imageView);  
	    executorService.submit(new PhotosLoader(p));
	}  

	private Bitmap getBitmap(int index){ 
		
		Bitmap bmp = null;
		// The image is fetched by index, using the uid and type given at construction; the
		// timestamp serves only as the cache key.
		byte[] thumbData = component.getCameraAlarmImage(strUID, index, nImgType);
		// An empty byte array leaves bmp null, so nothing is cached or shown.
		if (thumbData.length != 0) {  	
			bmp = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);  
		}
		
		return bmp;
	}
	
	//子线程加载图片  
	class PhotosLoader implements Runnable{  
	    PhotoToLoad photoToLoad;  

	    PhotosLoader(PhotoToLoad photoToLoad)  {  
	        this.photoToLoad=photoToLoad;  
	    }  

	    @Override  
	    public void run() {  
	    	// Skips the fetch entirely if the view has since been bound to another timestamp.
	    	if(imageViewReused(photoToLoad))  
	            return;  
	        Bitmap bmp = getBitmap(photoToLoad.index);  
	        if(bmp != null){  	
	        	// The bitmap is cached even when the view has moved on, so a later DisplayImage
	        	// for this timestamp is served from memory.
	        	memoryCache.put(photoToLoad.strTimestamp, bmp);  
	            if(imageViewReused(photoToLoad)) 
	    	    	return;  
		        //更新的操作放在UI线程中  
		        BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);  
		        // This requires the view's context to be an Activity; runOnUiThread is needed
		        // because views may only be changed on the UI thread.
		        Activity activity = (Activity)photoToLoad.imageView.getContext();  
		        activity.runOnUiThread(bd);  
	        }  
	    }  
}  
	
	boolean imageViewReused(PhotoToLoad photoToLoad){  
	    String tag=imageViews.get(photoToLoad.imageView);  
	    // A missing entry counts as reused, so the result is dropped.
	    if(tag == null || !tag.equals(photoToLoad.strTimestamp))   
	        return true;  
	    return false;  
	}
	
	//加载完图片需要在UI线程中进行加载  
	class BitmapDisplayer implements Runnable{  
	    Bitmap bitmap;  
	    PhotoToLoad photoToLoad;  
	    public BitmapDisplayer(Bitmap b, PhotoToLoad p)  {  
	        bitmap=b;photoToLoad=p;  
	    }  

	    public void run() {    
	        // Checked again on the UI thread because DisplayImage may have rebound the view while
	        // this runnable waited in the queue.
	        if(imageViewReused(photoToLoad))   
	            return;  
	        if(bitmap != null)  
	        	photoToLoad.imageView.setImageBitmap(bitmap);  
	    }
    
	} 
	
	public void clearCache() {  

		memoryCache.clear();
	}

}
