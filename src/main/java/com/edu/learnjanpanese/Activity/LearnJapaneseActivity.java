/*
 * Builds the home screen. On create it reads every row of the bundled database's temp table into a
 * filterable word list. It reads the category table into a grid of tiles that ends with a Setting
 * tile, starts the lock screen service if it is not running, and loads interstitial ads. Tapping a
 * tile looks up the category's id by its English name, stores that id and the name in the
 * LearnJapanese preferences, and opens the detail screen, or it opens Setting or the store page
 * instead. The adapter shares the words list, so favorite taps update both the database row and
 * the in-memory word.
 */
package com.edu.learnjanpanese.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.learnjanpanese.Object.CategoryItem;
import com.edu.learnjanpanese.Utils.LockPreferences;
import com.edu.learnjanpanese.Utils.ServiceUtils;
import com.edu.learnjanpanese.Utils.SoundPlayer;
import com.edu.learnjanpanese.adapter.CategoryAdapter;
import com.edu.learnjanpanese.adapter.Word;
import com.edu.learnjanpanese.adapter.WordAdapter;
import com.edu.learnjanpanese.database.AssetDatabase;
import com.edu.learnjanpanese.service.LockScreenService;
import com.janpanese.edulearn.R;

import firer.colorpicker.ad.FacebookInterstitial;
import firer.colorpicker.callback.PageCallback;
import firer.colorpicker.util.AdHelper;
import firer.colorpicker.util.AdManager;
import firer.colorpicker.task.TaskCallback;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Main Screen
 */
public class LearnJapaneseActivity extends AppCompatActivity {
    /**
     * Asset file name passed to every AssetDatabase open in this class.
     */
    final String databaseName = "main.db";
    /**
     * Ids of the category rows whose english column matches selectedCategory; loadCategoryIds
     * refills it and also leaves the last id in categoryId.
     */
    ArrayList categoryIds;
    /**
     * Names from column 1 of the category table followed by a final "Setting" entry;
     * buildCategoryArray copies them into categories.
     */
    ArrayList categoryNames;
    ArrayList itemIds;
    /**
     * Cursor over the temp table, kept in a field by loadWords.
     */
    Cursor tempCursor;
    SQLiteDatabase database;
    /**
     * Shared with wordAdapter; positions from adapter callbacks and item clicks index into this
     * list, and favorite taps edit its entries in place.
     */
    ArrayList<Word> words;
    WordAdapter wordAdapter;
    EditText searchInput;
    LinearLayout searchPanel;
    /**
     * A single toggle for all rows: 0 means the next item click shows the clicked row's ln_detail
     * view, 1 means it hides it.
     */
    int detailState = 0;
    /**
     * English name of the last tapped tile, used as the query parameter in loadCategoryIds and
     * stored as category_name.
     */
    String selectedCategory;
    WordAdapter.OnFavoriteClickListener favoriteListener;
    WordAdapter.OnMicClickListener micListener;
    WordAdapter.OnVolumeClickListener volumeListener;
    LinearLayout detailLayout;
    /**
     * categoryId is the id last read by loadCategoryIds and is stored as category_id;
     * selectedWordId is the key of the last clicked word.
     */
    String categoryId, selectedWordId;
    ListView wordListView;
    /**
     * Array form of categoryNames; tile positions index into it, and the same index picks the icon
     * from iconRes.
     */
    String[] categories;
    SharedPreferences prefs;
    private RecyclerView categoryRecycler;
    private GridLayoutManager gridLayoutManager;
    /**
     * Position of the word whose audio the runnable plays; it is -1 until the first volume tap,
     * and while it is negative the runnable plays nothing.
     */
    private int selectedIndex = -1;
    /**
     * Tile icons matched to categories by index, so entry i is drawn for categories[i].
     */
    int[] iconRes = new int[]{
            R.drawable.favorite,
            R.drawable.greetings,
            R.drawable.h3,
            R.drawable.hoi,
            R.drawable.lich,
            R.drawable.map1,
            R.drawable.trans,
            R.drawable.house,
            R.drawable.eat,
            R.drawable.shop,

            R.drawable.color,
            R.drawable.cities,
            R.drawable.countries,
            R.drawable.tourist,
            R.drawable.family,
            R.drawable.dating,
            R.drawable.emergency,
            R.drawable.feeling,
            R.drawable.greetings, //conversations,

            R.drawable.more_app,
            R.drawable.setting,

    };
    /**
     * Bound to the looper of the thread that creates the activity, so audioRunnable runs on that
     * thread.
     */
    Handler handler = new Handler();
    SoundPlayer soundPlayer;
    // Plays the selected word's audio once the delay after the last click has passed
    Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedIndex >= 0) {
                // Sound file is the row's audio name plus "_f.ogg", e.g. "hello" becomes
                // "hello_f.ogg".
                playResult = soundPlayer.playAsset(words.get(selectedIndex).audio + "_f.ogg");
            }
            handler.removeCallbacks(this);
        }
    };
    Boolean playResult;
    /**
     * Countdown of resumes between interstitial shows; starts at 0 so the first resume shows one.
     */
    int resumeCounter = 0;
    boolean ready = true;
    /**
     * Lets the page callback display the interstitial at most once.
     */
    boolean firstAdPending = true;
    private FacebookInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_japanese);
        // Asks for all the listed permissions in one request under code 17.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.INTERNET
        }, 17);
        // The category tap writes category_id and category_name to this file before opening
        // DetailActivity.
        prefs = getApplicationContext().getSharedPreferences("LearnJapanese", MODE_PRIVATE);
        // Views must be found before the adapter and the text watcher below use them.
        findViews();
        this.categoryNames = new ArrayList();
        this.itemIds = new ArrayList();
        this.categoryIds = new ArrayList();
        this.words = new ArrayList();
        // Fills words before the adapter is built around the same list.
        loadWords();
        // A null favorite means not a favorite and any other value means favorite; each tap flips
        // the state in both the temp table and the in-memory word.
        this.favoriteListener = new WordAdapter.OnFavoriteClickListener() {
            public void onFavoriteClick(String id, String favorite, int position) {
                if (favorite == null) {
                    addFavorite(id);
                    wordAdapter.notifyDataSetChanged();
                    words.get(position).favorite = "1";
                } else {
                    removeFavorite(id);
                    wordAdapter.notifyDataSetChanged();
                    words.get(position).favorite = null;
                }
            }
        };
        volumeListener = new WordAdapter.OnVolumeClickListener() {
            @Override
            public void onVolumeClick(int position) {
                // Every tap restarts the 600 ms delay, so taps at 0, 300 and 500 ms give one
                // playback at 1100 ms, for the last tapped position.
                selectedIndex = position;

                handler.removeCallbacks(audioRunnable);
                handler.postDelayed(audioRunnable, 600);
            }
        };
        this.wordAdapter = new WordAdapter(this.favoriteListener, this.micListener, volumeListener, this, R.layout.list_view, this.words);
        this.wordListView.setAdapter(this.wordAdapter);
        initAudioPlayer();
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lower-cased with the device locale before filtering, so "Hello" is filtered as
                // "hello".
                String query = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                wordAdapter.filter(query);
                // Any text change shows the search panel, the clearing of the text included.
                searchPanel.setVisibility(View.VISIBLE);
                // A new click listener replaces the old one on every text change; each one looks
                // up the word at the clicked position.
                wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedWordId = words.get(position).key;
                        detailLayout = view.findViewById(R.id.ln_detail);
                        if (detailState == 0) {
                            detailLayout.setVisibility(View.VISIBLE);
                            detailState = 1;
                        } else {
                            detailLayout.setVisibility(View.GONE);
                            detailState = 0;
                        }
                    }
                });
            }

            public void afterTextChanged(Editable s) {
            }
        });
        Intent intent = new Intent(LearnJapaneseActivity.this, LockScreenService.class);
        // The service is started only when it isn't already running, and the locking flag is reset
        // to false first.
        if (!ServiceUtils.isServiceRunning(this, LockScreenService.class.getName())) {
            LockPreferences.setLockingScreen(this, false);
            startService(intent);
        }
        setupCategories();
        initAd();
        // While lock screen learning is off, the tip dialog appears each time this screen is
        // created.
        if (!LockPreferences.isLockEnabled(this)) {
            showSettingDialog();
        }
    }

    /**
     * Gets the interstitial for the configured placement id, starts loading it, then runs the ad
     * manager setup.
     */
    private void initAd() {
        interstitial = FacebookInterstitial.getInstance(this, getString(R.string.facebook_interstitial_id));
        interstitial.load();

        initAds();
    }

    /**
     * Both callbacks rerun the force-update check and ad preparation and reload the interstitial;
     * only onStart installs the page callback, whose onShow displays the interstitial the first
     * time it fires.
     */
    private void initAds() {
        AdManager.initAds(this, new TaskCallback() {
            @Override
            public void onStart() {
                AdManager.checkForceUpdate(LearnJapaneseActivity.this);
                AdHelper.prepareAds(LearnJapaneseActivity.this);
                AdHelper.refreshAds(LearnJapaneseActivity.this);
                interstitial.load();
                interstitial.setCallback(new PageCallback() {
                    @Override
                    public void onShow() {
                        if (firstAdPending) {
                            firstAdPending = false;
                            interstitial.show();
                        }
                    }

                    @Override
                    public void onHide() {
                    }
                });

            }

            @Override
            public void onFinish() {
                AdManager.checkForceUpdate(LearnJapaneseActivity.this);
                AdHelper.prepareAds(LearnJapaneseActivity.this);
                AdHelper.refreshAds(LearnJapaneseActivity.this);
                interstitial.load();
            }
        });
    }


    /**
     * Shows the interstitial when the counter is 1 or less and then sets it to 4, else counts
     * down: resumes 1, 5, 9 and so on show an ad, with three quiet resumes between.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumeCounter <= 1) {
            interstitial.show();
            resumeCounter = 4;
        } else {
            resumeCounter--;
        }
    }


    /**
     * Pairs each category name with the icon at the same index and shows them in a three-column
     * grid; a tile click reads the name at its position.
     */
    private void setupCategories() {
        buildCategoryArray();

        ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();
        for (int i = 0; i < categories.length; i++) {
            items.add(new CategoryItem(categories[i], iconRes[i]));
        }


        CategoryAdapter adapter = new CategoryAdapter(this, new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                selectedCategory = categories[position];
                // Runs for every tile, Setting and More Apps included; when no row matches the
                // name, categoryId keeps its previous value.
                loadCategoryIds();
                if (selectedCategory.equals("Setting")) {
                    Intent intent = new Intent(LearnJapaneseActivity.this, Setting.class);
                    startActivity(intent);
                } else if (selectedCategory.trim().equals("More Apps"))
                    openMarket();
                else {
                    Intent intent = new Intent(LearnJapaneseActivity.this, DetailActivity.class);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("category_id", categoryId);
                    editor.putString("category_name", selectedCategory);
                    // commit writes synchronously, so both values are saved before the detail
                    // screen starts.
                    editor.commit();
                    startActivity(intent);
                }
            }
        });

        categoryRecycler = this.findViewById(R.id.recyclerCategory);
        categoryRecycler.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(this, 3);

        categoryRecycler.setLayoutManager(gridLayoutManager);
        categoryRecycler.setAdapter(adapter);

        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }

    public void findViews() {
        this.searchInput = findViewById(R.id.et_search);
        this.wordListView = findViewById(R.id.lv_english);
        this.searchPanel = findViewById(R.id.ln);
        // The search panel starts hidden; typing shows it and back hides it again.
        this.searchPanel.setVisibility(View.GONE);
    }


    /**
     * Reads column 1 of every category row in cursor order, then appends "Setting" as the last
     * name.
     */
    public void loadCategories() {
        this.database = AssetDatabase.openAssetDatabase(this, databaseName);
        Cursor categoryCursor = this.database.rawQuery("Select * from category", null);
        this.categoryNames.clear();
        for (int i = 0; i < categoryCursor.getCount(); i++) {
            categoryCursor.moveToPosition(i);

            this.categoryNames.add(categoryCursor.getString(1));
        }
        this.categoryNames.add("Setting");
    }

    /**
     * Reloads the names from the database and copies each one into a fresh categories array with
     * toString.
     */
    public void buildCategoryArray() {
        loadCategories();
        this.categories = new String[this.categoryNames.size()];
        for (int i = 0; i < this.categoryNames.size(); i++) {
            this.categories[i] = this.categoryNames.get(i).toString();
        }
    }

    /**
     * On playback completion the adapter's playing flag is cleared and all rows are redrawn.
     */
    private void initAudioPlayer() {
        soundPlayer = SoundPlayer.getInstance(this);
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                wordAdapter.setPlaying(false);
                wordAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Matches the english column against selectedCategory; with several matches categoryId ends as
     * column 0 of the last row, and with none it stays unchanged.
     */
    public void loadCategoryIds() {
        this.database = AssetDatabase.openAssetDatabase(this, databaseName);
        Cursor categoryCursor = this.database.rawQuery("Select * from category where english== ?", new String[]{this.selectedCategory});
        this.categoryIds.clear();
        for (int i = 0; i < categoryCursor.getCount(); i++) {
            categoryCursor.moveToPosition(i);
            this.categoryId = categoryCursor.getString(0);
            this.categoryIds.add(this.categoryId);
        }
        categoryCursor.close();
        this.database.close();
    }

    /**
     * Builds one Word from columns 0 to 9 of each temp row, passed in column order.
     */
    public void loadWords() {
        this.database = AssetDatabase.openAssetDatabase(this, databaseName);
        this.tempCursor = this.database.rawQuery("Select * from temp", null);
        this.words.clear();
        for (int i = 0; i < this.tempCursor.getCount(); i++) {
            this.tempCursor.moveToPosition(i);

            this.words.add(new Word(this.tempCursor.getString(0), this.tempCursor.getString(1),
                    this.tempCursor.getString(2), this.tempCursor.getString(3), this.tempCursor.getString(4),
                    this.tempCursor.getString(5), this.tempCursor.getString(6), this.tempCursor.getString(7),
                    this.tempCursor.getString(8), this.tempCursor.getString(9)));
        }
    }

    /**
     * Sets favorite to "1" on the temp row whose _id equals wordId; an unknown id updates no row.
     */
    public void addFavorite(String wordId) {
        ContentValues newEntry = new ContentValues();
        newEntry.put("favorite", "1");
        this.database = AssetDatabase.openAssetDatabase(this, databaseName);
        this.database.update("temp", newEntry, "_id=?", new String[]{wordId});
    }

    public void removeFavorite(String wordId) {
        ContentValues newEntry = new ContentValues();
        // The byte[] cast picks one put overload for the null, so the column is set to SQL NULL,
        // which marks the word as not a favorite.
        newEntry.put("favorite", (byte[]) null);
        this.database = AssetDatabase.openAssetDatabase(this, databaseName);
        this.database.update("temp", newEntry, "_id=?", new String[]{wordId});
    }

    /**
     * OK dismisses the dialog, opens the store page and finishes the activity; Exit only finishes
     * it.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(this);
        exitDialog.setContentView(R.layout.dialog_exit);
        exitDialog.setTitle("Thank you");
        TextView okButton = exitDialog.findViewById(R.id.btn_OK);
        TextView exitButton = exitDialog.findViewById(R.id.btn_Exit);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                openMarket();
                finish();
            }

        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
        exitDialog.show();
    }

    /**
     * Reuses the exit dialog layout with a new title and new button texts; Go Setting opens
     * Setting, and Dismiss only closes the dialog.
     */
    public void showSettingDialog() {
        Dialog settingDialog = new Dialog(this);
        settingDialog.setContentView(R.layout.dialog_exit);
        settingDialog.setTitle("Tips");
        TextView title = settingDialog.findViewById(R.id.alertTitle);
        title.setText("Learn Japanese on lock screen! " + "Active Now?");

        TextView okButton = settingDialog.findViewById(R.id.btn_OK);
        TextView exitButton = settingDialog.findViewById(R.id.btn_Exit);
        exitButton.setText("Dismiss");
        okButton.setText("Go Setting");
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingDialog.dismiss();
                startActivity(new Intent(LearnJapaneseActivity.this, Setting.class));
            }

        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
        settingDialog.show();
    }

    private void openMarket() {
        // Store page for this app's own package; if no app handles the market URI, the exception
        // is caught and nothing opens.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; the exit dialog is offered only when the search panel
        // is hidden.
        if (searchPanel.getVisibility() == View.VISIBLE) {
            // Cleared first: the text watcher shows the panel on every change, the clearing too.
            searchInput.setText("");
            searchPanel.setVisibility(View.GONE);
        } else showExitDialog();
    }
}
