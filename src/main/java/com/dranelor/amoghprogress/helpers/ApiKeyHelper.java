package com.dranelor.amoghprogress.helpers;

/**
 * The Google Maps key of the app (a placeholder; the manifest's geo API_KEY carries the same).
 */
public class ApiKeyHelper {
    private static final String MAPS_KEY = "YOUR_MAPS_API_KEY";

    public static String GetMapsKey() {
        return MAPS_KEY;
    }
}
