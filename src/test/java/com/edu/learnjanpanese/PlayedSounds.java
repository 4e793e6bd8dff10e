package com.edu.learnjanpanese;

import android.content.Context;

import com.edu.learnjanpanese.Utils.SoundPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets Robolectric's media player play every sound for 500 ms and records what it was given. An
 * asset is told by its offset in the APK, which is what SoundPlayer hands the player.
 */
public class PlayedSounds {
    public static final int DURATION = 500;
    public static final List<DataSource> played = new ArrayList<>();

    public static void record() {
        played.clear();
        SoundPlayer.instance = null;
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
        });
    }

    public static DataSource asset(Context context, String name) throws IOException {
        return DataSource.toDataSource("asset@" + context.getAssets().openFd(name).getStartOffset());
    }
}
