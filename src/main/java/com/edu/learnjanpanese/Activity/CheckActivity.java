/*
 * Runs a Japanese practice screen that draws sentences from the temp table of an asset SQLite
 * database and cycles through four randomly chosen exercise kinds: multiple choice with the
 * sentence shown, multiple choice by listening, typed translation, and spoken repetition checked
 * through a speech-to-text callback. onCreate opens the database, reads the category id from
 * shared preferences and calls nextExercise, which picks the kind, loads a sentence through
 * loadQuestion or loadTranslationQuestion, and switches which layouts are visible. Answers are
 * judged in checkChoice, checkTranslation or checkSpokenAnswer, which raise score and lead back to
 * nextExercise through a result dialog or a delayed post. A single Handler schedules the reminder
 * and reset runnables, and once the exercise counter passes 30 a completion dialog offers to reset
 * it.
 */
package com.edu.learnjanpanese.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.learnjanpanese.Utils.CircleButton;
import com.edu.learnjanpanese.Utils.SoundPlayer;
import com.edu.learnjanpanese.Utils.MessageHelper;
import com.edu.learnjanpanese.database.AssetDatabase;
import com.edu.learnjanpanese.speech.SpeechEngineFactory;
import com.edu.learnjanpanese.speech.callback.SpeechCallback;
import com.janpanese.edulearn.R;

import firer.colorpicker.ad.InterstitialAdHelper;

import java.util.ArrayList;
import java.util.Random;

public class CheckActivity extends AppCompatActivity implements View.OnClickListener, SpeechCallback {

    /**
     * Initializes the counters and the four Handler runnables; the -1 values of answerPending and
     * audioPending keep the two reminder runnables silent until onClick sets them to 1.
     */
    public CheckActivity() {
        databaseName = "main.db";
        answerSelected = 0;
        retryCount = 0;
        sentenceNumber = 1;
        score = 0;
        speechRequestCode = 124;

        answerPending = -1;

        audioPending = -1;

        handler = new Handler();
        // Runs 600 ms after a tap on the check button; removing its own callbacks at the end drops
        // any other queued copy of it.
        answerReminder = new Runnable() {
            @Override
            public void run() {
                if (answerPending >= 0) {
                    messageHelper.showMessage("Choose the answer first");
                }

                handler.removeCallbacks(this);
            }
        };

        audioReminder = new Runnable() {
            @Override
            public void run() {
                if (audioPending >= 0) {
                    messageHelper.showMessage("Checking audio");
                }

                handler.removeCallbacks(this);
            }
        };

        // onError posts this 100 ms after micReadyRunnable, so by the time it runs the result text
        // no longer reads "Please speak..." and updateVolumeButton enables the volume button.
        statusUpdater = new Runnable() {
            @Override
            public void run() {
                updateVolumeButton();

                handler.removeCallbacks(this);
            }
        };

        // Returns the microphone to its idle state after a speech error; onResult removes any
        // pending post of it when a result arrives.
        micReadyRunnable = new Runnable() {
            @Override
            public void run() {
                resultText.setText("Touch the microphone to say");

                micButton.setEnabled(true);
                micButton.setMaxLevel(100);
                micButton.setProgressLevel(0);
                micButton.setPressedColor(Color.CYAN);

                resultText.setTextColor(Color.parseColor("#ff7f00"));
            }
        };
       }

    String resultTitle;
    String resultDetail;
    String resultLine;
    private final int speechRequestCode;

    /**
     * Static, so every instance shares it; set to 1 when recognition starts, and onResult acts
     * only while it is 1.
     */
    private static int speechState = -1;

    /**
     * -1 until the first microphone tap (audio) or check tap (answer); the matching reminder
     * runnable shows its message only when the value is zero or more.
     */
    private int audioPending;
    private int answerPending;

    Handler handler;
    Runnable answerReminder;
    Runnable audioReminder;
    Runnable statusUpdater;

    Runnable micReadyRunnable;

    /**
     * 1-based exercise counter advanced by each nextExercise call; once it exceeds 30 the
     * completion dialog appears, and that dialog's reset path sets it back to 1.
     */
    int sentenceNumber;
    /**
     * Correct answers in the current run; shown as score/30 in the completion dialog and turned
     * into a percentage by updateProgress.
     */
    int score;
    int retryCount;
    /**
     * 1 speaking, 2 multiple choice with the sentence shown, 3 typed translation, 4 multiple
     * choice by listening; drawn in nextExercise.
     */
    int exerciseType;
    int answerSelected;
    final String databaseName;

    SQLiteDatabase database;

    MessageHelper messageHelper;

    SharedPreferences prefs;

    TextView titleView;
    Button okButton;

    Button exitButton;

    TextView pointsView;

    /**
     * Position in sentenceIds of the sentence being asked; set to a random position while the ids
     * load.
     */
    int currentIndex;
    Random random;

    ArrayList<String> japaneseDistractors;
    /**
     * Raw list of the column-0 id strings of temp rows; each loadSentences call appends to it, and
     * readers convert entries back with toString().
     */
    ArrayList sentenceIds;
    ArrayList<String> japaneseOptions;
    ArrayList<String> englishDistractors;
    ArrayList<String> englishOptions;
    /**
     * 1 or 2, as described on loadQuestion; checkChoice and the reload button read it to know
     * which language the options are in.
     */
    int questionType;

    /**
     * Audio base name read by loadTranslationQuestion and played by bindAnswerAudio; audioFile is
     * the loadQuestion counterpart.
     */
    String audioFileAlt;

    TextView resultText;
    TextView questionText;
    TextView pronunciationText;
    String categoryId;

    String sentenceId;
    /**
     * englishText, pronunciation, japaneseText, extraInfo and audioFile hold the row read by
     * loadQuestion; checkChoice compares against the two texts and bindQuestionAudio plays
     * audioFile.
     */
    String englishText;
    String pronunciation;
    String japaneseText;
    String extraInfo;
    String audioFile;

    String japaneseDistractor;
    String englishDistractor;

    String selectedAnswer;
    String extraInfoAlt;

    /**
     * Row read by loadTranslationQuestion: answerText is the English answer that checkTranslation
     * compares, and japaneseQuestion is the text shown for the speaking exercise.
     */
    String answerText;
    String romanization;
    String japaneseQuestion;

    RadioButton optionA;
    RadioButton optionB;
    RadioButton optionC;
    RadioButton optionD;

    RadioGroup optionGroup;
    LinearLayout translationLayout;
    LinearLayout micLayout;

    TextView instructionText;
    ProgressBar progressBar;

    ImageView backButton;
    ImageView reloadButton;
    ImageView volumeButton;
    Button checkButton;
    CircleButton micButton;

    Button translateCheckButton;
    EditText translationInput;
    Button micCheckButton;

    /**
     * Plays the correct-answer sound; each success releases the previous instance before creating
     * a new one, so at most one is held.
     */
    MediaPlayer correctPlayer;

    SoundPlayer audioPlayer;
    TextView resultLineView;

    TextView resultTitleView;

    TextView resultDetailView;
    Button nextButton;

    /**
     * findViews must run before any view is touched below; nextExercise then draws the first
     * exercise kind and loads the sentence it shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        database = AssetDatabase.openAssetDatabase(getApplicationContext(), databaseName);
        random = new Random();

        japaneseDistractors = new ArrayList<>();
        englishDistractors = new ArrayList<>();
        englishOptions = new ArrayList<>();
        japaneseOptions = new ArrayList<>();
        sentenceIds = new ArrayList();

        messageHelper = MessageHelper.getInstance(this);

        prefs = this.getApplicationContext().getSharedPreferences(
                "LearnJapanese", Context.MODE_PRIVATE);

        // loadSentences calls equals on this value, so a category_id entry must already be stored;
        // "0" selects every sentence, and any other value filters by category.
        categoryId = prefs.getString("category_id", null);

        findViews();
        micButton.setMaxLevel(100);
        micButton.setPressedColor(Color.GREEN);
        loadQuestion();

        micButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextExercise();
        reloadButton.setOnClickListener(this);
        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);
        micCheckButton.setOnClickListener(this);

        checkButton.setOnClickListener(this);
        translateCheckButton.setOnClickListener(this);

        // chay quang ci
        InterstitialAdHelper.getInstance(this, getString(R.string.facebook_interstitial_id)).show();
    }

    /**
     * Binds the layout's views to fields; every method that uses a view depends on this having
     * run, which is why onCreate calls it first.
     */
    public void findViews() {
        backButton = findViewById(R.id.img_back);
        reloadButton = findViewById(R.id.img_load);

        instructionText = findViewById(R.id.tv);
        pronunciationText = findViewById(R.id.tv_pin);

        questionText = findViewById(R.id.tv_question);
        optionA = findViewById(R.id.btn_A);
        optionB = findViewById(R.id.btn_B);
        optionC = findViewById(R.id.btn_C);
        optionD = findViewById(R.id.btn_D);
        checkButton = findViewById(R.id.btn_check);
        optionGroup = findViewById(R.id.ln_tv);
        translationLayout = findViewById(R.id.ln_et);
        micLayout = findViewById(R.id.ln_mic);
        volumeButton = findViewById(R.id.img_volume);
        micButton = findViewById(R.id.start_japan);

        resultText = findViewById(R.id.tv_result1);
        translationInput = findViewById(R.id.et_english);
        translateCheckButton = findViewById(R.id.btn_check1);
        micCheckButton = findViewById(R.id.btn_check2);
        progressBar = findViewById(R.id.myprogress);
    }

    /**
     * The message decides what OK does. Only the exact back-press text "Do you want to
     * continue???" keeps score and counter. The 30-sentence text ends with those words but is not
     * equal to them, so it resets score to 0 and sentenceNumber to 1. Both paths then call
     * nextExercise, and Exit closes the activity.
     */
    public void showCompletionDialog(final String message) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_result);
        dialog.setTitle("Congratulations");
        okButton = dialog.findViewById(R.id.btn_OK);
        exitButton = dialog.findViewById(R.id.btn_Exit);
        pointsView = dialog.findViewById(R.id.tv_point);
        titleView = dialog.findViewById(R.id.tv_title);

        titleView.setText(message);
        // Score is shown out of a fixed 30, the length of one run counted by sentenceNumber.
        pointsView.setText(String.valueOf(score) + "/30");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (message.equals("Do you want to continue???")) {
                    dialog.dismiss();
                    nextExercise();
                } else {
                    dialog.dismiss();
                    // Reset before nextExercise, so its increment makes sentenceNumber 2, the same
                    // value a fresh start reaches after onCreate.
                    score = 0;
                    sentenceNumber = 1;
                    nextExercise();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Routes every registered view. The four option buttons share one path that records the text,
     * paints the button and judges it at once, so the check button only schedules a reminder.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();

        } else if (v.getId() == R.id.img_load) {
            // This instruction text identifies exercise types 2 and 4. There the reload button
            // rebuilds and reshuffles the options for the same sentence, because currentIndex is
            // unchanged; in the other types it moves to a new exercise.
            if (instructionText.getText().toString().equals("Choose the sentence you hear")) {
                if (questionType == 1) {
                    showEnglishOptions();
                } else {
                    showJapaneseOptions();
                }

            } else {
                nextExercise();
            }


        } else if (v.getId() == R.id.btn_A) {
            // The tap is judged immediately; answerSelected is set to 1 before changeButton so
            // that it paints the green style.
            selectedAnswer = optionA.getText().toString();
            answerSelected = 1;
            changeButton(v);
            checkChoice(selectedAnswer);

        } else if (v.getId() == R.id.btn_B) {

            selectedAnswer = optionB.getText().toString();
            answerSelected = 1;
            changeButton(v);
            checkChoice(selectedAnswer);

        } else if (v.getId() == R.id.btn_C) {
            selectedAnswer = optionC.getText().toString();
            answerSelected = 1;
            changeButton(v);
            checkChoice(selectedAnswer);
        } else if (v.getId() == R.id.btn_D) {
            selectedAnswer = optionD.getText().toString();
            answerSelected = 1;
            changeButton(v);
            checkChoice(selectedAnswer);
        } else if (v.getId() == R.id.btn_check1) {
            checkTranslation();

        } else if (v.getId() == R.id.btn_check2) {
            // In the speaking exercise this button moves to the next exercise without scoring.
            nextExercise();

        } else if (v.getId() == R.id.btn_check) {
            // answerPending becomes non-negative, so the reminder shows its message; removing
            // earlier posts first means quick repeated taps produce a single message 600 ms after
            // the last one.
            answerPending = 1;
            handler.removeCallbacks(answerReminder);
            handler.postDelayed(answerReminder, 600L);

        } else if (v.getId() == R.id.start_japan) {
            // Without a network, isNetworkAvailable shows a toast and the tap does nothing else.
            boolean networkAvailable = isNetworkAvailable();
            if (networkAvailable) {

                micButton.setMaxLevel(100);
                micButton.setProgressLevel(3);
                micButton.setPressedColor(Color.GREEN);
                // The text must read "Please speak..." before updateVolumeButton runs, because
                // that method disables the volume button by matching this exact string.
                resultText.setText("Please speak...");


                updateVolumeButton();
                // The microphone stays disabled until onResult, or micReadyRunnable after an
                // error, enables it again.
                micButton.setEnabled(false);

                // Results, errors and level changes come back through this activity's
                // SpeechCallback methods.
                SpeechEngineFactory.getInstance().createEngine(SpeechEngineFactory.EngineType.SPEECH_TO_TEXT, this)
                        .start("Hello There", this);

                speechState = 1;

                // A "Checking audio" message follows 600 ms later through audioReminder.
                audioPending = 1;
                handler.removeCallbacks(audioReminder);
                handler.postDelayed(audioReminder, 600L);

            }

        }
    }

    /**
     * Replaces the volume button's listener so that it plays the asset named audioFile + "_f.ogg"
     * from the loadQuestion row; for a base name "a12" it plays "a12_f.ogg". The icon switches to
     * volume2 during playback, switches back on completion, and the completion listener it set is
     * then cleared.
     */
    public void bindQuestionAudio() {
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                audioPlayer = SoundPlayer.getInstance(CheckActivity.this);
                audioPlayer.playAsset(audioFile + "_f.ogg");

                volumeButton.setBackgroundResource(R.drawable.volume2);
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        volumeButton.setBackgroundResource(R.drawable.ic_volume_high_grey600_24dp);
                        audioPlayer.setOnCompletionListener(null);
                    }
                });
            }
        });
    }


    /**
     * Works like bindQuestionAudio but plays audioFileAlt from loadTranslationQuestion, and it
     * also keeps the microphone disabled from the start of playback until completion.
     */
    public void bindAnswerAudio() {
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                audioPlayer = SoundPlayer.getInstance(CheckActivity.this);
                audioPlayer.playAsset(audioFileAlt + "_f.ogg");

                volumeButton.setBackgroundResource(R.drawable.volume2);
                micButton.setEnabled(false);
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        volumeButton.setBackgroundResource(R.drawable.ic_volume_high_grey600_24dp);
                        micButton.setEnabled(true);

                        audioPlayer.setOnCompletionListener(null);
                    }
                });
            }
        });
    }

    /**
     * Appends column 0 of every temp row in categoryId to sentenceIds. After each append it draws
     * currentIndex over the current size, so only the last draw, over the full list, counts. For
     * example, three rows into an empty list end with currentIndex in 0..2. With no matching rows
     * and an empty list, currentIndex keeps its old value and the caller's sentenceIds.get has no
     * element to read.
     */
    public void loadSentenceIdsByCategory() {

        Cursor cursor = database.rawQuery("Select * from temp where category_id== ?", new String[]{categoryId});

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            sentenceId = cursor.getString(0);
            sentenceIds.add(sentenceId);
            currentIndex = random.nextInt(sentenceIds.size());

        }
        cursor.close();

    }

    /**
     * Same as loadSentenceIdsByCategory, but over every temp row without the category filter.
     */
    public void loadAllSentenceIds() {

        Cursor cursor = database.rawQuery("Select * from temp", null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            sentenceId = cursor.getString(0);
            sentenceIds.add(sentenceId);
            currentIndex = random.nextInt(sentenceIds.size());

        }
        cursor.close();
    }

    /**
     * Collects column 2 (English) and column 4 (Japanese) of every row whose _id differs from the
     * picked id. These lists are the pool for the wrong options.
     */
    public void loadDistractors() {

        // Reads the id at currentIndex, so loadSentences must already have set it.
        String tempIndex = sentenceIds.get(currentIndex).toString();

        database = AssetDatabase.openAssetDatabase(getApplicationContext(), databaseName);
        Cursor cursor = database.rawQuery("Select * from temp where _id!= ?", new String[]{tempIndex});

        // Cleared first so each call holds only rows other than the current id, unlike
        // sentenceIds, which keeps growing.
        japaneseDistractors.clear();
        englishDistractors.clear();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            englishDistractor = cursor.getString(2);
            japaneseDistractor = cursor.getString(4);

            japaneseDistractors.add(japaneseDistractor);
            englishDistractors.add(englishDistractor);

        }
        cursor.close();
    }

    /**
     * Type 1 shows the Japanese sentence and asks for the English one; type 2 does the reverse.
     * Each is picked with probability 1/2.
     */
    public void loadQuestion() {
        Integer[] questions = {1, 2};
        questionType = questions[random.nextInt(questions.length)];

        // loadSentences sets currentIndex, and the id lookup below depends on it.
        loadSentences();
        String tempIndex = sentenceIds.get(currentIndex).toString();

        database = AssetDatabase.openAssetDatabase(getApplicationContext(), databaseName);
        // Options are built inside the loop, after the fields are set, because the option builders
        // append englishText or japaneseText as the correct option.
        Cursor cursor = database.rawQuery("Select * from temp where _id== ?", new String[]{tempIndex});

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            // Columns as read here: 2 English, 3 pronunciation, 4 Japanese, 5 extra info, 6 audio
            // base name.
            englishText = cursor.getString(2);
            pronunciation = cursor.getString(3);
            japaneseText = cursor.getString(4);
            extraInfo = cursor.getString(5);
            audioFile = cursor.getString(6);

            // Type 1 shows Japanese and offers English options; type 2 shows English and offers
            // Japanese options, and checkChoice compares against the matching field.
            if (questionType == 1) {

                questionText.setText(japaneseText);
                pronunciationText.setText(pronunciation);
                showEnglishOptions();
            } else {
                questionText.setText(englishText);
                pronunciationText.setText(pronunciation);
                showJapaneseOptions();
            }
        }
        cursor.close();
    }

    /**
     * Loads a new random sentence into the alternate fields used by exercise types 1 and 3 and
     * shows its Japanese text with romanization. It also calls showJapaneseOptions, which builds
     * options from the japaneseText set by loadQuestion, although both exercise types that call
     * this hide the option group.
     */
    public void loadTranslationQuestion() {

        loadSentences();
        String tempIndex = sentenceIds.get(currentIndex).toString();

        database = AssetDatabase.openAssetDatabase(getApplicationContext(), databaseName);
        Cursor cursor = database.rawQuery("Select * from temp where _id== ?", new String[]{tempIndex});

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            answerText = cursor.getString(2);
            romanization = cursor.getString(3);
            japaneseQuestion = cursor.getString(4);
            extraInfoAlt = cursor.getString(5);
            audioFileAlt = cursor.getString(6);

            questionText.setText(japaneseQuestion);
            pronunciationText.setText(romanization);
            showJapaneseOptions();
        }
        cursor.close();

    }

    /**
     * Builds four options: three wrong ones from japaneseDistractors, with japaneseText appended
     * last as the correct one. It draws three distinct indexes and then forces index 3 into the
     * set; for draws {7, 1, 4} and positionToAdd 1 the set becomes {7, 3, 4}. The loop needs at
     * least three distractors to end, and reading index 3 needs at least four.
     */
    public void buildJapaneseOptions() {

        loadDistractors();
        ArrayList<Integer> randomIndexes = new ArrayList<>();


        // Loops until three distinct indexes are held; a size of 2 or less means fewer than three
        // so far.
        while (randomIndexes.size() <= 2) {
            int tmpIndex = random.nextInt(japaneseDistractors.size());
            if (!randomIndexes.contains(tmpIndex)) {
                randomIndexes.add(tmpIndex);

            }
        }
        if (!randomIndexes.contains(3)) {
            int positionToAdd = random.nextInt(randomIndexes.size());
            randomIndexes.set(positionToAdd, 3);
        }
        String distractor1 = japaneseDistractors.get(randomIndexes.get(0));
        String distractor2 = japaneseDistractors.get(randomIndexes.get(1));
        String distractor3 = japaneseDistractors.get(randomIndexes.get(2));

        japaneseOptions.clear();
        japaneseOptions.add(distractor1);
        japaneseOptions.add(distractor2);
        japaneseOptions.add(distractor3);
        japaneseOptions.add(japaneseText);


    }

    /**
     * English counterpart of buildJapaneseOptions, with the same size requirements on the
     * distractor list.
     */
    public void buildEnglishOptions() {

        loadDistractors();
        ArrayList<Integer> randomIndexes = new ArrayList<>();


        while (randomIndexes.size() <= 2) {
            int tmpIndex = random.nextInt(englishDistractors.size());
            if (!randomIndexes.contains(tmpIndex)) {
                randomIndexes.add(tmpIndex);
            }
        }
        if (!randomIndexes.contains(3)) {
            int positionToAdd = random.nextInt(randomIndexes.size());
            randomIndexes.set(positionToAdd, 3);
        }
        String distractor1 = englishDistractors.get(randomIndexes.get(0));
        String distractor2 = englishDistractors.get(randomIndexes.get(1));
        String distractor3 = englishDistractors.get(randomIndexes.get(2));

        englishOptions.clear();
        englishOptions.add(distractor1);
        englishOptions.add(distractor2);
        englishOptions.add(distractor3);
        // The correct English text is always last here; showEnglishOptions moves it to a random
        // button.
        englishOptions.add(englishText);

    }


    /**
     * Draws a permutation of 0 to 3 and assigns the options through it. With randomIndexes [2, 0,
     * 3, 1], A gets option 2, B option 0, C option 3 (the correct englishText) and D option 1. The
     * loop ends only because buildEnglishOptions leaves at least four entries.
     */
    public void showEnglishOptions() {
        buildEnglishOptions();
        ArrayList<Integer> randomIndexes = new ArrayList<>();

        // Randomize where the correct answer is shown

        while (randomIndexes.size() <= 3) {
            int tmpIndex = random.nextInt(englishOptions.size());
            if (!randomIndexes.contains(tmpIndex)) {
                randomIndexes.add(tmpIndex);
            }

        }

        optionB.setText(englishOptions.get(randomIndexes.get(1)));

        optionC.setText(englishOptions.get(randomIndexes.get(2)));

        optionD.setText(englishOptions.get(randomIndexes.get(3)));

        optionA.setText(englishOptions.get(randomIndexes.get(0)));


    }

    /**
     * Japanese counterpart of showEnglishOptions; it places japaneseText, held at index 3, on a
     * random button.
     */
    public void showJapaneseOptions() {
        buildJapaneseOptions();
        ArrayList<Integer> randomIndexes = new ArrayList<>();

        // Randomize where the correct answer appears.
        while (randomIndexes.size() <= 3) {
            int tmpIndex = random.nextInt(japaneseOptions.size());
            if (!randomIndexes.contains(tmpIndex)) {
                randomIndexes.add(tmpIndex);
            }
        }

        optionB.setText(japaneseOptions.get(randomIndexes.get(1)));

        optionC.setText(japaneseOptions.get(randomIndexes.get(2)));

        optionD.setText(japaneseOptions.get(randomIndexes.get(3)));

        optionA.setText(japaneseOptions.get(randomIndexes.get(0)));

    }

    /**
     * Compares the tapped text exactly with the correct field for the current questionType:
     * englishText for type 1, japaneseText for type 2. Both outcomes fill the three result
     * strings, clear the radio selection and open the result dialog; only a match plays the sound
     * and raises score.
     */
    public void checkChoice(String selectedAnswer) {
        if (questionType == 1) {
            if (selectedAnswer.equals(englishText)) {

                resultTitle = "Correct";
                resultDetail = "The correct answer is:" + englishText;
                resultLine = "Yes:" + selectedAnswer;
                // The previous player is released before a new one is created, so repeated correct
                // answers do not leave several players allocated.
                if (correctPlayer != null) {
                    correctPlayer.release();
                }
                correctPlayer = MediaPlayer.create(this, R.raw.dung);
                correctPlayer.start();
                optionGroup.clearCheck();
                showResultDialog();
                // score rises after the dialog is built; the order has no effect because the
                // dialog shows only the result strings, not the score.
                score++;

            } else {
                resultTitle = "Incorrect";
                resultDetail = "The correct answer is:" + englishText;
                resultLine = "Not:" + selectedAnswer;
                optionGroup.clearCheck();
                showResultDialog();

            }
        } else {

            if (selectedAnswer.equals(japaneseText)) {
                resultTitle = "Correct";
                resultDetail = "The correct answer is: " + japaneseText;
                resultLine = "Yes:" + selectedAnswer;
                if (correctPlayer != null) {
                    correctPlayer.release();
                }
                correctPlayer = MediaPlayer.create(this, R.raw.dung);
                correctPlayer.start();
                optionGroup.clearCheck();
                showResultDialog();
                score++;
            } else {
                resultTitle = "Incorrect";
                resultDetail = "The correct answer is:" + japaneseText;
                resultLine = "Not:" + selectedAnswer;
                optionGroup.clearCheck();
                showResultDialog();
            }
        }

    }

    /**
     * Paints the tapped option green and gives the check button its green style when
     * answerSelected is 1, and uses grey styles otherwise; every caller shown sets it to 1 first.
     */
    public void changeButton(View v) {

        if (answerSelected == 1) {
            v.setBackgroundColor(Color.parseColor("#00bf00"));
            checkButton.setBackgroundResource(R.drawable.btn_style_check_green);

        } else {
            v.setBackgroundColor(Color.parseColor("#cccccc"));
            checkButton.setBackgroundResource(R.drawable.btn_style_check);

        }
    }

    /**
     * Draws exercise types 1 to 4 with equal chance. Types 2 and 4 load through loadQuestion and
     * bindQuestionAudio; types 1 and 3 load through loadTranslationQuestion and bindAnswerAudio.
     * Every type then refreshes the progress bar and advances sentenceNumber. Starting at 1, the
     * 30th call makes it 31 and opens the completion dialog on top of the new exercise.
     */
    public void nextExercise() {
        //Determines whether the exercise will be multiple-choice, translation, or pronunciation.
        Integer[] questions = {1, 2, 3, 4};
        exerciseType = questions[random.nextInt(questions.length)];
        // Reset so that the green style left by changeButton does not carry over.
        checkButton.setBackgroundResource(R.drawable.btn_style_check);

        if (exerciseType == 2) {

            loadQuestion();

            // Types 2 and 4 reset the option backgrounds because changeButton leaves the tapped
            // option green.
            optionA.setBackgroundColor(Color.parseColor("#cccccc"));
            optionB.setBackgroundColor(Color.parseColor("#cccccc"));
            optionC.setBackgroundColor(Color.parseColor("#cccccc"));
            optionD.setBackgroundColor(Color.parseColor("#cccccc"));
            optionGroup.clearCheck();
            // The reload button tests this exact text to recognize types 2 and 4.
            instructionText.setText("Choose the sentence you hear");
            optionGroup.setVisibility(View.VISIBLE);
            translationLayout.setVisibility(View.GONE);
            micLayout.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
            translateCheckButton.setVisibility(View.GONE);
            micCheckButton.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            pronunciationText.setVisibility(View.VISIBLE);
            bindQuestionAudio();

        } else if (exerciseType == 3) {
            loadTranslationQuestion();
            // Cleared so the previous typed answer does not remain.
            translationInput.setText("");
            translationInput.setHint("Type the translation here");
            instructionText.setText("Translate this sentence");
            optionGroup.setVisibility(View.GONE);
            translationLayout.setVisibility(View.VISIBLE);
            micLayout.setVisibility(View.GONE);
            translateCheckButton.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.GONE);
            micCheckButton.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            pronunciationText.setVisibility(View.VISIBLE);
            bindAnswerAudio();

        } else if (exerciseType == 1) {
            loadTranslationQuestion();
            instructionText.setText("Speak this sentence exactly");
            // Matches the idle text that micReadyRunnable sets, so updateVolumeButton leaves the
            // volume button enabled.
            resultText.setText("Touch the microphone to say");
            optionGroup.setVisibility(View.GONE);
            translationLayout.setVisibility(View.GONE);
            micLayout.setVisibility(View.VISIBLE);
            micCheckButton.setVisibility(View.VISIBLE);
            translateCheckButton.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            pronunciationText.setVisibility(View.VISIBLE);
            bindAnswerAudio();

        } else if (exerciseType == 4) {
            loadQuestion();
            optionA.setBackgroundColor(Color.parseColor("#cccccc"));
            optionB.setBackgroundColor(Color.parseColor("#cccccc"));
            optionC.setBackgroundColor(Color.parseColor("#cccccc"));
            optionD.setBackgroundColor(Color.parseColor("#cccccc"));
            optionGroup.clearCheck();
            instructionText.setText("Choose the sentence you hear");
            // Replaces the sentence loadQuestion put here, and the pronunciation is hidden below,
            // so only the volume button's audio conveys the sentence.
            questionText.setText("<---- Click to play sound");
            optionGroup.setVisibility(View.VISIBLE);
            translationLayout.setVisibility(View.GONE);
            micLayout.setVisibility(View.GONE);
            checkButton.setVisibility(View.VISIBLE);
            translateCheckButton.setVisibility(View.GONE);
            micCheckButton.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
            pronunciationText.setVisibility(View.GONE);


            bindQuestionAudio();


        }
        // updateProgress runs before the counter moves; it reads only score.
        updateProgress();
        sentenceNumber++;
        if (sentenceNumber > 30) {
            showCompletionDialog("You have completed 30 sentences!Do you want to continue???");

        }
    }

    /**
     * Shows resultTitle, resultDetail and resultLine, which the caller must set first. The back
     * key and outside touches cannot cancel the dialog, so Next is the only way out, and it starts
     * the next exercise before dismissing.
     */
    public void showResultDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_notification1);
        resultTitleView = dialog.findViewById(R.id.txt1);
        resultDetailView = dialog.findViewById(R.id.txt2);
        resultLineView = dialog.findViewById(R.id.txt3);

        resultTitleView.setText(resultTitle);
        resultDetailView.setText(resultDetail);
        resultLineView.setText(resultLine);

        nextButton = dialog.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exerciseType here still belongs to the finished exercise, since nextExercise has
                // not drawn a new one yet.
                if (exerciseType == 2) {
                    optionGroup.clearCheck();
                    nextExercise();
                } else {
                    nextExercise();
                }

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns false, with a long toast, when there is no active network or it is not connected;
     * otherwise it returns true.
     */
    public boolean isNetworkAvailable() {
        boolean bool = true;
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(getApplicationContext(), "No internet connect", Toast.LENGTH_LONG).show();
            bool = false;
        }
        return bool;
    }


    /**
     * Counts the answer correct when the recognized text contains the text currently shown in
     * questionText, so extra words around it still pass; in the speaking exercise that text is
     * japaneseQuestion. Either way the next exercise starts 1000 ms later without a dialog.
     */
    public void checkSpokenAnswer(String spokenText){
        if (spokenText.contains(questionText.getText().toString())) {
            resultText.setText("Yes:"+spokenText);
            if (correctPlayer != null) {
                correctPlayer.release();
            }
            correctPlayer = MediaPlayer.create(this, R.raw.dung);
            correctPlayer.start();
            score++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextExercise();
                }
            }, 1000);
        } else {
            // Only the first line of a multi-line result is shown; for "abc\ndef" the text becomes
            // "Not: abc".
            String[] temp = spokenText.split("\n");
            spokenText = temp[0];
            resultText.setText("Not: " + spokenText);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextExercise();
                }
            }, 1000);

        }
    }

    public void checkTranslation() {
        String inputTranslation = translationInput.getText().toString().toLowerCase().trim();
        String answerTranslation = answerText.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "");
        inputTranslation = inputTranslation.replaceAll("[^a-zA-Z0-9]", "");
        // This replacement runs after answerTranslation is computed, so it changes only the answer
        // text shown in the dialog, not the comparison.
        answerText = answerText.replace("colour", "color");

        if (inputTranslation.equals(answerTranslation)) {
            resultTitle = "Correct";
            resultDetail = "The correct answer is: " + answerText;
            resultLine = "Yes:"+translationInput.getText().toString();
            if (correctPlayer != null) {
                correctPlayer.release();
            }
            correctPlayer = MediaPlayer.create(this, R.raw.dung);
            correctPlayer.start();
            score++;
            showResultDialog();
        } else {
            resultTitle = "Incorrect";
            resultDetail = "The correct answer is: " + answerText;
            resultLine = "No:"+translationInput.getText().toString();
            showResultDialog();

        }

    }


    /**
     * Keeps the recognized text in resultDetail. While speechState is 1 it judges the text,
     * cancels any pending micReadyRunnable from an earlier error and enables the microphone;
     * updateVolumeButton then sees the Yes or Not text set by checkSpokenAnswer and enables the
     * volume button.
     */
    @Override
    public void onResult(String spokenText) {
        this.resultDetail = spokenText;
        switch (speechState) {
            case 1:

                checkSpokenAnswer(spokenText);

                handler.removeCallbacks(micReadyRunnable);
                updateVolumeButton();
                micButton.setEnabled(true);

                break;
        }
    }

    @Override
    public void onFinished() {
        Toast.makeText(this, "Done ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the microphone after 3900 ms and the volume button 100 ms later, so statusUpdater
     * reads the idle text that micReadyRunnable has just set and updateVolumeButton enables the
     * button.
     */
    @Override
    public void onError(String errorMessage) {
        handler.postDelayed(micReadyRunnable, 3900);
        handler.postDelayed(statusUpdater, 4000);

    }


    /**
     * Scales the reported level by 30 against the max level of 100 set elsewhere; a level of 2.5
     * gives 75.
     */
    @Override
    public void onRmsChanged(float v) {
        micButton.setProgressLevel((int) (v * 30f));
    }


    /**
     * Category "0" loads every sentence id, and any other id loads only that category; both paths
     * append to sentenceIds and set currentIndex.
     */
    public void loadSentences() {
        if (categoryId.equals("0")) {
            loadAllSentenceIds();

        } else {
            loadSentenceIdsByCategory();
        }
    }

    /**
     * Back does not leave directly: it shows the continue dialog, whose OK keeps score and counter
     * and whose Exit finishes the activity.
     */
    @Override
    public void onBackPressed() {
        showCompletionDialog("Do you want to continue???");
    }

    /**
     * Converts score to a percent of 30 and colors the bar red from 50 percent. Score 15 gives
     * 50.0 and red; score 14 gives about 46.67, teal, and progress 46 after the int cast. The
     * drawable's bounds are read before the color filter change and set back after it.
     */
    public void updateProgress() {
        float percent = (float) ((score) / 30.00 * 100.00);
        getResources();
        Rect bounds = progressBar.getProgressDrawable().getBounds();

        if (percent >= 50f) {
            progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#22807c"), PorterDuff.Mode.SRC_IN);
        }
        progressBar.getProgressDrawable().setBounds(bounds);

        progressBar.setProgress((int) percent);
    }

    String promptText;

    /**
     * Disables the volume button only while the result text reads exactly "Please speak...", so
     * audio cannot be started during recognition; any other text enables it.
     */
    public void updateVolumeButton() {
        promptText = resultText.getText().toString();
        if (promptText.equals("Please speak...")) {
            volumeButton.setEnabled(false);

        } else {
            volumeButton.setEnabled(true);
        }

    }
}
