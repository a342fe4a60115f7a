/*
 * Runs the script STT object against a SpeechStubServer. The shadow microphone plays a recording,
 * and STT.start('msr', ...) must deliver the recognised sentence to STT.onCompleted. A second
 * start with the 'ifly' engine must then show a popup window, which STT.cancel closes. The stub
 * server and the microphone source are torn down after the test.
 */
package com.calvolia.sdk.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.calvolia.adapter.speech.MsrRecognizer;
import com.calvolia.sdk.support.Loop;
import com.calvolia.sdk.support.Script;
import com.calvolia.stubserver.SpeechStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

/**
 * The script's STT object: start('msr', grammar) records and gives the recognised sentence to
 * STT.onCompleted; with the default engine, cancel stops the recording and closes its window.
 */
@RunWith(RobolectricTestRunner.class)
public class SttTest {
	private SpeechStubServer server;

	@After
	public void stop() throws Exception {
		server.stop();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void startGivesTheSentenceAndCancelStops() throws Exception {
		File data = Loop.resourceDir("/speechserver/qa.txt");
		server = SpeechStubServer.start(data, 0);
		// The recognizer reads the stub's address from this static field, so it must be set before
		// STT.start.
		MsrRecognizer.recognitionServer = server.address();
		final ShortBuffer speech = ByteBuffer.wrap(Files.readAllBytes(new File(data, "recordings/weather.pcm").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		// Every read is filled in full. Samples come from the recording as 16-bit little-endian
		// values, and once it is used up the rest are zeros, so the recorder hears speech, then
		// silence, and never gets a short read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buf[offset + i] = speech.hasRemaining() ? speech.get() : 0;
				}
				return size;
			}
		});
		Activity activity = Script.activity();
		final Script script = Script.engine();

		script.run("var heard = null; STT.onCompleted = function(state, text) { heard = state + ' ' + text; };"
				+ "STT.start('msr', '/sdcard/grammar.txt');");
		// The expression '' + heard stays "null" until the callback has run; recognition gets up
		// to 20 s.
		assertTrue(Loop.until(() -> !"null".equals(run(script, "'' + heard")), 20000));
		// The callback joins state and text with a space, so this expects state 0 followed by the
		// sentence from the recording.
		assertEquals("0 今天天气怎么样", run(script, "heard"));

		script.run("STT.start('ifly', '');");
		// A condition that is never true just pumps the main looper for 500 ms, giving the window
		// time to appear.
		Loop.until(() -> false, 500);
		// The application's latest popup window is taken as the window of this second start.
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		script.run("STT.cancel();");
		assertTrue(Loop.until(() -> !window.isShowing(), 10000));
		// The stub has recorded at most one request, so the cancelled session sent nothing after
		// the msr run's request.
		assertFalse(server.received.toString(), server.received.size() > 1);
	}

	/**
	 * Wraps any exception in an IllegalStateException, so that script calls can run inside
	 * Loop.until's lambdas.
	 */
	private static Object run(Script script, String js) {
		try {
			return script.run(js);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
