/*
 * Holds one order as Gson reads it from the server and writes it back, with its detail lines. Only
 * id, account_id and details can be changed after loading.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;

public class Order implements SelteRioModel {

    private Integer id;
    private String order_id;
    private String account;
    private Integer account_id;
    private Double value;
    private Date created;
    private List<OrderDetail> details;

    public Integer getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getAccount() {
        return account;
    }

    public Integer getAccount_id() {
        return account_id;
    }

    public Double getValue() {
        return value;
    }

    public Date getCreated() {
        return created;
    }

    public List<OrderDetail> getDetails() {
        return details;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }

    // Same date format as the readers (OrderViewActivity, the order lists)
    @Override
    public String serialize() {
        // The created date is written as a two-digit day and month, a four-digit year and 24-hour
        // time to the second. Fields left null, such as an unset created, are dropped from the
        // output by Gson's default.
        Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();
        return gson.toJson(this);
    }
}
