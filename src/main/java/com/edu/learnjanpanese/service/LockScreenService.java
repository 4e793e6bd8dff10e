/*
 * Runs a long-lived service that draws a full-screen word card over the lock screen each time the
 * screen turns on or off or a lock action arrives. onCreate builds the overlay view once and
 * registers screenReceiver. The receiver marks the lock as shown in LockPreferences and calls
 * showLock, which sets the keyguard, loads a random word from the temp table of the asset database
 * and attaches the view to the WindowManager. The slider, the delete button or onDestroy call
 * hideLock, which clears the shown flag and detaches the view, so the next screen event can show
 * it again.
 */
package com.edu.learnjanpanese.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edu.learnjanpanese.Utils.LockPreferences;
import com.edu.learnjanpanese.Utils.SoundPlayer;
import com.edu.learnjanpanese.database.AssetDatabase;
import com.janpanese.edulearn.R;

import java.util.ArrayList;
import java.util.Random;

public class LockScreenService extends Service {
    View lockView;
    ImageView loadButton, deleteButton, volumeButton;
    TextView japaneseView, englishView, sliderText;
    SQLiteDatabase database;
    /**
     * Holds the _id values of every row in temp, as read by loadIds; currentIndex picks one of
     * them for showNextWord.
     */
    ArrayList ids;
    int currentIndex;
    String currentId;
    String japaneseText;
    String englishText;
    /**
     * Base name of the current word's audio asset, read from column 6; the volume button appends
     * "_f.ogg" to it.
     */
    String audioFile;
    LayoutInflater inflater;
    RelativeLayout pageLayout;
    LinearLayout timeLayout;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    final String databaseName = "main.db";
    SharedPreferences prefs;
    SeekBar slider;
    String switchState;
    SoundPlayer player;
    Random random;
    KeyguardManager.KeyguardLock keyguardLock;
    public static final String LOCK_ACTION = "com.edu.learnjanpanese.service.LOCK_ACTION";
    /**
     * Shows only when locking is enabled and no lock is marked as shown, or on LockScreenReceiver's
     * lock action, which marks the lock as shown before it sends. Setting the flag first stops a
     * second screen event from adding the view again.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (LockPreferences.isLockEnabled(context) &&
                    (!LockPreferences.isLockingScreen(context) || LOCK_ACTION.equals(intent.getAction()))) {
                LockPreferences.setLockingScreen(context, true);
                // Reads the "switch" string from the "LearnJapanese" preferences on every show, so
                // a change made while the service runs is picked up at the next lock.
                prefs = getApplicationContext().getSharedPreferences("LearnJapanese", MODE_PRIVATE);
                switchState = prefs.getString("switch", null);
                showLock();
            }
        }
    };

    public LockScreenService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ids and random must exist before any show, because loadIds fills the list and draws the
        // index from them; initView runs before the receiver is registered, so no screen event
        // reaches a view that has not been built.
        ids = new ArrayList();
        random = new Random();
        initView();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(LOCK_ACTION);
        registerReceiver(screenReceiver, filter);
    }

    private void initView() {

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int width = 0;
        int height = 0;
        // The Point-based getSize exists from API 13 on, and older devices fall back to the
        // deprecated width and height getters. Either way the overlay gets the display size
        // measured once at creation, so a later rotation keeps these numbers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // A system-error window type sits above other windows, and FLAG_SHOW_WHEN_LOCKED with
        // FLAG_DISMISS_KEYGUARD lets it appear over the keyguard; FLAG_NOT_FOCUSABLE keeps key
        // events going to the windows below, and TRANSLUCENT lets transparent parts of the layout
        // show through.
        layoutParams = new WindowManager.LayoutParams(
                width,
                height,
                -1,
                -1,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.setTitle("Load Average");

        inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lockView = inflater.inflate(R.layout.activity_main, null);
        loadButton = lockView.findViewById(R.id.img_load);
        volumeButton = lockView.findViewById(R.id.img_volume);
        japaneseView = lockView.findViewById(R.id.tv_japan);
        englishView = lockView.findViewById(R.id.tv_english);
        sliderText = lockView.findViewById(R.id.slider_text);
        slider = lockView.findViewById(R.id.myseek);
        deleteButton = lockView.findViewById(R.id.img_delete);
        pageLayout = lockView.findViewById(R.id.full_page_layout);
        timeLayout = lockView.findViewById(R.id.ln_time);
        // While the audio plays, the load button is disabled so the word cannot change under it;
        // the completion listener restores the icon and the button and then removes itself, so a
        // later playback starts clean.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player = SoundPlayer.getInstance(getBaseContext());
                player.playAsset(audioFile+"_f.ogg");
                loadButton.setEnabled(false);
                volumeButton.setBackgroundResource(R.drawable.volume2);

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        volumeButton.setBackgroundResource(R.drawable.ic_volume_high_white_36dp);
                        loadButton.setEnabled(true);
                        player.setOnCompletionListener(null);
                    }
                });
            }
        });
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                showNextWord();

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLock();
            }
        });

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reaching 95 or more counts as an unlock and hides the overlay at once, before
                // the finger lifts. The thumb is swapped through the theme-aware getter from API
                // 21 and through the older one below it.
                if (progress >= 95) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seekBar.setThumb(getResources().getDrawable(R.drawable.slider_icon, getTheme()));
                    }else{
                        seekBar.setThumb(getResources().getDrawable(R.drawable.slider_icon));
                    }
                    hideLock();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                sliderText.setVisibility(View.INVISIBLE);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release short of 95, for example at 60, snaps back to 0 and restores the hint;
                // at 95 or above the lock is already hidden and nothing is reset.
                if(seekBar.getProgress() < 95) {
                    seekBar.setProgress(0);
                    slider.getBackground().setAlpha(150);
                    sliderText.setVisibility(View.VISIBLE);
                    sliderText.setText("Slide to Unlock");
                }
            }
        });
    }

    /**
     * Disable the default key guard
     */
    private void disableKeyguard() {
        // Both methods use the same keyguard lock "IN": only the lock that disabled the keyguard
        // can enable it again.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("IN");
        }
        keyguardLock.disableKeyguard();
    }

    private void enableKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("IN");
        }
        keyguardLock.reenableKeyguard();
    }

    private void showLock() {
        // The stored keyguard preference decides whether the system keyguard is turned off under
        // the overlay or turned back on.
        if (LockPreferences.isKeyguardLocked(this)) {
            disableKeyguard();
        } else {
            enableKeyguard();
        }

        // The word and the slider are reset before the view is attached, so every show starts with
        // a new random word and the slider at 0.
        showNextWord();
        slider.setProgress(0);
        slider.getBackground().setAlpha(150);
        sliderText.setVisibility(View.VISIBLE);
        sliderText.setText("Slide to Unlock");

        // Removing first lets the add work whether or not the view is already attached, because
        // adding an attached view throws; the removal error for a detached view is ignored, and
        // addView in finally runs in both cases.
        try {
            windowManager.removeView(lockView);
        } catch (Exception ex) {
        } finally {
            windowManager.addView(lockView, layoutParams);
        }
        slider.getBackground().setAlpha(150);
    }

    private void hideLock() {
        try {
            // The flag is cleared before removeView, so it is cleared even when the view was not
            // attached and the removal throws.
            LockPreferences.setLockingScreen(this, false);
            windowManager.removeView(lockView);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Reads the first column of every row in temp into ids, in place of the earlier ones, and picks
     * a random index in range. With no rows, currentIndex keeps its earlier value.
     */
    public void loadIds(){
        // The database is opened and closed on each call; AssetDatabase copies main.db from the
        // assets only when no copy exists yet.
        database = AssetDatabase.openAssetDatabase(getApplicationContext(), databaseName);
        Cursor allIds = database.rawQuery("Select * from temp",null);
        ids.clear();
        for( int i=0;i<allIds.getCount();i++){
            allIds.moveToPosition(i);
            currentId = allIds.getString(0);
            ids.add(currentId);
            // The index is drawn again on each row, so only the last draw counts: with 4 rows it
            // comes from nextInt(4), which gives any of 0 to 3.
            currentIndex = random.nextInt(ids.size());
        }
        allIds.close();
        database.close();
    }

    public void showNextWord(){
        loadIds();
        // This local currentId hides the field; it is the id at the drawn index and is used to
        // fetch that row's text.
        String currentId = ids.get(currentIndex).toString();
        database = AssetDatabase.openAssetDatabase(getApplicationContext(), databaseName);
        Cursor cursor = database.rawQuery("Select * from temp where _id== ?", new String[]{currentId});
        // Columns 2, 4 and 6 hold the English text, the Japanese text and the audio base name; if
        // several rows share the id, the last one read is the one shown.
        for( int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            englishText = cursor.getString(2);
            japaneseText = cursor.getString(4);
            audioFile = cursor.getString(6);
            japaneseView.setText(japaneseText);
            englishView.setText(englishText);
        }
        cursor.close();
        database.close();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops screen events from showing the lock again while it is being
        // removed.
        unregisterReceiver(screenReceiver);
        hideLock();
    }
}
