/*
 * Checks that launching the app lands on the main screen with 21 category tiles. It also checks
 * that opening a database asset that cannot be copied fails and leaves no database file behind.
 */
package com.edu.learnjanpanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.edu.learnjanpanese.Activity.LearnJapaneseActivity;
import com.edu.learnjanpanese.database.AssetDatabase;
import com.janpanese.edulearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithItsTwentyOneTiles() throws Exception {
        Activity activity = StartApp.launch();

        assertEquals(LearnJapaneseActivity.class, activity.getClass());
        RecyclerView grid = activity.findViewById(R.id.recyclerCategory);
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void aDatabaseThatCannotBeCopiedIsNeitherOpenedNorLeftToBeOpenedLater() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // Any RuntimeException passes; the file check after the catch shows that the failed
            // open left nothing in the databases folder.
            AssetDatabase.openAssetDatabase(app, "missing.db");
            fail("opened a database that was never copied");
        } catch (RuntimeException expected) {
        }
        assertFalse(app.getDatabasePath("missing.db").exists());
    }
}
