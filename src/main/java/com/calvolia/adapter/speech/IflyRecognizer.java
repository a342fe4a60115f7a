/*
 * Runs MsrRecognizer's record window with no grammar: start() is start(null), so no Grammar
 * parameter is set, and stop is inherited unchanged.
 */
package com.calvolia.adapter.speech;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * The script STT object's default engine. The cloud recognizer it was made for is not part of
 * this build, so it records and recognises through the same record window as MsrRecognizer,
 * without a grammar; stop ends the recording.
 */
public class IflyRecognizer extends MsrRecognizer {

	public IflyRecognizer(Context context) {
		super(context);
	}

	public void start() throws UnsupportedEncodingException {
		start(null);
	}
}
