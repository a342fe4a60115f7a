/*
 * Exercises RecordView end to end against a SpeechStubServer. microphoneHears swaps the shadow
 * AudioRecord source, and recordWindow attaches a RecordView whose listener collects results and
 * event codes; show() then starts the capture. The stub serves recognition, whose address is
 * passed per view as Rec_IP, and the bot, whose address is set statically on SpeechResultForwarder
 * before each test. One test follows a known recording all the way to the bot's answer; the other
 * feeds a synthetic hum and expects no result.
 */
package com.calvolia.sdk.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvolia.sdk.support.Loop;
import com.calvolia.stubserver.SpeechStubServer;
import com.d.speech.SpeechResultForwarder;
import com.lansalix.record.RecordListener;
import com.lansalix.record.RecordView;
import com.lansalix.record.SpeechResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice input as the record window runs it: the microphone hears a recording, the recognizer
 * finds the speech and posts it to the recognition server, the text comes back; in semantic mode
 * the sentence goes on to the chat bot and its answer follows.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
	private SpeechStubServer server;
	private File data;

	@Before
	public void startServer() throws Exception {
		// The data folder is found by a file known to be in it, and the recordings sit below that
		// folder.
		data = Loop.resourceDir("/speechserver/qa.txt");
		server = SpeechStubServer.start(data, 0);
		// The bot address is static, so each test's new stub replaces the previous test's address.
		SpeechResultForwarder.botServer = server.address();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// The AudioRecord source is static as well; clearing it keeps one test's audio from
		// reaching the next test.
		ShadowAudioRecord.clearSource();
	}

	/** The microphone hears the given 16-bit PCM, then silence. */
	private static void microphoneHears(byte[] pcm) {
		// The bytes are read as little-endian 16-bit samples. Once they run out, every read is
		// padded with zeros and still reports its full size.
		final ShortBuffer speech = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buf[offset + i] = speech.hasRemaining() ? speech.get() : 0;
				}
				return size;
			}
		});
	}

	private static RecordView recordWindow(Activity activity, final List<SpeechResult> results,
			final List<Integer> events) {
		RecordView view = new RecordView(activity);
		// Added to the activity's content at 1×1, so the view is attached to a window.
		activity.addContentView(view, new ViewGroup.LayoutParams(1, 1));
		// The listener only records: results in the order they arrive, and each event's msg code,
		// with the two params dropped.
		view.setListener(new RecordListener() {
			public void onResult(SpeechResult result) {
				results.add(result);
			}

			public void onEvent(int msg, Object param1, Object param2) {
				events.add(msg);
			}
		});
		return view;
	}

	@Test
	public void recognisedSentenceGoesToTheBotAndItsAnswerComesBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		microphoneHears(Files.readAllBytes(new File(data, "recordings/weather.pcm").toPath()));
		final List<SpeechResult> results = new ArrayList<SpeechResult>();
		List<Integer> events = new ArrayList<Integer>();
		RecordView view = recordWindow(activity, results, events);
		view.setParam("Rec_IP", server.address());
		// Semantic mode passes the recognised sentence on to the bot, which is why two results are
		// awaited below.
		view.setParam("EngineType", "Semantic");

		assertEquals(0, view.show());
		// The first result is the recognition and the second is the bot's answer; both get up to
		// 20 s.
		assertTrue("no answer", Loop.until(() -> results.size() >= 2, 20000));

		assertEquals("今天天气怎么样", results.get(0).recognizeResult.resultList.get(0));
		assertEquals(0, results.get(0).errorCode);
		SpeechResult.SemanticResult answer = results.get(1).semanticResult;
		assertEquals("北京今天晴，最高气温二十五度", answer.text);
		assertEquals("weather", answer.extra);
		assertEquals("北京", answer.source);
		assertTrue(events.contains(1));
		assertTrue(events.contains(2));
		// The last request the stub saw is the bot query, so the bot was asked after recognition
		// finished.
		assertTrue(server.received.get(server.received.size() - 1).startsWith("/programd/?ask="));
	}

	@Test
	public void speechTheServerDoesNotKnowIsReportedUnclear() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The 8000 bytes make 4000 little-endian samples. Each low byte stays 0 and each high byte
		// is ±20, so every sample is ±5120. The sign flips every 20 bytes, giving 10 samples up
		// and then 10 down.
		byte[] hum = new byte[8000];
		for (int i = 0; i < hum.length; i += 2) {
			hum[i + 1] = (byte) (i % 40 < 20 ? 20 : -20);
		}
		microphoneHears(hum);
		List<SpeechResult> results = new ArrayList<SpeechResult>();
		final List<Integer> events = new ArrayList<Integer>();
		RecordView view = recordWindow(activity, results, events);
		view.setParam("Rec_IP", server.address());

		assertEquals(0, view.show());
		// Only event 11 is awaited; after it arrives, results must still be empty.
		assertTrue("no answer", Loop.until(() -> events.contains(11), 20000));
		assertTrue(results.isEmpty());
	}
}
