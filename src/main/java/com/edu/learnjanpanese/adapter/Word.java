package com.edu.learnjanpanese.adapter;

/**
 * One row of the temp table. The constructor takes the row's columns 0 to 9 in order; columns 1,
 * 5, 7 and 8 are not kept. A null favorite means the word is not marked.
 */
public class Word {
    public String key;
    public String english;
    public String romaji;
    public String japanese;
    public String audio;
    public String favorite;
    private boolean expanded;

    public Word(String key, String categoryId, String english, String romaji, String japanese,
                String extra, String audio, String kana, String example, String favorite) {
        this.key = key;
        this.english = english;
        this.romaji = romaji;
        this.japanese = japanese;
        this.audio = audio;
        this.favorite = favorite;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
