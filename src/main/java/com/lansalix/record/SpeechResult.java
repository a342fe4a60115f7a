/*
 * Carries one recognition outcome: an error code, text, and a recognition result, a semantic
 * result, or both. The record view shows retry buttons when the error code is -1.
 */
package com.lansalix.record;

import java.util.ArrayList;
import java.util.List;

public class SpeechResult {

    public int errorCode;
    public String text;
    public RecognizeResult recognizeResult = null;
    public SemanticResult semanticResult = null;

    public SpeechResult(String ch) {
        // A null tag creates both holders, and each of the two known tags creates only its
        // matching holder. Any other tag leaves both null.
        if (ch == null) {
            recognizeResult = new RecognizeResult();
            semanticResult = new SemanticResult();
        } else {
            if (ch.equals("RecognizeRslt"))
                recognizeResult = new RecognizeResult();
            else if (ch.equals("SemanticRslt"))
                semanticResult = new SemanticResult();
        }
    }

    public class RecognizeResult {
        public ArrayList<String> resultList;
    }

    public class SemanticResult {

        public int resultCode;
        public List<String> messages;
        public boolean done = false;
        public String source;
        public String extra;
        public String text;
        public int errorCode;

    }

}
