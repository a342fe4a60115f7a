/*
 * Collects one upload answer at a time and moves the upload state machine forward.
 * processReceiveCmd starts a fresh buffer and processReceiveData appends body bytes.
 * processReceiveOver parses the buffered XML and, for type upload, updates the upload node for the
 * current status before calling UploadManager.handleUploadState. Parse errors and non-upload
 * answers are reported to the caller as -1, and netState turns a timeout into a failed step so the
 * task is sent again.
 */
package com.calvolia.upload;

import com.calvolia.adapter.Logger2;
import com.calvolia.bridge.UploadTask;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 上传请求处理，单个文件上传请求对应一个handler，并不是单例
 */
public class UploadResponseHandler implements ReceiveListener, NetStateListener{

    /**
     * Null outside a response. Body bytes that arrive without processReceiveCmd are dropped, and
     * processReceiveOver then reports -1.
     */
    ByteArrayOutputStream buffer = null;
	HttpRequest request = null;

	@Override
	public void processReceiveCmd(String[] contentType, String[] redirectUrl,
			int len, int statusCode, HttpRequest request) {
		// Each response replaces the buffer, so bytes from an earlier step are never mixed in.
		this.request = request;

		buffer = new ByteArrayOutputStream();
	}

	@Override
	public void processReceiveData(byte[] bs, int actSize) {
		if (null != buffer) {
			buffer.write(bs, 0, actSize);
		}
	}

	@Override
	public void processReceiveOver(Object resultObject) {
		try {
			if (null != buffer) {
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer.toByteArray());
				// Cleared before parsing, so a second processReceiveOver for the same answer
				// reports -1 instead of parsing again.
				buffer = null;
				Object responseXml =XmlHelper.parseXml(bais);

				String mscType = XmlHelper.getAttr(responseXml, "type");

				if (request != null) {
					if ("upload".equals(mscType)) {
						//uploadtask,upload node,url status(1,2,3,4)
						int status = StringUtil.toInt((String)((Object[])request.userData)[2], 0);

						Object uploadItems = ((Object[])request.userData)[1];
						Object fileIndexNode = XmlHelper.findChild(uploadItems, "fileindex");
						if (status == 1) {
							//过滤响应的xml节点
							Object infoNode = XmlHelper.getChildAt(responseXml, 0);

							String retVal = XmlHelper.getAttr(responseXml, "serverstate");
							// serverstate 0 copies the server's received byte count into the file
							// node, which sets the resume offset for status 2.
							if ("0".equals(retVal)) {
								//将上传服务器的文件上传大小设置进度
								XmlHelper.setAttr(fileIndexNode, "uploadBytes",XmlHelper.getAttr(infoNode, "uploadBytes"));
								UploadManager.handleUploadState(request,true);
							} else {
								reportResult(String.valueOf(-1));
							}
						} else if (status == 2) {
							//过滤响应的xml节点
							Object infoNode = XmlHelper.getChildAt(responseXml, 0);

							String retVal = XmlHelper.getAttr(infoNode, "uploadBytes");
							// Without uploadBytes the step counts as failed and the same chunk is
							// sent again.
							if (retVal != null) {
								//同步上传服务器已经接收的文件大小信息
								XmlHelper.setAttr(fileIndexNode, "uploadBytes",retVal);

								UploadManager.handleUploadState(request,true);
							} else {
								UploadManager.handleUploadState(request,false);
							}
						} else if (status == 3) {
							//过滤响应的xml节点
							Object infoNode = XmlHelper.getChildAt(responseXml, 0);

							//文件上传状态，0：标识成功,-1：标识失败
							String retVal = XmlHelper.getAttr(infoNode, "uploadState");
							if ("0".equals(retVal)) {
								XmlHelper.setAttr(fileIndexNode, "state", "0");
								UploadManager.handleUploadState(request,true);
							} else if ("-1".equals(retVal)) {
								// A rejected hash restarts the file: the offset goes back to 0 and
								// the status to 2, so every chunk is sent again.
								XmlHelper.setAttr(fileIndexNode, "uploadBytes","0");
								((Object[])request.userData)[2] = String.valueOf(2);

								UploadManager.handleUploadState(request,false);
							}
						} else if (status == 4) {
							boolean isOver = false;
							//文件上传状态，0：标识成功,-1：标识失败
							String retVal = XmlHelper.getAttr(responseXml, "uploadState");
							// The server's responseData is reported before the result code is
							// checked.
							reportResult("responseData"+XmlHelper.getAttr(responseXml, "responseData"));
							if ("0".equals(retVal)) {
								isOver = true;
							} else if ("-1".equals(retVal)) {
								// On -1, data children are marked -1 so the next status 4 request
								// sends them again; isOver stays false, so the status is kept.
								reportResult(String.valueOf(-1));
								int childCount = XmlHelper.getChildCount(uploadItems);
								for (int i = 0; i < childCount; i++) {
									Object child = XmlHelper.getChildAt(uploadItems, i);

									// Each child is tested by name, so only data children
									// get state -1.
									if ("data".equals(XmlHelper.getName(child))) {
										XmlHelper.setAttr(child, "state", String.valueOf(-1));
									}
								}
							}else{
								// 返回错误码
								reportResult(new String[]{String.valueOf(7),retVal});
								Logger2.logMsc("uploader state = 7;resultCode = " + retVal);
								isOver = true;
							}

							UploadManager.handleUploadState(request,isOver);
						}
					} else {
						Logger2.logMsc("uploader error servermsg:\n"+ XmlHelper.toXmlString(responseXml));
						reportResult(String.valueOf(-1));
					}
				}
			} else {
				reportResult(String.valueOf(-1));
			}

			
		} catch (Exception ex) {
			Logger2.logException(ex);
			reportResult(String.valueOf(-1));
		}
	}

	private final void reportResult(final Object result) {
		UploadManager.notifyCaller(request,result);
	}

	@Override
	public void netState(byte state, HttpRequest request) {
		// For these states only a timed-out request fails the step, which frees its active slot
		// for a retry.
		if(state == 1 || state == 2 || state == 4 || state == 5 || state == 10 || state == 11){
			if(request.timedOut){
				UploadManager.handleUploadState(request,false);
				Logger2.logMsc("request timeout");
			}
		}else if (state == 9) {
			int taskState = -1;
			if(request.userData != null && request.userData instanceof Object[]){
				Object[] o = ((Object[])request.userData);
				if(o.length > 2){
					if(o[0] instanceof UploadTask){
						taskState = ((UploadTask)o[0]).getState();
					}
				}
			}
			// Reports 5 only when the task in userData is at state 4; userData that is not such an
			// array leaves taskState at -1.
			if(taskState == 4){
				UploadManager.notifyCaller(request, String.valueOf(5));
			}
		}
	}

}
