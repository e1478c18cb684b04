/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics). It sends nothing:
 * the builders only make the hit map a Tracker writes to the log.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setAll(Map<String, String> params) {
            if (params != null)
                hit.putAll(params);
            return this;
        }

        public EventBuilder addProduct(Product product) {
            // In this stub a second product overwrites the fields of the first, unlike Google
            // Analytics, which keeps each added product under its own index.
            hit.putAll(product.build());
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            hit.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
