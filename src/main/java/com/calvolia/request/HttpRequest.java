/*
 * Builds an HTTP request from a url or an app query and holds the state of its transfer.
 * Parameters live in two parallel lists: keys and values share indexes, which the add, replace and
 * get methods keep aligned. The constructor resolves the app's server through
 * CommandFactory.resolveHostUrl; getRequestUrl and getAction then decide whether the url itself is
 * the address or the posted query. As a TaskEngine task, excute counts ticks and removes the
 * request on timeout, and dispose or release drops its parameters, headers, listeners and upload
 * parts.
 */
package com.calvolia.request;

import com.calvolia.bridge.UploadTask;
import com.calvolia.callback.DataCallback;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.net.NetWork;
import com.calvolia.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpRequest extends Action implements Task {

	/**
	 * Timeout in engine ticks: 120000 divided by TaskEngine.defaultDelay, for example 1200 ticks
	 * when the delay is 100.
	 */
	public static final int DEFAULT_TIMEOUT = 120000 / TaskEngine.defaultDelay;

	public String sessionId;
	public long contentLength;
	protected boolean keepAlive = true;
	protected boolean useCache = true;
	private boolean suspended = false;
	public boolean needsReload = false;
	public long startTime;
	public long endTime;
	public long elapsed;
	public long responseTime;
	public long cacheTime = 0;
	public boolean followRedirect = true;
	public boolean compressed = false;
	public boolean notifyOnDone = true;
	public boolean secure = false;
	public boolean reuseConnection = false;
	public boolean ignoreErrors = false;
	public boolean waiting = false;
	public boolean cancelled;
	private boolean calledOff;
	public boolean aborted = false;
	public String errorMessage = null;
	public boolean timedOut = false;
	public boolean available = true;
	public boolean useLocalCache = true;
	public boolean retryOnTimeout = false;
	public boolean ignoreCookies = false;
	public boolean processed = false;
	private byte state = 0;
	public int maxRetries = -1;
	public int priority = 1;
	private int status = 0;
	/**
	 * Counts excute calls since the timer last started; -1 stops counting.
	 */
	public int idleTicks = 0;
	public byte flags = 0;
	public Object userData;
	protected String requestType = "QRY";
	public String cacheControl = "no-cache";
	public String maxAge = "0";
	public String maxAgeValue = "0";
	public String revision = "0";
	public String encoding = null;
	public Object parts = null;
	public DataCallback dataCallback;
	public ReceiveListener listener = null;
	public NetStateListener stateListener = null;
	public HashMap<String, String> headers = null;
	public HashMap<String, String> params = null;

	// Request kind, set by the senders: 1 download/login, 2 poll, 3 receipt (no body is read),
	// 4 update or catalog, 5 upload.
	private int type = 0;
	private String appId;
	private String action;
	private boolean showWaiting = true;
	private boolean multipart = false;
	private boolean silent = false;
	private boolean repeated = false;
	private int resumeMode = 0;
	public boolean autoRetry = true;
	public boolean retrying = false;
	public int retryCount = 0;
	public long nextSendTime = 0;
	public long lastActiveTime = 0;
	public long receivedBytes = 0;
	public long startOffset = 0;
	public long cachedBytes = 0;
	public long totalBytes = 0;
	// 0 sends no Content-Type, 1 always fetches fresh, 2 also refreshes a cached answer.
	public int cacheMode = -1;
	// 1 fetches into the prefetch folder, 2 reads a prefetched file once, 3 a prefetch that is done.
	public int prefetchMode = 0;
	public String lastModified = null;
	public String requestEncode = "0";
	public String responseEncode = "0";
	public HashMap<String, String> responseHeaders = null;
	public Object downloadInfo = null;
	public Object record = null;
	public boolean dispatched = false;
	public boolean failed = false;
	public boolean fullRequest = true;
	public boolean resumable = false;
	public boolean resuming = false;
	public boolean keepCache = false;
	public boolean headersPending = true;
	public boolean useCallbackReceiver = false;
	public boolean useUploadFileId = false;
	public boolean uploadRequest = false;
	public boolean noDownload = false;
	public boolean background = false;
	public boolean update = false;
	public boolean catalog = false;
	public boolean sync = false;
	public boolean saveHistory = true;
	public boolean download = false;
	public boolean downloadDone = false;
	public boolean clientOrder = false;
	public boolean hidden = false;
	public boolean polling = false;
	public boolean openOnFinish = false;
	public boolean confirm = true;
	public boolean autoSubmit = true;
	public boolean appHttp = false;
	public boolean streaming = false;
	public boolean raw = false;
	public boolean relogin = false;
	public int loadType = 0;
	public String category = null;
	public String title = null;
	public String fileName = null;
	public boolean fileNameDecoded = false;
	public String savePath = null;
	public String expectedMsgType = null;

	/**
	 * Replaced in the constructor by the app's own host when one is configured.
	 */
	private String hostUrl = AppSettings.serverUrl;
	private String httpMethod = "HTTP_POST";
	/**
	 * keys and values are parallel: the value for keys.get(i) is values.get(i).
	 */
	private ArrayList<String> keys = null;
	private ArrayList<Object> values = null;
	private boolean connected = false;
	private boolean fromCache = false;
	private boolean redirecting = false;
	private boolean queued = false;
	private boolean cacheEnabled = true;
	/**
	 * Shared by every request, in bytes: 512 KB unless setBufferLimit changes it.
	 */
	public static long bufferLimit = 1024 * 512;

	/**
	 * The url doubles as the app id used to find that app's host. Both lists start empty so that
	 * getParam and hasParam work before any parameter is added.
	 */
	protected HttpRequest( String url ) {
		this.url = url;
		this.appId = url;
		hostUrl = CommandFactory.resolveHostUrl( url );
		requestType = "QRY";
		if ( keys == null ) {
			keys = new ArrayList<String>();
		}
		if ( values == null ) {
			values = new ArrayList<Object>();
		}
	}

	/**
	 * Marks the request usable again without a reload; the other transfer state is left as it is.
	 */
	public void reset() {
		this.available = true;
		this.needsReload = false;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended( boolean suspended ) {
		this.suspended = suspended;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setCacheable( boolean useCache ) {
		this.useCache = useCache;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled( boolean cacheEnabled ) {
		this.cacheEnabled = cacheEnabled;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive( boolean keepAlive ) {
		this.keepAlive = keepAlive;
	}

	public byte getState() {
		return state;
	}

	public void setState( byte flag ) {
		this.state = flag;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType( String type ) {
		requestType = type;
	}

	public String getMethod() {
		return httpMethod;
	}

	public void setMethod( String httpMethod ) {
		this.httpMethod = httpMethod;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl( String hostUrl ) {
		this.hostUrl = hostUrl;
	}

	public ArrayList<String> getParamNames() {
		return keys;
	}

	public void setParamNames( ArrayList<String> keys ) {
		this.keys = keys;
	}

	public ArrayList<Object> getParamValues() {
		return values;
	}

	public void setParamValues( ArrayList<Object> values ) {
		this.values = values;
	}

	/**
	 * True only for "no-store", "private" or a positive "max-age"; the default "no-cache" gives
	 * false.
	 */
	public boolean shouldCache() {
		if ( isCacheDirective( cacheControl ) ) {
			return cacheControl.toLowerCase().equals( "no-cache" ) ? false : true;
		} else
			return false;
	}

	/**
	 * Matching ignores case. For "max-age=60", the text after '=' parses to 60 > 0, so the result
	 * is true; "max-age=0" gives false, and any value not listed gives false.
	 */
	public static boolean isCacheDirective( String value ) {
		if ( !StringUtil.isEmpty( value ) ) {
			String cc = value.toLowerCase();
			if ( cc.equals( "no-store" ) )
				return true;
			if ( cc.startsWith( "max-age" ) ) {
				int index = value.indexOf( '=' );
				String maxAgeValue = value.substring( index + 1 );
				return StringUtil.parseInt( maxAgeValue, -1 ) > 0;
			}
			if ( cc.equals( "private" ) || cc.equals( "no-cache" ) )
				return true;
		}
		return false;
	}

	/**
	 * 创建entry id: 时间戳 + "-" + 随机数 + prefix
	 */
	public String createId( String prefix ) {
		return System.currentTimeMillis() + "-" + StringUtil.random() + prefix;
	}

	/**
	 * Overloads Action.setCallback(Converter) and stores into listener, leaving callback
	 * unchanged.
	 */
	public void setCallback( ReceiveListener c ) {
		this.listener = c;
	}

	public void addParam( String key, Object value ) {
		addParameter( key, value );
	}

	/**
	 * A null key or value is dropped silently. A repeated key is appended again, and lookups by
	 * key find only the first entry.
	 */
	public void addParameter( String key, Object value ) {
		if ( key == null || value == null )
			return;

		if ( keys == null ) {
			keys = new ArrayList<String>();
		}

		if ( values == null ) {
			values = new ArrayList<Object>();
		}

		keys.add( key );
		values.add( value );
	}

	/**
	 * Keeps only the first value given for a key.
	 */
	public void addEntryIfAbsent( String key, Object value ) {
		if ( key == null || value == null )
			return;

		if ( keys == null ) {
			keys = new ArrayList<String>();
		}

		if ( values == null ) {
			values = new ArrayList<Object>();
		}
		if ( !keys.contains( key ) ) {
			keys.add( key );
			values.add( value );
		}
	}

	/**
	 * Changes only the first entry with that key; an absent key or null argument leaves the lists
	 * unchanged.
	 */
	public void replaceParam( String key, Object value ) {
		if ( key == null || value == null )
			return;
		if ( keys == null || values == null )
			return;
		if ( keys.contains( key ) ) {
			int index = keys.indexOf( key );
			values.set( index, value );
		}
	}

	/**
	 * A null name is ignored, though the map is still created; a null value is stored.
	 */
	public void putHeader( String name, String value ) {
		if ( headers == null )
			headers = new HashMap<String, String>();
		if ( name != null )
			headers.put( name, value );
	}

	public boolean hasParam( String key ) {
		if ( keys == null )
			return false;
		return keys.contains( key );
	}

	public boolean hasHeader( String name ) {
		if ( headers == null )
			return false;
		return headers.containsKey( name );
	}

	/**
	 * Returns the value at the key's first index, or null. Because keys is not checked for null,
	 * call it only before dispose.
	 */
	public Object getParam( String key ) {
		Object value = null;
		if ( key != null && keys.contains( key ) ) {
			int index = keys.indexOf( key );
			value = values.get( index );
		}
		return value;
	}

	public void close() {
		this.dispose();
	}

	public void stopTimer() {
		idleTicks = -1;
	}

	/**
	 * Runs each engine tick. "ALT" requests time out 60 s of wall clock after startTime. Others
	 * time out when ticks pass NetWork.timeout_read / defaultDelay, for example more than 300
	 * ticks at 30000 and 100. Counting then stops, but the task is removed only if retryOnTimeout
	 * is set.
	 */
	@Override
	public void excute() {
		if ( idleTicks != -1 ) {
			boolean timeout = false;

			// ALT 类型的请求在 60 秒后超时
			if ( "ALT".equals( requestType ) ) {
				if ( ( System.currentTimeMillis() - startTime ) > 60 * 1000 ) {
					timeout = true;
				}
			} else {
				if ( ++idleTicks > ( NetWork.timeout_read / TaskEngine.defaultDelay ) ) {
					idleTicks = -1;
					if ( retryOnTimeout )
						timeout = true;
				}
			}
			if ( timeout ) {

				if ( stateListener != null ) {
				}

				// Takes this request off the TaskEngine so excute is no longer called.
				TaskEngine.getInstance().removeTask( this );
			}
		}
	}

	public void setNetStateListener( NetStateListener h ) {
		stateListener = h;
	}

	public void restartTimer() {
		idleTicks = 0;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus( int status ) {
		this.status = status;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected( boolean connected ) {
		this.connected = connected;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache( boolean fromCache ) {
		this.fromCache = fromCache;
	}

	/**
	 * 设置缓存大小
	 * 
	 * @param bufferSize
	 *            以kb为单位
	 */
	public static void setBufferLimit( int bufferSize ) {
		// Takes kilobytes; sizes of 0 or less are ignored, and 256 gives 262144 bytes.
		if ( bufferSize > 0 ) {
			bufferLimit = 1024 * bufferSize;
		}
	}

	public static void resetBufferLimit() {
		bufferLimit = 1024 * 512;
	}

	/**
	 * Nulls the lists and maps, so getParam must not be called afterwards. Each UploadTask in an
	 * Object[] of parts is disposed, and every slot is cleared.
	 */
	public void dispose() {
		if ( headers != null ) {
			headers.clear();
			headers = null;
		}

		if ( keys != null ) {
			keys.clear();
			keys = null;
		}
		if ( values != null ) {
			values.clear();
			values = null;
		}
		listener = null;
		if ( parts instanceof Object[] ) {
			Object[] partsArray = (Object[])parts;
			for ( int i = 0; i < partsArray.length; i++ ) {
				if ( partsArray[i] instanceof UploadTask ) {
					( (UploadTask)partsArray[i] ).dispose();
				}
				partsArray[i] = null;
			}

		}
		parts = null;
		stateListener = null;
		userData = null;
		dataCallback = null;
		params = null;
	}

	public String getAppId() {
		return appId;
	}

	public int getType() {
		return type;
	}

	public void setType( int type ) {
		this.type = type;
	}

	/**
	 * Posted text of the request: what setAction gave, else the url itself when it is not a full
	 * address (a "?action=..." query sent to the app's server).
	 */
	public String getAction() {
		if ( action == null && url != null && !isFullUrl( url ) ) {
			return url;
		}
		return action;
	}

	public void setAction( String action ) {
		this.action = action;
	}

	/**
	 * The address the request goes to: a full url as given, else the app's server (a query such
	 * as "?action=viewfileremote&url=http://..." names a url but goes to the server).
	 */
	public String getRequestUrl() {
		if ( url != null && isFullUrl( url ) ) {
			return url;
		}
		return hostUrl;
	}

	private static boolean isFullUrl( String url ) {
		return url.startsWith( "http://" ) || url.startsWith( "https://" );
	}

	public boolean isShowWaiting() {
		return showWaiting;
	}

	public void setShowWaiting( boolean showWaiting ) {
		this.showWaiting = showWaiting;
	}

	public boolean isMultipart() {
		return multipart;
	}

	public void setMultipart( boolean multipart ) {
		this.multipart = multipart;
	}

	/**
	 * Needs both the useCache switch and a caching directive in cacheControl.
	 */
	public boolean isCacheable() {
		return useCache && shouldCache();
	}

	public boolean canRetry() {
		return autoRetry;
	}

	public void setRetrying( boolean retrying ) {
		this.retrying = retrying;
	}

	public void markRepeated() {
		repeated = true;
	}

	public void setResumeMode( int mode ) {
		resumeMode = mode;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent( boolean silent ) {
		this.silent = silent;
	}

	/**
	 * Set when the request is called off, as when the server certificate was refused; the request
	 * then ends as an error. (A work item that ends its connection marks only cancelled, so a
	 * request sent again, like an upload's next step, goes out.)
	 */
	public void setCancelled( boolean cancelled ) {
		// Both flags follow the argument, so passing false also clears calledOff.
		this.cancelled = cancelled;
		this.calledOff = cancelled;
	}

	/**
	 * calledOff changes only through setCancelled.
	 */
	public boolean hasCertificateError() {
		return calledOff;
	}

	public void setBackground( boolean background ) {
		this.background = background;
	}

	public void setUpdate( boolean update ) {
		this.update = update;
	}

	public void setDownloadInfo( Object downloadInfo ) {
		this.downloadInfo = downloadInfo;
	}

	public void setDownloadMode( boolean download ) {
		this.download = download;
	}

	public void setSaveHistory( boolean saveHistory ) {
		this.saveHistory = saveHistory;
	}

	public void setRaw( boolean raw ) {
		this.raw = raw;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Called before each multipart parameter is written; the request has nothing to prepare.
	 */
	public void beforeWriteParam() {
	}

	/**
	 * Drops the parameters and listeners once a download is given up.
	 */
	public void release() {
		// Same clean-up as dispose.
		dispose();
	}
}
