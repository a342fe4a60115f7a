/*
 * Runs on its own thread: run opens the microphone, then passes every 20 ms stretch to the output
 * file, to level for the volume and the wave display, and to the engine, whose detection state
 * ends the loop. The output path is first read when the first stretch arrives. Another thread
 * stops the loop by clearing recording and can poll isReady to learn that start-up is over,
 * whether it succeeded or failed. The engine is started only after the microphone is open, and it
 * is always stopped in finally.
 */
package com.d.c;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.lansalix.record.RecordView;

import java.io.FileOutputStream;
import java.io.IOException;

import cn.zalravan.libtmfe.test.JNI;

/**
 * The recorder thread: reads the microphone (8 kHz, or 16 kHz for coding formats 4 to 6), keeps
 * the raw recording in the output file, feeds the front end and follows its detection. It tells
 * the recognizer 1 when speech starts, 2 when it has ended (recognition follows), 9 when nobody
 * spoke and 8 when the microphone can't be opened; volume holds the last level, 0 to 6.
 */
public class RecognitionWorker implements Runnable {
	// the front end's detection states
	static final int MFE_SPEECH = 1;
	static final int MFE_ENDED = 2;
	static final int MFE_NO_SPEECH = 3;

	/**
	 * level updates volume only while this is true; the wave display is fed either way.
	 */
	public boolean volumeEnabled = false;
	public int volume = 0;
	/**
	 * Volatile: the loop runs while it is true, another thread clears it to stop, and finally
	 * clears it too.
	 */
	private volatile boolean recording = false;
	/**
	 * Turns true once the microphone and engine have started, or once opening the microphone has
	 * failed, so polling it ends either way.
	 */
	private volatile boolean ready = false;
	private final Handler handler;
	private final JNI engine;
	private final int sampleRate;
	private String outputPath;

	public RecognitionWorker(Activity activity, Handler handler, JNI engine, int codingFormat) {
		this.handler = handler;
		this.engine = engine;
		// Formats 4, 5 and 6 give 16000 Hz; every other value, including 0 to 3 and anything above
		// 6, gives 8000 Hz.
		this.sampleRate = (codingFormat > 3 && codingFormat <= 6) ? 16000 : 8000;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	public void run() {
		AudioRecord record = null;
		FileOutputStream out = null;
		try {
			int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, sampleRate));
			record.startRecording();
		} catch (RuntimeException e) {
			e.printStackTrace();
			recording = false;
			ready = true;
			handler.obtainMessage(8, e.toString()).sendToTarget();
			return;
		}
		engine.mfeStart();
		ready = true;
		// Twenty milliseconds of samples: 160 at 8000 Hz and 320 at 16000 Hz.
		short[] buf = new short[sampleRate / 50];
		boolean speaking = false;
		try {
			while (recording) {
				int n = record.read(buf, 0, buf.length);
				// Negative results are AudioRecord error codes; they are skipped and the read is
				// tried again.
				if (n <= 0) {
					continue;
				}
				// The file is opened when the first data is read; if that fails, outputPath is
				// cleared so the open isn't tried again.
				if (out == null && outputPath != null) {
					try {
						out = new FileOutputStream(outputPath);
					} catch (IOException e) {
						outputPath = null;
					}
				}
				if (out != null) {
					out.write(toBytes(buf, n));
				}
				level(buf, n);
				engine.mfeSendData(buf, n);
				int state = engine.mfeDetect();
				// speaking limits message 1 to once per utterance, however many stretches report
				// speech.
				if (state == MFE_SPEECH && !speaking) {
					speaking = true;
					handler.obtainMessage(1, null).sendToTarget();
				} else if (state == MFE_ENDED) {
					handler.obtainMessage(2, null).sendToTarget();
					break;
				} else if (state == MFE_NO_SPEECH) {
					handler.obtainMessage(9, null).sendToTarget();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs however the loop ends, so the engine and microphone are released even when a
			// file write fails.
			recording = false;
			engine.mfeStop();
			record.stop();
			record.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes little-endian 16-bit samples: -2, which is 0xFFFE, becomes the bytes 0xFE then 0xFF.
	 */
	private static byte[] toBytes(short[] buf, int n) {
		byte[] b = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			b[2 * i] = (byte) buf[i];
			b[2 * i + 1] = (byte) (buf[i] >> 8);
		}
		return b;
	}

	/** Sets the volume level and adds the stretch's peak (0 to 100) to the record window's wave. */
	private void level(short[] buf, int n) {
		double sum = 0;
		int peak = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) buf[i] * buf[i];
			peak = Math.max(peak, Math.abs((int) buf[i]));
		}
		if (volumeEnabled) {
			// The root mean square is divided by 1500 and capped at 6, so an RMS of 4500 gives 3;
			// n is above zero because run skips empty reads.
			volume = (int) Math.min(6, Math.sqrt(sum / n) / 1500);
		}
		waveform.WaveSamples wave = RecordView.waveBuffer;
		if (wave.values != null && wave.length < wave.values.length) {
			// The peak is scaled to 0..100: 16384 gives 50, and the 32768 of a -32768 sample gives
			// 100; values are dropped when the wave array is absent or full.
			wave.values[wave.length++] = (short) (peak * 100 / 32768);
		}
	}
}
