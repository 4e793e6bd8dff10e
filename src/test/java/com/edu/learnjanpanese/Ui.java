package com.edu.learnjanpanese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.learnjanpanese.database.AssetDatabase;
import com.janpanese.edulearn.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** What a user's finger and eye do on the app's screens. */
public class Ui {

    /** Starts the app from its launcher with sounds recorded, and takes its permission request. */
    public static Activity start() throws Exception {
        PlayedSounds.record();
        Activity main = StartApp.launch();
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static View tile(Activity main, String name) {
        RecyclerView grid = main.findViewById(R.id.recyclerCategory);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (text(tile, R.id.grid_text).equals(name)) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Taps the tile on the main screen and starts the screen that it asks for. */
    public static <T extends Activity> T open(Activity main, String tile, Class<T> screen) {
        tile(main, tile).performClick();
        return next(main, screen);
    }

    /** Starts the screen that the activity asked for last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static View row(ListView list, String english) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.tv_eng).equals(english)) {
                return row;
            }
        }
        throw new AssertionError("no row " + english);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user's words, as the phone's recognizer hears them. */
    public static void say(String... lines) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(lines)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** The columns of the first row that the query finds in the app's database. */
    public static String[] query(Context context, String sql, String... args) {
        Cursor c = AssetDatabase.openAssetDatabase(context, "main.db").rawQuery(sql, args);
        if (!c.moveToFirst()) {
            throw new AssertionError("no row for " + Arrays.toString(args));
        }
        String[] columns = new String[c.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = c.getString(i);
        }
        return columns;
    }

    /** The drawable resource that an image view shows, as background or as its image. */
    public static int resId(View view, boolean background) {
        ImageView image = (ImageView) view;
        return shadowOf(background ? image.getBackground() : image.getDrawable()).getCreatedFromResId();
    }
}
