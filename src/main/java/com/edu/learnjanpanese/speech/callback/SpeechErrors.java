/*
 * Turns a SpeechRecognizer error code into a short English message for SpeechCallback.onError; the
 * recognizer's listener calls it on every recognition error.
 */
package com.edu.learnjanpanese.speech.callback;

import android.speech.SpeechRecognizer;

public class SpeechErrors {
    public static String errorMessage(int errno){
        String msg;
        switch (errno) {
            case SpeechRecognizer.ERROR_AUDIO:
                msg = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                msg = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                msg = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                msg = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                msg = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                msg = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                msg = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                msg = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                msg = "No speech input";
                break;
            // A code without a case, such as one added in a later platform level, gets the generic
            // retry prompt instead of an error name.
            default:
                msg = "Didn't understand, please try again.";
                break;
        }
        return msg;
    }
}
