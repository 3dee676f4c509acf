/*
 * Attendance entry whose type and note are set in code and whose creation time comes only from
 * JSON. serialize() writes it with a default Gson.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class Attendance implements SelteRioModel {

    private Integer type;
    private String note;
    private Date created;

    public Integer getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    /**
     * Builds a new Calendar in the default time zone on each call, so callers can change it
     * freely. A null created makes setTime throw NullPointerException.
     */
    public Calendar getCreated() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(created);
        return calendar;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
