package com.edu.learnjanpanese;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.janpanese.edulearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher would, through the manifest's application and launcher
 * activity, and prints the tiles of the first screen, row by row, and the dialog over them.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StartApp {

    /** The launcher activity of the manifest, started with the launcher's intent. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void printFirstScreen() throws Exception {
        Activity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerCategory);
        StringBuilder screen = new StringBuilder(activity.getTitle() + "\n");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.grid_text);
            screen.append(String.format("%-18s", name.getText())).append(i % 3 == 2 ? "\n" : "");
        }
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        System.out.println(screen.toString().trim() + "\n[dialog] " + tip.getText());
    }
}
