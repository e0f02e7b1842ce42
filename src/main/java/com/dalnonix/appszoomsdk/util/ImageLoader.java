package com.dalnonix.appszoomsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.dalnonix.appszoomsdk.ads.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image Loader class for lazy loading images.
 * 
 */
public class ImageLoader {

	MemoryCache memoryCache=new MemoryCache();
	private DiskCache fileCache;
	/**
	 * Weak keys let dropped views leave the map. Each view maps to the last URL requested for it,
	 * which imageViewReused compares against.
	 */
	private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final static int THREAD_POOL = 4;
	private ExecutorService executorService; 
	/**
	 * The Handler binds to the looper of the thread that builds the loader, so build the loader on
	 * the UI thread.
	 */
	Handler handler=new Handler();//handler to display images in UI thread
    
	/**
	 * Initialices the disk cache and the executor thread pool size.
	 * 
	 * @param context - Your applications main Context.
	 */
	public ImageLoader(Context context){
        fileCache = new DiskCache(context);
        executorService=Executors.newFixedThreadPool(THREAD_POOL);
    }
    
	/**
	 * When this function is called it starts to search for the image pointed by url.
	 * First on the in-memory cache, then on the disk cache and lastly on the internet.
	 * If it is not present on the in-memory cache, creates a task to download the image
	 * and if succesful loads it into the ImageView.
	 * 
	 * @param url - URL of the image to be downloaded from the network.
	 * @param imageView - Image view to load the image.
	 * @param listener - Notified when the image is shown or fails.
	 */
    public void displayImage(String url, ImageView imageView, ImageLoadListener listener){
    	if (imageView != null)
    		imageViews.put(imageView, url);
    	Bitmap bitmap=memoryCache.get(url);
    	
        // A null view only preloads: a cached bitmap counts as loaded, and one not cached yet is
        // queued, which fills the caches.
        if(imageView == null && bitmap != null){
        	listener.onImageLoaded(url);
        }else if(bitmap != null){
          imageView.setImageBitmap(bitmap);
          listener.onImageLoaded(url);
        }else
        {
            queuePhoto(url, imageView, listener);
        }    
    }
        
    /**
     * Creates a download image task.
     * 
     * @param url - URL of the image to be downloaded.
     * @param imageView - ImageView where the image will be set
     *                    once it is downloaded. 
     */
    private void queuePhoto(String url, ImageView imageView, ImageLoadListener listener)
    {
        PhotoToLoad p=new PhotoToLoad(this, url, imageView, listener);
        executorService.submit(new PhotosLoader(this, p));
    }

    /**
     * Loads the image from the disk cache, or downloads it into the
     * disk cache first.
     * 
     * @param url - URL of the image to be downloaded.
     * @return bitmap - The decoded image, or null on failure.
     */
    Bitmap getBitmap(String url) {
        // A missing cache file makes decodeFile return null, which falls through to the download.
        File f=fileCache.getCacheFile(url);
        
        //from SD cache
        Bitmap b = decodeFile(f);
        if(b!=null)
            return b;
        
        //from web
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
        	URL imageUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageUrl.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setUseCaches(true);
            is = urlConnection.getInputStream();
            // The response is written to the cache file and decoded back from it, so the next call
            // hits the disk cache.
            OutputStream os = new FileOutputStream(f);
            try {
                NetworkUtils.copyStream(is, os);
            } finally {
                os.close();
            }
            urlConnection.disconnect();
            return decodeFile(f);
        } catch (Exception ex){
           Logger.logException(ex);
           // A partly written file must not be taken from the cache later.
           f.delete();
           return null;
        } finally {
        	if (urlConnection != null) {
        		urlConnection.disconnect();
        		try {
        			if (is != null)
        				is.close();
        		} catch (IOException e) {
        			Logger.logException(e);
        		}
        	}
        }
    }

    //decodes image and scales it to reduce memory consumption
    private static Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();
            
			int scale = 1;

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_WIDTH = 480;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // Only portrait images wider than 480 are halved: 600x900 decodes as 300x450, while
            // 900x600 stays full size.
            if (width_tmp > REQUIRED_WIDTH && width_tmp < height_tmp) {
				scale = 2;
			}

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inPreferredConfig = Bitmap.Config.RGB_565;
            o2.inDither = false;    
            o2.inPurgeable = true;    
            o2.inSampleSize = scale;
            o2.inInputShareable = true;
            o2.inTempStorage = new byte[16*1024];  // Temporary buffer used while decoding
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (IOException ex){
        	Logger.logException(ex);
        }
        return null;
    }
        
    /**
     * True when the view's latest URL differs from this task's or the view has no entry. A null
     * view never has one, so the result is always true.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag=imageViews.get(photoToLoad.imageView);
        //Check url is already exist in imageViews Map
        if(tag==null || !tag.equals(photoToLoad.url))
            return true; 
        return false;
    }
}
