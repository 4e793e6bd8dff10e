/*
 * BaseAdapter for a word list in which each row shows English, romaji and Japanese text, a
 * favourite icon, volume and mic buttons, and a detail section that expands. Row clicks are
 * forwarded to three listeners, and the adapter keeps which row was last played and whether it is
 * playing, which greys the mic and forces that row expanded on the next bind. Expanded state lives
 * in the Word objects themselves. filter rebuilds the visible list from a snapshot copy taken at
 * construction.
 */
package com.edu.learnjanpanese.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.learnjanpanese.Activity.LearnJapaneseActivity;
import com.edu.learnjanpanese.Utils.MessageHelper;
import com.janpanese.edulearn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WordAdapter extends BaseAdapter {
    int layoutId;

    ArrayList<Word> allWords;
    List<Word> visibleWords;
    Context context;

    String japaneseText;
    String englishText;
    String romajiText;
    String transliteration;
    String audioFile;
    String rowFavorite;
    String wordKey;
    String favoriteText;
    MessageHelper toaster;

    /**
     * -1 until a volume button is clicked; then the position of that row.
     */
    private int playingPosition = -1;
    /**
     * Set when a row is bound offline; noNetworkRunnable shows its message only when this is
     * non-negative.
     */
    private int pendingNoNetwork = -1;
    private boolean playing = false;

    /**
     * Does not refresh rows, so the icon changes at the next notifyDataSetChanged.
     */
    public void setPlaying(boolean playing){
        this.playing = playing;
    }

    public void setMicListener(OnMicClickListener listener){
        this.micListener = listener;
    }

    public WordAdapter(OnFavoriteClickListener favoriteListener, OnMicClickListener listener,
                       OnVolumeClickListener volume, Context c, int layoutId, ArrayList<Word> words) {
        this.context = c;
        this.layoutId = layoutId;
        // The caller's own list is kept, so filter clearing and refilling it changes the caller's
        // list too.
        this.visibleWords = words;

        allWords = new ArrayList<>();
        // Separate copy, so filtering never loses words from the source used for matching.
        allWords.addAll(words);
        this.favoriteListener = favoriteListener;
        this.micListener = listener;
        this.volumeListener = volume;
    }

    public int getCount() {
        return visibleWords.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    static class WordViewHolder {
        protected TextView englishView;
        protected TextView romajiView;
        protected TextView japaneseView;
        protected ImageView volumeButton;
        protected ImageView micButton;
        protected ImageView favoriteButton;
        protected LinearLayout headerLayout;
        protected LinearLayout detailLayout;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final WordViewHolder viewHolder;
        toaster = MessageHelper.getInstance(context);


        if(convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row root's layout parameters from XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.list_view, null);

            viewHolder = new WordViewHolder();
            viewHolder.englishView = convertView.findViewById(R.id.tv_eng);

            viewHolder.headerLayout = convertView.findViewById(R.id.ln_detail1);
            viewHolder.detailLayout = convertView.findViewById(R.id.ln_detail);
            viewHolder.romajiView = convertView.findViewById(R.id.tv_pin);
            viewHolder.volumeButton = convertView.findViewById(R.id.img_volume);
            viewHolder.micButton = convertView.findViewById(R.id.img_mic);
            viewHolder.japaneseView = convertView.findViewById(R.id.tv_jan);
            viewHolder.favoriteButton = convertView.findViewById(R.id.favoriteButton);

        }
        else {
            viewHolder = (WordViewHolder) convertView.getTag();
        }
        // A recycled view without a tag yields null here and is returned unchanged.
        if(viewHolder != null){
            englishText = visibleWords.get(position).english;
            // rowFavorite must be set before updateFavoriteIcon, which reads this field and not the
            // row's own word.
            rowFavorite = visibleWords.get(position).favorite;

            romajiText = visibleWords.get(position).romaji;
            viewHolder.romajiView.setText(romajiText);
            viewHolder.englishView.setText(englishText);
            viewHolder.japaneseView.setText(visibleWords.get(position).japanese);


            viewHolder.favoriteButton = convertView.findViewById(R.id.favoriteButton);

            Word w = visibleWords.get(position);
            // Null favourite shows the sao icon, any other value sao1.
            updateFavoriteIcon(viewHolder);

            if(position == playingPosition){
                if(playing){
                    viewHolder.volumeButton.setBackgroundResource(R.drawable.volume2);

                    viewHolder.micButton.setEnabled(false);
                    // Mutates every word's expanded flag during binding; the detail visibility set
                    // below reads this, so this row opens.
                    expandOnly(position);
                }
            else{
                    viewHolder.volumeButton.setBackgroundResource(R.drawable.ic_volume_high_grey600_24dp);
                    viewHolder.micButton.setEnabled(true);
                }

            }
            else{
                viewHolder.volumeButton.setBackgroundResource(R.drawable.ic_volume_high_grey600_24dp);
                viewHolder.micButton.setEnabled(true);
            }


            viewHolder.volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the refresh so the next bind of this row shows the playing
                    // icon and a disabled mic.
                    playingPosition = position;
                    playing = true;
                    if(volumeListener != null){
                        volumeListener.onVolumeClick(position);
                    }
                    notifyDataSetChanged();

                }
            });

            // Network is checked when the row is bound, not when the mic is clicked.
            if(isNetworkAvailable()){
                viewHolder.micButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fields are read at click time by the captured position, so after a
                        // filter the position indexes the filtered list.
                        japaneseText = WordAdapter.this.visibleWords.get(position).japanese;
                        transliteration = visibleWords.get(position).romaji;
                        audioFile = visibleWords.get(position).audio;
                        if(micListener != null){
                            micListener.onMicClick(japaneseText, transliteration, audioFile);
                        }
                    }
                });
            }
            else{
                pendingNoNetwork = 1;
                handler.removeCallbacks(noNetworkRunnable);
                // Removing before posting means many offline rows bound in one pass produce one
                // message 600 ms later.
                handler.postDelayed(noNetworkRunnable, 600);
            }

            viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    favoriteText = WordAdapter.this.visibleWords.get(position).favorite;
                    wordKey = WordAdapter.this.visibleWords.get(position).key;
                    // The adapter does not change the favourite itself; the icon follows only once
                    // the Word's favourite field changes and the row is rebound.
                    favoriteListener.onFavoriteClick(wordKey, favoriteText, position);
                }
            });

            viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // set expanded or collapsed

                    if(visibleWords.get(position).isExpanded()){
                        visibleWords.get(position).setExpanded(false);
                    }
                    else{
                        // Collapsing everything first keeps at most one row expanded through this
                        // path.
                        collapseAll();
                        visibleWords.get(position).setExpanded(true);
                    }
                    notifyDataSetChanged();

                }

            });

            if(visibleWords.get(position).isExpanded()){
                viewHolder.detailLayout.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.detailLayout.setVisibility(View.GONE);
            }

            // Tag set on every bind, so a recycled view finds its holder in the else branch above.
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private void collapseAll(){
        for (int i = 0; i < visibleWords.size() ; i++) {
            visibleWords.get(i).setExpanded(false);
        }
    }

    private void expandOnly(int index){
        for (int i = 0; i < visibleWords.size() ; i++) {
            if(index == i){
                visibleWords.get(i).setExpanded(true);
            }
            else{
                visibleWords.get(i).setExpanded(false);
            }
        }
    }

    public void updateFavoriteIcon(WordViewHolder vh){
        if (rowFavorite == null) {
            vh.favoriteButton.setBackgroundResource(R.drawable.sao);
        } else {
            vh.favoriteButton.setBackgroundResource(R.drawable.sao1);
        }

    }

    /**
     * Bound to the Looper of the thread that creates the adapter, which must have one.
     */
    Handler handler = new Handler();
    Runnable noNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            if(pendingNoNetwork >= 0){
                toaster.showMessage("No internet connection");
            }
            // Also drops any further queued run of this runnable.
            handler.removeCallbacks(this);
        }
    };

    OnFavoriteClickListener favoriteListener;
    public interface OnFavoriteClickListener{
        public void onFavoriteClick(String wordKey, String favoriteText, int position);
    }

    OnMicClickListener micListener;
    public interface OnMicClickListener{
        public void onMicClick(String japanese, String romaji, String audio);
    }

    OnVolumeClickListener volumeListener;
    public interface OnVolumeClickListener{
        public void onVolumeClick(int position);
    }

    public void filter(String charText) {
        // Matching is a case-insensitive substring search on the English text. An empty query
        // reloads the main screen in place of this one.
        charText = charText.toLowerCase(Locale.getDefault());
        // Cleared before the empty check, so an empty query leaves the list empty while the main
        // screen starts.
        visibleWords.clear();
        if (charText.length() == 0) {
            Intent homeIntent = new Intent(context, LearnJapaneseActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(homeIntent);
        } else {
            for (Word wp : allWords) {
                // Example: "wat" matches "Water" and "Hot water" but not "Tea".
                if (wp.english.toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleWords.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // test for connection
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
