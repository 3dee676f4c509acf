/*
 * Names a product category with its sub-categories, filled by Gson from server JSON and turned
 * back into JSON by serialize. The list stays null when the JSON has none.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.List;

public class ProductCategory implements SelteRioModel {

    private String name;
    private List<ProductSubCategory> sub_categories;

    public String getName() {
        return name;
    }

    public List<ProductSubCategory> getSub_categories() {
        return sub_categories;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
