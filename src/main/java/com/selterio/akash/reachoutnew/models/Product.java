/*
 * Describes a catalogue product as Gson reads it from the server's JSON and can write it back.
 * Every field is read-only once loaded.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Map;

public class Product implements SelteRioModel {

    private Integer id;
    private String name;
    private String code;
    private Integer sub_category_id;
    private Boolean popular;
    // variant id -> price
    private Map<Integer, Double> variants;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public Integer getSub_category_id() {
        return sub_category_id;
    }

    public Boolean getPopular() {
        return popular;
    }

    /**
     * Returns the map Gson built, not a copy, so callers share it. It is null when the JSON had no
     * variants.
     */
    public Map<Integer, Double> getVariants() {
        return variants;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
