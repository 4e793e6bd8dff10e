/*
 * Receives speech engine events: input level, recognized text, errors and completion.
 */
package com.edu.learnjanpanese.speech.callback;

public interface SpeechCallback {
    void onRmsChanged(float rmsdB);
    void onResult(String data);
    void onError(String errorMessage);
    void onFinished();
}
