/*
 * Loads images by path into Drawables, or into a GifImage for .gif paths, reading either from the
 * file system or from a resource stream, and caches them. The cache runs in one of two modes: mode
 * 0 (the starting mode) keeps weak references per path, and mode 1, switched on by init, keeps
 * reference-counted CacheEntry objects keyed by the buildKey form of name and group. The async
 * path only reads the image size, hands it to the Converter, then posts the path to a main-thread
 * handler. In mode 1, every cache read adds a count that decrementRef or preload must take back
 * before evictEntry can drop the entry.
 */
package com.calvolia.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.GifImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader{

	private static ImageLoader instance;
	/**
	 * Chooses which cache isCached, cacheImage and getCachedDrawable consult; init is the only
	 * code here that changes it.
	 */
	private static int cacheMode = 0;  //0 weakcache  1 mapcache
	
	/**
	 * Built once during class initialization from logo.png under Config.resourceDir.
	 */
	public static Drawable defaultLogo = new BitmapDrawable(PlatformUtil2.getResourceStream(Config.resourceDir + "logo.png"));

    private final static int MSG_WHAT_SET_IMAGE = 1000;
    
	/**
	 * Switches to mode 1 and replaces imageCache with a new empty map on every call, so a second
	 * call drops all counted entries without passing them through evictEntry.
	 */
	public static void init(){
		if (instance == null) {
			instance = new ImageLoader();
		}
	    cacheMode = 1;
		imageCache = new HashMap<String, CacheEntry>();
	}

	/**
	 * True only in mode 1, the reference-counted map; preload does nothing unless this holds.
	 */
	public static boolean isDiskCacheEnabled(){
		return cacheMode == 1;
	}

	/**
	 * 如果async=true 有缓存时直接返回缓存的drawable；否则先用图片的宽高调用converter的convert方法，再在主线程中用图片路径调用convert，并返回null
	 * 如果async=false 返回缓存的或新加载的图片（drawable或gif）
	 */
	public static Object loadImage(Converter converter, String imageName, boolean async) {
		Object result = null ;
		// Null or empty names return null without touching either cache.
		if (imageName == null || imageName.equals("")) {
			result = null;
		}else {
			if (async) {
				result = loadDrawableOrAsync(converter, imageName) ;
			}else {
				// In mode 1 a cache hit here also adds one to the entry's count, through
				// getEntryValue.
				Object drawable = getCachedDrawable(imageName);
				if (drawable == null) {
					// decodeNewImage also stores the new bitmap in the cache, so the next call for
					// the same name can hit.
					drawable = decodeNewImage(imageName);
				}
				result = drawable ;
			}
		}
		return result ;
	}
	public static InputStream openStream(String url) throws IOException {
		InputStream input = null ;
		Object opResource = null ;
        try
        {
            // Any mode other than 0 reads through FileUtil, and only when the file exists; mode 0
            // reads packaged resources.
            if(AppManager.currentApp.mode != 0)
            {
            	if (FileUtil.exists(url)) {
            		opResource = FileUtil.open(url);
                    input = FileUtil.openStream(opResource);
				}
            }
            else
            {
                input = PlatformUtil2.getResourceStream(url);
            }
            // A missing file or an exception both end in the null return at the bottom.
            if (input != null) {
				return input;
			}
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }finally{
			FileUtil.closeQuietly(opResource);
		}
		return null;
	}
	 
	public static Object decodeNewImage(String url){
		Logger2.logMsc("ImageUtils newImage url "+url);
		Object drawable = null;
		if (url==null||url.equals("")) {
			return null;
		}
		
		// GIF handling is tried first; if the stream cannot be opened or an exception occurs,
		// control falls through to bitmap decoding below.
		if (url.endsWith(".gif")) {
			try {
				InputStream input = openStream(url) ;
				if (input != null) {
			        ByteArrayOutputStream bos = new ByteArrayOutputStream(); //输出ByteArr
			        byte[] temp = new byte[6];
			        // Reads up to six bytes from the stream and checks that they start with the
			        // GIF signature; those bytes are already consumed when loadFromStream takes
			        // the stream.
			        input.read(temp);
			        bos.write(temp);
			        byte[] bt = bos.toByteArray();
			        String type = new String(bt);
			        if (type.startsWith("GIF")) {
			        	GifImage image = new GifImage();
			        	image.loadFromStream(input);
						StreamUtils.close(input);
						return image;
					}
					// A .gif path whose header lacks the signature gives null rather than falling
					// back to bitmap decoding; GIF results are never passed to cacheImage.
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger2.log("out", "out "+url);
			}
		}

		try{
			// Paths under Config.baseUrl that exist are decoded from the file path; every other
			// path goes through the resource stream.
			if (url.startsWith(Config.baseUrl) && FileUtil.exists(url)) {
				drawable = new BitmapDrawable(url);
	        	Logger2.logMsc("ImageUtils newImage succsess create drawable url 1 "+url);
			}else {
				InputStream input = PlatformUtil2.getResourceStream(url);
		        if (input != null) {
					drawable = new BitmapDrawable(input);
		        	Logger2.logMsc("ImageUtils newImage succsess create drawable url 2 "+url);
				}
			}
	        
	        if (drawable instanceof BitmapDrawable) {
	        	BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				ViewUtils.setDrawableDensity(bitmapDrawable);
				Bitmap bitmap = bitmapDrawable.getBitmap();
				ViewUtils.setBitmapDensity(bitmap);
	        	Logger2.logMsc("ImageUtils newImage succsess create drawable url 21 putDrawable"+url+drawable);
			}
	        
	        if (drawable != null) {
	        	Logger2.logMsc("ImageUtils newImage succsess create drawable url 22 putDrawable"+url+drawable);
				// The cache group is MainApplication.lastAppName, the same group that
				// getCachedDrawable and isCached look up with.
				ImageLoader.cacheImage(url, MainApplication.lastAppName, (Drawable)drawable);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
        catch (OutOfMemoryError e) {
			e.printStackTrace();
			Logger2.log("out", "out "+url);
		}
		catch (Throwable e) {
			e.printStackTrace();
			Logger2.logMsc("ImageUtils newImage fail!!! create drawable url 3 "+url);
		}
		Logger2.logMsc("ImageUtils newImage end create drawable url 4 "+url+" drawable "+drawable);
		return drawable;
	}	

    /**
     * On a cache hit it returns the drawable at once. On a miss it returns null and tells the
     * caller about the image through the Converter instead. The Converter gets two calls: first
     * with an int array holding the width and height, on the calling thread, then with the path
     * String, later on the main thread.
     */
    public static Object loadDrawableOrAsync(final Converter converter, String image) {
        if (image == null || image.equals("")) {
            return null;
        }
        Drawable drawable = getCachedDrawable(image);
       
        if (drawable == null) {
        	// Only the size is read here; the pixels are never decoded on this path, and nothing
        	// is cached by it.
        	int bound [] = decodeBounds(image);
        	// Both sides must be positive, for example {320, 240}; a path decodeFile cannot read
        	// gives a non-positive size and no callback at all.
        	if (bound!=null&&bound[0]>0&&bound[1]>0) {
        		if (converter != null) {
					converter.convert(bound);
				}
        		Message msg = Message.obtain();
        		msg.what = MSG_WHAT_SET_IMAGE;
        		// The message is still sent when converter is null; the handler's instanceof check
        		// then skips it.
        		msg.obj = new Object[]{converter, image};
        		handler.sendMessage(msg);
			}else {
				drawable = null;
			}
        }
        
        return drawable;
    }
    
    /**
     * Runs on the main looper; messages with any what other than MSG_WHAT_SET_IMAGE are ignored.
     */
    private static class DrawableHandler extends Handler {
        DrawableHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SET_IMAGE: {
                    Object[] objs = (Object[])msg.obj;
                    if (objs[0] instanceof Converter) {
                    	Converter converter = (Converter)objs[0];
                    	// objs[1] is the image path String, not a drawable.
                    	converter.convert(objs[1]);
					}
                    break;
                }
            }
        }
    }

    private static DrawableHandler handler = new DrawableHandler(Looper.getMainLooper());
    

    /**
     * Values may be cleared by garbage collection while the key stays, so isCached can report true
     * while getCachedDrawable returns null; loadImage then decodes the image again.
     */
    private static Map<String, WeakReference<Drawable>> weakCache = new HashMap<String, WeakReference<Drawable>>();
    /**
     * Null until init runs; findEntry and bindEntry check for that.
     */
    private static HashMap<String, CacheEntry> imageCache ;
    
    /**
     * 是否已经缓存有drawable，模式1时按引用计数判断
     */
    public static boolean isCached(String imagePath) {
    	boolean isCached = false ;
        if (cacheMode == 0) {
			isCached = weakCache.containsKey(imagePath);
		}else if(cacheMode == 1){
			// In mode 1 an entry only counts as cached while its count is above zero, so an entry
			// left at 0 reads as absent.
			isCached = isCachedOnDisk(imagePath, MainApplication.lastAppName);
		}
        return isCached ;
    }
    
    public static void cacheImage(String imagePath, String lastAppName, Object imageObject){
    	 // Anything that is not a Drawable is ignored.
    	 if (imageObject instanceof Drawable) {
        	if(cacheMode == 0 && weakCache != null){
         		weakCache.put(imagePath, new WeakReference<Drawable>((Drawable)imageObject));
         	}
         	else if (cacheMode == 1) {
        		// If an entry already exists, putEntry only raises its count and keeps the old
        		// value, so the drawable passed here is not stored.
        		putEntry(imagePath, lastAppName, (Drawable)imageObject);
        	}
		}
    }

	public static Drawable getCachedDrawable(String imagePath) {
        Drawable drawable = null;
        if(StringUtil.isNullOrEmpty(imagePath)){
        	return drawable;
        }
        
        // In mode 1 the entry is looked up twice: once for the count check and once in
        // getEntryValue, which also adds one to the count.
        if (isCached(imagePath)) {
			if(cacheMode == 0 && weakCache != null){
				WeakReference<Drawable> drawableRef = weakCache.get(imagePath);
				if(drawableRef != null) {
					drawable = drawableRef.get();
				}
			}
			else if (cacheMode == 1) {
				drawable = (Drawable) getEntryValue(imagePath, MainApplication.lastAppName);
			}
		}
        return drawable;
    }
    
    /**
     * Acts only in mode 1. With used=true the count is lowered and the entry is evicted when the
     * count reaches 0. For example, a count of 2 takes two calls: the first leaves 1, the second
     * reaches 0 and evicts. An entry already at 0 is evicted without lowering. A missing entry
     * gives -1 and is left alone. With used=false the count is lowered but the entry is never
     * evicted.
     */
    public static void preload(String name, String group, boolean used){
    	if (!isDiskCacheEnabled()) {
			return;
		}
    	
    	if (used) {
			if(getRefCount(name, group) == 0 || decrementRef(name, group) == 0){
				evictEntry(name, group);
			}
		} else {
			decrementRef(name, group);
		}
    }

	/**
	 * 节约内存
	 */
	private static int[] decodeBounds(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Fills only outWidth and outHeight, so no pixel memory is allocated for the check.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return new int[]{options.outWidth, options.outHeight};
	}

/*********************************************************************/

	class CacheEntry {
	    String cacheKey;
	    Object value;
	    int refCount = 0;
	    boolean keyOverridden = false;
	}
	/**
	 * A new entry starts with a count of 1 through bindEntry. An existing one only gains a count,
	 * and its value is not replaced. Requires init to have run.
	 */
	public static void putEntry(String name, String group, Object value) {
		CacheEntry entry = findEntry(name, group);
		if (entry == null) {
			entry = instance.new CacheEntry() ;
			setEntryValue(entry, value);
			bindEntry(name, group, entry);
		}else {
			incrementRef(entry) ;
		}
	}

	/**
	 * Normalizes names before lookup. For example, with name "res:img\\a.png" and group "g": the
	 * backslash becomes "/", the "res:" part is cut to "img/a.png", Config.resourceDir is put in
	 * front, and then "g_" is added if ComponentBuilder reports that resource in group g. The
	 * startsWith check keeps the group prefix from being added twice. A null name returns null.
	 */
	public static String buildKey(String name, String group) {
	    if (name != null) {
	        if (name.indexOf("\\") > -1) {
	            name = name.replace('\\', '/');
	        }
	        
	        if (name.startsWith("res:")) {
	            // Keeps only the element at index 1 of the split on ":".
	            name = StringUtil.split(name, ":")[1];
	            if(name != null && !name.startsWith(Config.resourceDir))
	                name = Config.resourceDir + name;
	        }
	        
	        if(ComponentBuilder.resourceExists(name, group) && group != null && group.length() != 0 && !name.startsWith(group + "_")){
	        	name = group + "_" + name;
	        }
	
	    }
	
	    return name;
	}

	/**
	 * Returns the new count, or -1 for a null entry.
	 */
	public static int incrementRef(CacheEntry entry)
	{
	if(entry == null)
	{
	return -1;
	}
	entry.refCount++;
	return entry.refCount;
	}

	/*Save entry to pool*/
	public static void bindEntry(String name, String group, CacheEntry entry)
	{
	// For names that are not group resources, the entry is marked overridden, which keeps
	// evictEntry from removing them later.
	boolean autoKey = !ComponentBuilder.resourceExists(name, group) ;
	
	setKeyOverridden(entry, autoKey);
	// The map key is the buildKey form, the same one findEntry and evictEntry use, and the
	// stored cacheKey is then replaced with that form as well.
	setEntryKey(entry, name, group);
	// Without a map, the entry is not stored anywhere, yet it still gets its first count below.
	if(imageCache != null){
	imageCache.put(buildKey(name, group), entry);
	}
	/*Reset cacheKey to the normalized key*/
	entry.cacheKey = buildKey(name, group);
	
	// Raises a fresh entry's count from 0 to 1, so a new entry counts as cached at once.
	incrementRef(entry);
	}

	/**
	 * The lookup is the same in both cache modes, but the map only exists after init.
	 */
	public static CacheEntry findEntry(String name, String group) {
		CacheEntry entry = null;
		if (name != null) {
			String cacheKey = buildKey(name, group);
	
			if(imageCache != null){
				entry = imageCache.get(cacheKey);
			}
		}
		return entry;
	}

	public static void setEntryKey(CacheEntry entry, String name, String group) {
		if (entry != null) {
			// An overridden key or an empty group gives the bare name; otherwise the result is
			// group + "_" + name.
			entry.cacheKey = (entry.keyOverridden||group == null||group.length() == 0) ? name : (group + "_" + name);
		}
	}

	public static void setEntryValue(CacheEntry entry, Object value) {
		if (entry != null) {
			entry.value = null;
			entry.value = value;
		}
	}

	/**
	 * 获取缓存的对象，并且记录引用次数
	 */
	public static Object getEntryValue(String name, String group) {
		// Every read adds one to the count, so each read must be matched by a decrementRef or a
		// preload for the entry to reach 0 and become evictable.
		Object value = null;
		CacheEntry entry = findEntry(name, group);
		if (entry != null) {
			value = entry.value;
			incrementRef(entry);
		}
		return value;
	}

	public static void setKeyOverridden(CacheEntry entry, boolean overrridden) {
		if (entry != null) {
			entry.keyOverridden = overrridden;
		}
	}
	/**
	 * Returns the new count, or -1 if there is no entry; there is no lower bound, so repeated
	 * calls can push the count below zero.
	 */
	public static int decrementRef(String name, String group)
	{
	CacheEntry entry = findEntry(name, group);
	if(null==entry)
	return -1;
	else
	return --entry.refCount;
	}
	  private static boolean isCachedOnDisk(String path, String appName)
	    {
	        // A missing entry (-1) and an entry at 0 both read as not cached.
	        return getRefCount(path, appName) > 0;
	    }
	/**
	 * Returns -1 for a missing entry, so callers can tell "absent" apart from a count of 0.
	 */
	public static int getRefCount(String name, String group) {
		CacheEntry entry = findEntry(name, group);
		if (entry == null) {
			return -1;
		} else {
			return entry.refCount;
		}
	}
	public static void evictEntry(String name, String group)
	{
	CacheEntry entry = findEntry(name, group);
	
	// The condition comes down to entry != null && !entry.keyOverridden; overridden entries are
	// never removed here.
	if((null == entry || (! entry.keyOverridden)) && entry != null)
	{
	/*Deleted form imageCache*/
	imageCache.remove(entry.cacheKey);
	
	/*Empties the entry*/
	entry.refCount = 0;
	// The fields are cleared as well as the map entry, so any code still holding this CacheEntry
	// sees it empty.
	entry.keyOverridden = false;
	/*Processing Bitmap 's bitmapFactory.recycleBitmaps*/
	GraphicsUtil.recycleBitmaps(entry.value);
	entry.value = null;
	entry.cacheKey = null;
	}
	}

}
