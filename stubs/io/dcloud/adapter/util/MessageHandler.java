// Stand-in for the embedded web-app runtime SDK (io.dcloud) class MessageHandler: runs a piece of
// work on the main thread, after what is already queued there.
package io.dcloud.adapter.util;

import android.os.Handler;
import android.os.Looper;

public class MessageHandler {

	public static void sendMessage(final IMessages message, final Object args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				message.execute(args);
			}
		});
	}

	public interface IMessages {
		void execute(Object args);
	}
}
