package com.dranelor.amoghprogress.application;

import android.content.Context;

/**
 * The app's Application class. HomeFragment calls loadBasicData on each project change.
 */
public class Application extends android.app.Application {

    /**
     * Every screen fetches the lists it needs from the web service itself, so no project data is
     * kept here and there is nothing to load.
     */
    public void loadBasicData(Context context, int projectId) {
    }
}
