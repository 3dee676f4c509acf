/*
 * Comment between a senior and a junior, with optional coordinates. It is built through setters
 * and serialized, or read from JSON with names and creation time. The ids can only be set, and the
 * names and created can only be read, so each side of the exchange fills different fields.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Date;

public class Comment implements SelteRioModel {

    private Integer id;
    private String category;
    private String comment;
    /**
     * senior_id and junior_id have setters but no getters, so they only leave the object through
     * serialize().
     */
    private Integer senior_id;
    private Integer junior_id;
    private String senior;
    private String junior;
    // Number: callers pass both 0 and null
    private Number latitude;
    /**
     * Gson writes a Number as given, so 0 goes out as 0 while null is left out.
     */
    private Number longitude;
    private Date created;

    public Integer getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getComment() {
        return comment;
    }

    public String getSenior() {
        return senior;
    }

    public String getJunior() {
        return junior;
    }

    public Date getCreated() {
        return created;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSenior_id(Integer senior_id) {
        this.senior_id = senior_id;
    }

    public void setJunior_id(Integer junior_id) {
        this.junior_id = junior_id;
    }

    public void setLatitude(Number latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Number longitude) {
        this.longitude = longitude;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        // A default Gson drops null fields, so unset ids and coordinates are absent from the
        // output.
        return gson.toJson(this);
    }
}
