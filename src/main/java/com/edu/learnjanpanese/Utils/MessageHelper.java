/*
 * Shows a short toast through the application context. getInstance builds a new helper on each
 * call and keeps the application context rather than the context passed in.
 */
package com.edu.learnjanpanese.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through the application context.
 */
public class MessageHelper {
    private Context context;

    public static MessageHelper getInstance(Context context) {
        return new MessageHelper(context.getApplicationContext());
    }

    private MessageHelper(Context context) {
        this.context = context;
    }

    public void showMessage(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
