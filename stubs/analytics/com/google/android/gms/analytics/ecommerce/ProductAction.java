/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.ecommerce). It sends nothing:
 * it only holds the product action fields of a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    private final Map<String, String> fields = new HashMap<String, String>();

    public ProductAction(String action) {
        fields.put("productAction", action);
    }

    /**
     * The fields of this product action in the hit map (used by HitBuilders)
     */
    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
