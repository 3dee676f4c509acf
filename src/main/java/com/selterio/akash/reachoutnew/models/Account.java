/*
 * Contact account record exchanged as JSON. Gson reads and writes the private fields by name, so
 * each field name is its JSON key and renaming a field changes the format. Boxed types let any
 * field be null, meaning absent, and serialize() uses a default Gson, which leaves null fields
 * out. Partial objects rely on this: an account with only id, latitude and longitude set
 * serializes to just those three keys.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Date;

public class Account implements SelteRioModel {

    /**
     * Integer rather than int, so a missing id stays null instead of becoming 0.
     */
    private Integer id;
    private String name;
    private String type;
    private Integer type_id;
    private String mobile_no;
    private String address;
    private String billing_address;
    private String shipping_address;
    private Integer state_id;
    private String cp_name;
    /**
     * Date fields use Gson's default date handling, because serialize() and ContactViewActivity
     * both use a plain Gson.
     */
    private Date cp_dob;
    private Date cp_anniversary;
    private String email;
    private String gstin;
    private String pan;
    private String aadhar_no;
    private Integer super_distributor_id;
    private Integer distributor_id;
    private String image_url;
    /**
     * Null until a location is known. ContactViewActivity sets latitude and longitude together.
     */
    private Double latitude;
    private Double longitude;
    private Integer last_visited;
    private Date created;
    /**
     * emp_id can be set but has no getter, so it only leaves the object through serialization.
     */
    private Integer emp_id;
    /**
     * type, uid and employee have getters but no setters, so only deserialization fills them.
     */
    private String uid;
    private String employee;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Integer getType_id() {
        return type_id;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getAddress() {
        return address;
    }

    public String getBilling_address() {
        return billing_address;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public Integer getState_id() {
        return state_id;
    }

    public String getCp_name() {
        return cp_name;
    }

    public Date getCp_dob() {
        return cp_dob;
    }

    public Date getCp_anniversary() {
        return cp_anniversary;
    }

    public String getEmail() {
        return email;
    }

    public String getGstin() {
        return gstin;
    }

    public String getPan() {
        return pan;
    }

    public String getAadhar_no() {
        return aadhar_no;
    }

    public Integer getSuper_distributor_id() {
        return super_distributor_id;
    }

    public Integer getDistributor_id() {
        return distributor_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getLast_visited() {
        return last_visited;
    }

    public Date getCreated() {
        return created;
    }

    public String getUid() {
        return uid;
    }

    public String getEmployee() {
        return employee;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType_id(Integer type_id) {
        this.type_id = type_id;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBilling_address(String billing_address) {
        this.billing_address = billing_address;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    public void setState_id(Integer state_id) {
        this.state_id = state_id;
    }

    public void setCp_name(String cp_name) {
        this.cp_name = cp_name;
    }

    public void setCp_dob(Date cp_dob) {
        this.cp_dob = cp_dob;
    }

    public void setCp_anniversary(Date cp_anniversary) {
        this.cp_anniversary = cp_anniversary;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGstin(String gstin) {
        this.gstin = gstin;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setAadhar_no(String aadhar_no) {
        this.aadhar_no = aadhar_no;
    }

    public void setSuper_distributor_id(Integer super_distributor_id) {
        this.super_distributor_id = super_distributor_id;
    }

    public void setDistributor_id(Integer distributor_id) {
        this.distributor_id = distributor_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLast_visited(Integer last_visited) {
        this.last_visited = last_visited;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setEmp_id(Integer emp_id) {
        this.emp_id = emp_id;
    }

    @Override
    public String serialize() {
        // A new default Gson is used per call: null fields are dropped and dates use the default
        // format.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
