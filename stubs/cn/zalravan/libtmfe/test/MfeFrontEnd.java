// Stand-in for the native speech front end libmfe.so behind cn.zalravan.libtmfe.test.JNI (the
// library can't be had, so its methods can't be loaded): the same calls done in Java. It finds
// where speech starts and ends in the 16-bit samples it is sent (10 ms frames; a frame is voiced
// when its RMS level passes VOICE_LEVEL; speech starts after two voiced frames, keeping 100 ms
// before them, and ends after the trailing silence of parameter 11 in ms, default 800; with no
// speech for NO_SPEECH_MS it gives up), and hands the speech out as the coded data the poster
// sends. It has no codecs: whatever the coding format, the data is the PCM itself, little endian.
// mfeDetect: 0 waiting for speech, 1 speech going on, 2 speech ended, 3 no speech.
package cn.zalravan.libtmfe.test;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MfeFrontEnd extends JNI {
	public static final int WAITING = 0;
	public static final int SPEECH = 1;
	public static final int ENDED = 2;
	public static final int NO_SPEECH = 3;
	static final double VOICE_LEVEL = 500;
	static final int NO_SPEECH_MS = 5000;
	private final Map<Integer, Integer> params = new HashMap<Integer, Integer>();
	private int sampleRate = 8000;
	private int state = WAITING;
	private int frameIndex, voicedRun, silentRun, startFrame = -1, endFrame = -1;
	private boolean noiseDetection;
	private final ByteArrayOutputStream preRoll = new ByteArrayOutputStream();
	private final ByteArrayOutputStream coded = new ByteArrayOutputStream();
	private int codedRead;
	private short[] partial = new short[0];

	public synchronized int mfeInit(int rate, int codingFormat) {
		sampleRate = rate > 0 ? rate : 8000;
		return 0;
	}

	public int mfeOpen() {
		return mfeStart();
	}

	public synchronized int mfeStart() {
		state = WAITING;
		frameIndex = voicedRun = silentRun = codedRead = 0;
		startFrame = endFrame = -1;
		preRoll.reset();
		coded.reset();
		partial = new short[0];
		return 0;
	}

	public synchronized int mfeDetect() {
		return state;
	}

	public synchronized int mfeSendData(short[] buf, int len) {
		int frameSize = sampleRate / 100;
		short[] all = new short[partial.length + len];
		System.arraycopy(partial, 0, all, 0, partial.length);
		System.arraycopy(buf, 0, all, partial.length, len);
		int pos = 0;
		for (; pos + frameSize <= all.length && state < ENDED; pos += frameSize) {
			frame(all, pos, frameSize);
		}
		partial = new short[all.length - pos];
		System.arraycopy(all, pos, partial, 0, partial.length);
		return 0;
	}

	private void frame(short[] s, int from, int n) {
		double sum = 0;
		for (int i = from; i < from + n; i++) {
			sum += (double) s[i] * s[i];
		}
		boolean voiced = Math.sqrt(sum / n) > VOICE_LEVEL;
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			pcm[2 * i] = (byte) s[from + i];
			pcm[2 * i + 1] = (byte) (s[from + i] >> 8);
		}
		int frameMs = 10;
		if (state == WAITING) {
			preRoll.write(pcm, 0, pcm.length);
			byte[] keep = preRoll.toByteArray();
			int max = 10 * pcm.length;
			if (keep.length > max) {
				preRoll.reset();
				preRoll.write(keep, keep.length - max, max);
			}
			voicedRun = voiced ? voicedRun + 1 : 0;
			if (voicedRun >= 2) {
				state = SPEECH;
				startFrame = frameIndex - 1;
				byte[] head = preRoll.toByteArray();
				coded.write(head, 0, head.length);
			} else if ((frameIndex + 1) * frameMs >= NO_SPEECH_MS) {
				state = NO_SPEECH;
			}
		} else if (state == SPEECH) {
			coded.write(pcm, 0, pcm.length);
			silentRun = voiced ? 0 : silentRun + 1;
			Integer endSilence = params.get(11);
			if (silentRun * frameMs >= (endSilence != null && endSilence > 0 ? endSilence : 800)) {
				state = ENDED;
				endFrame = frameIndex;
			}
		}
		frameIndex++;
	}

	public synchronized int mfeGetCallbackData(byte[] buf, int len) {
		int available = coded.size() - codedRead;
		if (available <= 0) {
			return state >= ENDED ? -1 : 0;
		}
		int n = Math.min(len, available);
		System.arraycopy(coded.toByteArray(), codedRead, buf, 0, n);
		codedRead += n;
		return n;
	}

	public synchronized int mfeStop() {
		if (state < ENDED) {
			state = state == SPEECH ? ENDED : NO_SPEECH;
		}
		return 0;
	}

	public int mfeClose() {
		return 0;
	}

	public int mfeExit() {
		return 0;
	}

	public synchronized int mfeSetParam(int item, int value) {
		params.put(item, value);
		return 0;
	}

	public synchronized int mfeGetParam(int item) {
		Integer v = params.get(item);
		return v == null ? 0 : v;
	}

	public int mfeEnableNoiseDetection(boolean enable) {
		noiseDetection = enable;
		return 0;
	}

	public synchronized int mfeGetStartFrame() {
		return startFrame;
	}

	public synchronized int mfeGetEndFrame() {
		return endFrame;
	}
}
