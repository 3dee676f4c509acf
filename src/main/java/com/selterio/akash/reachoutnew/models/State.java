/*
 * Id and name of a state as the server lists it, read by Gson and turned back into JSON by
 * serialize.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

public class State implements SelteRioModel {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
