/*
 * Runs one Japanese speech recognition per start call and reports through a SpeechCallback.
 * startRecognition builds a recognizer intent, creates a SpeechRecognizer bound to the activity
 * and starts listening. ResultListener forwards level changes, turns error codes into messages
 * through SpeechErrors and joins up to three recognized phrases into one string. A result or an
 * error destroys the recognizer.
 */
package com.edu.learnjanpanese.speech.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.edu.learnjanpanese.speech.callback.SpeechCallback;
import com.edu.learnjanpanese.speech.callback.SpeechErrors;

import java.util.ArrayList;
import java.util.Locale;

public class SpeechRecognizerEngine implements SpeechEngine {
    private SpeechCallback callback;
    /**
     * Latest list of recognized phrases from the platform, replaced on each result.
     */
    private ArrayList results;
    private SpeechRecognizer mSpeechRecognizer;

    @Override
    public SpeechEngine start(String text, Activity activity) {
        return  startRecognition(text, activity);
    }

    public SpeechRecognizerEngine(SpeechCallback callback){
        this.callback = callback;
    }

    /**
     * The text argument is not used. A new recognizer is created on every call and should be
     * created on the main thread; it is destroyed once it gives results or an error.
     */
    public SpeechRecognizerEngine startRecognition(String text, Activity activity){
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.JAPANESE.toString());

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                Locale.JAPANESE.toString());

        // Together with the language and language-preference extras, this asks for Japanese
        // results only.
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);

        // At most three candidates are requested, which matches the three that onResults joins.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,3);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());

        ResultListener listener = new ResultListener();

        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity);

        mSpeechRecognizer.setRecognitionListener(listener);

        mSpeechRecognizer.startListening(intent);
        return this;
    }


    class ResultListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // Called repeatedly while listening, so the caller can show the input level as it
            // changes.
            callback.onRmsChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int errno) {
            callback.onError(SpeechErrors.errorMessage(errno));
            mSpeechRecognizer.destroy();
        }

        @Override
        public void onResults(Bundle bundle) {
            String  results_str = new String();
            results = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Joins at most the first three phrases, each ending in a newline: ["a","b"] gives
            // "a\nb\n", and five phrases give only the first three.
            if(results.size() > 3){
                for (int i = 0; i < 3; i++) {
                    results_str += results.get(i) + "\n";
                }
            }else{
                for (int i = 0; i < results.size(); i++) {
                    results_str += results.get(i) + "\n";
                }
            }

            callback.onResult(results_str);
            // Destroying after each result or error means every start call creates and releases
            // its own recognizer.
            mSpeechRecognizer.destroy();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    }
}
