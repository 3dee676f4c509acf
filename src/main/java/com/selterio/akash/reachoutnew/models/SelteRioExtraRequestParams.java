/*
 * Collects optional request filters (account, image name, day window, employee, order, product,
 * count, tier, date range, several flags and a query string) through setters only, and emits them
 * as one JSON object via serialize(). The class has no getters, so the JSON is its only output.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Date;

public class SelteRioExtraRequestParams implements SelteRioModel {
    private String account;
    private String image_name;
    private Integer last_x_day;
    private Integer emp_id;
    private Integer account_id;
    private Integer order_id;
    private Integer product_id;
    private Integer count;
    private Integer tier;

    private Date start_date;
    private Date end_date;

    /**
     * Boxed Booleans keep three states, unset (null), true and false, so an untouched flag can be
     * told apart from an explicit false.
     */
    private Boolean junior;
    private Boolean all;
    private Boolean active;
    private Boolean senior;

    private Boolean no_constraint;

    private String query;


    public void setTier(Integer tier) {
        this.tier = tier;
    }

    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }



    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public void setCount(Integer count) {
        this.count = count;
    }


    public void setLast_x_day(Integer last_x_day) {
        this.last_x_day = last_x_day;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEnd_date(Date end_date) {
        this.end_date = end_date;
    }

    public void setSenior(Boolean senior) {
        this.senior = senior;
    }

    public void setJunior(Boolean junior) {
        this.junior = junior;
    }


    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }


    public void setQuery(String query) {
        this.query = query;
    }

    public void setNo_constraint(Boolean no_constraint) {
        this.no_constraint = no_constraint;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public void setProduct_id(Integer product_id) {
        this.product_id = product_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }
    public void setEmp_id(Integer emp_id) {
        this.emp_id = emp_id;
    }

    /**
     * Uses Gson defaults, which skip null fields: after only setCount(100) and setActive(true),
     * the result holds just the count and active keys, with values 100 and true.
     */
    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
