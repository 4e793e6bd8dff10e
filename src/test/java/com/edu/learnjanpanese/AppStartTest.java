package com.edu.learnjanpanese;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.edu.learnjanpanese.Activity.LearnJapaneseActivity;
import com.janpanese.edulearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithItsTwentyOneTiles() throws Exception {
        Activity activity = StartApp.launch();

        assertEquals(LearnJapaneseActivity.class, activity.getClass());
        RecyclerView grid = activity.findViewById(R.id.recyclerCategory);
        assertEquals(21, grid.getAdapter().getItemCount());
    }
}
