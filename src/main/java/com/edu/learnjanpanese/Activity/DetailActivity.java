/*
 * Shows the words of one category, or every favourited word when the stored category id is "0", in
 * a list filled from the temp table of a bundled database, and lets the user toggle favourites,
 * hear a word's audio and practise saying it. onCreate reads the category from shared preferences,
 * fills words, builds the listeners and hands them to WordAdapter. On API 23 and up the mic
 * listener exists only once RECORD_AUDIO is held, so it may be created later in
 * onRequestPermissionsResult. Tapping a row's mic opens a dialog whose views are kept in fields,
 * and the SpeechCallback methods read and update those views.
 */
package com.edu.learnjanpanese.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.learnjanpanese.Utils.CircleButton;
import com.edu.learnjanpanese.Utils.SoundPlayer;
import com.edu.learnjanpanese.adapter.Word;
import com.edu.learnjanpanese.adapter.WordAdapter;
import com.edu.learnjanpanese.database.AssetDatabase;
import com.edu.learnjanpanese.speech.SpeechEngineFactory;
import com.edu.learnjanpanese.speech.callback.SpeechCallback;
import com.janpanese.edulearn.R;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener, SpeechCallback {
    SharedPreferences prefs;
    CircleButton micButton;
    /**
     * Main-thread handler for the delayed audio, prompt and reset runnables; only audioRunnable is
     * removed before each repost.
     */
    Handler handler = new Handler();
    boolean audioStarted;
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult to recognise the
     * reply.
     */
    private final int permissionRequestCode = 0x7c;
    /**
     * Static, so shared by every instance; onResult acts only when it is 1, which the mic button
     * sets after starting the engine.
     */
    private static int speechState = -1;
    TextView resultView;
    String resultText;
    /**
     * Row chosen by the last volume tap; at -1 audioRunnable plays nothing.
     */
    private int selectedPosition = -1;
    ListView wordList;
    /* Audio */
    SoundPlayer audioPlayer;
    WordAdapter.OnFavoriteClickListener favoriteListener;
    /**
     * Null until the microphone permission is held; the adapter then receives it through
     * setMicListener.
     */
    WordAdapter.OnMicClickListener micListener;
    WordAdapter.OnVolumeClickListener playListener;
    final String databaseName = "main.db";
    String categoryId, categoryName, spokenText;
    String categoryFilter = "0";
    WordAdapter adapter;
    /**
     * The adapter wraps this same list, so edits to its items show after notifyDataSetChanged.
     */
    ArrayList<Word> words;
    LinearLayout checkLayout;
    TextView categoryText;
    /**
     * Success sound; checkAnswer releases the previous one before creating another.
     */
    MediaPlayer player;
    SQLiteDatabase database;
    TextView noItemView;
    ImageView micImage;
    TextView categoryLabel;
    ImageView favoriteButton;
    ImageView backButton;
    ImageView volumeButton;
    TextView romajiView, japaneseView;
    Toolbar toolbar;
    int counter = 0;

    /**
     * Plays the selected word's asset, named by appending "_f.ogg" to its audio field, so "abc"
     * becomes "abc_f.ogg", then drops any further pending copy of itself.
     */
    Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedPosition >= 0) {
                audioStarted = audioPlayer.playAsset(words.get(selectedPosition).audio + "_f.ogg");
            }
            handler.removeCallbacks(this);
        }
    };

    /**
     * Recomputes the volume button's enabled state from whatever the result text holds at that
     * moment.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            updateVolumeButton();
            handler.removeCallbacks(this);
        }
    };

    /**
     * Restores the idle prompt and re-enables the mic after a speech error.
     */
    Runnable promptRunnable = new Runnable() {
        @Override
        public void run() {
            resultView.setText("Touch the microphone to say");
            micButton.setEnabled(true);
            resultView.setTextColor(Color.parseColor("#ff7f00"));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail1);

        // Created before loading so loadAllWords or loadFavoriteWords can clear and fill it.
        words = new ArrayList<Word>();

        // onClick writes category_id back to this same file before starting CheckActivity.
        prefs = getApplicationContext().getSharedPreferences("LearnJapanese", MODE_PRIVATE);

        findViews();

        categoryId = prefs.getString("category_id", null);
        categoryName = prefs.getString("category_name", null);

        categoryText.setText(categoryName);

        // Category "19" hides the check button and the toolbar.
        if (categoryId.equals("19")) {
            checkLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }

        // Id "0" is the favourites view; after either toggle the listener relaunches this activity
        // with CLEAR_TOP and no animation, so the list is queried again rather than edited.
        if (categoryId.equals("0")) {
            loadFavoriteWords();
            favoriteListener = new WordAdapter.OnFavoriteClickListener() {
                @Override
                public void onFavoriteClick(String id, String favorite, int position) {
                    if (favorite == null) {
                        markFavorite(id);
                        Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {

                        unmarkFavorite(id);
                        Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
            };

        } else

        {
            loadAllWords();

            // Other categories keep the list and update the row at that position in place: "1"
            // when marked, null when unmarked.
            favoriteListener = new WordAdapter.OnFavoriteClickListener() {
                @Override
                public void onFavoriteClick(String id, String favorite, int position) {
                    if (favorite == null) {
                        markFavorite(id);
                        adapter.notifyDataSetChanged();
                        words.get(position).favorite = "1";
                    } else {
                        unmarkFavorite(id);
                        adapter.notifyDataSetChanged();
                        words.get(position).favorite = null;
                    }
                }
            };

        }

        // From API 23 the microphone permission is checked at run time; below that the mic
        // listener is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else

        {
            initMicListener();


        }
        // Each volume tap records the row and restarts a 600 ms delay, so rapid taps lead to one
        // playback of the last tapped row.
        playListener = new WordAdapter.OnVolumeClickListener() {
            @Override
            public void onVolumeClick(int position) {
                selectedPosition = position;
                handler.removeCallbacks(audioRunnable);
                handler.postDelayed(audioRunnable, 600);
            }
        };

        // The adapter gets the listener references at construction; a mic listener made after a
        // later grant is handed on in onRequestPermissionsResult.
        adapter = new WordAdapter(favoriteListener, micListener, playListener, this, R.layout.list_view, words);
        wordList.setAdapter(adapter);


        checkLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        initAudioPlayer();

        // With an empty list the empty message shows and the check button is hidden.
        if (adapter.getCount() == 0) {

            noItemView.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.GONE);

        } else {
            noItemView.setVisibility(View.GONE);
        }


    }

    /**
     * Gets the SoundPlayer instance and sets the default completion listener, which clears the
     * adapter's playing flag and redraws the rows; the dialog's volume button swaps it out and
     * calls this again to restore it.
     */
    private void initAudioPlayer() {
        audioPlayer = SoundPlayer.getInstance(this);

        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Binds the activity's views and must run before any of these fields is used; categoryLabel
     * and categoryText both hold the view with the same id.
     */
    public void findViews() {
        categoryLabel = findViewById(R.id.category_name);
        wordList = findViewById(R.id.lv_english);
        favoriteButton = findViewById(R.id.favoriteButton);
        backButton = findViewById(R.id.back);
        checkLayout = findViewById(R.id.btn_check);
        categoryText = findViewById(R.id.category_name);
        micImage = findViewById(R.id.img_mic);
        toolbar = findViewById(R.id.toolbar_detail);
        noItemView = findViewById(R.id.noItem);


    }

    /**
     * Replaces the list with every temp row whose category_id equals categoryId, bound as a query
     * argument. Columns 0 to 9 go to the Word constructor by position, so the table's column order
     * must match its parameters.
     */
    public void loadAllWords() {
        database = AssetDatabase.openAssetDatabase(this, databaseName);
        Cursor c = database.rawQuery("Select * from temp where category_id== ?", new String[]{categoryId});
        words.clear();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);

            words.add(new Word(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                    c.getString(9)));


        }
        c.close();
    }

    /**
     * Like loadAllWords, but selects rows with favorite = 1 from every category.
     */
    public void loadFavoriteWords() {
        database = AssetDatabase.openAssetDatabase(this, databaseName);
        Cursor c = database.rawQuery("Select * from temp where favorite=1", null);
        words.clear();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);

            // Column 1 is each row's own category; the categoryId field stays "0", which onClick
            // later stores.
            words.add(new Word(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                    c.getString(9)));

        }
        c.close();
    }

    /**
     * Sets favorite to "1" on the row whose _id matches, taking the database handle from
     * AssetDatabase again first.
     */
    public void markFavorite(String id) {
        ContentValues values = new ContentValues();
        values.put("favorite", "1");
        database = AssetDatabase.openAssetDatabase(this, databaseName);
        database.update("temp", values, "_id=?", new String[]{id});

    }

    /**
     * The byte[] cast selects the ContentValues.put overload that accepts null, so the column
     * becomes SQL NULL; loaded rows then carry a null favorite, which the listeners read as
     * unmarked.
     */
    public void unmarkFavorite(String id) {
        ContentValues values = new ContentValues();
        values.put("favorite", (byte[]) null);
        database = AssetDatabase.openAssetDatabase(this, databaseName);
        database.update("temp", values, "_id=?", new String[]{id});

    }

    /**
     * commit writes synchronously, so category_id is stored before CheckActivity starts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_check) {
            Intent intent = new Intent(this, CheckActivity.class);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("category_id", categoryId);
            editor.commit();
            startActivity(intent);
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Acts only while speechState is 1: grades the result, cancels a pending idle prompt, and
     * re-enables the volume and mic buttons, since the result text is no longer "Please speak...".
     */
    @Override
    public void onResult(String result) {
        spokenText = result;
        switch (speechState) {
            case 1:
                checkAnswer(spokenText);
                handler.removeCallbacks(promptRunnable);
                updateVolumeButton();
                micButton.setEnabled(true);
                break;
        }
    }

    /**
     * Nothing happens on finish; results and errors arrive through onResult and onError.
     */
    @Override
    public void onFinished() {

    }

    @Override
    public void onError(String errorText) {
        // Prompt runs at 4000 ms and reset at 4100 ms, so updateVolumeButton reads the prompt text
        // rather than "Please speak..." and re-enables the volume button; swapping the delays
        // would leave it disabled.
        handler.postDelayed(promptRunnable, 4000);
        handler.postDelayed(resetRunnable, 4100);
    }


    /**
     * Scales the level by 20 for the mic button's progress, whose maximum the mic click sets to
     * 100; 3.5 gives 70.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        micButton.setProgressLevel((int) (rmsdB * 20));
    }

    /**
     * Collects missing permissions, here only RECORD_AUDIO. When addPermissionIfMissing returns
     * false, a message is joined from the rationales and shown in a dialog whose OK button sends
     * the request; otherwise the request goes out directly. If nothing is missing, the mic
     * listener is built at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        final List<String> missingPermissions = new ArrayList<String>();
        final List<String> missingRationales = new ArrayList<String>();

        if (!addPermissionIfMissing(missingPermissions, Manifest.permission.RECORD_AUDIO)) {
            missingRationales.add("Require for Speech to text");
        }

        if (missingPermissions.size() > 0) {
            if (missingRationales.size() > 0) {
                // One rationale gives "You need to grant access to Require for Speech to text";
                // any further ones are appended after commas.
                String message = "You need to grant access to " + missingRationales.get(0);
                for (int i = 1; i < missingRationales.size(); i++) {
                    message += ", " + missingRationales.get(i);
                }

                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                                permissionRequestCode);
                    }
                });
            } else {
                final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);
                requestPermissions(permissions, permissionRequestCode);
            }
        } else {
            initMicListener();

        }
    }

    /**
     * Only a reply with this request code whose first result is a grant builds the mic listener
     * and passes it to the adapter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initMicListener();
            adapter.setMicListener(micListener);
        }
    }

    /**
     * Cancel closes the dialog without requesting, so the mic listener stays unset.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Adds the permission to the list when it is not granted, and returns false only then and only
     * when the system reports no rationale should be shown; a granted permission returns true and
     * leaves the list unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Each mic tap builds a new dialog and stores its views in the activity fields, so the speech
     * callbacks and checkAnswer act on the most recently opened dialog.
     */
    public void initMicListener() {
        micListener = new WordAdapter.OnMicClickListener() {
            @Override
            public void onMicClick(final String japanese, final String romaji, final String audioFile) {

                final Dialog dialog = new Dialog(DetailActivity.this);
                dialog.setContentView(R.layout.dialog_mic);
                dialog.setTitle("Learn Japanese");


                // initialising Views;

                japaneseView = dialog.findViewById(R.id.tv_japan);
                romajiView = dialog.findViewById(R.id.tv_pinyin);
                resultView = dialog.findViewById(R.id.tv_result);

                // In the dialog this button only closes it.
                Button checkButton = dialog.findViewById(R.id.btn_check);
                volumeButton = dialog.findViewById(R.id.volume1);
                micButton = dialog.findViewById(R.id.start_japan);

                // initialising data;
                japaneseView.setText(japanese);
                romajiView.setText(romaji);


                checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Plays this word's sample, shows the active icon and keeps the mic disabled until
                // playback completes.
                volumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioStarted = audioPlayer.playAsset(audioFile + "_f.ogg");
                        volumeButton.setBackgroundResource(R.drawable.volume2);
                        micButton.setEnabled(false);

                        // Replaces the listener set in initAudioPlayer, then sets that one again
                        // once this sample completes.
                        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                volumeButton.setBackgroundResource(R.drawable.ic_volume_high_grey600_24dp);
                                micButton.setEnabled(true);
                                initAudioPlayer();
                            }
                        });
                    }
                });
                // The result text becomes "Please speak..." before updateVolumeButton runs, so the
                // volume button is disabled while listening; setting speechState to 1 lets
                // onResult grade the reply.
                micButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeBackground(micButton);
                        micButton.setMaxLevel(100);
                        micButton.setProgressLevel(3);
                        micButton.setPressedColor(Color.GREEN);
                        resultView.setText("Please speak...");
                        updateVolumeButton();
                        micButton.setEnabled(false);
                        SpeechEngineFactory.getInstance().createEngine(SpeechEngineFactory.EngineType.SPEECH_TO_TEXT, DetailActivity.this).start("Hello There", DetailActivity.this);
                        speechState = 1;
                    }
                });
                dialog.show();
            }
        };


    }


    /**
     * Counts the answer correct when the recogniser text contains the dialog's word anywhere,
     * across all lines; for the word "neko", "neku\nneko" matches. On a miss only the first line
     * is shown. A match plays the success sound.
     */
    public void checkAnswer(String answer) {
        String japanese = japaneseView.getText().toString();
        String[] splitted = answer.split("\n");
        String finalAnswer = splitted[0];
        if (answer.contains(japanese)) {
            resultView.setText("YES: " + japanese);
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(getApplicationContext(), R.raw.dung);
            player.start();
        } else {
            resultView.setText("NOT: " + finalAnswer);
        }
    }


    /**
     * Closes the screen directly; the back arrow in onClick routes here too.
     */
    @Override
    public void onBackPressed() {
        finish();

    }

    /**
     * Disables the dialog's volume button only while the result text is exactly "Please speak...";
     * any other text enables it.
     */
    public void updateVolumeButton() {
        resultText = resultView.getText().toString();
        if (resultText.equals("Please speak...")) {
            volumeButton.setEnabled(false);
        } else {
            volumeButton.setEnabled(true);
        }
    }


    /**
     * Sets the mic button's pressed colour whatever view is passed; the mic click sets it to green
     * right after.
     */
    public void changeBackground(View v) {
        micButton.setPressedColor(Color.parseColor("#fffff0"));

    }
}
