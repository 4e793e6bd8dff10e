/*
 * Drives the quiz screen reached from the Greetings word list, and picks each exercise by feeding
 * scripted values into the screen's Random field. Each test queues an exercise kind (and, for
 * kinds 2 and 4, a question type) and presses the button that sets up the next exercise. It then
 * reads the views, the latest dialog, the score and sentenceNumber. Answers are checked against
 * the temp table: answerTo maps a shown English or Japanese text to the other side of its row.
 * Speech, sound and network behaviour are checked through Robolectric shadows.
 */
package com.edu.learnjanpanese.Activity;

import static com.edu.learnjanpanese.Ui.idle;
import static com.edu.learnjanpanese.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.edu.learnjanpanese.PlayedSounds;
import com.edu.learnjanpanese.Ui;
import com.janpanese.edulearn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class QuizScreenTest {
    /**
     * The option buttons in A to D order; options() and option() rely on a button's index here
     * matching its position in the options list.
     */
    static final int[] OPTIONS = {R.id.btn_A, R.id.btn_B, R.id.btn_C, R.id.btn_D};
    CheckActivity quiz;
    /**
     * Handed to the screen in start(), so the queue that exercise() fills is what the screen draws
     * from.
     */
    Steered random = new Steered();

    /** The screen's own Random, with the exercise kind (and question type) of the next exercise set. */
    static class Steered extends Random {
        /**
         * Values here are returned before the seeded sequence, first in first out, exactly as
         * queued and with no check against the bound.
         */
        final ArrayDeque<Integer> script = new ArrayDeque<>();

        Steered() {
            // A fixed seed makes unscripted draws repeat from run to run.
            super(3);
        }

        @Override
        public int nextInt(int bound) {
            return script.isEmpty() ? super.nextInt(bound) : script.poll();
        }
    }

    /** From the app's start: the Greetings tile, then the word list's check button. */
    @Before
    public void start() throws Exception {
        Activity main = Ui.start();
        DetailActivity words = Ui.open(main, "Greetings", DetailActivity.class);
        words.findViewById(R.id.btn_check).performClick();
        quiz = Ui.next(words, CheckActivity.class);
        // Swapped in after the screen exists, so any draws made while it started come from its own
        // Random; only later exercises follow the script.
        quiz.random = random;
    }

    /** Starts an exercise of the given kind; kinds 2 and 4 also take a question type. */
    void exercise(int kind, Integer... questionType) {
        // Queued zero-based because nextInt(bound) yields 0 to bound-1: exercise(2, 1) queues 1
        // and then 0, the kind before the question type.
        random.script.add(kind - 1);
        for (int type : questionType) {
            random.script.add(type - 1);
        }
        // The click sets up the next exercise, which consumes the queued values; the tests also
        // rely on sentenceNumber growing by one per click.
        quiz.findViewById(R.id.btn_check2).performClick();
    }

    String shown(int id) {
        return text(quiz.getWindow().getDecorView(), id);
    }

    /** The other side of the row whose English or Japanese the question shows. */
    String answerTo(String question) {
        // The value is bound twice because the question may be either side of the row; word holds
        // that row's english and then its japanese.
        String[] word = Ui.query(quiz, "select english, japanese from temp where english = ? or japanese = ?",
                question, question);
        // For example, a question of "Thank you" gives ありがとうございます, and that Japanese gives back
        // "Thank you".
        return word[0].equals(question) ? word[1] : word[0];
    }

    List<String> options() {
        List<String> texts = new ArrayList<>();
        for (int id : OPTIONS) {
            texts.add(shown(id));
        }
        return texts;
    }

    View option(String text) {
        // If no button shows the text, indexOf gives -1 and the array lookup throws, which fails
        // the test.
        return quiz.findViewById(OPTIONS[options().indexOf(text)]);
    }

    static String dialogText(int id) {
        // Reads from the most recently created dialog, so it must be called after the action that
        // opened it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void choiceOptionsHoldTheAnswerOnceAndThreeOtherWords() {
        // Sixty rounds, alternating question types 1 and 2 through i % 2, cover many picks of the
        // seeded generator.
        for (int i = 0; i < 60; i++) {
            exercise(2, 1 + i % 2);
            String answer = answerTo(shown(R.id.tv_question));
            List<String> options = options();
            // The option list is used as the failure message, so a miss shows all four texts.
            assertEquals(options.toString(), 1, Collections.frequency(options, answer));
            // Four distinct texts means no option repeats, whether answer or distractor.
            assertEquals(4, options.stream().distinct().count());
            for (String other : options) {
                // Each option is resolved against the temp table, which ties every option to a
                // stored word.
                answerTo(other);
            }
        }
    }

    @Test
    public void choiceIsGradedOnTapAndNextMovesOn() {
        exercise(2, 2);
        String question = shown(R.id.tv_question);
        String answer = answerTo(question);
        option(answer).performClick();

        // A right choice raises the score to 1; this message has a space after the colon, unlike
        // the one for a wrong choice asserted below.
        assertEquals("Correct", dialogText(R.id.txt1));
        assertEquals("The correct answer is: " + answer, dialogText(R.id.txt2));
        assertEquals(1, quiz.score);

        exercise(2, 1);
        String right = answerTo(shown(R.id.tv_question));
        // Any option other than the answer serves as the wrong pick.
        String wrong = options().stream().filter(o -> !o.equals(right)).findFirst().get();
        option(wrong).performClick();
        assertEquals("Incorrect", dialogText(R.id.txt1));
        assertEquals("The correct answer is:" + right, dialogText(R.id.txt2));
        // A wrong choice leaves the score at 1.
        assertEquals(1, quiz.score);

        int before = quiz.sentenceNumber;
        // The dialog's Next button advances sentenceNumber by exactly one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        assertEquals(before + 1, quiz.sentenceNumber);
    }

    @Test
    public void soundOnlyChoiceHidesThePronunciationAndPlaysTheSentence() throws Exception {
        // Kind 4 with question type 1 is the sound-only choice: the pronunciation line is hidden
        // and a prompt replaces the question.
        exercise(4, 1);
        assertEquals(View.GONE, quiz.findViewById(R.id.tv_pin).getVisibility());
        assertEquals("<---- Click to play sound", shown(R.id.tv_question));

        quiz.findViewById(R.id.img_volume).performClick();
        // englishText is the screen's current English, used to find the row's audio name; the
        // expected file is that name plus _f.ogg.
        String audio = Ui.query(quiz, "select audio from temp where english = ?", quiz.englishText)[0];
        // Exactly one entry, so the click plays no other sound.
        assertEquals(Arrays.asList(PlayedSounds.asset(quiz, audio + "_f.ogg")), PlayedSounds.played);
    }

    @Test
    public void typedTranslationIgnoresCaseSpacesAndPunctuation() {
        exercise(3);
        String english = answerTo(shown(R.id.tv_question));
        EditText input = quiz.findViewById(R.id.et_english);
        // For example, "Thank you" becomes " THANK - YOU!!", and it is still graded correct
        // despite the case, the outer spaces, the dash and the exclamation marks.
        input.setText(" " + english.toUpperCase().replace(" ", " - ") + "!!");
        quiz.findViewById(R.id.btn_check1).performClick();
        assertEquals("Correct", dialogText(R.id.txt1));
        assertEquals(1, quiz.score);

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        exercise(3);
        ((EditText) quiz.findViewById(R.id.et_english)).setText("something else");
        quiz.findViewById(R.id.btn_check1).performClick();
        assertEquals("Incorrect", dialogText(R.id.txt1));
        // A wrong typed answer leaves the score at 1.
        assertEquals(1, quiz.score);
    }

    @Test
    public void spokenAnswerIsGradedFromRecognitionAndTheNextExerciseFollows() {
        exercise(1);
        String japanese = shown(R.id.tv_question);
        // The mic starts recognition in Japanese and shows the listening prompt.
        quiz.findViewById(R.id.start_japan).performClick();
        assertEquals("Please speak...", shown(R.id.tv_result1));
        assertEquals("ja", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The heard phrase holds the shown Japanese after a filler, which still counts as correct;
        // the result line echoes the whole phrase plus a newline.
        Ui.say("えー、" + japanese);
        assertEquals("Yes:えー、" + japanese + "\n", shown(R.id.tv_result1));
        assertEquals(1, quiz.score);
        int before = quiz.sentenceNumber;
        // Queues kind 1 for the exercise the screen starts by itself after a correct spoken
        // answer; one second of idle time is enough for it to start.
        random.script.add(0);
        idle(1000);
        assertEquals(before + 1, quiz.sentenceNumber);

        quiz.findViewById(R.id.start_japan).performClick();
        // With two wrong phrases heard, only the first is shown after "Not: ", and the score does
        // not change.
        Ui.say("ちがう", "べつ");
        assertEquals("Not: ちがう", shown(R.id.tv_result1));
        assertEquals(1, quiz.score);
    }

    @Test
    public void recognitionErrorResetsTheMicAbout4sLater() {
        exercise(1);
        quiz.findViewById(R.id.start_japan).performClick();
        // After a recognition error the mic is still disabled at 3.8 s; by 4 s the prompt is back
        // and both mic and speaker are enabled.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        idle(3800);
        assertFalse(quiz.findViewById(R.id.start_japan).isEnabled());
        idle(200);
        assertEquals("Touch the microphone to say", shown(R.id.tv_result1));
        assertTrue(quiz.findViewById(R.id.start_japan).isEnabled());
        assertTrue(quiz.findViewById(R.id.img_volume).isEnabled());
    }

    @Test
    public void withoutANetworkTheMicSaysSoAndStartsNothing() {
        exercise(1);
        shadowOf(quiz.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clears the recognizer recorded by earlier steps, so the null check below proves this
        // click created none.
        ShadowSpeechRecognizer.reset();
        quiz.findViewById(R.id.start_japan).performClick();

        assertEquals("No internet connect", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The listening prompt never appears, because no recognition started.
        assertNotEquals("Please speak...", shown(R.id.tv_result1));
    }

    int progressColor() {
        ProgressBar bar = quiz.findViewById(R.id.myprogress);
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        // The colour is read from the filter on the first layer of the progress drawable.
        return ((PorterDuffColorFilter) layers.getDrawable(0).getColorFilter()).getColor();
    }

    @Test
    public void progressShowsTheScoreOutOf30AndTurnsRedFrom15() {
        // Progress is the score out of 30 as a truncated percent, set when the next exercise
        // starts: 14 * 100 / 30 = 46 and not red; 15 gives 50 and red.
        quiz.score = 14;
        exercise(3);
        assertEquals(46, ((ProgressBar) quiz.findViewById(R.id.myprogress)).getProgress());
        assertNotEquals(Color.RED, progressColor());
        quiz.score = 15;
        exercise(3);
        assertEquals(50, ((ProgressBar) quiz.findViewById(R.id.myprogress)).getProgress());
        assertEquals(Color.RED, progressColor());
    }

    @Test
    public void backAsksToContinueWithoutAReset() {
        quiz.score = 5;
        int before = quiz.sentenceNumber;
        // Back shows the score out of 30 and asks whether to continue.
        quiz.onBackPressed();
        assertEquals("Do you want to continue???", dialogText(R.id.tv_title));
        assertEquals("5/30", dialogText(R.id.tv_point));
        // OK keeps the score and moves on by one sentence.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK).performClick();
        assertEquals(5, quiz.score);
        assertEquals(before + 1, quiz.sentenceNumber);

        quiz.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Exit).performClick();
        // Exit finishes the screen.
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void after30SentencesTheScoreIsShownAndOkStartsAgain() {
        quiz.score = 12;
        // Each typed exercise advances sentenceNumber; the loop stops once it passes 30, which is
        // when the final score dialog shows.
        while (quiz.sentenceNumber <= 30) {
            exercise(3);
        }
        assertEquals("12/30", dialogText(R.id.tv_point));
        // OK starts over at score 0, with sentenceNumber at 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_OK).performClick();
        assertEquals(0, quiz.score);
        assertEquals(2, quiz.sentenceNumber);
    }

    @Test
    public void reloadRedrawsTheOptionsOfAChoiceOrStartsANewExercise() {
        exercise(2, 1);
        String question = shown(R.id.tv_question);
        int before = quiz.sentenceNumber;
        // On a choice exercise, reload keeps the question and redraws the options, which still
        // hold the answer once, without counting a new sentence.
        quiz.findViewById(R.id.img_load).performClick();
        assertEquals(question, shown(R.id.tv_question));
        assertEquals(1, Collections.frequency(options(), answerTo(question)));
        assertEquals(before, quiz.sentenceNumber);

        exercise(3);
        // On a typed exercise, reload starts a new one, so before + 2 counts both the exercise(3)
        // click and the reload.
        quiz.findViewById(R.id.img_load).performClick();
        assertEquals(before + 2, quiz.sentenceNumber);
    }
}
