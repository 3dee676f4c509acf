/*
 * Static helpers for turning a named JSON array into typed objects, reading a file as Base64 text,
 * pulling the message out of a server refusal, and converting dp to pixels.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    // Lists hold accounts, whose dates the server writes as dd/MM/yyyy
    public static <T> ArrayList<T> extractItemsFromJsonArray(String json, String key, Class<T> type) throws JSONException {
        Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
        // This throws JSONException when json is not an object or key is missing or not an array.
        // Each element is turned back into a string and parsed by Gson, so {"items":[{…},{…}]}
        // with key "items" gives a two-item list.
        JSONArray array = new JSONObject(json).getJSONArray(key);
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(gson.fromJson(array.getJSONObject(i).toString(), type));
        }
        return items;
    }

    public static String base64Encode(File file) {
        try {
            // The whole file is read into one array sized by its length. Any read error, including
            // a missing file, prints the trace and returns null.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            in.close();
            // NO_WRAP keeps the result on one line, with no line breaks inserted.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A refusal reaches onError as its body: its "message", else the text as it is (e.g. no answer)
    public static String errorMessage(String error) {
        try {
            return new JSONObject(error).getString("message");
        } catch (JSONException e) {
            return error;
        }
    }

    public static float pxFromDp(Context context, float dp) {
        // For example, 8 dp on a density-2.0 screen gives 16 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
