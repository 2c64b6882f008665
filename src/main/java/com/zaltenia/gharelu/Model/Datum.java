package com.zaltenia.gharelu.Model;

/**
 * One article: what a list row shows.
 */
public class Datum {
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
