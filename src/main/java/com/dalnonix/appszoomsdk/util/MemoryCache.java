package com.dalnonix.appszoomsdk.util;

import android.graphics.Bitmap;

import com.dalnonix.appszoomsdk.ads.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MemoryCache.
 */
class MemoryCache {
    
	/**
	 * With access order on, get moves an entry to the end, so iteration starts with the least
	 * recently used.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private long size = 0;//current allocated size
    private long limit = 1000000;//max memory in bytes    
    
    /**
     * For example, a 64 MB heap gives a 4 MB limit. The 1000000 default is always replaced.
     */
    public MemoryCache(){
        //use 1/16 of the maximum heap size
        setLimit(Runtime.getRuntime().maxMemory()/16);
    }
    
    void setLimit(long new_limit){
        limit = new_limit;
    }   
    
    public Bitmap get(String id){
    	Bitmap ret;
        try{
            if(!cache.containsKey(id))
                ret = null;
            else
            	ret = cache.get(id);
        }catch(NullPointerException ex){
           Logger.logException(ex);
           ret = null;
        }
        return ret;
    }
    
    public void put(String id, Bitmap bitmap){
        try{
            if(cache.containsKey(id))
                size -= sizeOf(cache.get(id));
            cache.put(id, bitmap);
            size += sizeOf(bitmap);
            evictIfNeeded();
        }catch(Throwable th){
            th.printStackTrace();
        }
    }
    
    /* Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     */
    private void evictIfNeeded(){
        // Evicts the oldest entries until within the limit. A single bitmap larger than the limit
        // evicts everything, itself included.
        if (size > limit){
            Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated  
            while (iter.hasNext()){
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= sizeOf(entry.getValue());
                iter.remove();
                if (size <= limit)
                    break;
            }
        }
    }
    
    long sizeOf(Bitmap value){
    	if(value == null) {
			return 0;
		}
        // Bytes per row times rows: 480x800 in RGB_565 is 960*800 = 768,000 bytes.
        return value.getRowBytes() * value.getHeight();
    }
    
    
}
