/*
 * Carries an account type's id, name, staff id and tier and serializes them to JSON with Gson.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

public class AccountType implements SelteRioModel {
    private Integer id;
    private String name;
    private Integer staff_id;
    private Integer tier;


    public Integer getId() {
        return id;
    }

    public Integer getStaff_id() {
        return staff_id;
    }

    public Integer getTier() {
        return tier;
    }

    public String getName() {
        return name;
    }


    /**
     * Only id has a setter; name, staff_id and tier stay null unless set by reflection, as Gson
     * deserialization does.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
