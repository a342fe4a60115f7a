/*
 * Bridges a script-side uploader object to the upload engine and UploadManager settings, and
 * receives upload progress as a Converter. evalNative maps native ids to engine commands (start,
 * stop, create task), to the task list, or to UploadManager timeout, thread-count and chunk-size
 * values. Each task made by createUploadTask has this object set as its job callback, so the job's
 * results come back through convert. convert updates the task's state, error code or response body
 * and raises event 11 through FileHelper. The script function stored as callback is shared by
 * fireCallback and the onStateChange property.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.upload.UploadManager;
import java.util.Vector;

public class Uploader extends JsObject implements com.calvolia.callback.Converter {
	protected JsFunction callback;
	protected Object lastResult = null;
	public static final JsObject uploadPrototype = new JsObject(OBJECT_PROTOTYPE).addNative("startUpload", 280001, 0)
			.addNative("stopUpload", 280002, 0).addNative("onStateChange", 280005, -1).addNative("getUploadTasks", 280003, 0)
			.addNative("retryCount", 280007, -1).addNative("maxTaskCount", 280009, -1)
			.addNative("createUploadTask", 280011, 0).addNative("kBPertime", 280012, -1);

	public Uploader() {
		super(uploadPrototype);
		callback = null;
	}

	public void evalNative(int method, final JsArray args, int paramFirst, int paramLast) {
		try {
			switch (method) {
			case 280001:
				ScriptBridge.engine.processCmd(null, (byte) 68, null);
				break;
			case 280002:
				ScriptBridge.engine.processCmd(null, (byte) 69, null);
				break;
			// Records the task's file counter as its fileNumber attribute and hands the task to
			// the engine with command 70. It then returns the task to the script and fires the
			// callback once.
			case 280011: {
				UploadTask up = new UploadTask();
				up.createTask();
				XmlHelper.setAttr(up.taskData, "fileNumber",
						String.valueOf(up.fileCounter));
				up.job.setCallback(this);
				ScriptBridge.engine.processCmd(null, (byte) 70, up);
				args.set(paramFirst, up);
				fireCallback(up);
				break;
			}
			case 280003: {
				// The engine's list is copied in order, and a null list gives the script an empty
				// array.
				Vector taskList = (Vector) ScriptBridge.engine.processSrc((byte) 56, null, null, this, null);
				JsArray mgs = new JsArray();
				if (taskList != null) {
					int count = taskList.size();
					for (int i = 0; i < count; i++) {
						mgs.set(i, taskList.elementAt(i));
					}
				}
				args.set(paramFirst, mgs);
				break;
			}
			case 280005:
				args.set(paramFirst, callback);
				break;
			case 280006:
				callback = (JsFunction) args.getObject(paramFirst);
				break;
			case 280007:
				args.set(paramFirst, (double) UploadManager.getTimeout());
				break;
			case 280008:
				UploadManager.setTimeout((int) args.getNumber(paramFirst));
				break;
			case 280009:
				args.set(paramFirst, (double) UploadManager.getThreadCount());
				break;
			case 280010:
				UploadManager.setThreadCount((int) args.getNumber(paramFirst));
				break;
			case 280012:
				// reported in kilobytes
				args.set(paramFirst, (double) (UploadManager.getChunkSize() >> 10));
				break;
			case 280013:
				UploadManager.setChunkSize((int) args.getNumber(paramFirst));
				break;
			default:
				super.evalNative(method, args, paramFirst, paramLast);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing without a script callback. Slots 0 and 1 hold the value from engine source 42,
	 * slot 2 holds the function and slot 3 holds the task.
	 */
	public void fireCallback(Object task) {
		if (this.callback != null) {
			lastResult = ScriptBridge.engine.processSrc((byte) 42, null, null, this, null);
			JsArray mgs = new JsArray();
			mgs.set(0, lastResult);
			mgs.set(1, lastResult);
			mgs.set(2, this.callback);
			mgs.set(3, task);
			this.callback.call(mgs, 1, 1);
		}
	}

	public String toString() {
		return "[object Uploader]";
	}

	public void dispose() {
		super.dispose();
	}

	@Override
	public Object convert(Object _results) {
		// Element 1 must be the UploadTask. Element 0 is either a String[] of state and error
		// code, or a single String.
		if (_results instanceof Object[]) {
			Object[] objs = (Object[]) _results;
			UploadTask task = (UploadTask) objs[1];
			boolean fireEvent = true;
			if (objs[0] instanceof String[]) {
				String array[] = (String[]) objs[0];
				boolean change = false;
				// Once a task's state is negative, non-negative updates are ignored. With state
				// -1, "2" returns at once, but "-2" is applied. Those early returns skip both the
				// event and releaseUploadXml.
				if (task.state < 0) {
					if (Integer.parseInt(array[0]) >= 0) {
						return null;
					}
					change = task.state != Integer.parseInt(array[0]);
				} else if (task.state != Integer.parseInt(array[0])) {
					change = true;
				}

				if (change)
					task.state = Integer.parseInt(array[0]);
				// The error code is overwritten even when the state is unchanged.
				task.errorcode = Integer.parseInt(array[1]);
			}
			if (objs[0] instanceof String) {
				fireEvent = true;
				String text = (String) objs[0];
				boolean change = false;
				// the response body arrives prefixed with "responseData"
				if (text.startsWith("responseData")) {
					// A text of "responseDataOK" stores "OK" as the response and raises no event.
					fireEvent = false;
					task.responseData = text.substring("responseData".length());
				} else {
					if (task.state < 0) {
						if (Integer.parseInt((String) objs[0]) >= 0) {
							return null;
						}
						change = task.state != StringUtil.parseInt((String) objs[0], -1);
					} else if (task.state != StringUtil.parseInt((String) objs[0], -1)) {
						change = true;
					}

					if (change) {
						task.state = StringUtil.parseInt((String) objs[0], -1);
					}
				}
			}
			if (fireEvent) {
				FileHelper.invokeNative(null, this, 11, task);
			}
			// State -2 is rewritten to -3 and a second event is raised, so listeners see -2 and
			// then -3.
			if (task.state == -2) {
				task.state = -3;
				FileHelper.invokeNative(null, this, 11, task);
			}
			// Runs after every Object[] result that reaches the end, whether or not an event
			// fired.
			UploadManager.releaseUploadXml();
		}
		return null;
	}

}
