/*
 * Forwards start, stop, voice-activity and parameter calls to a Recognizer built with the
 * RecognitionCallback. Every method tolerates a null Recognizer. start and stop return 0 whatever
 * the Recognizer did.
 */
package com.d.speech;

import android.content.Context;

import com.d.c.Recognizer;

public class SpeechEngine
{
	Recognizer engine = null;

  public SpeechEngine(Context context, RecognitionCallback callback)
  {
    engine = new Recognizer(context, callback);
  }

	public int start() {
		if (engine != null) {
			engine.start();			
		}
		
		return 0;
	}

	public void setVadEnabled(boolean enable) {
		if (engine != null) {
			// Turning voice activity detection on or off maps to the Recognizer's
			// setVolumeEnabled.
			engine.setVolumeEnabled(enable);
		}
	}
	
	public int setParameter(String sKey, Object sValue) {
		if (engine != null) {
			return engine.setParam(sKey, sValue); 
		} 
		else {
			// With no Recognizer, setParameter reports 0 as if it had succeeded.
			return 0;
		}
	}
	
	public Object getParameter(String sKey) {
		if (engine != null) {
			return engine.getParam(sKey);
		}
		else {
			return null;
		}
	}
	
	public int stop() {
        if (engine != null) {
            engine.stop();
        }
        	
		return 0;
	}
}
