/*
 * Holds one stored map position, an id with latitude and longitude as doubles; the coordinates
 * start at 0.0 until set, and the setters take any value without range checks.
 */
package com.dranelor.amoghprogress.models;

/**
 * A stored map position of one item.
 */
public class LatLongModel {
    private int id;
    private double latitude;
    private double longitude;

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
