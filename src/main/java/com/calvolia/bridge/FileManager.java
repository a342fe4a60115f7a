/*
 * Gives scripts a file manager: open shows a UI browser in one of two modes, and when a selection
 * comes back through convert, the stored callback is called directly with the chosen file or
 * files. The callback is read and written through native indexes, and convert uses the current
 * frame's script object as the receiver.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsFunction;
import com.b.a.b.JsObject;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.callback.Converter;
import com.calvolia.widget.UiManager;

/**
 * 文件管理对象
 */
class FileManager extends JsObject implements Converter {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
	.addNative("onConfirm", 3400001, -1)
	.addNative("open", 3400003, 1);//打开文件管理器
	JsFunction callback = null;

	public FileManager() {
		super(prototype);
		// prototype is static and shared, so each new FileManager replaces the "FileManager" entry
		// with itself.
		prototype.addVar("FileManager", this);
	}

	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
		case 340000:
			break;
		case 3400001: {
			group.set(base, callback);
			break;
		}
		case 3400002: {
			callback = (JsFunction) group.getObject(base);
			break;
		}
		case 3400003: {//打开文件管理器
			Object obj = group.getObject(base+2);
			// Only a Boolean argument opens the browser: true selects mode 6, false mode 5, and
			// any other value does nothing.
			if (obj != null && obj instanceof Boolean) {
				boolean isShow = ((Boolean)obj).booleanValue();
				
				if (isShow) {
					UiManager.getInstance().openBrowser(this, (byte) 6
							, null, false, true, null, null, false);
				} else {
					UiManager.getInstance().openBrowser(this, (byte) 5
							, null, false, true, null, null, false);
				}
			}
			break;
		}
		default:
			super.evalNative(index, group, base, count);
		}
	}
	
	/**
	 * 文件管理器选择文件回调
	 */
	@Override
	public Object convert(Object arg) {
		if (callback != null) {
			Object source = UiManager.getCurrentFrame().scriptObject;
			JsArray group = new JsArray();
			group.set(0, source);
			group.set(1, source);
			group.set(2, callback);
			// A String[] becomes a script array in the same order, a single String is passed as
			// is, and any other arg leaves slot 3 unset.
			if (arg instanceof String[]) {
				JsArray files = new JsArray();
				String[] names = (String[])arg;
				for (int i=0; i<names.length; i++) {
					files.set(files.size(), names[i]);
				}
				group.set(3, files);
			} else if (arg instanceof String) {
				group.set(3, arg);
			}
			
			callback.call(group, 1, 1);//直接调用回调，不经dispatchCall
		}
		return null;
	}
	
	/**
	 * Ignores all its arguments and only calls PlatformUtil2.initVersionLevel.
	 */
	public static void handleNative(int index, JsArray group, int base, int count) {
		PlatformUtil2.initVersionLevel();
	}
}
