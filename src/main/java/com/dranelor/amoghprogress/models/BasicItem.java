package com.dranelor.amoghprogress.models;

/**
 * A title and a subtitle, one row of BasicItemAdapter.
 */
public class BasicItem {
    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
