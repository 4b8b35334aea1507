/*
 * Provides a lazily created singleton that loads images for views once init has built a
 * configuration, an engine and a Handler. init fills in defaults for anything the builder left
 * unset: two executors, a downloader and a memory cache. loadImage needs init first and throws
 * otherwise. It records the uri for the view's task in the engine and answers non-GIF uris from
 * MemoryCache when a usable bitmap is there. Otherwise it builds a LoadTask carrying the handler,
 * the listener and a per-uri lock, and passes it to the engine.
 */
package com.fc.lk.sdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class ImageLoader {
	
	/**
	 * volatile so that the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile ImageLoader instance;
	
    /**
     * Assigned only in init; while it is null, checkConfiguration throws.
     */
    private ImageLoaderConfig configuration;
    private ImageLoaderEngine engine;
    /**
     * Created in init with new Handler(), so it is bound to the looper of the thread that first
     * calls init; that thread must have a looper.
     */
    private Handler handler;
    private final String TAG = "LK_ImageLoader";
    
	/**
	 * Stands in when loadImage gets a null listener, so callbacks can be made without null checks;
	 * every callback here does nothing.
	 */
	private ImageLoadingListener defaultListener = new ImageLoadingListener() {

		@Override
		public final void onPicLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
				}

		@Override
		public final void onGifLoadingComplete(String imageUri, View view,
				byte[] gifBytes) {
				}

		@Override
		public final void onLoadingFailed(String imageUri, View view,
				String errorMessage) {
		}
	};
  
	private ImageLoader() {
		
	}
	
    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
    }
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second null
	 * check stops two threads from each creating one.
	 */
	public static ImageLoader getInstance(){
		if (instance == null){
			synchronized (ImageLoader.class) {
				if (instance == null){
					instance = new ImageLoader();
				}
			}
		}
		
		return instance;
	}
	
    /**
     * Case-insensitive suffix test: "a.GIF" is true, "a.gif?x=1" is false, and null or "" is
     * false.
     */
    static boolean isGif(String url) {
        return !TextUtils.isEmpty(url) 
                && url.toLowerCase(Locale.ROOT).endsWith(".gif");
    }
    /**
     * Needs init first, because engine is assigned only there.
     */
    public void cancelDisplayTask(View imageView) {
        engine.cancelDisplayTask(new DisplayTask(imageView));
    }
    
	/**
	 * synchronized together with the null check means only the first call builds anything; later
	 * calls ignore their context.
	 */
	public synchronized void init(Context applicationContext) {
        if (configuration == null) {
            ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(applicationContext);
            // fill in defaults for everything the builder left unset
            if (builder.taskExecutor == null) {
                builder.taskExecutor = DefaultConfigFactory.createExecutor(builder.threadPoolSize,
                        builder.threadPriority, builder.tasksProcessingType);
            }
            // A second executor with the same pool size, priority and processing type, kept for
            // cached-image tasks.
            if (builder.taskExecutorForCachedImages == null) {
                builder.taskExecutorForCachedImages = DefaultConfigFactory.createExecutor(builder.threadPoolSize,
                        builder.threadPriority, builder.tasksProcessingType);
            }
            if (builder.downloader == null) {
                builder.downloader = new ImageDownloader(builder.context);
            }
            if (builder.memoryCache == null) {
                builder.memoryCache = new MemoryCache();
            }
            ImageLoaderConfig config = new ImageLoaderConfig(builder);
            engine = new ImageLoaderEngine(config);
            configuration = config;
            handler = new Handler();
        }
	}
	
	public void loadImage(String uri, View view, ImageLoadingListener listener) {
        checkConfiguration();

        // A null view throws, but an empty uri is reported through the listener's onLoadingFailed
        // instead.
        if (view == null) throw new IllegalArgumentException("the view must not be null");
        ImageLoadingListener usedListener = listener == null?defaultListener:listener;
        if (TextUtils.isEmpty(uri))	{
            usedListener.onLoadingFailed(uri, view, "the load image uri is null");
            return;
        }
        
        DisplayTask displayTask = new DisplayTask(view);
        
        // Stores the uri in the engine's map under the task id as a string; a later request with
        // the same id overwrites it.
        engine.uriByViewId.put(displayTask.getId()+"", uri);
        
        
        // GIF uris skip the memory cache and always go through a LoadTask.
        if (!isGif(uri)) {
            Bitmap bitmap = MemoryCache.get(uri);
            // A recycled bitmap counts as a miss.
            if (bitmap != null && !bitmap.isRecycled()) {
                // On a hit, the engine's task for this view is cancelled and the listener is
                // called at once on the calling thread.
                engine.cancelDisplayTask(displayTask);
                usedListener.onPicLoadingComplete(uri, displayTask.getView(), bitmap);
                return;
            }
        }
        // one lock per uri so the same image is not loaded twice at once
        ReentrantLock loadLock = engine.uriLocks.get(uri);
        if (loadLock == null) {
            loadLock = new ReentrantLock();
            engine.uriLocks.put(uri, loadLock);
        }
        LoadTask loadTask = new LoadTask(engine, handler, uri, displayTask, uri, usedListener, loadLock);
        
        engine.addLoadTask(loadTask);
        
	}
}
