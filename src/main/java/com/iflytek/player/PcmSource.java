/*
 * A producer thread appends frames and calls finish. The play thread calls prepare, then calls
 * writeTo repeatedly and checks hasData, isFinished, getProgress and getCurrentFrame between
 * writes. All of these share data, frames and readOffset under the object's lock. The audio is
 * kept in full, so prepare can replay it from the start.
 */
package com.iflytek.player;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 16-bit mono PCM for PcmPlayer, appended in frames as it arrives (each frame marked with the
 * position in the text it speaks) and played from the start. The player asks for data until the
 * source is finished and fully played.
 */
public class PcmSource {
	/** A stretch of audio: its number and the text position it speaks. */
	public static class PcmFrame {
		public int index;
		public int position;
		/**
		 * Byte offset in data where this frame's audio starts; getCurrentFrame compares it with
		 * the play position.
		 */
		int offset;
	}

	private final int sampleRate;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private final List<PcmFrame> frames = new ArrayList<PcmFrame>();
	/**
	 * Play position in bytes within data; only writeTo moves it forward, and only prepare rewinds
	 * it.
	 */
	private int readOffset = 0;
	private boolean finished = false;
	/**
	 * Stays -1 until finish records the final size.
	 */
	private int totalSize = -1;

	public PcmSource(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	/** Appends a frame of PCM that speaks the text at textPosition. */
	public synchronized void append(byte[] pcm, int textPosition) {
		PcmFrame frame = new PcmFrame();
		frame.index = frames.size();
		frame.position = textPosition;
		frame.offset = data.size();
		frames.add(frame);
		data.write(pcm, 0, pcm.length);
	}

	/** No more frames will come; totalSize, when known, lets getProgress count in percent of it. */
	public synchronized void finish() {
		finished = true;
		totalSize = data.size();
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public synchronized void prepare() {
		readOffset = 0;
	}

	public synchronized boolean hasData() {
		return readOffset < data.size();
	}

	public synchronized boolean isFinished() {
		return finished && !hasData();
	}

	/** Played share of the audio, in percent (of what has arrived while more is coming). */
	public synchronized int getProgress() {
		int size = totalSize > 0 ? totalSize : data.size();
		// Long arithmetic keeps 100 * readOffset from overflowing: 500 bytes played of 2000 gives
		// 25.
		return size == 0 ? 0 : (int) (100L * readOffset / size);
	}

	public synchronized PcmFrame getCurrentFrame() {
		PcmFrame current = null;
		// Frames are added with rising offsets, so the last one that starts at or before the play
		// position is the one being played; the result is null before any frame is appended.
		for (PcmFrame frame : frames) {
			if (frame.offset <= readOffset) {
				current = frame;
			}
		}
		return current;
	}

	/** Writes up to size bytes from the play position to the track. */
	public void writeTo(AudioTrack track, int size) {
		byte[] chunk;
		synchronized (this) {
			// Rounded down to an even count so only whole samples go out: a size of 1001, with
			// plenty of data left, gives 1000.
			int n = Math.min(size, data.size() - readOffset) & ~1;
			if (n <= 0) {
				// With less than one sample's worth left, the rest goes out as is: one byte left
				// gives 1, and nothing left gives an empty write.
				n = data.size() - readOffset;
			}
			chunk = new byte[n];
			// toByteArray copies the whole buffer on every call.
			System.arraycopy(data.toByteArray(), readOffset, chunk, 0, n);
			readOffset += n;
		}
		// Written outside the lock so that a blocking track write doesn't hold up append.
		track.write(chunk, 0, chunk.length);
	}
}
