/*
 * Exposes a batch upload task to scripts as a native object whose data lives in an XML task node.
 * createTask builds that node and an HttpRequest job, addUploadItem and addDataField append file
 * and data children before the start, and the property getters read attributes back from the node.
 * evalNative routes every script access by its numeric code. startUpload checks the path of each
 * file child, marks the job as an upload and starts UploadManager polling, after which new items
 * are refused. release detaches the task node and request from UploadManager, and dispose drops
 * the references.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.upload.UploadManager;

import java.io.IOException;

public class UploadTask extends com.b.a.b.JsObject {

    /**
     * Dispatch codes that evalNative switches on, one per script property or method; the prototype
     * binds each script name to one of them.
     */
    static final int UPLOAD_TASK_METHOD_ADD_UPLOADITEM    = 290001;
    static final int UPLOAD_TASK_METHOD_ADD_DATAFIELD     = 290002;
    static final int UPLOAD_TASK_FIELD_FILECOUNT          = 290003;
    static final int UPLOAD_TASK_FIELD_TOTALSIZE          = 290004;
    static final int UPLOAD_TASK_FIELD_FILENAMES          = 290005;
    static final int UPLOAD_TASK_FIELD_STATE              = 290006;
    static final int UPLOAD_TASK_FIELD_FILEINDEX          = 290007;
    static final int UPLOAD_TASK_FIELD_FILEID             = 290008;
    static final int UPLOAD_TASK_FIELD_FILESIZE           = 290009;
    static final int UPLOAD_TASK_FIELD_UPLOADEDSIZE       = 2900010;
    static final int UPLOAD_TASK_FIELD_RESULTCODE         = 2900011;
    static final int UPLOAD_TASK_FIELD_NAME               = 2900013;
    static final int UPLOAD_TASK_FIELD_RESPONSE           = 2900019;
    static final int UPLOAD_TASK_METHOD_START             = 2900015;
    static final int UPLOAD_TASK_METHOD_STOP              = 2900016;
    static final int UPLOAD_TASK_METHOD_RESUME            = 2900017;
    static final int UPLOAD_TASK_METHOD_RELEASE           = 2900018;

    /**
     * Shared prototype that maps each script-visible name to its code. addUploadItem and
     * addDataField are declared with 2, matching the two arguments their cases read at start+2 and
     * start+3. "abort" is bound to the release code, not to a separate abort routine.
     */
    public static final JsObject prototype     = new JsObject(com.b.a.b.JsObject.OBJECT_PROTOTYPE)
            .addNative("fileCount"      ,UPLOAD_TASK_FIELD_FILECOUNT       ,-1)
            .addNative("totalFileSize"  ,UPLOAD_TASK_FIELD_TOTALSIZE       ,-1)
            .addNative("fileNames"      ,UPLOAD_TASK_FIELD_FILENAMES       ,-1)
            .addNative("state"          ,UPLOAD_TASK_FIELD_STATE           ,-1)
            .addNative("fileIndex"      ,UPLOAD_TASK_FIELD_FILEINDEX       ,-1)
            .addNative("fileID"         ,UPLOAD_TASK_FIELD_FILEID          ,-1)
            .addNative("fileSize"       ,UPLOAD_TASK_FIELD_FILESIZE        ,-1)
            .addNative("uploadedBytes"  ,UPLOAD_TASK_FIELD_UPLOADEDSIZE    ,-1)
            .addNative("resultCode"     ,UPLOAD_TASK_FIELD_RESULTCODE      ,-1)
            .addNative("responseData"   ,UPLOAD_TASK_FIELD_RESPONSE        ,-1)
            .addNative("name"           ,UPLOAD_TASK_FIELD_NAME            ,-1)
            .addNative("addUploadItem"  ,UPLOAD_TASK_METHOD_ADD_UPLOADITEM,2)
            .addNative("addDataField"   ,UPLOAD_TASK_METHOD_ADD_DATAFIELD ,2)
            .addNative("start"          ,UPLOAD_TASK_METHOD_START          ,0)
            .addNative("stop"           ,UPLOAD_TASK_METHOD_STOP           ,0)
            .addNative("resume"         ,UPLOAD_TASK_METHOD_RESUME         ,0)
            .addNative("abort"          ,UPLOAD_TASK_METHOD_RELEASE        ,0);

    String       responseData   = null;                  //响应数据
    HttpRequest  job            = null;                  //对应的请求对象
    Object       taskData       = null;                  //任务数据节点
    String       taskName       = "";                    //任务名称
    boolean      hasFile        = false,                 //是否包含文件
                 hasData        = false;                 //是否包含Data数据
    boolean      started        = false;                 //任务是否已经启动
    String       taskId         = null;                  //每个任务对应一个时间戳
    int          fileCounter    = 0;                     //文件计数器

    JsArray      fileNames      = null;                  //任务文件名数据

    /**
     * Begins at -3, the same value createTask writes as the node's "state"; startUpload only
     * proceeds while this is negative and sets it to 0, and setState lets outside code change it.
     */
    int          state          = -3;                    //任务状态
    
    /**
     * Holds 703, 701, 702 or 0 after a start attempt and is read back by the resultCode property;
     * checkFile leaves it untouched for an empty path or an IOException.
     */
    int          errorcode      = 0;                     //错误代码
    
    
    
    /**
     * 构造函数
     */
    public UploadTask() {
        super(prototype);
    }
    
    /**
     * 设置任务信息，taskData需为元素节点
     * @param taskData 批量上传任务的根节点
     */
    public void setTask(Object taskData){
        // Non-element input is ignored, leaving the task unchanged. Each "file" child appends its
        // jsFileName to fileNames, so calling this twice on the same node lists those names twice.
        if( XmlHelper.isElement(taskData) ){
            this.taskData = taskData;
            
            if( fileNames == null )
                fileNames = new JsArray();         

            taskName = XmlHelper.getAttr(this.taskData, "Name");//获取任务名称
            int childrenCount = XmlHelper.getChildCount(this.taskData);
            
            //遍历子节点，解析file和data节点
            for( int i = 0; i < childrenCount; i ++ ){
                Object childNode = XmlHelper.getChildAt(this.taskData, i);//获取子节点
                String nodeName = XmlHelper.getName(childNode);//获取节点名
                
                if( "file".equals(nodeName) ){//判断是否为file节点？
                    hasFile = true;
                    
                    //获取申请的JS_FileName
                    String jsFileName = XmlHelper.getAttr(childNode, "jsFileName");
                    //保存到fileNames中
                    fileNames.set(fileNames.size(), jsFileName);
                }
                
                if( "data" .equals(nodeName) )//判断是否为data节点？
                    hasData = true;
            }
        }
    }

    @Override
    public void evalNative(int code,JsArray frame, int start, int length) {

    	// Every property read below that concerns the current file goes through the node that
    	// XmlHelper.findChild returns for "fileindex"; with no taskData it stays null.
    	Object fileIndex = null;
    	if(taskData != null)
    		fileIndex = XmlHelper.findChild(taskData, "fileindex");

    	switch (code) {
        case UPLOAD_TASK_METHOD_ADD_UPLOADITEM:
            if (!started) {
                // The frame holds the result at start, the item name at start+2 and the path at
                // start+3.
                String jsFilePath = frame.getString(start + 3);//获取JS文件路径
                String filePath = jsFilePath;
                // For example "jsdata:img/a.jpg" becomes "jsdata/img/a.jpg" and is then appended
                // to the current app's rootPath.
                if(jsFilePath.startsWith("jsdata:")){
                    String filePatt = jsFilePath.replace(':','/');
                    filePath = AppManager.currentApp.rootPath+ filePatt;
                }
                if(filePath.startsWith("file://")){
                	filePath = filePath.substring(7);
                }

                try {
                	if(!FileUtil.exists(filePath)) {
                		frame.set(start, com.b.a.b.JsSystem.JS_NULL);
                		// This break leaves the whole switch, so a missing file returns null to
                		// the script and adds no node. If the existence check throws, the item is
                		// still added.
                		break;
                	}
				} catch (IOException e) {
					e.printStackTrace();
	        	}
                
                // The item id is the millisecond time plus StringUtil.randomSuffix, so two items
                // added in the same millisecond can still differ; the script receives it as the
                // return value.
                String uploadID = String.valueOf(System.currentTimeMillis())//获取时间戳
                                  + StringUtil.randomSuffix();//加上随机数

                //增加itemNode的Name属性
                String itemName = frame.getString(start + 2);

                //创建fileNode节点，并设置属性
                Object fileNode = XmlHelper.createElement(taskData,"file");//新建一个file节点
                XmlHelper.setAttr(fileNode, "itemid",uploadID);//增加fileNode的itemid为时间戳
                XmlHelper.setAttr(fileNode, "state", "-1");//增加fileNode的state初始状态为-1
                XmlHelper.setAttr(fileNode, "Name", itemName);//增加itemNode的Name属性
                XmlHelper.setAttr(fileNode, "FilePath", filePath);//增加FilePath，文件的路径
                XmlHelper.setAttr(fileNode, "jsFileName", jsFilePath);//增加文件申请的jsFileName名称
                XmlHelper.setAttr(fileNode, "uploadBytes", "0");//增加uploadBytes字节数为0
                // The index is stamped before the increment and fileNumber after it: the first
                // item gets fileindex 0 and fileNumber 1, the second gets 1 and 2.
                XmlHelper.setAttr(fileNode, "fileindex", String.valueOf(fileCounter++));//更新fileindex为当前值，之后自增
                
                XmlHelper.setAttr(taskData, "fileNumber", String.valueOf(fileCounter));//更新任务文件NUMBER为当前值
                // Takes the text after the last '/'; a path with no '/' gives lastIndexOf -1, so
                // the whole path is used.
                XmlHelper.setAttr(fileNode, "fileName", filePath.substring(filePath.lastIndexOf('/')+1, filePath.length()));//设置文件名称
                long fileSize = FileHelper.getFileSize(filePath);
                XmlHelper.setAttr(fileNode,"fileSize", String.valueOf(fileSize));//设置文件大小

                // Adds this file's size to the running total, which counts as 0 when the attribute
                // is absent; sizes 1000 then 500 leave "1500".
                fileSize += Long.parseLong(XmlHelper.getAttrOr(taskData, "totalFileSize", "0"));
                XmlHelper.setAttr(taskData, "totalFileSize", String.valueOf(fileSize));

                // Each added item resets the task's fileindex to 0.
                XmlHelper.setAttr(taskData, "fileindex", String.valueOf(0));//将任务的fileindex置为0
                XmlHelper.setChildAt(taskData,fileNode,2);//添加节点

                //处理文件列表
                if( fileNames == null ) {
                    fileNames = new JsArray();
                }                  
                fileNames.set(fileNames.size(),jsFilePath);
                
                //返回上传项ID
                frame.set(start, uploadID);
                hasFile = true;
            }
            else {
                frame.set(start, com.b.a.b.JsSystem.JS_NULL);
            }
            break;
            
        // Adds a name/value pair as a "data" child with state -1. It returns true when added and
        // false once the task has started.
        case UPLOAD_TASK_METHOD_ADD_DATAFIELD:
            if (!started) {
                String itemKey = frame.getString(start + 2);
                String itemVal = frame.getString(start + 3);
                
                Object dataNode = XmlHelper.createElement(taskData, "data");
                XmlHelper.setAttr(dataNode, "Name", itemKey);//增加Key值
                XmlHelper.setAttr(dataNode, "Value", itemVal);//增加Value值
                XmlHelper.setAttr(dataNode, "state", "-1");//增加dataNode的state状态
                XmlHelper.setChildAt(taskData, dataNode, 2);//添加节点
                
                hasData = true;
                frame.set(start, true);
            }
            else {
                frame.set(start, false);
            }
            break;

        case UPLOAD_TASK_FIELD_FILECOUNT:
            // Count and size attributes are parsed with a default of 0 and returned as doubles,
            // the numeric type given to scripts.
            frame.set(start, (double)StringUtil.parseInt(XmlHelper.getAttrOr(taskData, "fileNumber", "0"),0));
            break;
            
        case UPLOAD_TASK_FIELD_TOTALSIZE:
            frame.set(start, (double)StringUtil.parseInt(XmlHelper.getAttrOr(taskData, "totalFileSize", "0"),0));
            break;

        case UPLOAD_TASK_FIELD_FILENAMES:
            frame.set(start, fileNames);
            break;

        case UPLOAD_TASK_FIELD_STATE:
            frame.set(start, (double)state);
            break;

        case UPLOAD_TASK_FIELD_FILEINDEX:
        	frame.set(start, (double)StringUtil.parseInt(XmlHelper.getAttr(fileIndex, "fileindex"),0));
            break;

        case UPLOAD_TASK_FIELD_FILEID:
        	frame.set(start,XmlHelper.getAttr(fileIndex, "itemid"));
        	break;

        case UPLOAD_TASK_FIELD_FILESIZE:
        	frame.set(start, (double)StringUtil.parseInt(XmlHelper.getAttr(fileIndex, "fileSize"),0));
            break;

        case UPLOAD_TASK_FIELD_UPLOADEDSIZE:
        	frame.set(start, (double)StringUtil.parseInt(XmlHelper.getAttr(fileIndex, "uploadBytes"),0));
            break;

        case UPLOAD_TASK_FIELD_RESULTCODE:
        	frame.set(start, (double)errorcode);
        	break;

        case UPLOAD_TASK_METHOD_START:
        	frame.set(start, startUpload());
            break;

        case UPLOAD_TASK_METHOD_STOP:
        	cancel();
            break;
        	
        case UPLOAD_TASK_METHOD_RESUME:
            frame.set(start, resume());
            break;

        case UPLOAD_TASK_METHOD_RELEASE:
            release();
            break;
            
        case UPLOAD_TASK_FIELD_RESPONSE:
            frame.set(start, responseData);
            break;
            
        // The code one above UPLOAD_TASK_FIELD_NAME is handled as the write of name. It takes the
        // new value from start and copies it into the node's "Name" attribute.
        case UPLOAD_TASK_FIELD_NAME + 1:
            taskName = frame.getString(start);
            XmlHelper.setAttr(taskData, "Name", taskName);
            break;
            
        case UPLOAD_TASK_FIELD_NAME:
            frame.set(start,taskName);
            break;
            
        default:
            super.evalNative(code, frame, start, length);
        }
    }
    
    /**
     * 创建taskData节点，生成task数据结构，初始化job
     */
    public void createTask(){
        // Must run before startUpload and release, both of which do nothing while job is null. The
        // node is created with no parent.
        job = CommandFactory.create(AppSettings.proxyName);

        job.setType(5);
        taskData = XmlHelper.createElement(null,"task");//生成task节点
        taskId = String.valueOf(System.currentTimeMillis());//获取时间戳
        XmlHelper.setAttr(taskData, "taskId", taskId);//增加时间戳属性
        XmlHelper.setAttr(taskData, "Name", taskName);//增加任务描述
        XmlHelper.setAttr(taskData, "state", "-3");//声明为未执行状态

        // Index 1 of this array is the task node that release later detaches from UploadManager's
        // file list.
        job.userData = new Object[]{this,taskData,String.valueOf(1)};//保存任务参数
    }

    /**
     * 开始批量上传
     * @return true 开始批量上传成功，false 开始批量上传失败
     */
    public boolean startUpload(){
        boolean returnstate = false;
        // A negative state is required, so a running task (state 0 or above) cannot be started
        // twice. resume relies on this same check.
        if( job != null && state < 0) {
            if( taskData != null ) {
                // With neither files nor data, the call fails with 703 and the state does not
                // change.
                if(!hasFile&&!hasData){
                    errorcode = 703;
                    return false;
                }
            	else{
                    String childName = "";
                    int childCount = XmlHelper.getChildCount(taskData);
                    
                    //遍历子节点，对对应文件进行校验
                    for( int i = 0; i < childCount; i ++ ){
                        Object fileNode =  XmlHelper.getChildAt(taskData, i);//依次获取子节点
                        childName = XmlHelper.getName(fileNode);//获取节点名
                        if( "file".equals(childName) ){//判断是否为file节点？
                            String filePath = XmlHelper.getAttr(fileNode,"FilePath");
                            if(!checkFile(filePath)){//文件校验失败
                                // The -3 callback for a failed file check fires only when state is
                                // no longer the initial -3. That is the case on a resume after the
                                // state was changed, not on a first start.
                                if( state != -3 )
                                	job.getCallback().convert(new Object[]{String.valueOf(-3), this});
                                return false;
                            }
                        }
                    }
                }
            }
            
            // Reached also when taskData is null, in which case no file checks run. Setting
            // started blocks any later addUploadItem or addDataField.
            errorcode = 0;
            job.setStatus(0);
            job.uploadRequest = true;
            started = true;
            state = 0; //将state置为正在上传
            FileHelper.invokeNative(null, job.getCallback(), 11, this);

            UploadManager uploadMgr = UploadManager.getInstance();
            uploadMgr.startPolling();
            
            returnstate = true;
        }
        return returnstate;
    }
    
    /**
     * 校验上传文件的合法性(存在且合法)
     * @param filePath 上传的文件的路径名
     * @return true 校验文件成功，false 校验文件失败
     */
    public boolean checkFile(String filePath){//合理性校验
        // An empty or null path fails without setting errorcode. Otherwise the checks run in
        // order: no content gives 703, a missing file 701, an unreadable file 702.
        boolean returnstate = false;
        if(filePath==null||filePath.equals(""))
            return returnstate;

        try{
            //703：无文件和数据，701：文件不存在，702：文件校验失败
            int fileErrorCode;
            if(!hasFile&&!hasData)
                fileErrorCode = 703;
            else if(!FileUtil.exists(filePath))
                fileErrorCode = 701;
            else if(!FileUtil.canRead(filePath))
                fileErrorCode = 702;
            else
                fileErrorCode = 0;
        	if( fileErrorCode >= 701){
                errorcode = fileErrorCode;
                return returnstate;
            }
        }
        catch (IOException e) {
			e.printStackTrace();
			return returnstate;
        }
        
        returnstate = true;
        return returnstate;
    }
    
    /**
     * 暂停批量文件
     */
    public void cancel(){
        // Only a task whose state is 0 or above (started) is affected. It fires the callback with
        // "-3" and does not itself change state.
        if( state >= 0 )//已经开始启动了
        	job.getCallback().convert(new Object[]{String.valueOf(-3), this});
    }

    /**
     * 恢复批量上传
     * @return 上传状态 true 恢复批量上传成功，false 恢复批量上传失败
     */
    public boolean resume(){
        // Goes through the full start path again, including the negative-state check and file
        // validation.
        return startUpload();//调用批量上传
    }

    /**
     * 中止批量文件
     */
    public void release(){
        // Detaches the task node, sends the job to the script engine command processor with
        // command 11, unregisters this task and then calls UploadManager.releaseUploadXml.
        if( job != null ){
            //清除记录
            Object[] param = (Object[])job.userData;
            Object taskNode = param[1];
            XmlHelper.removeChild(UploadManager.getFileList(), taskNode);
            ScriptBridge.engine.processCmd(null,(byte) 11, job);
            UploadManager.removeRequest(this);
            UploadManager.releaseUploadXml();
        }
    }
    
    
    /**
     * 设置状态
     * @param state 状态
     */
    public void setState(int state){
        this.state = state;
    }
    
    /**
     * 获取状态
     * @return state任务状态
     */
    public int getState(){
        return state;
    }
    
    /**
     * 获取任务所对应的job
     * @return job
     */
    public HttpRequest getTask(){
        return job;
    }
    
    @Override
    public void dispose() {
        // After dispose, job is null, so startUpload returns false and release and cancel have no
        // job to act on.
        job = null;
        taskData = null;
        taskName = null;
    }
    
    @Override
    public String toString() {
        return "[object UploadTask]";
    }
}
