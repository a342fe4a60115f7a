// Stand-in for the embedded web-app runtime SDK (io.dcloud) class AsyncTaskHandler: runs a task off
// the main thread and reports its end on the main thread.
package io.dcloud.adapter.util;

import android.os.Handler;
import android.os.Looper;

public class AsyncTaskHandler {

	public static void executeAsyncTask(final IAsyncTaskListener listener, Object args) {
		listener.onExecuteBegin();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("dcloud-task") {
			public void run() {
				final Object result = listener.onExecuting();
				main.post(new Runnable() {
					public void run() {
						listener.onExecuteEnd(result);
					}
				});
			}
		}.start();
	}

	public interface IAsyncTaskListener {
		Object onExecuting();

		void onExecuteBegin();

		void onExecuteEnd(Object result);

		void onCancel();
	}
}
