/*
 * Plays 16-bit mono PCM from a PcmSource on a background thread and reports to a PlayerListener.
 * start moves the player from STOPED to PLAYING and spawns a PlayThread, while pause, resume and
 * stop only change the volatile state that the thread polls on each pass. The thread writes the
 * source into an AudioTrack and switches between PLAYING and BUFFERING as data runs out and
 * returns. It posts events as messages to a PlayerHandler on the main looper. The playThread field
 * marks the current thread, so a thread replaced by a later start stops looping and leaves the
 * state alone.
 */
package com.iflytek.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.msc.util.TraceLog;
import com.iflytek.speech.SpeechError;

public class PcmPlayer {
    private AudioTrack audioTrack = null;
    private PcmSource source = null;
    private Context context = null;
    private volatile PlayThread playThread = null;

    PlayerListener listener = null;
    private volatile PlayerState state = PlayerState.STOPED;
    int lastFrameIndex = 0;

    private Handler eventHandler = new PlayerHandler(this, Looper.getMainLooper());


    public PcmPlayer(Context context) {
        this.context = context;
    }

    public PlayerState getState() {
		return state;
	}
    /**
     * This only succeeds from STOPED, so a second start while playing, paused or buffering returns
     * false and keeps the existing thread.
     */
    public synchronized boolean start(PcmSource s, PlayerListener listener) {
        boolean flag = false;

        if (PlayerState.STOPED == state) {
            source = s;
            this.listener = listener;
            state = PlayerState.PLAYING;
            playThread = new PlayThread();
            playThread.start();
            flag = true;
        }
        return flag;
    }


    /**
     * Only PLAYING can be paused; a player in BUFFERING returns false.
     */
    public boolean pause() {
        boolean flag = false;

        if (PlayerState.PLAYING == state) {
            state = PlayerState.PAUSED;
            flag = true;
        }
        return flag;
    }

    public boolean resume() {
        boolean flag = false;
        if (PlayerState.PAUSED == state) {
            state = PlayerState.PLAYING;
            flag = true;
        }
        return flag;
    }

    /**
     * Does not wait for the thread, which leaves its loop on its next state check and then stops
     * and releases the track.
     */
    public synchronized void stop() {
        state = PlayerState.STOPED;
    }

    public enum PlayerState {
        BUFFERING, PLAYING, PAUSED, STOPED
    }

    public interface PlayerListener {
        public abstract void onError(SpeechError speecherror);

        public abstract void onPlayOver();

        public abstract void onPlayPaused();

        public abstract void onProgress(int i, int j, int k);

		public abstract void onPlayResumed();
    }

    
    private class PlayThread extends Thread {
        
        public void run() {
            AudioTrack audioTrack = null;
            try {
            	
                TraceLog.log("start pcm player");
                int frequency = source.getSampleRate();

                int bufferSize = AudioTrack.getMinBufferSize(frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
                // The track buffer is twice the minimum size, while each write in the loop passes
                // the minimum size.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, 
                		AudioFormat.CHANNEL_CONFIGURATION_MONO, 
						AudioFormat.ENCODING_PCM_16BIT, bufferSize*2, 1);
				// If the minimum size query failed, the thrown exception leads to an ERROR event,
				// and the finally block releases the track.
				if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR)
                        throw new Exception();                
                TraceLog.log("begin pcm player");
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				am.setMode(AudioManager.MODE_NORMAL);
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						am.getStreamVolume(AudioManager.STREAM_MUSIC), 0);

				source.prepare();
				// A pause requested while the source prepared is overridden here, but a stop is
				// kept.
				synchronized (PcmPlayer.this) {
					if (state != PlayerState.STOPED)
						state = PlayerState.PLAYING;
				}

				// Once a newer start replaces playThread, this thread leaves the loop even if the
				// state is not STOPED.
				while (state != PlayerState.STOPED && playThread == this) {
					if (state == PlayerState.PLAYING || state == PlayerState.BUFFERING) {
						if (source.hasData()) {
							if (state == PlayerState.BUFFERING) {
								state = PlayerState.PLAYING;
								Message.obtain(eventHandler, PcmPlayEvent.BUFFER_RESUMED).sendToTarget();
							}

							int actIndex = source.getProgress();
							PcmSource.PcmFrame frame = source.getCurrentFrame();

							if (frame != null) {
								lastFrameIndex = frame.index;								
								Message.obtain(eventHandler,PcmPlayEvent.PROGRESS, actIndex, frame.position).sendToTarget();
							}

							// After a pause the track is paused, so play() is called again when
							// playing resumes.
							if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
								audioTrack.play();

							source.writeTo(audioTrack, bufferSize);															
						} else {
							if (source.isFinished()) {
								TraceLog.log("play over");
								Message.obtain(eventHandler,PcmPlayEvent.PLAY_OVER_NOTIFY).sendToTarget();
                                break;
                            } else {
                                // no data yet: report buffering and wait for more
                                if (state == PlayerState.PLAYING) {
                                    TraceLog.log("Play Paused!");
                                    state = PlayerState.BUFFERING;
                                    Message.obtain(eventHandler,PcmPlayEvent.BUFFER_PAUSED).sendToTarget();
                                }

                                // Polls every 50 ms until the source has data or reports it is
                                // finished.
                                sleep(50);
                            }
                        }
					} else if (state == PlayerState.PAUSED)
						audioTrack.pause();
				}

				audioTrack.stop();
            } catch (Exception e) {
            	e.printStackTrace();
                Message.obtain(eventHandler, PcmPlayEvent.ERROR,
                    new SpeechError(15, 30000)).sendToTarget();
			} finally {
				synchronized (PcmPlayer.this) {
					// Only the current thread resets the state, so a replaced thread does not stop
					// a player that a later start set playing.
					if (playThread == this)
						state = PlayerState.STOPED;
				}
				if (audioTrack != null) {
					audioTrack.release();
					audioTrack = null;
				}
			}

		}

	}

	/**
	 * These are the what codes of eventHandler messages; PROGRESS carries the source progress in
	 * arg1 and the frame position in arg2.
	 */
	private class PcmPlayEvent {

		final static int ERROR = 0x00;
		
		final static int PLAY_OVER_NOTIFY = 0x04;
		
		final static int BUFFER_PAUSED = 0x01;

		final static int BUFFER_RESUMED = 0x02;

		final static int PROGRESS = 0x03;
	};
}
