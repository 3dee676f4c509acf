/*
 * Contract for models that turn themselves into a string; every shown implementation returns Gson
 * JSON of its own fields.
 */
package com.selterio.akash.reachoutnew.models;

public interface SelteRioModel {
    public String serialize();
}
