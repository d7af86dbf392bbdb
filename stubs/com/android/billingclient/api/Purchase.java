// Stand-in for the billing library's purchase: its JSON as the store gives it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    public final JSONObject json;

    /**
     * The library's constructor also takes the purchase's signature; this one has none.
     */
    public Purchase(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    /** The product ids of this purchase. */
    public ArrayList<String> getProducts() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++)
            ids.add(array.optString(i));
        return ids;
    }
}
