/*
 * Gathers app-wide constants: log tag, server address and its preference key, location request
 * timings, font file name, preference file name, and string keys for messages, flags, products,
 * orders and contacts.
 */
package com.selterio.akash.reachoutnew.utilities;

/**
 * Fields of an interface are implicitly public, static and final, so every member here is a shared
 * constant.
 */
public interface AppConstants {
    String TAG = "SelteRio";
    String SERVER_URL = "http://203.0.113.10:8080/";
    String KEY_SERVER_URL = "server_url";
    Integer LOCATION_REQUEST_EXPIRE_TIME = 10000; // 10 seconds
    /**
     * Evaluates to 10000, the same value as the expiry time above.
     */
    Integer LOCATION_REQUEST_MAX_WAIT_TIME = (1000 * 10);
    Integer LOCATION_REQUEST_INTERVAL_TIME = 1;
    Integer LOCATION_UPDATE_INTERVAL = 1000 * 300; // 300 seconds
    String KEY_MESSAGE = "message";
    String TYPEFACE = "vidaloka_regular.ttf";
    String KEY_DELETE_STATUS = "delete_status";
    String SHARED_PREF_NAME = "SelteRioPreference";
    String LOCATION_KEY = "lastKnownLocation";
    String LAST_REQ_TIME = "lastLocReqTime";
    String RESP_ARRAY_KEY = "items";
    String KEY_LOGOUT = "logout";

    Integer BACK_PRESS_TIMEOUT = 2000;

    String KEY_PRODUCT_FIELDS = "productFields";
    String KEY_FLAG = "flag";
    String KEY_PRODUCTS = "products";
    String KEY_PRODUCT = "product";
    String KEY_COMMENT = "comment";
    String KEY_ORDERS = "orders";
    String KEY_ORDER = "order";
    String KEY_CONTACT = "contact";

    Integer CONTACT_COUNT = 100;


    }
