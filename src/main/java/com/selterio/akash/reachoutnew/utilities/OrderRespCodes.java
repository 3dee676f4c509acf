/*
 * String labels for fragment responses in the order flow: product selection, selection and search
 * by category, and new, updated, extra and submitted orders.
 */
package com.selterio.akash.reachoutnew.utilities;

public final class OrderRespCodes {
    public static final String FRAGMENT_RESP_SELECTED_PROD = "selectedProduct";
    public static final String FRAGMENT_RESP_NEW_ORDER = "newOrder";
    public static final String FRAGMENT_RESP_UPDATE_ORDER = "updateOrder";
    public static final String FRAGMENT_RESP_SELECTED_PROD_BY_CATEGORY = "selectedProductByCategory";
    public static final String FRAGMENT_RESP_SEARCH_BY_CATEGORY = "searchByCategory";
    public static final String FRAGMENT_RESP_ADD_MORE_ORDER = "addMoreOrder";
    public static final String FRAGMENT_RESP_SUBMIT_ORDER = "submitOrder";
}
