// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SpeechError (the SDK is not
// available): an error type and code, as the PCM player reports a playback failure.
package com.iflytek.speech;

public class SpeechError extends Exception {
	private final int errorType;
	private final int errorCode;

	public SpeechError(int errorType, int errorCode) {
		super("speech error " + errorType + "/" + errorCode);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	public int getErrorType() {
		return errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
