/*
 * Wraps a SpeechEngine and a SpeechResultForwarder and relays their results to a RecordView. start
 * and stop drive the engine. When engineType is 1, the handler passes the first recognition text
 * to the forwarder, whose replies come back as message 10001 and go to the listener as a
 * SemanticRslt of type 100. buildResult wraps results as SpeechResult objects, which are posted to
 * the listener's messageHandler. -103 means the engine, or in semantic mode the forwarder, is
 * missing; -200 means an unknown parameter key.
 */
package com.d.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.d.d.BotResult;
import com.lansalix.record.RecordView;
import com.lansalix.record.SpeechResult;

import java.util.ArrayList;

public class RecognitionCallback
{
	private SpeechEngine engine = null;
	private SpeechResultForwarder semanticEngine = null;
	// 0: voice IME / voice search, 1: semantic
	private int engineType = 0;
	/**
	 * listening makes only the first result message (what 3) after start trigger a semantic
	 * request. semanticPending makes stop skip the engine until a 10001 reply clears it.
	 */
	private boolean listening = false, semanticPending = false;
	private RecordView listener = null;

  public RecognitionCallback(Context context, RecordView callback)
  {
    engine = new SpeechEngine(context, this);
    semanticEngine = new SpeechResultForwarder(this);
    listener = callback;
  }

	public int start() {
		// Apart from the -103 cases, start returns the engine's code, which SpeechEngine.start
		// always gives as 0.
		int res = -103;
		
        if (engine == null) {
                res = -103;
        }
        else if ( (engineType == 1) && (semanticEngine == null)) {
                res = -103;
        }
        else {	
    		// listening is set before the engine starts, so the first result message is treated as
    		// the answer for this session.
    		listening = true;
            res = engine.start();
        }
        
        return res;
	}

	public int setVadEnabled(boolean enable) {
		int res = -103;
		
		if (engine == null) {
			res = -103;
		}
		else {
			engine.setVadEnabled(enable);
			res = 0;
		}

		return res; 
	}
	
	public int setParameter(String sKey, Object sValue) {
		int res = -103;

        if (engine == null) {
            res = -103;
        }
        else if ( (engineType == 1) && (semanticEngine == null)) {
            res = -103;
        }
        else if (sKey.equals("EngineType")) {
        	String type = (String)(sValue);
            if (type.equals("VoiceIME") || 
            	type.equals("VoiceSearch"))
            {
            	engineType = 0;
            }
            else if (type.equals("Semantic"))
            {
            	engineType = 1;
            }
            res = 0;        	
        }
        else if ((sKey.compareToIgnoreCase("SampleRage") == 0) ||
        		 (sKey.compareToIgnoreCase("EncMode") == 0) ||
        		 (sKey.compareToIgnoreCase("Grammar") == 0)||
        		 (sKey.compareToIgnoreCase("LogLevel") == 0)||
        		 (sKey.compareToIgnoreCase("Offset") == 0)||
        		 (sKey.compareToIgnoreCase("SpeechMode") == 0)||
        		 (sKey.compareToIgnoreCase("OpenExFunction") == 0) ||
        		 (sKey.compareToIgnoreCase("RecSvrID") == 0) ||
        		 (sKey.compareToIgnoreCase("Rec_IP") == 0) ||
        		 (sKey.compareToIgnoreCase("Rec_Name") == 0) ||
        		 (sKey.compareToIgnoreCase("Rec_Type") == 0) ||
        		 (sKey.compareToIgnoreCase("CodingFormat") == 0) ||
        		 (sKey.compareToIgnoreCase("Rec_OtherResult") == 0)) {
                res = engine.setParameter(sKey, sValue);
        }
        else
        {
        	Log.e("Set Param Error", "No Such Key" + sKey);
        	res = -200;
        }

		return res;
	}
	
	public Object getParameter(String sKey) {
		Object value = null;   
		if (engine == null) {
            value = null;
		}
        else if ( (engineType == 1) && (semanticEngine == null)) {
            value = null;
        }
		else if ((sKey.equals("SampleRage")) ||
        		 (sKey.equals("EncMode")) ||
        		 (sKey.equals("Grammar")) ||
        		 (sKey.equals("LogLevel"))||
        		 (sKey.equals("Offset"))||
        		 (sKey.equals("SpeechMode")) ||
        		 (sKey.equals("OpenExFunction")) ) {
			value = engine.getParameter(sKey);   
		}
		else {
        	Log.e("Set Param Error", "No Such Key" + sKey);
        	value = null;
		}	
		
		return value;		
	}
	
	public int stop() {
		int res = -103;
		
        if (engine == null) {
                res = -103;
        }
        else if ( (engineType == 1) && (semanticEngine == null)) {
                res = -103;
        }
        else if (!semanticPending) {	
            res = engine.stop();
        }
        else {
        	res = 0;
        }
        
        return res;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so that
	 * thread must have a Looper.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // type and status default to the incoming message, so codes handled by the default
            // branch are still forwarded unchanged afterwards.
            int type = msg.what;
            Object status = msg.obj;
			
	      	switch(msg.what) {
	      		case 3: {
	      		    // In semantic mode the text goes to the forwarder and semanticPending is set.
	      		    // The RecognizeRslt is still posted to the listener as well.
	      		    if (listening) {
	      		    	listening = false;	      			
		      			if (engineType == 1) {
		      				String result = msg.obj.toString();
		      				sendSemanticRequest(result);
		      			}
	      		    }
	      		
		      		// buildResult returns null when obj is null, so the listener can receive a
		      		// null status.
		      		status = buildResult("RecognizeRslt", msg.obj, 0);
	      			break;
	      		}

		      	case 4: {
		      		// passed on to the listener unchanged
		      		if (listener != null) {
		      			Message message = listener.messageHandler.obtainMessage(msg.what, msg.obj);
		      			listener.messageHandler.sendMessage(message);
		      		}
		      		// Returning early keeps the forwarding at the end from sending this message a
		      		// second time.
		      		return;
		      	}
		      		
		      	case 8: {
		      		// Code 8 reports errorCode -1 and code 9 reports -202; both are named ERROR.
		      		status = buildResult("ERROR", msg.obj, -1);
		      		break;
		      	}	

		      	case 9: {
		      		status = buildResult("ERROR", msg.obj, -202);
		      		break;
		      	}	

		      	case 10001: {
		      		if (semanticPending) {
		      			semanticPending = false;
		      		}
		      		SpeechResult semanticResult = buildResult("SemanticRslt", msg.obj, 0);
		      		// Semantic results reach the listener as message type 100, not 10001.
		      		type = 100;
		      		status = semanticResult;
		      		break;
		      	}
		      	default: {
		      		super.handleMessage(msg);
		      		break;
		      	}
	      	}

	      	if (listener != null) {
	      	    Message message = listener.messageHandler.obtainMessage(type, status);
	      	    listener.messageHandler.sendMessage(message);
	      	}
	          
		} // handleMessage()
	}; // Handler()

	/*
	 * The names RecordView calls the parameter and logging switches by.
	 */
	public int setParam(String sKey, Object sValue) {
		return setParameter(sKey, sValue);
	}

	public Object getParam(String sKey) {
		return getParameter(sKey);
	}

	/**
	 * Logging is switched through the LogLevel parameter, set to 1 or 0.
	 */
	public void setLogEnabled(boolean enabled) {
		setParameter("LogLevel", Integer.valueOf(enabled ? 1 : 0));
	}

  private int sendSemanticRequest(String result)
  {
      // The flag is set before the request is sent, so stop leaves the engine alone until the
      // reply clears it; the handler ignores the returned code.
      semanticPending = true;
      return semanticEngine.startRecognition(result);
  }

	private SpeechResult buildResult(String name, Object result, int errorCode) {
		SpeechResult res = null;
		
		// A null name or a null payload yields null.
		if ( (name == null) || (result == null)) {
			return res;
		}
		
		res = new SpeechResult(name);
		if (res == null) {
			return res;
		}
		
		res.text = name;
		
	    if (name.equals("RecognizeRslt")) {
	    	String recognizeResult = result.toString();
	    	// If the new SpeechResult has no recognizeResult object, the whole result is dropped
	    	// as null.
	    	if (res.recognizeResult == null) {
	    		return null;
	    	}
	    	
	    	// Text that starts with #*# is treated as an error: errorCode becomes -1, but the text
	    	// is still added to resultList.
	    	final String preError = "#*#";
	    	if (recognizeResult.startsWith(preError)) {
	    		res.errorCode = -1;
	    	}

	    	res.recognizeResult.resultList = new ArrayList<String>();
	    	res.recognizeResult.resultList.add(recognizeResult);
	    }
		else if (name.equals("SemanticRslt")) {
			// The cast throws ClassCastException unless the payload is a BotResult. Its fields are
			// copied one by one into the SpeechResult's own semanticResult.
			BotResult semanticResult = (BotResult)result;
			
			if ( (res.semanticResult == null) || (semanticResult == null)) {
				return null;
			}

	    	res.semanticResult.resultCode = semanticResult.resultCode;
	    	res.semanticResult.text = semanticResult.text;
	    	res.semanticResult.extra = semanticResult.extra;
	    	res.semanticResult.source = semanticResult.source;
	    	res.semanticResult.messages = semanticResult.messages;
	    	res.semanticResult.errorCode = semanticResult.errorCode;
	    	res.semanticResult.done = semanticResult.done;
		}
		else if (name.equals("ERROR")) {
			// Only ERROR results use the errorCode argument; the other names ignore it.
			res.errorCode = errorCode;
		}
		
		return res;
	}
}
