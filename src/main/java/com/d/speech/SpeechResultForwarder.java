/*
 * Sends a recognised utterance to a BotService (a BotClient) and hands its replies back to the
 * RecognitionCallback. startRecognition applies the bot address, flags, listener and user identity
 * before each ask. deliver posts every reply to the callback's handler as message 10001, whatever
 * its type.
 */
package com.d.speech;

import android.os.Message;

import com.d.d.BotClient;
import com.d.d.BotResult;
import com.d.d.BotService;
import com.d.d.ResultListener;

import java.io.UnsupportedEncodingException;

public class SpeechResultForwarder implements ResultListener
{
	RecognitionCallback recognizer = null;
	BotService requestSender = null;
  String appId = "1234567", userTag = "sxx", group = "nxx";
  String serverAddress = "192.168.22.37:8088", key = "1234567";
  int flags = 0, mode = 0;

	/** The setting that points the bot (topic 0) at its server, host:port: this machine by default. */
	public static String botServer = "127.0.0.1:8088";

	public SpeechResultForwarder(RecognitionCallback recognizer) {
		this.recognizer = recognizer;
		requestSender = new BotClient();
		// The static botServer is read only here, so changing it later affects only forwarders
		// created afterwards.
		serverAddress = botServer;
	}

	public int startRecognition(String recognizeResult) {
		if (requestSender == null) {
			return -103;
		}

		// The settings are reapplied on every call, so changes to these fields take effect on the
		// next request.
		requestSender.setBot(serverAddress, flags, this);
		requestSender.setUser(appId, group, userTag);

    try {
      requestSender.ask(key, recognizeResult, mode);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return 0;
	}

	@Override
	public void deliver(int messageType, Object messageContent) {
		if (recognizer != null) {
			switch(messageType) {
				// A type 201238 message must carry a BotResult, or this cast throws
				// ClassCastException before anything is posted.
				case 201238:
          BotResult botResult = (BotResult)messageContent;
          break;
				default:
					break;
			}	
			
	  		// every result goes back to the recognizer as a semantic result
	  		Message handel2Recognizer = recognizer.handler.obtainMessage(10001, messageContent);
	  		recognizer.handler.sendMessage(handel2Recognizer);
		}
	}	
}
