/*
 * Tests the word list screen opened from a main-screen category tile. It covers the list rows, the
 * empty-category state, favorite stars, per-row sound, the mic dialog with speech grading, the
 * record-audio permission request and the hand-off to the quiz. Tiles are named by their titles,
 * played audio is checked through PlayedSounds' list of media sources, and speech is checked
 * through Robolectric's recognizer shadow.
 */
package com.edu.learnjanpanese;

import static com.edu.learnjanpanese.Ui.idle;
import static com.edu.learnjanpanese.Ui.open;
import static com.edu.learnjanpanese.Ui.resId;
import static com.edu.learnjanpanese.Ui.row;
import static com.edu.learnjanpanese.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.edu.learnjanpanese.Activity.CheckActivity;
import com.edu.learnjanpanese.Activity.DetailActivity;
import com.janpanese.edulearn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DetailScreenTest {
    Activity main;

    @Before
    public void start() throws Exception {
        main = Ui.start();
    }

    DetailActivity open(String tile) {
        return Ui.open(main, tile, DetailActivity.class);
    }

    DetailActivity openWithMic(String tile) {
        // Granted before the screen opens, because without it the screen starts by asking for
        // record-audio permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return open(tile);
    }

    static ListView list(Activity detail) {
        return detail.findViewById(R.id.lv_english);
    }

    @Test
    public void categoryTileListsItsWordsWithEnglishRomajiAndJapanese() {
        DetailActivity detail = open("Greetings");

        assertEquals("Greetings", text(detail.getWindow().getDecorView(), R.id.category_name));
        // Greetings holds four words.
        assertEquals(4, list(detail).getAdapter().getCount());
        View row = row(list(detail), "Thank you");
        assertEquals("arigatou gozaimasu", text(row, R.id.tv_pin));
        assertEquals("ありがとうございます", text(row, R.id.tv_jan));
        // The no-item message stays hidden while the category has words.
        assertEquals(View.GONE, detail.findViewById(R.id.noItem).getVisibility());
    }

    @Test
    public void categoryWithoutWordsShowsNoItemAndNoCheckButton() {
        // Dating has no words, so the no-item message shows and the check button that opens the
        // quiz is gone.
        DetailActivity detail = open("Dating");

        assertEquals(View.VISIBLE, detail.findViewById(R.id.noItem).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_check).getVisibility());
    }

    @Test
    public void starMarksAtOnceAndFavoriteListsMarkedWordsUntilUnmarked() {
        DetailActivity greetings = open("Greetings");
        // The star switches to the marked icon at once, without reopening the list.
        row(list(greetings), "Hello").findViewById(R.id.favoriteButton).performClick();
        assertEquals(R.drawable.sao1, resId(row(list(greetings), "Hello").findViewById(R.id.favoriteButton), true));

        DetailActivity favorites = open("Favorite");
        // Favorite lists only the word just marked.
        assertEquals(1, list(favorites).getAdapter().getCount());
        favorites.findViewById(R.id.btn_check).performClick();
        // The favorite list stores category 0 before opening the quiz.
        assertEquals("0", favorites.getSharedPreferences("LearnJapanese", Context.MODE_PRIVATE).getString("category_id", null));
        // Takes the quiz intent off the queue, so the next call returns the intent started by
        // unmarking.
        shadowOf(favorites).getNextStartedActivity();
        row(list(favorites), "Hello").findViewById(R.id.favoriteButton).performClick();
        Intent reload = shadowOf(favorites).getNextStartedActivity();
        // Unmarking inside Favorite restarts the screen with CLEAR_TOP; building that intent shows
        // the list, now empty, and the no-item message.
        assertTrue((reload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        DetailActivity reloaded = Robolectric.buildActivity(DetailActivity.class, reload).setup().get();
        assertEquals(0, list(reloaded).getAdapter().getCount());
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.noItem).getVisibility());
    }

    @Test
    public void speakerPlaysTheRowsAudioAfterTheLastTap() throws Exception {
        DetailActivity detail = open("Colors");
        // The sound plays 600 ms after the tap: nothing has played at 500 ms, and blue_f.ogg has
        // played by 600 ms.
        row(list(detail), "Blue").findViewById(R.id.img_volume).performClick();
        idle(500);
        assertTrue(PlayedSounds.played.isEmpty());
        idle(100);
        assertEquals(Arrays.asList(PlayedSounds.asset(detail, "blue_f.ogg")), PlayedSounds.played);
    }

    Dialog micDialog(DetailActivity detail, String english) {
        // The mic button of the named row opens the practice dialog, which is then the latest
        // dialog.
        row(list(detail), english).findViewById(R.id.img_mic).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void micDialogPlaysTheWordAndGradesWhatIsSaid() throws Exception {
        DetailActivity detail = openWithMic("Greetings");
        Dialog dialog = micDialog(detail, "Hello");
        assertEquals("こんにちは", text(dialog.getWindow().getDecorView(), R.id.tv_japan));
        assertEquals("konnichiwa", text(dialog.getWindow().getDecorView(), R.id.tv_pinyin));

        View speaker = dialog.findViewById(R.id.volume1);
        View mic = dialog.findViewById(R.id.start_japan);
        // While the word plays, the mic is disabled and the speaker shows the playing icon; both
        // return once the 500 ms sound ends.
        speaker.performClick();
        assertEquals(Arrays.asList(PlayedSounds.asset(detail, "hello_f.ogg")), PlayedSounds.played);
        assertFalse(mic.isEnabled());
        assertEquals(R.drawable.volume2, resId(speaker, true));
        idle(PlayedSounds.DURATION);
        assertTrue(mic.isEnabled());
        assertEquals(R.drawable.ic_volume_high_grey600_24dp, resId(speaker, true));

        mic.performClick();
        assertEquals("Please speak...", text(dialog.getWindow().getDecorView(), R.id.tv_result));
        // While listening, the speaker is disabled.
        assertFalse(speaker.isEnabled());
        Intent asked = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals("ja", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // The second phrase contains the word, which is enough; the result shows the target word
        // rather than the phrase, and the raw dung sound plays.
        Ui.say("こんばんは", "はい、こんにちは");
        assertEquals("YES: こんにちは", text(dialog.getWindow().getDecorView(), R.id.tv_result));
        assertEquals(DataSource.toDataSource(detail, resourceUri(R.raw.dung)), last());
        // Both buttons are enabled again once there is a result.
        assertTrue(speaker.isEnabled() && mic.isEnabled());

        mic.performClick();
        // Neither phrase contains こんにちは, so the first heard phrase is shown after "NOT: ".
        Ui.say("さようなら", "こんばんは");
        assertEquals("NOT: さようなら", text(dialog.getWindow().getDecorView(), R.id.tv_result));
    }

    static android.net.Uri resourceUri(int id) {
        // Matches how a raw resource is recorded: the package name, then the numeric id.
        return android.net.Uri.parse("android.resource://com.janpanese.edulearn/" + id);
    }

    static DataSource last() {
        // Throws if nothing has played yet, which fails the test.
        return PlayedSounds.played.get(PlayedSounds.played.size() - 1);
    }

    @Test
    public void recognitionErrorBringsThePromptBackAndTheButtonsAbout4sLater() {
        DetailActivity detail = openWithMic("Greetings");
        Dialog dialog = micDialog(detail, "Hello");
        View mic = dialog.findViewById(R.id.start_japan);
        mic.performClick();
        // After ERROR_NO_MATCH the prompt is still shown at 3.9 s and is reset by 4.1 s, with mic
        // and speaker enabled again.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle(3900);
        assertEquals("Please speak...", text(dialog.getWindow().getDecorView(), R.id.tv_result));
        idle(200);
        assertEquals("Touch the microphone to say", text(dialog.getWindow().getDecorView(), R.id.tv_result));
        assertTrue(mic.isEnabled() && dialog.findViewById(R.id.volume1).isEnabled());
    }

    @Test
    public void withoutRecordAudioTheScreenAsksForItAndTheMicWorksOnceGranted() {
        DetailActivity detail = open("Greetings");
        // Without the permission the screen opens with a dialog, and its positive button leads to
        // the system permission request.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started activity is read.
        idle(0);
        Intent request = shadowOf(detail).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        // Reset so the null check proves the mic tap opened no dialog while the permission is
        // missing, and that the screen stays open.
        ShadowDialog.reset();
        row(list(detail), "Hello").findViewById(R.id.img_mic).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(detail.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // Delivers the grant with the request code and permission names the screen asked with;
        // after that the mic dialog opens.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("こんにちは", text(micDialog(detail, "Hello").getWindow().getDecorView(), R.id.tv_japan));
    }

    @Test
    public void checkButtonStoresTheCategoryAndOpensTheQuiz() {
        DetailActivity detail = open("Numbers");
        detail.findViewById(R.id.btn_check).performClick();

        // Numbers is stored as category 2 before the quiz starts.
        assertEquals("2", detail.getSharedPreferences("LearnJapanese", Context.MODE_PRIVATE).getString("category_id", null));
        Intent quiz = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), quiz.getComponent().getClassName());
    }
}
