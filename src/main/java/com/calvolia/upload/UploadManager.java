/*
 * Drives resumable, chunked file uploads that are described in a per-uid upload.xml document, with
 * one upload node per task. loadUploadFile parses the document, and addRequest turns each node
 * into a task whose request userData holds the task, its node and a status string from 1 to 4. The
 * UploadPoller task, added by startPolling, passes tasks that are queued but not active to
 * executeRequest, which builds the request for the current status. UploadResponseHandler reads
 * each answer and calls handleUploadState, which advances the status and frees the active slot so
 * the poller sends the next step. stopUpload and releaseUploadXml write the remaining nodes back
 * to upload.xml.
 */
package com.calvolia.upload;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app2.BaseManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.bridge.ApplicationObject;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.bridge.UploadTask;
import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.Config;
import com.calvolia.engine.HexCodec;
import com.calvolia.engine.StreamHasher;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.net.NetManager;
import com.calvolia.settings.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 文件上传组件管理对象
 */
public class UploadManager extends BaseManager {

	/**
	 * Set by the constructor and by startUpload, and cleared by onStop; the static methods reach
	 * the upload state through it.
	 */
	private static UploadManager instance = null;
    //超时时间，默认30
    public int timeout = 30;
    //并行上传任务数 默认一个
    public int threadCount = 1;
    CmdProcessor cmdProcessor = null;
  //是否初始化
    private boolean initialized = false;
    //是否在运行
  	private boolean running = false;
    /**
     * Every task still to finish, in poll order. loadUploadFile creates it, so addRequest needs a
     * load to have run first.
     */
    private Vector requests = null;
    /**
     * Tasks whose request is in flight. The poller skips these; handleUploadState or a failed
     * executeRequest removes them so the next step can run.
     */
    private Vector activeRequests = null;
    //轮询的任务
    private UploadPoller pollTask = null;
    /**
     * The parsed upload.xml, or an empty msc document when no file exists. While it is non-null,
     * loadUploadFile does not read the file again.
     */
    private Object uploadDoc = null;
    /**
     * Root element of uploadDoc; its children are the upload nodes. Finished nodes are removed so
     * they are not written back.
     */
    private Object fileList = null;
    /**
     * uid of the current upload. It names the directory that holds upload.xml and is the default
     * uid for stopUpload.
     */
    private String uploadId = null;
    //上传包的大小默认50KB
    public int chunkSize = 51200;

	public UploadManager(CoreCallback callback) {
		super(callback,"uploadmanager",3);
		cmdProcessor = callback;
		initialized = true;
		instance = this;
	}

	public static synchronized UploadManager getInstance() {
		return instance;
	}

	/**
	 * Calls startUpload on every queued task, then starts the poller so the tasks are scheduled
	 * again.
	 */
	private void restartRequests() {
		UploadTask t = null;
		if(requests != null)
		if (requests.size() > 0) {
			for (int i = 0; i < requests.size(); i++) {
				t = (UploadTask)requests.elementAt(i);
				if(t != null){
					t.startUpload();
				}
			}
		}
		startPolling();
	}

	/**
	 * Cancels every queued task but leaves both lists and the poller in place.
	 */
	public void pauseRequests() {
		UploadTask t = null;
		if(requests != null)
		if (requests.size() > 0) {
			for (int i = 0; i < requests.size(); i++) {
				t = (UploadTask)requests.elementAt(i);
				if(t != null){
					t.cancel();
				}
			}
		}
	}

	/**
	 * 开始任务轮询队列
	 */
	public void startPolling() {
		// Only one poller exists at a time; stopUpload clears pollTask so that a later call can
		// add a new one.
		if (null == pollTask) {

			pollTask = new UploadPoller();

			TaskEngine.getInstance().addTask(pollTask);

			running = true;
		}
	}
	
	/**
	 * Advances the status in request.userData after an answer. On success, 1 goes to 2. At 2 it
	 * reports progress and moves to 3 once the server's uploadBytes reach fileSize. At 3 it
	 * reports completion, then moves to 4 after the last file, or resets the file node and returns
	 * to 1 with fileindex+1. At 4, once checkAllDone holds, it deletes upload.xml and drops the
	 * node and the task. On failure the status stays unchanged, so the same step is sent again.
	 */
	public static void handleUploadState(HttpRequest request,boolean isSuccess){
		if (request != null) {
			//uploadtask,upload node,url status(1,2,3,4)
			UploadTask uTask = null;
			// userData is {task, upload node, status}. uTask stays null when index 0 is not an
			// UploadTask, and then no task is removed.
			if(((Object[])request.userData)[0] != null && ((Object[])request.userData)[0] instanceof UploadTask){
				uTask = (UploadTask)((Object[])request.userData)[0];
			}
			if (isSuccess) {
				int status = StringUtil.toInt((String)((Object[])request.userData)[2], 0);

				Object uploadItems = ((Object[])request.userData)[1];
				Object fileIndexNode = XmlHelper.findChild(uploadItems, "fileindex");
				if (status == 1) {
					((Object[])request.userData)[2] = String.valueOf(2);
				} else if (status == 2) {
					//上传服务器已经成功接收的信息
					int upLen = StringUtil.toInt(
							XmlHelper.getAttrOr(fileIndexNode,"uploadBytes","0"), 0);
					//传本地文件的Length
					int fileSize =StringUtil.toInt(
							XmlHelper.getAttr(fileIndexNode, "fileSize"), 0);
					// Example: uploadBytes 51200 with fileSize 120000 keeps status 2, so the next
					// chunk is sent; at 120000 the status moves to 3.
					if (upLen >= fileSize) {
						//服务器已接收长度不小于本地文件长度，执行状态（3）请求
						((Object[])request.userData)[2] = String.valueOf(3);
					}
					notifyCaller(request,String.valueOf(2));
				} else if (status == 3) {
					notifyCaller(request,String.valueOf(3));
					int fileNumber = StringUtil.toInt(XmlHelper.getAttrOr(uploadItems,"fileNumber","0"), 0);
					// Example: fileNumber 3 with fileindex 1 moves on to fileindex 2 and status 1;
					// with fileindex 2 the node goes to status 4.
					int fileindex = StringUtil.toInt(XmlHelper.getAttrOr(uploadItems,"fileindex","0"), 0);
					//文件上传成功后，上传文件总个数减去1，判断是否去掉掉当前索引，
					//如果相等说明已经全部上传成功，否则执行上传下一个文件
					if(fileNumber - 1<=fileindex){
						//标识所有文件都上传完成
						((Object[])request.userData)[2] = String.valueOf(4);
						Logger2.logMsc("uploader the file over");
						notifyCaller(request,String.valueOf(4));
					}else{
						//修改状态为0
						XmlHelper.setAttr(fileIndexNode, "state", "0");
						//设置下一个upload文件索引
						XmlHelper.setAttr(uploadItems,"fileindex",String.valueOf(fileindex+1));
						// 一个文件上传完成之后，回到上传检测状态（1）
						((Object[])request.userData)[2] = String.valueOf(1);
						Logger2.logMsc("uploader the file continue");
					}
				} else if (status == 4) {
					if(instance.checkAllDone(uploadItems)){
						try {
							// The stored document is deleted once a node completes; stopUpload or
							// releaseUploadXml write the remaining nodes again.
							FileUtil.deletePath(Config.appDataPath+instance.uploadId+"/upload.xml");
						}catch (IOException e) {
							e.printStackTrace();
						}
						//从文件列表中移除已完成的upload节点
						XmlHelper.removeChild(instance.fileList,uploadItems);
						// Reports 5 and then 6, both only after the whole node has finished.
						notifyCaller(request,String.valueOf(5));

						notifyCaller(request,String.valueOf(6));

						if(uTask != null){
							removeRequest(uTask);
							if(uTask.getTask() != null){
								NetManager.cancelRequest(uTask.getTask(), true);
							}
						}
						// Returning here skips the activeRequests removal below; removeRequest has
						// already taken the task out of that list.
						if(instance.requests.size() == 0){
							return;
						}
					}
				}
			}
			// Freeing the slot lets the poller send the task again with the status now stored,
			// which is how each step follows the last.
			if (uTask != null) {
				instance.activeRequests.removeElement(uTask);
			}
		}
	}
	
	/**
	 * True when every child has state 0, with a missing state counted as 0, and also for a node
	 * without children. Sets the node's own state to 0, or to -1 as soon as one child is not done.
	 */
	private boolean checkAllDone(Object uploadItems){
		boolean isOver = true;
		int clen = XmlHelper.getChildCount(uploadItems);
		XmlHelper.setAttr(uploadItems, "state", "0");
		for (int i = 0; i < clen; i++) {
			Object cNode = XmlHelper.getChildAt(uploadItems, i);
			String state = XmlHelper.getAttrOr(cNode, "state", "0");
			isOver = "0".equals(state);
			if (!isOver) {
				XmlHelper.setAttr(uploadItems, "state", "-1");
				break;
			}
		}
		return isOver;
	}
	
	/**
	 * Wraps loadUploadFile so that any exception is only logged.
	 */
	private void loadUploadSafely(String uid){
		try {
			loadUploadFile(uid);
		} catch (Exception t) {
			Logger2.logException(t);
		}
	}

	private void loadUploadFile(String uid) {
		try {
			if (requests == null) {
				requests = new Vector();
			}
			// Loading happens only while no document is loaded, so later calls do not read
			// upload.xml again.
			if (null == uploadDoc) {
				if (null == activeRequests) {
					activeRequests = new Vector();
				}
				//load上传的信息
				Object docFile = FileUtil.openFile(Config.appDataPath+uid+"/upload.xml");
				// Each child of the root becomes one task through addRequest. When the file is
				// missing, an empty msc root is used instead and no tasks are added.
				if (FileUtil.exists(docFile)) {
					InputStream is = null;
					try {
						is = FileUtil.openInputStream(docFile);
						uploadDoc = XmlHelper.loadXml(
								is);
						fileList =XmlHelper.getDocument(uploadDoc);
						int count =XmlHelper.getChildCount(fileList);
						for (int i = 0; i < count; i++) {
							addRequest(uid,XmlHelper.getChildAt(fileList, i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != is) {
							is.close();
						}
					}
					FileUtil.closeFile(docFile);
				}else{
					uploadDoc = XmlHelper.loadXml(
							new ByteArrayInputStream("<msc/>".getBytes()));
					fileList =XmlHelper.getDocument(uploadDoc);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records uid as the current upload and loads its document. With isClone the loaded tasks are
	 * also restarted and the poller is started; without it nothing is scheduled here.
	 */
	public void startUpload(String uid,boolean isClone) {
		instance = this;
		uploadId = uid;
		if (initialized) {
			try {
				if(isClone){
					//load上传文件容器
					this.loadUploadSafely(uid);
					//将1,2,3状态的恢复
					this.restartRequests();
				}else{
					this.loadUploadSafely(uid);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null uid falls back to uploadId. The document is written back (deleted, recreated and
	 * saved) only if it still has upload nodes. Then it is unloaded, the poller is removed and
	 * every task is cancelled.
	 */
	public void stopUpload(String uid) {
		try {
			uid = null == uid ? uploadId : uid;
			if (null != uploadDoc) {
				if (XmlHelper.getChildCount(fileList) > 0) {
					Object docFile = FileUtil.openFile(Config.appDataPath+uid+"/upload.xml");
					if (FileUtil.exists(docFile)) {
						FileUtil.delete(docFile);
					}
					FileUtil.createFile(docFile);
					XmlHelper.saveXml(uploadDoc,docFile,false);
				}
				uploadDoc = null;
				fileList = null;
			}
			//关闭整个组件，轮询关闭
			running = false;
			if (null != pollTask) {
				TaskEngine.getInstance().removeTask(pollTask);
				pollTask = null;
			}
			clearAll();
		} catch (Exception e) {
			Logger2.logMsc("stopUpload exception"+e.getMessage());
		}
	}

	/**
	 * Cancels each task's request, starting from the end of the list, then empties both lists.
	 */
	private void clearAll() {
		//取消全部请求
		for (int i = requests.size() - 1; i >=0 ; i--) {
			NetManager.cancelRequest(((UploadTask)requests.elementAt(i)).getTask(),true);
		}
		requests.removeAllElements();
		activeRequests.removeAllElements();
	}

	/**
	 * Saves the loaded document to upload.xml in the same way as stopUpload, but keeps it loaded
	 * and leaves the poller running.
	 */
	public synchronized static void releaseUploadXml() {
		try {
			// 如果uploadDoc中没有数据省略该操作
			if (null != instance.uploadId && null != instance.uploadDoc) {
				if (XmlHelper.getChildCount(instance.fileList) > 0) {
					Object docFile = FileUtil.openFile(Config.appDataPath+instance.uploadId+"/upload.xml");
					if (FileUtil.exists(docFile)) {
						FileUtil.delete(docFile);
					}
					FileUtil.createFile(docFile);
					XmlHelper.saveXml(instance.uploadDoc,docFile,false);
				}
			}
		} catch (Exception e) {
			Logger2.logMsc("release upload xml exception"+e.getMessage());
		}
	}

	/**
	 * Returns the task list only when uid matches the current uploadId, and null otherwise.
	 */
	public Object getRequestsFor(String uid) {
		if (!initialized) {
			return null;
		}
		Object requests = null;
		String uploaduid = uploadId;
		if (uploaduid != null && uid != null && uploaduid.equals(uid)) {
			requests = this.requests;
		}

		return requests;
	}
	
	/**
	 * Accepts either a ready UploadTask or an XML upload element. An element gets a new request of
	 * type 5 whose userData is {task, node, "1"}, so it begins with the state check. If an
	 * uploader callback exists, it is set as the callback that receives notifications.
	 */
	public void addRequest(String uid,Object file) {
		if (initialized && file != null) {
			if(file instanceof UploadTask){
				UploadTask req = (UploadTask)file;
				requests.addElement(req);
				//(init)修改状态到等待startUpload
				XmlHelper.setChildAt(fileList,((Object[])req.getTask().userData)[1],2);
			}else{
				//(init)修改状态到等待startUpload
				if(XmlHelper.isElement(file)){
					HttpRequest req = CommandFactory.create(AppSettings.proxyName);
					req.setType(5);
					Object t = createRequest(file,req);
					req.userData = new Object[] {t,file,String.valueOf(1)};
					//批量上传的serverUrl不是默认的serverUrl
					if(ApplicationObject.getUploader()!=null){
						req.setCallback(ApplicationObject.getUploader());
					}
					requests.addElement(t);
				}
			}
			
		}
	}

	private Object createRequest(Object params,HttpRequest request) {
		return ScriptBridge.createHandler(params, request);
	}

	/**
	 * Clears the parameters left by the previous step, because executeRequest reuses the same
	 * request object for each status.
	 */
	private void clearListeners(HttpRequest request) {
		request.setParamNames((ArrayList)null);
		request.setParamValues((ArrayList)null);
	}
	public static int getTimeout() {
		return ((null != instance) ? instance.timeout : 0);
	}

	/**
	 * Non-positive values are ignored.
	 */
	public static void setTimeout(int timeout) {
		if (timeout > 0) {
			instance.timeout = timeout;
		}
	}

	public static int getThreadCount() {
		return ((null != instance) ? instance.threadCount : 0);
	}

	/**
	 * Only values from 1 to 9 are accepted; any other value leaves the count unchanged.
	 */
	public static void setThreadCount(int threadCount) {
		if (threadCount > 0 && threadCount < 10) {
			instance.threadCount = threadCount;
		}
	}

	public static int getChunkSize() {
		return ((null != instance) ? instance.chunkSize : 0);
	}

	/**
	 * Takes kilobytes, clamps them to 10..200 and stores bytes. For example, 5 becomes 10240, 64
	 * becomes 65536 and 300 becomes 204800.
	 */
	public static void setChunkSize(int chunkSize) {
		if (chunkSize < 10) {
			chunkSize = 10;
		} else if (chunkSize > 200) {
			chunkSize = 200;
		}

		if (chunkSize >= 10 && chunkSize <= 200) {
			instance.chunkSize = chunkSize * 1024;
		}
	}

	/**
	 * Builds and sends the request for the status in userData[2], reusing the same request object
	 * each time. Status 1 asks for the file's state on the server, 2 sends data, 3 closes the file
	 * (with a hash for local files), and 4 sends the collected data and file entries. Returns
	 * false when nothing was sent, so the caller frees the task's active slot.
	 */
	private final boolean executeRequest(final HttpRequest req) {
		boolean canRun = false;
		try {
			if (null != req) {
				//uploadtask,upload node,url status(1,2,3,4)
				int status = StringUtil.toInt((String)((Object[])req.userData)[2],-1);
				Object uploadItems = ((Object[])req.userData)[1];
				//开始处理
				clearListeners(req);
				req.uploadRequest = true;
				// each step is a new answer, so its headers reach the handler again
				req.headersPending = true;
				req.setCacheable(false);

				Object fileNode = XmlHelper.findChild(uploadItems,"fileindex");
				if (status == 1) {
					//请求服务器状态xml文档
					req.setMultipart(false);
					String itemid = XmlHelper.getAttr(fileNode,"itemid");
					addParam(req,"_MSC_ACTION_","checkfilestate",true);
					addParam(req,"itemid", itemid,true);
					addParam(req,"cachetime", String.valueOf(12),true);
					notifyCaller(req,String.valueOf(1));
				} else if (status == 2) {
					String filepath =XmlHelper.getAttr(fileNode, "FilePath");
					if(((Object[])req.userData)[0] != null && ((Object[])req.userData)[0] instanceof UploadTask){
						UploadTask uTask = (UploadTask)((Object[])req.userData)[0];
						//check the file state
						if(uTask != null && !uTask.checkFile(filepath)){
							if(uTask.getState() != -1){
								req.getCallback().convert(new Object[] {String.valueOf(-1), uTask});
							}
							return false;
						}
					}
					req.setMultipart(true);
					//数据上传
					addParam(req,"_MSC_ACTION_", "uploadfile", true);
					//设置数据在本地的进度
					String uploadBytes = XmlHelper.getAttr(fileNode, "uploadBytes");
					addParam(req,"uploadBytes", uploadBytes, true);
					String itemid = XmlHelper.getAttr(fileNode, "itemid");
					addParam(req,"itemid", itemid, true);
					String fileName = XmlHelper.getAttr(fileNode, "fileName");
					// A path starting with ? has no local file behind it; its itemid is sent in
					// its place.
					boolean isFile = !filepath.startsWith("?");
					//计算进度的值
					int fileLen = StringUtil.toInt(
							XmlHelper.getAttr(fileNode,"fileSize"), 0);
					Vector fileInfo = new Vector();
					if (fileLen <= this.chunkSize) {
						//小文件传输
						// as a file url: the part writer opens a bare path only under the root disk
						fileInfo.addElement(new Object[] { fileName, isFile ? "file://" + filepath : itemid,String.valueOf(isFile)});

					} else {
						// Larger files go in chunks from the server's offset. Example: fileSize
						// 120000, chunk 51200 and uploadBytes 102400 leave 17600, so 17600 bytes
						// are read from offset 102400.
						int chunkSize = this.chunkSize;
						int upLen = StringUtil.toInt(uploadBytes, 0);
						int curLen = fileLen - upLen;
						if (curLen < chunkSize) {
							chunkSize = curLen;
						}
						byte[] bs = readChunk(filepath,upLen,chunkSize);
						//大文件传输
						fileInfo.addElement(new Object[] { fileName,bs, String.valueOf(isFile) });
					}

					addParam(req,"data", fileInfo,true);
				} else if (status == 3) {
					//文件结束上传，验证hash值得一致性
					req.setMultipart(false);
					addParam(req,"_MSC_ACTION_","Filecomplete",true);
					addParam(req,"itemid",XmlHelper.getAttr(fileNode,"itemid"),true);
					
					//FilePath指value值获取文件的hash值
					String filepath =XmlHelper.getAttr(fileNode, "FilePath");
					// Paths starting with ? send no hash. jsdata: paths have colons turned into
					// slashes and get the prefix returned by NetManager.processEvent.
					if(!filepath.startsWith("?")){
						if(filepath.startsWith("jsdata:")){
							filepath = filepath.replace(':','/');
							filepath = NetManager.processEvent(1,
									5, null, null) + filepath;
						}
						InputStream is = FileUtil.openInputStream(FileUtil.openFile(filepath));
						addParam(req,"hash", HexCodec.toHexString(new StreamHasher().digest(is)),true);
						is.close();
					}
				} else if (status == 4) {
					//文件全部上传成功后上传
					req.setMultipart(true);
					addParam(req,"_MSC_ACTION_","uploadcomplete",true);

					//描述服务器上传之前缓存的xml文件信息
					final int count = XmlHelper.getChildCount(uploadItems);

					// Files are grouped by Name. Each name maps to a Vector of {fileName, itemid,
					// "false"} entries that is sent as one parameter.
					Hashtable fileInfo = new Hashtable();
					boolean isEncoded = true;
					// Any file child turns off URL encoding for every parameter of this step.
					for (int i = 0; i < count; i++) {
						Object child = XmlHelper.getChildAt(uploadItems, i);
						String nodeName = XmlHelper.getName(child);
						if("file".equals(nodeName)){
							//有文件存在的时候不做URL编码,区分处理
							isEncoded = false;
						}
					}
					
					for (int i = 0; i < count; i++) {
						Object child = XmlHelper.getChildAt(uploadItems, i);
						String nodeName = XmlHelper.getName(child);
						if ("data".equals(nodeName)) {
							// Only data children marked -1 are sent, and they are then reset to 0.
							// The handler marks them -1 again when the server rejects this step.
							String state = XmlHelper.getAttr(child, "state");
							if ("-1".equals(state)) {
								String name = XmlHelper.getAttr(child, "Name");
								String value = XmlHelper.getAttr(child, "Value");
								XmlHelper.setAttr(child, "state","0");
								addParam(req,name, value,isEncoded);

							}
						} else if ("file".equals(nodeName)) {
							String name = XmlHelper.getAttr(child, "Name");
							String itemid = XmlHelper.getAttr(child, "itemid");
							String fileName = XmlHelper.getAttr(child, "fileName");
							if (fileInfo.get(name) != null) {
								Vector files = (Vector) fileInfo.get(name);
								files.addElement(new Object[] { fileName,itemid,"false" });
							} else {
								Vector files = new Vector();
								files.addElement(new Object[] { fileName, itemid,"false"});
								fileInfo.put(name, files);
							}
						}
					}
					//处理文件
					Enumeration keys = fileInfo.keys();
					Enumeration values = fileInfo.elements();
					while (keys.hasMoreElements()) {
						String tname = (String)keys.nextElement();
						Object tvalue = values.nextElement();

						addParam(req,tname, tvalue,isEncoded);
					}
				}

				Logger2.logMsc("uploader request state = " + status);
				
				// A handler is attached only while none is set, so later steps reuse the first
				// one. It serves as both the receive listener and the net-state listener for this
				// request.
				if(req.listener == null){
					UploadResponseHandler h = new UploadResponseHandler();
					req.setCallback((ReceiveListener)h);
					h.request = req;

					req.setNetStateListener((NetStateListener)h);
				}
				//开始上传
				req.setTarget("_blank");
				// Sending goes through the processor, and the answer arrives at the handler.
				cmdProcessor.processHref(req);

				canRun = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logException(e);
			canRun = false;
		}

		return canRun;
	}

	/**
	 * 从文件的指定位置读取相应大小数据
	 */
	byte[] readChunk(String filepath,long pos,int length) {
		InputStream is = null;

		// The buffer is a full length of bytes. If the path is missing it stays zero; if the file
		// ends early, only the bytes read are returned.
		byte[] bytes = new byte[length];

		try {
			if (FileUtil.pathExists(filepath)) {
				is = FileUtil.openPathInputStream(filepath);
				long left = pos;
				while (left > 0) {
					long n = is.skip(left);
					if (n <= 0) {
						if (is.read() < 0) {
							break;
						}
						n = 1;
					}
					left -= n;
				}
				int len = 0;
				while (len < length) {
					int n = is.read(bytes, len, length - len);
					if (n < 0) {
						break;
					}
					len += n;
				}
				Logger2.logMscInfo("_read:"+len);
				if (len < length) {
					byte[] part = new byte[len];
					System.arraycopy(bytes, 0, part, 0, len);
					bytes = part;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return bytes;
	}

	/**
	 * Removes the task from both the queue and the active list, so the poller never schedules it
	 * again.
	 */
	public static void removeRequest(UploadTask uTask){
		instance.requests.removeElement(uTask);
		instance.activeRequests.removeElement(uTask);
	}

	public static Object getFileList() {
		return ((null != instance) ? instance.fileList : null);
	}

	/**
	 * Passes {result, task} to the request's callback; nothing happens without a request or a
	 * callback.
	 */
	final static void notifyCaller(final HttpRequest request,
			final Object result) {
		if (null != request && null != request.getCallback()) {
			request.getCallback().convert(new Object[] {result,((Object[])request.userData)[0]});
		}
	}

	/**
	 * 上传请求的参数设置
	 */
	public static void addParam(HttpRequest request, String name, Object value,
			boolean encode) {
		// With encode set, the name and any String value are encoded; Vectors and other values
		// pass through unchanged.
		String pn= name;
		Object pv= value;
		if(encode){
			if(name!=null){
			 pn=StringUtil.encode(name, false, false, false, true);
			}
			if(value!=null&& value instanceof String){
				pv=StringUtil.encode((String)value,false, false, false, true);
			}
		}
		request.addParameter(pn, pv);
	}

	/**
	 * 内部任务，管理类中所有对象的启动
	 */
	final class UploadPoller implements Task{

		/**
		 * Each run walks the queue in order, counting tasks with state 0 or more, and sends those
		 * within threadCount that are not already active. With threadCount 1 only the first such
		 * task can run. An empty queue just sleeps for 500 ms, as does reaching a task already in
		 * flight.
		 */
		@Override
		public synchronized void excute() {
			try{
				int j = requests.size();
				if(j==0){
					Thread.sleep(500);
				} else{
					int count = 0;
					for (int i = 0; i < j; i++) {
						if(requests.elementAt(i) != null && requests.elementAt(i) instanceof UploadTask){
							UploadTask ut = (UploadTask)requests.elementAt(i);
							if(ut != null && ut.getState() >= 0){
								count++;
								// 如果活动并发请求数没有超出最大线程数，则可以调度运行任务
								if(activeRequests.size() <= threadCount && count <= threadCount) {
									if (!activeRequests.contains(ut)) {
										// A task is counted as active before its request is handed
										// off: the answer, which may come first, frees it.
										activeRequests.addElement(ut);
										// A false result frees the slot at once, so the task is
										// tried again on a later run.
										if (!executeRequest(ut.getTask())) {
											activeRequests.removeElement(ut);
										}
									} else {
										Thread.sleep(500);
									}
								}
							}
						}
					}
				}
			}catch (Exception e) {
			    e.printStackTrace();
			    Logger2.logMsc("Uploader Excute exception "+ e.getMessage());
			}
		}
	}

	public void onStart() {
	}

	public void onCommand(String flag, String[] data) {
	}

	/**
	 * Clears the static instance, after which the static getters return 0 or null.
	 */
	public void onStop() {
		instance = null;
	}
}
