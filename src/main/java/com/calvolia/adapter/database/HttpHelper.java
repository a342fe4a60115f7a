/*
 * Wraps Apache HttpClient behind an untyped handle: createRequest returns an HttpRequest as a
 * plain Object, and every other method here takes it back. Callers store headers and a method,
 * then openConnection chooses a direct or APN-proxied route from the network state and calls
 * createNetwork to build a fresh client plus a GET or POST. A POST body is assembled with the
 * add*Stream helpers and attached by setEntity. getResponseCode or executeRequest then sends it
 * and keeps the response on the handle for the header and stream readers. abort and clearRequest
 * end a handle, and the is* helpers classify thrown exceptions.
 */
package com.calvolia.adapter.database;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.widget.ProgressView;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetWork;
import com.calvolia.settings.AppSettings;
import com.calvolia.engine.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper{

	/**
	 * Shared network mode flag that starts at -1 and is set back to -1 by resetNetworkState.
	 * openConnection tries a proxy-free connection first only when it equals 1 and Wi-Fi is
	 * connected, and drops it to 0 when Wi-Fi is not connected.
	 */
	public static int networkState = -1;

       /**
        * Turns a response body into a String, decoding with the charset named in the entity's
        * Content-Type and falling back to UTF-8 when none is given; a response with no entity
        * yields null.
        */
       private static ResponseHandler<String> stringResponseHandler = new ResponseHandler<String>() {

            public String handleResponse(HttpResponse response)
                    throws ClientProtocolException, IOException {
                return toBodyString(response);
            }

            public String toBodyString(HttpResponse response) throws ClientProtocolException,
                    IOException {
                String value = null;
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String charset = EntityUtils.getContentCharSet(entity);
                    if(charset == null) {
                    	charset = "UTF-8";
                    }
                    // The whole body is buffered into memory before it is decoded.
                    value = new String(EntityUtils.toByteArray(entity), charset);
                }
                return value;
            }
        };

	/**
	 * 创建客户端HTTP请求。
	 * 
	 * @param host
	 *            服务器的主机名。
	 * @param path
	 *            服务器上路径名。
	 * @return 一个代表HTTP请求的对象。
	 * @throws ConnectionClosedException
	 *             连接关闭异常
	 * @throws IOException
	 *             如果一个错误发生，请求没有启动。
	 */
	public static Object createRequest(String host, String path)
			throws IllegalArgumentException, ConnectException,
			  ConnectionClosedException,
			ConnectionPoolTimeoutException, IOException {

		// Only records host and path; the client and the GET or POST object are built later by
		// openConnection.
		HttpRequest request = new HttpRequest();
		request.host = host;
		request.path = path;
		return request;
	}
	
	// 获取规范的header信息
	public static ArrayList<String[]> getHeaderPairs(final Object o) {
		// The handle must already hold a response from executeRequest, otherwise response is null
		// and this throws NullPointerException. Headers keep the server's order, and repeated
		// names stay as separate pairs.
		Header[] hs = ((HttpRequest)o).response.getAllHeaders();
		ArrayList<String[]> rtnList = new ArrayList<String[]>(hs.length);
		for (int i = 0, len = hs.length; i < len; i++) {
			rtnList.add(new String[]{hs[i].getName(), hs[i].getValue()});
		}
		return rtnList;
	}

	/**
	 * Get the "Set-cookie" header.
	 * 
	 * Returns all the headers with the name "Set-cookie".
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @return 返回服务器设置的当前所有 cookies.
	 */
	public static Vector getSetCookies(final Object client) {
		HttpRequest request = (HttpRequest) client;
		Vector rtnCookie = new Vector();
		((DefaultHttpClient) request.client).getCookieStore().getCookies();

		// The match is a case-sensitive prefix test, so "Set-Cookie2" headers are collected too
		// while a lower-case "set-cookie" is not; each value is trimmed. A handle without a
		// response throws NullPointerException here.
		Header[] hs = request.response.getAllHeaders();
		if (hs != null) {
			for (int i = 0; i < hs.length; i++) {
				String tmpName = hs[i].getName();
				if (tmpName.startsWith("Set-Cookie")) {
					rtnCookie.addElement(hs[i].getValue().trim());
				}
			}
		}
		return rtnCookie;
	}


	public static void abort(final Object client) throws NullPointerException,
			IOException {
		if (client != null) {
			HttpRequest request = (HttpRequest) client;
			if(request != null) {
				// The flag is set before anything is cancelled, so isAborted reports true even if
				// a cancel below throws.
				request.aborted = true;
				if (request.getRequest != null) {
					// Aborts the request if it is not yet running, or interrupts the blocked thread otherwise.
					request.getRequest.abort();
				}
				if (request.postRequest != null) {
					// Aborts the request if it is not yet running, or interrupts the blocked thread otherwise.
					request.postRequest.abort();
				}
				
				// Shutting down the connection manager closes the client's connections, so this
				// client should not send again; only another openConnection builds a new one.
				if(request.client != null) {
					ClientConnectionManager manager =  request.client.getConnectionManager();
					manager.shutdown();
				}
			}
		}
	}
	
	/**
	 * Returns false for anything that is not a handle, including null.
	 */
	public static boolean isAborted(Object client) {
		if(client instanceof HttpRequest) {
			HttpRequest request = (HttpRequest) client;
			return request.aborted;
		}
		return false;
	}
	
	/**
	 * networkChecked is cleared on every call, but the mode flag and the APN reset change only
	 * while the NetManager service is not started.
	 */
	public static void resetNetworkState() {
		APNManager.getInstance().networkChecked = false;
		if (!NetManager.isStartedService()) {
			HttpHelper.networkState = -1;

			APNManager.getInstance().resetNetwork();
		}
	}

	public static void putHeader(final Object client, final String name, final String value)
			throws NullPointerException, IOException {
		// Hashtable rejects null names and values with NullPointerException, which is caught here,
		// so such a header is silently dropped; a repeated name replaces the earlier value.
		// Headers must be put before openConnection, which copies them onto the request and then
		// clears them.
		HttpRequest r = (HttpRequest) client;
		try {
			r.headers.put(name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set a method name in the client HTTP request.
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @param method
	 *            string that names the method.
	 * @throws IOException
	 *             if an I/O error occurs.
	 * @throws NullPointerException
	 *             if the parameter is null.
	 */
	public static void setMethod(final Object client, final String method)
			throws NullPointerException, IOException {
		((HttpRequest) client).method = method;

	}

	/**
	 * Always returns null; request data is set as an entity instead.
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @return null
	 */
	public static OutputStream getOutputStream(final Object client)
			throws NullPointerException, IOException {
		return null;
	}

	/**
	 * Execute the request and get the HTTP status code.
	 * 
	 * The status code indicates to the client whether the request was
	 * successful or not, and if not successful, why not.
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @return the status code, 404 if the parameter client is null.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public static int getResponseCode(final Object client)
			throws NullPointerException, IOException, Throwable {
		// A null handle is reported as 404, the same value getStatusCode2 uses for a missing
		// response.
		if (client == null) {
			return 404;
		}
		HttpResponse response;
		try {
			// Each call sends the request again, so calling this twice on one handle executes it
			// twice; any failure is printed and rethrown unchanged.
			response = executeRequest(client);
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
		
		return getStatusCode2(response);
	}

	/**
	 * Get the value of a response header, ignoring the case of its name.
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @param name
	 *            按名称获取响应头
	 * @return the header value, or null if not found.
	 */
	public static String getHeader(final Object client, final String name)
			throws NullPointerException, IOException {
		// Matching ignores case on both sides, so asking for "content-type" finds "Content-Type";
		// the first match wins, and null is returned while no response exists. A null name throws
		// NullPointerException once any header is compared.
		if (null == client) {
			return null;
		}
		HttpRequest request = (HttpRequest) client;
		if (null != request.response) {
			Header[] hs = request.response.getAllHeaders();
			for (int i = 0; i < hs.length; i++) {
				String tmp = hs[i].getName().toLowerCase();

				if (null != tmp && tmp.equals(name.toLowerCase())) {
					return hs[i].getValue();
				}
			}
		}
		return null;
	}

	public static InputStream getInputStream(final Object client)
			throws NullPointerException, IOException {
		if (client == null) {
			return null;
		}
		// Requires a response from executeRequest. The returned stream reads the live entity, and
		// the logged length is -1 when the server sent none.
		HttpResponse r = ((HttpRequest) client).response;
		
		HttpEntity entity = r.getEntity();
		if (entity != null) {
			InputStream content = entity.getContent();
			Logger2.logMsc("openInputStream data length:"
					+ entity.getContentLength());
			return content;
		} else {
			return null;
		}
	}

	/**
	 * 根据response实例获取代码state
	 */
	public static int getStatusCode2(HttpResponse response) {
		// The starting 200 is overwritten on both branches. A 204 becomes 20403, a null response
		// becomes 404, and every other code passes through, so 500 stays 500.
		int status = 200;
		if (response != null) {
			status = response.getStatusLine().getStatusCode();
			if (status == 204) { // 服务器没有返回值
				status = 20403;
			}
		} else {
			Logger2.logMsc("response is null!!");
			status = 404;
		}
		return status;
	}

	/**
	 * 利用http协议来创建网络连接。之后，可以调用executeRequest()方法。
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @param host
	 *            请求的完整地址
	 * @param proxyhost
	 *            代理主机，为空时不使用代理
	 * @param proxyport
	 *            代理端口
	 * @return 当连接成功，返回true
	 * @throws 与服务器发生通信的错误。
	 */
	public static boolean createNetwork(final Object client, final String host,
			String proxyhost, int proxyport) throws IllegalArgumentException,
			ConnectException, KeyStoreException, UnrecoverableKeyException,
			ConnectionClosedException, ConnectionPoolTimeoutException,
			CertificateException, NoSuchAlgorithmException, IOException,
			KeyManagementException {
		// 在发送请求之前 参数的动态设置
		if(AppSettings.isMaaEnabled()){
			// When the Maa setting is on, its values replace the passed proxy only if they have
			// the expected types, a String for the host and an Integer for the port; anything else
			// leaves the arguments as given.
			Object proxy = AppSettings.maaGetInfo();
			if(proxy instanceof String) proxyhost = (String)proxy;
			Object port = AppSettings.maaGetStatus();
			if(port instanceof Integer) proxyport = ((Integer)port).intValue();
		}
		
		StringBuffer sbR = new StringBuffer("Begin CreateNetwork proxy host:");
		sbR.append(proxyhost).append(" ,port:").append(proxyport);
		Logger2.logMsc(sbR.toString());
		if (null != client) {
			HttpRequest request = (HttpRequest) client;

			// request.host is only checked for emptiness here. The URL actually requested is the
			// host argument, which openConnection builds from host and path.
			if (request.host == null || request.host.equals("")) {
				return false;
			}
			Hashtable<String, String> headers = request.headers;
			// The iterator is taken once, before the branch, and is consumed by whichever request
			// type is built, so the headers are copied exactly once.
			Iterator<String> iter = headers.keySet().iterator();

			String uriStr = host;

			// A new client is created on each call and replaces any earlier client on the handle.
			request.client = createClient(uriStr);

			// A null or empty proxy host means a direct connection; otherwise every request from
			// this client goes through proxyhost:proxyport.
			if (proxyhost != null && !"".equals(proxyhost)) {
				HttpHost proxy = new HttpHost(proxyhost, proxyport);
				request.client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}

			// Only the exact string "GET" selects GET; any other value, including null, produces a
			// POST. Stored headers (the session cookie among them) go on either.
			if (request.method != null && request.method.equals("GET")) {
				request.getRequest = new HttpGet(uriStr);
				while (iter.hasNext()) {
					String key = iter.next();
					request.getRequest.addHeader(key, headers.get(key));
				}
			} else {
				request.postRequest = new HttpPost(uriStr);
				while (iter.hasNext()) {
					String key = iter.next();
					request.postRequest.addHeader(key, headers.get(key));
				}
				// Expect: 100-continue is turned off so the POST body goes out right after the
				// headers instead of waiting for an interim reply.
				request.postRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false); 
			}
			return true;
		}
		return false;
	}
	
	// 生成HttpClient
	private static DefaultHttpClient createClient(String uri){
		uri = StringUtil.isEmpty((Object) uri) ? AppSettings.serverUrl : uri;
		
		DefaultHttpClient client = new DefaultHttpClient();
		
		if (uri.startsWith("https://")){
			Logger2.logMsc("getDefaultHttpClient https");
			HttpParams params = new BasicHttpParams();
	        // The pooled client allows 5 connections in total and 3 per route.
	        params.setParameter("http.conn-manager.max-total", 5);
	        params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(3));
	        // 关闭请求数据expect
	        params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "utf8");

	        CredentialsProvider provider = new BasicCredentialsProvider();
	        String host = "";
	        String temp = uri.substring("https://".length());
	        int pos = temp.lastIndexOf(":");
	        String port = "443";
	        if (pos == -1){// 地址里没有指定端口号
	            host = temp.substring(0,temp.indexOf("/"));
	        }
	        else{
	            if (temp.indexOf("/") > pos+1){
	                port = temp.substring(pos+1,temp.indexOf("/"));
	            }
	            host = temp.substring(0, pos);
	        }
	        // The parsed host and port are stored on CertificateStore's static fields before
	        // getInstance. The Basic credentials apply to this host on any port.
	        CertificateStore.host = host;
	        provider.setCredentials(new AuthScope(host, -1),
	                     new UsernamePasswordCredentials("admin", "password"));
	        CertificateStore.port = Integer.parseInt(port);
	        CertificateStore.getInstance();
	        Scheme scheme = CertificateStore.scheme;
			// The scheme comes from CertificateStore's static field and is made through
			// createScheme while that field is null. createDefault is called when the scheme's
			// default port differs from the parsed port.
			if (scheme == null) {
				scheme = CertificateStore.getInstance().createScheme();
			}
			if (scheme.getDefaultPort() != CertificateStore.port) {//注册https连接端口
				CertificateStore.createDefault();
			}
	        // The scheme is registered on the first client's registry, which the thread-safe pool
	        // then shares. The first client is then replaced by one built on that pool with the
	        // tuned params.
	        client.getConnectionManager().getSchemeRegistry().register(scheme);
	        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, client.getConnectionManager().getSchemeRegistry());
	        client = new DefaultHttpClient(cm, params);
			}
			
			// Every client, plain or TLS, uses HTTP/1.1, NetWork.timeout_read for both the connect
			// and read timeouts, and browser-compatible cookie handling.
			client.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, NetWork.timeout_read);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, NetWork.timeout_read);
			client.getParams().setParameter("http.protocol.cookie-policy",
					CookiePolicy.BROWSER_COMPATIBILITY);
			return client;
	}

	/**
	 * 打开HTTP请求连接。
	 * 
	 * 
	 * @param client
	 *            HTTP通讯句柄
	 * @return 当连接成功，返回true
	 */
	public static boolean openConnection(final Object client) {
		if (!(client instanceof HttpRequest)) {
			return false;
		}
		HttpRequest request = (HttpRequest)client;
		StringBuffer urlBuffer = new StringBuffer();
		if (AppSettings.serverUrl.startsWith("https://") || ProgressView.sslMode) { // https
			urlBuffer.append("https://").append(request.host).append('/').append(request.path);
		} else {
			urlBuffer.append("http://").append(request.host).append('/')
					.append(request.path);
		}
		String uriStr = urlBuffer.toString();
		
		boolean r = false;
		// In mode 1 with Wi-Fi up, a proxy-free connection is tried first. An exception there is
		// only printed and leaves r false, so the fallback below runs; a plain false return ends
		// the call at once.
		if (networkState == 1) {
			if (APNManager.getInstance().isWifiConnected()) {
				Logger2.log("MSC TAG", "now network is wifi!!" );
				try {
					r =  createNetwork(request, uriStr, null, 0);
					if(!r) {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Leaving mode 1 once Wi-Fi is gone makes later calls skip the direct attempt.
				networkState = 0;
			}
		}
		
		if(!r) {
			try {
				// 判断当前网络是否可用
				if (!APNManager.isNetworkAvailable()) {
					return false;
				}
				// 非wifi时使用APN配置的代理
				String hostproxy = null;
				int port = 0;
				// Wi-Fi connects directly; other networks use the APN's proxy host and port.
				if (APNManager.getInstance().isWifiConnected()) { // wifi方式，不使用代理
					hostproxy = null;
				} else {
					hostproxy = APNManager.getInstance().apnProxy;
					port = APNManager.getInstance().apnPort;
				}
				r =  createNetwork(client, uriStr, hostproxy, port);
			} catch (Exception ioe) {
				Logger2.logExceptionTagged("create network", ioe);
				ioe.printStackTrace();
				r = false;
			}
		}
		
		((HttpRequest)client).headers.clear();
		return r;
	}
	
	/**
	 * Has an effect only after openConnection has built the client. It raises the read timeout to
	 * 60 000 ms for requests executed afterwards.
	 */
	public static void setSocketTimeout(Object client) {
		if (client instanceof HttpRequest) {
			HttpRequest request = (HttpRequest)client;
			if (request.client != null) {
				request.client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
			}
		}
	}
	
	public static HttpResponse executeRequest(final Object client) throws NullPointerException, IOException, Exception {
		if (client == null) {
			return null;
		}
		HttpResponse r;

		HttpRequest request = ((HttpRequest) client);

		try {
				// A handle set up for GET has only getRequest.
				r = request.client.execute(request.postRequest != null ? request.postRequest : request.getRequest);
				// The response is kept on the handle for getHeader, getHeaderPairs, getSetCookies
				// and getInputStream. On failure, including a handle with no client, the previous
				// response stays and the exception is rethrown after logging.
				request.response = r;
			}catch (Exception ex) {
				Logger2.logMsc("execute IOException");
				ex.printStackTrace();
				Logger2.logMsc(ex.toString());
				throw ex;
		}

	return r;
	}

	public static long addByteArrayStream(final Vector v, final OutputStream os,
			final byte[] data, final long total) {
		// Each add*Stream helper appends one stream to the vector and returns the running byte
		// count that setEntity later takes as the length. A fresh ByteArrayInputStream reports its
		// whole array as available, so a total of 100 plus 20 bytes returns 120.
		ByteArrayInputStream dis = new ByteArrayInputStream(data);
		v.add(dis);
		return total + dis.available();
	}

	public static long addStringStream(final Vector<InputStream> v, final OutputStream os,
			final String data, final long total) {
		long rtnCount = 0;
		ByteArrayInputStream dis;
		try {
			// Text is counted in UTF-8 bytes, not characters, so "ab中" adds 5 (1 + 1 + 3). If the
			// encoding is rejected, nothing is added and 0 is returned instead of the running
			// total.
			dis = new ByteArrayInputStream(data
					.getBytes("utf-8"));
			v.add(dis);
			rtnCount = total + dis.available();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rtnCount;
	}

	public static long addPartStream(final Object[] param, final OutputStream os,
			final Object nameVector, final long total) throws IOException {
		long rtnTotal = total;
		// param[1] carries the part content: a String is taken as a file name and a byte array as
		// raw data. Any other value, or null, returns the total unchanged.
		if (param[1] != null) {
			if (param[1] instanceof String) {
				String fileName = (String) param[1];
				// For a file name the vector must be a Vector, or the total comes back unchanged.
				if(nameVector == null || !(nameVector instanceof Vector)) {
					return rtnTotal;
				}
				// Only names starting with "file" or PlatformInfo.rootDisk are opened, in mode 1;
				// other names, and files that yield no stream, add nothing.
				if (fileName != null
						&& (fileName.startsWith("file") || fileName.startsWith(PlatformInfo.rootDisk))) {
					InputStream tmpIs = FileUtil.openInputStream(FileUtil.openWithMode(fileName, 1));
					if (tmpIs != null) {
						((Vector) nameVector).add(tmpIs);
						rtnTotal += tmpIs.available();
					}
				}
			} else if (param[1] instanceof byte[]) {
				// nameVector must be a Vector here, because it is cast without the check made for
				// file names.
				ByteArrayInputStream imgStream = new ByteArrayInputStream((byte[]) param[1]);
				if (imgStream != null) {
					((Vector) nameVector).add(imgStream);
					rtnTotal += imgStream.available();
				}
			}
		}
		return rtnTotal;
	}

	public static void setEntity(Object request, final Object par,
			final long totalSize) {
		if(par == null || !(par instanceof Vector)) {
			return;
		}
		// The streams are read back to back in the order they were added, and totalSize becomes
		// the declared body length, so it should equal the sum from the add*Stream calls. Only a
		// handle holding a POST takes the entity.
		SequenceInputStream sis = new SequenceInputStream(((Vector) par)
				.elements());
		InputStreamEntity ise = new InputStreamEntity(sis, totalSize);
		HttpRequest r = (HttpRequest) request;
		if (r != null && r.postRequest != null) {
			r.postRequest.setEntity(ise);
		}
	}
	
	public static boolean isRecoverable(Throwable ex) {
		boolean rtn = false;
		return rtn;
	}
	
	/**
	 * True only for unknown host errors.
	 */
	public static boolean isUnknownHost(Throwable ex) {
		return ex instanceof UnknownHostException;
	}
	
	/**
	 * Connect, pool-wait and socket read timeouts all count as timeouts here.
	 */
	public static boolean isTimeout(Throwable ex) {
	  if (ex instanceof ConnectTimeoutException
			  || ex instanceof ConnectionPoolTimeoutException
			  || ex instanceof SocketTimeoutException) {
		  return true;
	  }
	  
	  return false;
  }
  
  /**
   * Accepts the same three timeout types, but is true only when the message is exactly "The
   * operation timed out".
   */
  public static boolean isOperationTimedOut(Throwable ex) {
	  if (ex instanceof ConnectTimeoutException
			  || ex instanceof ConnectionPoolTimeoutException
			  || ex instanceof SocketTimeoutException) {
		  return "The operation timed out".equals(ex.getMessage());
	  }
	  
	  return false;
  }

  
  public static void clearRequest(Object client) {
	  // Drops the client, requests, response and header table but keeps host, path, method and the
	  // aborted flag. With headers null, putHeader silently fails and openConnection throws, so
	  // the handle should not be reused.
	  if (null != client && client instanceof HttpRequest) {
		  ((HttpRequest) client).client = null;
		  ((HttpRequest) client).headers = null;
		  ((HttpRequest) client).client = null;
		  ((HttpRequest) client).postRequest = null;
		  ((HttpRequest) client).getRequest = null;
		  ((HttpRequest) client).response = null;
	  }
  }
}
