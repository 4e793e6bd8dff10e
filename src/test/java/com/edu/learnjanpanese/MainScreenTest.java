/*
 * Tests the main screen: tile icons, the lock service started at launch, the lock tip dialog, tile
 * navigation, the store page intent, search over all words, the back and exit flow, favorite
 * marking, delayed row sound and the no-network toast. Started intents are read one per call from
 * the activity's queue. Search results are read from the list with the same view id the detail
 * screen uses.
 */
package com.edu.learnjanpanese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.edu.learnjanpanese.Ui.resId;
import static com.edu.learnjanpanese.Ui.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.learnjanpanese.Activity.DetailActivity;
import com.edu.learnjanpanese.Activity.LearnJapaneseActivity;
import com.edu.learnjanpanese.Activity.Setting;
import com.edu.learnjanpanese.Utils.LockPreferences;
import com.edu.learnjanpanese.service.LockScreenService;
import com.janpanese.edulearn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MainScreenTest {
    LearnJapaneseActivity activity;

    @Before
    public void start() throws Exception {
        activity = (LearnJapaneseActivity) Ui.start();
    }

    View tile(String name) {
        return Ui.tile(activity, name);
    }

    ListView search(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        // Runs pending main-thread work so the list reflects the new text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.lv_english);
    }

    Intent nextStarted() {
        // Returns and removes the oldest started intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertMarket(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page for this app's package.
        assertEquals(Uri.parse("market://details?id=com.janpanese.edulearn"), intent.getData());
    }

    @Test
    public void startShowsIconsStartsLockServiceAndOffersLockTip() {
        assertEquals(R.drawable.favorite, resId(tile("Favorite").findViewById(R.id.grid_image), false));
        assertEquals(R.drawable.setting, resId(tile("Setting").findViewById(R.id.grid_image), false));
        // Launching starts the lock service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());

        // With the lock off, the tip dialog shows at start; Go Setting closes it and opens
        // Setting.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        TextView goSetting = tip.findViewById(R.id.btn_OK);
        assertEquals("Go Setting", goSetting.getText().toString());
        goSetting.performClick();
        assertFalse(tip.isShowing());
        assertEquals(Setting.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tipDismissesAndIsNotOfferedWithTheLockOn() throws Exception {
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_Exit).performClick();
        assertFalse(tip.isShowing());
        // Exit only dismisses the tip and starts nothing.
        assertNull(nextStarted());

        LockPreferences.setLockEnabled(activity, true);
        // Reset so a null latest dialog proves the second launch, with the lock on, showed no tip.
        ShadowDialog.reset();
        StartApp.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wordTileStoresItsCategoryAndOpensTheWordList() {
        tile("Greetings").performClick();

        SharedPreferences prefs = activity.getSharedPreferences("LearnJapanese", Context.MODE_PRIVATE);
        // Greetings is category 1, and it is stored together with its name before the word list
        // opens.
        assertEquals("1", prefs.getString("category_id", null));
        assertEquals("Greetings", prefs.getString("category_name", null));
        assertEquals(DetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingTileOpensSettingAndMoreAppsAsksForTheStorePage() {
        tile("Setting").performClick();
        assertEquals(Setting.class.getName(), nextStarted().getComponent().getClassName());
        tile("More Apps").performClick();
        // More Apps opens the store page.
        assertMarket(nextStarted());
    }

    @Test
    public void searchShowsWordsContainingTheTextCaseAsideAndRowsOpenAndClose() {
        // The search panel starts hidden and shows once there is text.
        assertEquals(View.GONE, activity.findViewById(R.id.ln).getVisibility());
        ListView list = search("GOOD");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln).getVisibility());
        // Matching ignores case: GOOD finds the two words that contain good, Good night among
        // them.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, "Good night");
        assertEquals("おやすみなさい", ((TextView) row.findViewById(R.id.tv_jan)).getText().toString());

        int position = list.getPositionForView(row);
        // A row click opens its detail part, and a second click closes it.
        list.performItemClick(row, position, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ln_detail).getVisibility());
        list.performItemClick(row, position, 0);
        assertEquals(View.GONE, row.findViewById(R.id.ln_detail).getVisibility());
    }

    @Test
    public void backClosesTheSearchPanelThenAsksToExit() {
        search("tok");
        // Back with the panel open hides the panel, clears the search text and restarts the main
        // screen with CLEAR_TOP.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ln).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        Intent home = nextStarted();
        assertEquals(LearnJapaneseActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Reset so the next latest dialog is the exit dialog.
        ShadowDialog.reset();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // OK in the exit dialog opens the store page and finishes the screen.
        exit.findViewById(R.id.btn_OK).performClick();
        assertMarket(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitButtonOfTheExitDialogCloses() {
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Exit).performClick();
        // Exit finishes the screen without starting anything.
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starMarksThenUnmarksTheWordInTheDatabase() {
        ListView list = search("tokyo");
        row(list, "Tokyo").findViewById(R.id.favoriteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tokyo is row 30 in temp; marking stores "1" in its favorite column, unmarking sets it to
        // null, and the icon follows each change.
        assertEquals("1", favorite("30"));
        assertEquals(R.drawable.sao1, resId(row(list, "Tokyo").findViewById(R.id.favoriteButton), true));

        row(list, "Tokyo").findViewById(R.id.favoriteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(favorite("30"));
        assertEquals(R.drawable.sao, resId(row(list, "Tokyo").findViewById(R.id.favoriteButton), true));
    }

    String favorite(String id) {
        // Reads the favorite column of the row with this _id.
        return Ui.query(activity, "select favorite from temp where _id = ?", id)[0];
    }

    @Test
    public void speakerPlaysTheRowsAudioOnceAfterTheLastTapAndShowsPlayingUntilTheEnd() throws Exception {
        ListView list = search("good");
        View speaker = row(list, "Good morning").findViewById(R.id.img_volume);
        // Two taps 300 ms apart give one play, 600 ms after the second tap: nothing has played 800
        // ms after the first tap, and one sound has played at 900 ms.
        speaker.performClick();
        Ui.idle(300);
        row(list, "Good morning").findViewById(R.id.img_volume).performClick();
        Ui.idle(500);
        assertTrue(PlayedSounds.played.isEmpty());

        Ui.idle(100);
        assertEquals(1, PlayedSounds.played.size());
        assertEquals(PlayedSounds.asset(activity, "good_morning_f.ogg"), PlayedSounds.played.get(0));
        assertEquals(R.drawable.volume2, resId(row(list, "Good morning").findViewById(R.id.img_volume), true));

        // The playing icon stays for the sound's 500 ms length, then the plain speaker icon
        // returns.
        Ui.idle(PlayedSounds.DURATION);
        assertEquals(R.drawable.ic_volume_high_grey600_24dp,
                resId(row(list, "Good morning").findViewById(R.id.img_volume), true));
    }

    @Test
    public void micOfASearchRowDoesNotEndTheApp() {
        row(search("bus"), "Bus").findViewById(R.id.img_mic).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutANetworkTheListSaysSoOnce() {
        // A null active network means no connection.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        search("good");
        Ui.idle(600);
        // Searching gives exactly one toast, with this message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
