/*
 * Plays a recorded PCM clip through PcmPlayer and checks both the listener events and the bytes
 * that reach the audio track. The clip is fed to a PcmSource in two chunks. A ShadowAudioTrack
 * listener copies every written buffer into played. The listener is added only after the source is
 * filled, and it is removed after each test because ShadowAudioTrack registers listeners through
 * static methods.
 */
package com.calvolia.sdk.speech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvolia.sdk.support.Loop;
import com.iflytek.player.PcmPlayer;
import com.iflytek.player.PcmSource;
import com.iflytek.speech.SpeechError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The PCM player plays a source to its end: every byte reaches the audio track, in order. */
@RunWith(RobolectricTestRunner.class)
public class PcmPlayerTest {
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Copies the whole buffer of every write, in call order, so played ends as the concatenation
	 * of everything the track received.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, audio, format) -> played.write(audio, 0, audio.length);

	@After
	public void stopListening() {
		ShadowAudioTrack.removeAudioDataListener(recorder);
	}

	@Test
	public void playsTheSourceToTheEnd() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] pcm = Files.readAllBytes(new File(Loop.resourceDir("/speechserver/qa.txt"), "recordings/weather.pcm").toPath());
		PcmSource source = new PcmSource(8000);
		// The first chunk is bytes 0 to 3999 and the second runs from 4000 to the end. The second
		// argument, 0 and then 3, is the value the test later expects to see as a position in
		// onProgress.
		source.append(java.util.Arrays.copyOfRange(pcm, 0, 4000), 0);
		source.append(java.util.Arrays.copyOfRange(pcm, 4000, pcm.length), 3);
		// finish closes the source after its last chunk. The wait below ends only on onPlayOver or
		// onError, so the player has to reach this end.
		source.finish();
		ShadowAudioTrack.addAudioDataListener(recorder);
		final List<String> events = new ArrayList<String>();

		new PcmPlayer(app).start(source, new PcmPlayer.PlayerListener() {
			public void onError(SpeechError error) {
				events.add("error");
			}

			public void onPlayOver() {
				events.add("over");
			}

			public void onPlayPaused() {
				events.add("paused");
			}

			public void onProgress(int percent, int position, int frame) {
				events.add("progress " + position);
			}

			public void onPlayResumed() {
				events.add("resumed");
			}
		});

		// Polls for up to 10 s; the events list is the failure message, so a timeout shows which
		// events did arrive.
		assertTrue(events.toString(), Loop.until(() -> events.contains("over") || events.contains("error"), 10000));
		// The position 3 is the one given with the second chunk.
		assertTrue(events.toString(), events.contains("over") && events.contains("progress 3"));
		// Byte-for-byte equality with the unsplit file shows both chunks were written in order,
		// with nothing dropped or repeated.
		assertArrayEquals(pcm, played.toByteArray());
	}
}
