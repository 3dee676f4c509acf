/*
 * Employee profile mapped to JSON by Gson field names. Most fields can only be read. username and
 * password are the only ones that can be set, and password has no getter, so it leaves the object
 * only through serialize().
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

public class Employee implements SelteRioModel {

    private Integer id;
    private String name;
    private String username;
    /**
     * Once set, the password is included in serialize() output. Left null, the default Gson omits
     * it.
     */
    private String password;
    private String mobile_no;
    private String email;
    private String designation;
    private String area;
    private String headquarters;
    /**
     * Integer, so an absent state stays null instead of 0.
     */
    private Integer state;
    private String zone;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getArea() {
        return area;
    }

    public String getHeadquarters() {
        return headquarters;
    }

    public Integer getState() {
        return state;
    }

    public String getZone() {
        return zone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
