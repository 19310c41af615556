package com.selvenex.monitor.image.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by key, least recently used first out once they take more than a
 * quarter of the heap.
 */
public class MemoryCache {
	
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	// 已占用的字节数
	private long size = 0;
	// 最大可占用的字节数
	private long limit = Runtime.getRuntime().maxMemory() / 4;
	
	public Bitmap get(String id) {
		return cache.get(id);
	}
	
	public void put(String id, Bitmap bitmap) {
		synchronized (cache) {
			Bitmap old = cache.put(id, bitmap);
			if (old != null)
				size -= getSizeInBytes(old);
			size += getSizeInBytes(bitmap);
			checkSize();
		}
	}
	
	public void clear() {
		synchronized (cache) {
			cache.clear();
			size = 0;
		}
	}
	
	private void checkSize() {
		// 按访问顺序, 最久未用的先移除
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
		while (size > limit && iter.hasNext()) {
			size -= getSizeInBytes(iter.next().getValue());
			iter.remove();
		}
	}
	
	private long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		return (long)bitmap.getRowBytes() * bitmap.getHeight();
	}
}
