/*
 * Holds the display name and drawable resource id for one category entry, set once in the
 * constructor and only read afterwards.
 */
package com.edu.learnjanpanese.Object;

public class CategoryItem {
    String name;
    int imageRes;

    public CategoryItem(String name, int imageRes){
        this.name = name;
        this.imageRes = imageRes;
    }
    public String getName() {
        return name;
    }

    public int getImageRes() {
        return imageRes;
    }
}
