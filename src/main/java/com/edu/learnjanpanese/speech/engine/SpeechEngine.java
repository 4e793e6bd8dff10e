/*
 * Lets callers start either speech engine the same way, passing the text and the activity it runs
 * in.
 */
package com.edu.learnjanpanese.speech.engine;

import android.app.Activity;

public interface SpeechEngine {
    SpeechEngine start(String text, Activity activity);
}
