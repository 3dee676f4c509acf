/*
 * Builds Volley string requests and queues them on the shared queue from ApplicationController.
 * request and authenticatedRequest both go through send; the latter adds the stored access token
 * as a Bearer header. Each request is tagged with the pair {API tag, request tag}, which
 * cancelPendingRequest matches against. Errors reach the callbacks as a status plus body text.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.models.SelteRioModel;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the server: POST sends the model as the JSON body, GET sends it in the query parameter
 * "model"; extra params always go in the query parameter "params". Results come back through
 * VolleyCallBacks with the request's tag.
 */
public class SelteRioAPI {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private VolleyCallBacks callBacks;
    /**
     * Groups every request this instance sends, so one call can cancel them all.
     */
    private String tag;

    public SelteRioAPI(VolleyCallBacks callBacks, String tag) {
        this.callBacks = callBacks;
        this.tag = tag;
    }

    public void request(String url, int method, SelteRioModel model, String requestTag) {
        send(url, method, model, requestTag, null, null);
    }

    /**
     * The token is read from ApplicationController at this call. A null token means no
     * Authorization header is sent.
     */
    public void authenticatedRequest(String url, int method, SelteRioModel model, String requestTag, SelteRioExtraRequestParams params, Context context) {
        send(url, method, model, requestTag, params, ApplicationController.getInstance().getAccessToken());
    }

    /**
     * Cancels this API's pending requests: all of them when given the API's own tag, else those
     * with that request tag.
     */
    public void cancelPendingRequest(final String cancelTag) {
        ApplicationController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Relies on send tagging each queued request with {API tag, request tag}. A
                // request is cancelled only when its API tag matches, and then either as the whole
                // group (cancelTag equals the API tag) or as the named request.
                String[] tags = (String[]) request.getTag();
                return tags[0].equals(tag) && (cancelTag.equals(tags[0]) || cancelTag.equals(tags[1]));
            }
        });
    }

    private void send(String url, int method, SelteRioModel model, final String requestTag, SelteRioExtraRequestParams params, final String token) {
        // Known server prefixes are rewritten first, so the query parameters below are appended to
        // the resolved URL.
        Uri.Builder builder = Uri.parse(ApplicationController.getInstance().resolveUrl(url)).buildUpon();
        // Every method other than POST, not only GET, carries the model in the query string,
        // encoded by Uri.Builder.
        if (model != null && method != Request.Method.POST)
            builder.appendQueryParameter("model", model.serialize());
        if (params != null)
            builder.appendQueryParameter("params", params.serialize());
        // Only a POST with a model gets a body, the UTF-8 JSON. A POST without a model and every
        // other method send zero bytes.
        final byte[] body = (model != null && method == Request.Method.POST) ? model.serialize().getBytes(UTF8) : new byte[0];

        StringRequest request = new StringRequest(method, builder.build().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBacks.onSuccess(response, requestTag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no network response, as on a timeout or connection failure, the callback
                // gets status 0 and a fixed text.
                if (error.networkResponse == null) {
                    callBacks.onError(0, requestTag, "Unable to reach the server");
                    return;
                }
                // the refusal's body as it came: screens read its "message"
                int status = error.networkResponse.statusCode;
                String message = new String(error.networkResponse.data, UTF8);
                callBacks.onError(status, requestTag, message);
            }
        }) {
            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token was captured when send ran, so a later token change does not affect a
                // request already queued.
                if (token != null)
                    headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            // JSON is UTF-8 whatever the Content-Type says
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Order matters for cancelPendingRequest: index 0 is the API tag and index 1 the request
        // tag.
        request.setTag(new String[]{tag, requestTag});
        // With caching off, every call goes to the server and no stored answer is returned.
        request.setShouldCache(false);
        ApplicationController.getInstance().getRequestQueue().add(request);
    }
}
