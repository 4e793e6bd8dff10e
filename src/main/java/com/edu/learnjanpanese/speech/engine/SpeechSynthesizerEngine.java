/*
 * Speaks one text per start call with the platform TextToSpeech engine and reports through a
 * SpeechCallback. startSynthesis creates the engine, whose asynchronous init callback applies the
 * voice settings and calls speak; speak attaches a progress listener keyed to a fixed utterance
 * id. The engine is shut down when init fails, when speaking fails or when speaking finishes.
 */
package com.edu.learnjanpanese.speech.engine;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.edu.learnjanpanese.speech.callback.SpeechCallback;

import java.util.HashMap;
import java.util.Locale;

public class SpeechSynthesizerEngine implements SpeechEngine {
    private TextToSpeech tts;
    private SpeechCallback callback;

    @Override
    public SpeechEngine start(String text, Activity activity) {
        return startSynthesis(text, activity);
    }

    public SpeechSynthesizerEngine(SpeechCallback callback){
        this.callback = callback;
    }

    public SpeechSynthesizerEngine startSynthesis(final String text, final Activity activity){
        tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR counts as ready, so the settings and the speech
                // happen only after init; on failure the engine is shut down and the caller gets
                // an error.
                if (status != TextToSpeech.ERROR) {
                    // The default-locale language is replaced by Locale.UK three lines below, so
                    // speech uses UK English; pitch 1.3 is above the normal 1.0, and rate 1.0 is
                    // normal speed.
                    tts.setLanguage(Locale.getDefault());
                    tts.setPitch(1.3f);
                    tts.setSpeechRate(1.0f);
                    tts.setLanguage(Locale.UK);
                    //noinspection deprecation
                    speak(text);
                } else {
                    callback.onError("Filed to initilize TTS engine");
                    tts.shutdown();
                }
            }
        });
        return this;
    }

    /**
     * The utterance id is what makes the progress listener fire: onDone becomes onFinished and an
     * error onError, and either ends the engine. QUEUE_FLUSH drops any speech still queued.
     */
    private void speak(String text){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onError(String s) {
                callback.onError("Failed to speak");
                tts.shutdown();
            }

            @Override
            public void onDone(String s) {
                callback.onFinished();
                tts.shutdown();
            }
        });
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

}
