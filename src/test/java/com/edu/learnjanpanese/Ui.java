package com.edu.learnjanpanese;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.janpanese.edulearn.R;

import org.robolectric.Robolectric;

import java.time.Duration;

/** What a user's finger and eye do on the app's screens. */
public class Ui {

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

    /** The drawable resource that an image view shows, as background or as its image. */
    public static int resId(View view, boolean background) {
        ImageView image = (ImageView) view;
        return shadowOf(background ? image.getBackground() : image.getDrawable()).getCreatedFromResId();
    }
}
