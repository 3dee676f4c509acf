/*
 * Carries a latitude and longitude pair that callers fill through the setters and send as JSON via
 * serialize. An unset coordinate stays null, and Gson then leaves it out of the output.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

public class SelteRioLocation implements SelteRioModel {

    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
