/*
 * Exercises, under Robolectric, the speech engines built by SpeechEngineFactory and two custom
 * views: the CircleButton from the microphone dialog layout, and MyTextView. Every engine test
 * funnels its callbacks into the shared heard list, so one expected list checks both which
 * callbacks fired and in what order. Engine events are fired by hand through the Robolectric
 * shadows. The views are drawn onto a 200 by 100 bitmap, and the circles and arcs that the shadow
 * canvas recorded are read back.
 */
package com.edu.learnjanpanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.edu.learnjanpanese.Utils.CircleButton;
import com.edu.learnjanpanese.speech.SpeechEngineFactory;
import com.edu.learnjanpanese.speech.SpeechEngineFactory.EngineType;
import com.edu.learnjanpanese.speech.callback.SpeechCallback;
import com.janpanese.edulearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import firer.colorpicker.widget.MyTextView;

@RunWith(RobolectricTestRunner.class)
public class SpeechAndControlsTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh activity as its
     * context.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Recreated with each test instance, so it only holds the current test's callbacks.
     */
    List<String> heard = new ArrayList<>();

    /**
     * Turns each callback into one string, prefixing levels with rms and errors with error, so a
     * whole exchange compares as a single list.
     */
    SpeechCallback callback = new SpeechCallback() {
        public void onRmsChanged(float rmsdB) {
            heard.add("rms " + rmsdB);
        }

        public void onResult(String data) {
            heard.add(data);
        }

        public void onError(String errorMessage) {
            heard.add("error " + errorMessage);
        }

        public void onFinished() {
            heard.add("finished");
        }
    };

    @Test
    public void recognizerAsksForJapaneseAndReportsLevelsResultsAndErrors() {
        SpeechEngineFactory.getInstance().createEngine(EngineType.SPEECH_TO_TEXT, callback).start("", activity);
        // Starting the engine creates a SpeechRecognizer, which the shadow then reports as the
        // latest one.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Intent asked = recognizer.getLastRecognizerIntent();
        assertEquals("ja", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The default of 0 makes a missing max-results extra fail the check rather than pass by
        // chance.
        assertEquals(3, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));

        recognizer.triggerOnRmsChanged(2.5f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("いち", "に", "さん", "よん")));
        // Four candidates are delivered, but the expected result holds only the first three, each
        // followed by a newline; results are cut at the requested maximum and joined with trailing
        // line breaks.
        recognizer.triggerOnResults(results);
        // The recognizer is destroyed as soon as results arrive, yet errors triggered afterwards
        // still reach the callback.
        assertTrue(recognizer.isDestroyed());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        // 999 is not one of SpeechRecognizer's error constants, and it maps to the generic retry
        // message.
        recognizer.triggerOnError(999);

        assertEquals(Arrays.asList("rms 2.5", "いち\nに\nさん\n", "error Network error",
                "error No speech input", "error Didn't understand, please try again."), heard);
    }

    @Test
    public void synthesizerSpeaksOnceReadyAndReportsTheEnd() {
        SpeechEngineFactory.getInstance().createEngine(EngineType.TEXT_TO_SPEECH, callback).start("Hello", activity);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken until the engine reports that it has initialised.
        assertNull(tts.getLastSpokenText());

        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hello", tts.getLastSpokenText());
        // Completing the utterance reports finished once and shuts the engine down.
        tts.getUtteranceProgressListener().onDone("MessageId");
        assertEquals(Arrays.asList("finished"), heard);
        assertTrue(tts.isShutdown());
    }

    @Test
    public void synthesizerThatFailsToStartReportsAnError() {
        SpeechEngineFactory.getInstance().createEngine(EngineType.TEXT_TO_SPEECH, callback).start("Hello", activity);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // After a failed init the text is never spoken, and exactly one error string reaches the
        // callback.
        tts.getOnInitListener().onInit(TextToSpeech.ERROR);
        assertNull(tts.getLastSpokenText());
        assertEquals(Arrays.asList("error Filed to initilize TTS engine"), heard);
    }

    /**
     * Lays the button out at 200 by 100 pixels so it has a size to draw into; the dialog itself is
     * only inflated, never shown.
     */
    CircleButton micOfTheDialog() {
        View dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_mic, null);
        CircleButton button = dialog.findViewById(R.id.start_japan);
        button.layout(0, 0, 200, 100);
        return button;
    }

    /**
     * The shadow records drawing calls in order, and the tests index them from 0.
     */
    static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void circleButtonTakesItsColourAndRingWidthFromTheLayoutAndAnimatesPresses() {
        CircleButton button = micOfTheDialog();
        assertEquals(Color.parseColor("#1976D2"), draw(button).getDrawnCircle(0).paint.getColor());

        // The expected ring width is 8dp converted with the activity's display metrics; at a
        // density factor of 1 that is 8 pixels.
        float ring = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        button.setPressed(true);
        // A second of main looper time lets the press animation run to its end.
        Ui.idle(1000);
        // The progress is compared with the ring width truncated to an int; after release it
        // returns to 0.
        assertEquals((int) ring, button.getAnimationProgress(), 0);
        assertNotEquals(Color.parseColor("#1976D2"), draw(button).getDrawnCircle(0).paint.getColor());
        button.setPressed(false);
        Ui.idle(1000);
        assertEquals(0, button.getAnimationProgress(), 0);
    }

    @Test
    public void circleButtonArcFollowsTheLevel() {
        CircleButton button = micOfTheDialog();
        // With a maximum of 100 the sweep is level divided by max times 360: level 0 gives 0
        // degrees, level 50 gives 180, and level 250 stops at 360, so levels above the maximum are
        // capped.
        button.setMaxLevel(100);
        assertEquals(0, draw(button).getDrawnArc(0).sweepAngle, 0);
        button.setProgressLevel(50);
        assertEquals(0, draw(button).getDrawnArc(0).startAngle, 0);
        assertEquals(180, draw(button).getDrawnArc(0).sweepAngle, 0);
        button.setProgressLevel(250);
        assertEquals(360, draw(button).getDrawnArc(0).sweepAngle, 0);
    }

    @Test
    public void textViewTakesTheTypefaceNamedByItsAttributeFromAssetsFonts() {
        View tile = LayoutInflater.from(activity).inflate(R.layout.category_layout, null);
        TextView named = tile.findViewById(R.id.grid_text);
        // The name comes from an attribute in the tile layout and is resolved under the assets
        // fonts folder.
        assertEquals("fonts/NotoMono-Regular.ttf",
                shadowOf(named.getTypeface()).getFontDescription().getFamilyName());

        // Built in code with no attributes, it keeps the same typeface a plain TextView gets.
        MyTextView plain = new MyTextView(activity);
        assertEquals(new TextView(activity).getTypeface(), plain.getTypeface());
    }
}
