/*
 * Records one product line of an order (the product, its id, and ordered quantities per variant),
 * all serialized together to JSON by Gson.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.Map;

public class OrderDetail implements SelteRioModel {

    private Product product;
    private Integer product_id;
    /**
     * Null until set; OrderPdfGenerator reads its keys as variant ids and its values as
     * quantities, and Gson writes the Integer keys as JSON string keys.
     */
    private Map<Integer, Integer> variant_qty = null;

    public Integer getProduct_id() {
        return product_id;
    }

    public void setProduct_id(Integer product_id) {
        this.product_id = product_id;
    }

    public Map<Integer, Integer> getVariant_qty() {
        return variant_qty;
    }

    public void setVariant_qty(Map<Integer, Integer> variant_qty) {
        this.variant_qty = variant_qty;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
