/*
 * Records audio for scripts. A soundRecording call picks a file name, starts the platform recorder
 * and, on success, shows a message box with OK and Cancel whose text counts elapsed time. OK stops
 * recording and reports the file name; Cancel stops it, deletes the file and reports null. Both
 * reports go through convert, which calls ScriptBridge on a new thread with the context captured
 * when the onRecordingEnd handler was set.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.UiManager;

import java.io.IOException;

public class Recorder extends com.b.a.b.JsObject implements Converter{
    public static final com.b.a.b.JsObject PROTOTYPE;

	static {
		 com.b.a.b.JsObject proto = new com.b.a.b.JsObject(
                 com.b.a.b.JsObject.OBJECT_PROTOTYPE);
         PROTOTYPE =proto 
                 .addNative("onRecordingEnd",
                 		250001,
                 		-1)
                 .addNative("soundRecording",
                 		250003,
                 		0)
                 .addNative("setAudioFormat",
                         250004,
                		 1);
	}
	
	/**
	 * Set together with context by the onRecordingEnd setter (250002); both stay null until then.
	 */
	private com.b.a.b.JsFunction callback=null;
	private Object context= null;
	/**
	 * Set right after the platform start call; excute measures elapsed time from it.
	 */
	private long startTime = 0;
	private String path = null;
	private String lastPath = null;
	/**
	 * Starts at Config.defaultFilePath, but every soundRecording call replaces and extends it; it
	 * is the name later reported or deleted.
	 */
	String fileName = Config.defaultFilePath;
	
	public Recorder(){
		super(PROTOTYPE);
	}
	
	public void evalNative(int fnId, com.b.a.b.JsArray stack, int argsBase,
			int nArgs) {
		switch (fnId) {
		case 250000:
			return;
		case 250001:
			stack.set(argsBase, callback);
			return;
		// Captures the script context at the moment the handler is set, and convert later passes
		// it to ScriptBridge.dispatchCall.
		case 250002:
			context=ScriptBridge.engine.processSrc((byte) 42,null,null,this,null);
			callback=(com.b.a.b.JsFunction)stack.getObject(argsBase);
			return;
		// Returns 0.0 and shows the control box when the platform answers "0", and returns -1.0
		// for any other answer. A null answer leaves the slot untouched.
		case 250003:
			try {
				fileName = (String)UiManager.getInstance().commandProcessor.processSrc((byte) 48, null, null, this, null);
				FileUtil.create((Object) fileName);
			} catch (IOException e) {
				e.printStackTrace();
				// If creating the file fails, the file is removed, but recording still proceeds
				// with the same name.
				try {
					FileUtil.delete(fileName);
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}
			// Appends the current millisecond count, PlatformInfo.dot and PlatformInfo.audioType,
			// so a base of "rec/" at count 123 becomes "rec/123" followed by the dot and the type.
			fileName += System.currentTimeMillis() + PlatformInfo.dot + PlatformInfo.audioType;
			Object o = PlatformInfo.handleAudioOperation(this, "start", fileName, path);
			startTime =  System.currentTimeMillis();
			if(o != null){
				if("0".equals(o)){
					stack.set(argsBase, 0.0);
					new RecordingController().start(this);
				} else {
					stack.set(argsBase, -1.0);
				}
			}
			return;	
		// setAudioFormat accepts no format and always reports false.
		case 250004:
			stack.set(argsBase, false);
			return;
		}
		super.evalNative(fnId, stack, argsBase,nArgs);
	}
	
	/**
	 * Calls the handler with the single argument o, placed in slot 3 with the count set to 1.
	 */
	public void dispatchResult(Object o){
		if(callback!=null)
		{
			com.b.a.b.JsArray stack=new com.b.a.b.JsArray();
			stack.set(0, context);
			stack.set(1, context);
			stack.set(2, callback);
			stack.set(3, o);
			callback.call(stack, 1, 1);
		}
	}
	
	/**
	 * Drives the recording dialog: it listens for clicks on the two buttons and acts as the task
	 * that refreshes the elapsed-time text.
	 */
	class RecordingController implements ClickListener, Task  {
		TextItem cancelButton 			= null;
		MessageBox panel				= null;
		Converter listener 				= null;
		TextItem completeButton;
		RecordingController(){
			panel = UiManager.getInstance().messageBox;
			completeButton = new TextItem(LanguageManager.okDialog);
			completeButton.loadAsync(this);
			cancelButton = new TextItem(LanguageManager.cancelDialog);
			cancelButton.loadAsync(this);
		}
		
		void start(Converter listener){
			
			this.listener = listener;
			// Drops any earlier registration of this controller from the shared message box before
			// the box is shown again.
			UiManager.getInstance().messageBox.removeClickListener(this);
			UiManager.showMessage(panel, MessageBox.title, 
					LanguageManager.recordingLabel, "22", 8, 
					(byte) 6, false, false,
					new TextItem[]{ completeButton, cancelButton});
			TaskEngine.getInstance().addTask(this);
		}
		
		void onComplete() {
			PlatformInfo.handleAudioOperation(listener, "stop", "audio complete", path);
			listener.convert(fileName);
		}
		
		/**
		 * Reports null only after the file is deleted; if deletion throws, the listener is never
		 * called.
		 */
		void onCancel() {
			PlatformInfo.handleAudioOperation(listener, "stop", "audio", path);
			try {
				FileUtil.delete(fileName);
				listener.convert(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void componentClick(BaseWidget activeComp,
				int inputType, int x, int y) { 
			if(activeComp instanceof TextItem){
				String s=((TextItem)activeComp).getText();
				// Buttons are matched by their label text; both branches hide the box and remove
				// the timer task before stopping the recording.
				if(s.equals(LanguageManager.okDialog)){
					UiManager.getInstance().messageBox.hide();
					TaskEngine.getInstance().removeTask(this);
					onComplete();
				} else if(s.equals(LanguageManager.cancelDialog))	{
					UiManager.getInstance().messageBox.hide();
					TaskEngine.getInstance().removeTask(this);
					onCancel();
				}
			}
		}

		@Override
		public void excute() {
			long time = System.currentTimeMillis();
			// Whole seconds since start are split into hours, minutes and seconds, each padded to
			// two digits. For example, 3725 seconds gives "01:02:05", and 100 hours or more prints
			// three hour digits.
			long offset = (time - startTime) / 1000;
			StringBuffer sb = new StringBuffer();
			long offsetH = offset / 3600;
			long offsetM = (offset % 3600) / 60;
			long offsetS = ((offset % 3600) % 60);
			if(offsetH < 10){
				sb.append("0").append(offsetH).append(":");
			} else {
				sb.append(offsetH).append(":");
			}
			if(offsetM < 10){
				sb.append("0").append(offsetM).append(":");
			} else {
				sb.append(offsetM).append(":");
			}
			if(offsetS < 10){
				sb.append("0").append(offsetS);
			} else {
				sb.append(offsetS);
			}
			UiManager.getInstance().messageBox.updateMessage(LanguageManager.recordingLabel + sb.toString());
		}	
	}
	
	public String toString() {
		return "[object Recorder]";
	}
	
	@Override
	public Object convert(final Object arg) { 
		new Thread(){
			public void run() {
				ScriptBridge.dispatchCall(context, Recorder.this,
						8, (String)arg);
			}
		}.start();		
		return null;
	}
}
