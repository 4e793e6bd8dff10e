/*
 * Plays bundled asset audio through one shared MediaPlayer held by a process-wide lazily created
 * instance.
 */
package com.edu.learnjanpanese.Utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class SoundPlayer {
    Context context;
    MediaPlayer player;
    public static SoundPlayer instance;

    public static SoundPlayer getInstance(Context context){
        if(instance == null){
            // The Context passed on this first call is the one kept for every later asset lookup.
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    private SoundPlayer(Context context){
        this.context = context;
        player = new MediaPlayer();
    }

    public boolean playAsset(String assetName){
        if(player != null){
            // Resetting returns the player to its idle state so a new data source can be set on
            // it.
            player.reset();
        }
        else{
            player = new MediaPlayer();
        }
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetName);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Closed once setDataSource has received the descriptor's file, offset and length.
            descriptor.close();
            // Synchronous prepare, so this blocks the calling thread until the asset is ready.
            player.prepare();
            player.start();

        } catch (IOException e) {
            Log.d("////////// ", e.getMessage());
            e.printStackTrace();
        }
        // Returns false whether or not playback started; a failure is only logged.
        return false;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
        player.setOnCompletionListener(listener);
    }
}
