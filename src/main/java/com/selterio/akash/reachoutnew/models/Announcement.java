/*
 * Announcement with a title, body, image URL and creation time. It has no setters, so its values
 * come only from JSON through Gson, and serialize() writes the non-null ones back.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Date;

public class Announcement implements SelteRioModel {

    private String title;
    private String body;
    private String image_url;
    private Date created;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage_url() {
        return image_url;
    }

    public Date getCreated() {
        return created;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
