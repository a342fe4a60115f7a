/*
 * handleMessage runs on the looper given to the constructor and turns each message code into one
 * listener call, taking its arguments from msg.obj, arg1 and arg2.
 */
package com.iflytek.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.speech.SpeechError;

/**
 * Passes the play thread's events to the player's listener on the looper's thread: 0 error,
 * 1 paused for data, 2 resumed, 3 progress (percent, text position), 4 played to the end.
 */
class PlayerHandler extends Handler {
	private final PcmPlayer player;

	PlayerHandler(PcmPlayer player, Looper looper) {
		super(looper);
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		// Read afresh for each message; when there is no listener, the message is dropped.
		PcmPlayer.PlayerListener listener = player.listener;
		if (listener == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			listener.onError((SpeechError) msg.obj);
			break;
		case 1:
			listener.onPlayPaused();
			break;
		case 2:
			listener.onPlayResumed();
			break;
		case 3:
			// lastFrameIndex is read when the message is handled, not when it was sent.
			listener.onProgress(msg.arg1, msg.arg2, player.lastFrameIndex);
			break;
		case 4:
			listener.onPlayOver();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
