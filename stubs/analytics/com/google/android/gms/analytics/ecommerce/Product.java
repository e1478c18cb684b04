/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.ecommerce). It sends nothing:
 * it only holds the product fields of a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> fields = new HashMap<String, String>();

    public Product setId(String id) {
        fields.put("product.id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("product.name", name);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("product.price", String.valueOf(price));
        return this;
    }

    /**
     * The fields of this product in the hit map (used by HitBuilders)
     */
    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
