package com.zaltenia.gharelu.Model;

import java.util.List;

/**
 * One page of a category's articles, and how many pages the category has.
 */
public class ListAppsModel {
    private Integer totalPages;
    private List<Datum> data;

    public Integer getTotalPages() {
        return totalPages;
    }

    public List<Datum> getData() {
        return data;
    }
}
