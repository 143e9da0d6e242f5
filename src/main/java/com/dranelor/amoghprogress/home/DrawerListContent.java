package com.dranelor.amoghprogress.home;

/**
 * Rows of the navigation drawer list, as DrawerListAdapter shows them.
 */
public class DrawerListContent {

    public static class DrawerItem {
        public String content;  // the row's text
        public int icon;        // drawable resource id of the row's icon
    }
}
