/*
 * Holds one account collection record (account id and name, payment method, cheque number, drawing
 * bank, amount and draw date) through plain getters and setters, and turns it into JSON through
 * serialize(). Gson reads the private fields directly, so the JSON keys are exactly these
 * snake_case field names.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Date;

public class AccountCollection implements SelteRioModel {

    private Integer account_id;
    private String account;
    private String payment_method;
    private String cheque_no;
    private String draw_bank;
    private Float amount;
    private Date draw_date;

    public Integer getAccount_id() {
        return account_id;
    }

    public String getAccount() {
        return account;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getCheque_no() {
        return cheque_no;
    }

    public String getDraw_bank() {
        return draw_bank;
    }

    public Float getAmount() {
        return amount;
    }

    public Date getDraw_date() {
        return draw_date;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setCheque_no(String cheque_no) {
        this.cheque_no = cheque_no;
    }

    public void setDraw_bank(String draw_bank) {
        this.draw_bank = draw_bank;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setDraw_date(Date draw_date) {
        this.draw_date = draw_date;
    }

    /**
     * Builds a new default Gson on each call; with its defaults, null fields are left out and
     * draw_date is written in Gson's default date format.
     */
    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
