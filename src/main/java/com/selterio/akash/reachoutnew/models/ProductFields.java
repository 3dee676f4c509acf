/*
 * Holds product categories and variants, and builds two lookup maps from the variant list: id to
 * name and name to id.
 */
package com.selterio.akash.reachoutnew.models;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductFields implements SelteRioModel {

    private List<ProductCategory> categories;
    private List<ProductVariant> variants;

    public List<ProductCategory> getCategories() {
        return categories;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }

    /**
     * Builds a fresh map on each call; variants must be non-null, and a later variant with the
     * same id replaces an earlier one.
     */
    public Map<Integer, String> getVariantsMap() {
        Map<Integer, String> map = new HashMap<>();
        for (ProductVariant pv : variants) {
            map.put(pv.getId(), pv.getName());
        }

        return map;
    }

    /**
     * Inverse of getVariantsMap; if two variants share a name, the one later in the list wins.
     */
    public Map<String, Integer> getInverseVariantMap() {
        Map<String, Integer> map = new HashMap<>();
        for (ProductVariant pv : variants) {
            map.put(pv.getName(), pv.getId());
        }

        return map;
    }

    @Override
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
