/*
 * Receives SelteRioAPI results, each paired with the tag given when the request was sent.
 */
package com.selterio.akash.reachoutnew.utilities;

public interface VolleyCallBacks {
    void onSuccess(String response, String tag);
    void onError(int status, String tag, String message);
}
