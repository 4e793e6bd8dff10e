/*
 * Builds speech engines on request: a single eagerly created factory returns a new synthesizer for
 * TEXT_TO_SPEECH or a new recognizer for SPEECH_TO_TEXT, each bound to the given callback.
 */
package com.edu.learnjanpanese.speech;

import com.edu.learnjanpanese.speech.callback.SpeechCallback;
import com.edu.learnjanpanese.speech.engine.SpeechEngine;
import com.edu.learnjanpanese.speech.engine.SpeechRecognizerEngine;
import com.edu.learnjanpanese.speech.engine.SpeechSynthesizerEngine;

public class SpeechEngineFactory {
    private static SpeechEngineFactory INSTANCE = new SpeechEngineFactory();
    private SpeechEngineFactory(){
    }
    public static SpeechEngineFactory getInstance(){
        return INSTANCE;
    }

    public enum EngineType{
        TEXT_TO_SPEECH,
        SPEECH_TO_TEXT
    }

    public SpeechEngine createEngine(EngineType type, SpeechCallback callback){
        // Both enum values have a case, so neither listed type returns null; a null type makes the
        // switch throw NullPointerException.
        SpeechEngine engine  = null;
        switch (type){
            case TEXT_TO_SPEECH:
                engine =  new SpeechSynthesizerEngine(callback);
                break;
            case SPEECH_TO_TEXT:
                engine = new SpeechRecognizerEngine(callback);
                break;
        }
        return engine;
    }
}
