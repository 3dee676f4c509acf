/*
 * Callback through which a fragment hands a response string, labelled by a key, to its listener.
 */
package com.selterio.akash.reachoutnew.models;

public interface OnFragmentInteractionListener {
    void OnFragmentResponse(String response, String key);
}
