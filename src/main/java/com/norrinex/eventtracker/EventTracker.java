/*
 * Defines the analytics tracking contract and shared helpers for building event parameters. Enum
 * constants are mapped to fixed display strings, and those strings become the keys and type values
 * of Bundles describing a product, a category or a search. Concrete subclasses implement the
 * abstract event hooks, each of which receives the current Activity, and can reuse the helpers to
 * name categories, actions and parameters.
 */
package com.norrinex.eventtracker;

import android.app.Activity;
import android.os.Bundle;

import com.norrinex.eventtracker.enums.EventObjects;
import com.norrinex.eventtracker.enums.EventParameters;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Product;

public abstract class EventTracker {

    /**
     * Maps a parameter enum to its label, for example EventParameterSearchTerm to "Search Term";
     * any constant without a case returns null.
     */
    public String parameterName(EventParameters eventParameters){
        String parameter = null;
        switch (eventParameters){
            case EventParameterType:
                parameter = "Type";
                break;
            case EventParameterId:
                parameter = "Id";
                break;
            case EventParameterName:
                parameter = "Name";
                break;
            case EventParameterPrice:
                parameter = "Price";
                break;
            case EventParameterSearchTerm:
                parameter = "Search Term";
                break;
        }
        return parameter;
    }

    /**
     * Maps an object enum to the label used as an event type or category; any constant without a
     * case returns null.
     */
    public String objectName(EventObjects eventObjects){
        String object = null;
        switch (eventObjects){
            case EventObjectProduct:
                object = "Product";
                break;
            case EventObjectCategory:
                object = "Category";
                break;
            case EventObjectApp:
                object = "App";
                break;
        }
        return object;
    }

    /**
     * Builds a Bundle with Type set to "Product" plus the product's Id, Name and Price. The price
     * is the special price whenever that is non-null, otherwise the regular price, so special
     * "9.99" and regular "12.99" give "9.99".
     */
    public Bundle paramsProducts(Product product){
        Bundle params = new Bundle();
        params.putString(parameterName(EventParameters.EventParameterType), objectName(EventObjects.EventObjectProduct));
        params.putString(parameterName(EventParameters.EventParameterId), product.getId());
        params.putString(parameterName(EventParameters.EventParameterName), product.getName());
        params.putString(parameterName(EventParameters.EventParameterPrice),
                (product.getSpecialPrice() != null) ? product.getSpecialPrice() : product.getPrice());
        return params;
    }

    /**
     * Same layout as paramsProducts, with Type "Category" and no price key.
     */
    public Bundle paramsCategory(Category category){
        Bundle params = new Bundle();
        params.putString(parameterName(EventParameters.EventParameterType), objectName(EventObjects.EventObjectCategory));
        params.putString(parameterName(EventParameters.EventParameterId), category.getId());
        params.putString(parameterName(EventParameters.EventParameterName), category.getName());
        return params;
    }

    /**
     * Holds only the search term under the "Search Term" key, with no Type entry.
     */
    public Bundle paramsSearch(String searchTerm){
        Bundle params = new Bundle();
        params.putString(parameterName(EventParameters.EventParameterSearchTerm), searchTerm);
        return params;
    }

     public abstract void appActivated(Activity activity);

     public abstract void appDeactivated(Activity activity);

     public abstract void productAddedToCart(Activity activity, Product product);

     public abstract void productView(Activity activity, Product product);

     public abstract void productSearch(Activity activity, String searchTem);

     public abstract void categoryView(Activity activity, Category category);

     public abstract void initiatedCheckout(Activity activity);

     public abstract void purchasedCheckout(Activity activity);

     public abstract void appOpenFromPush(Activity activity, String nameEvent, Bundle params);

     public abstract void trackEventWithNameAndParams(Activity activity, String nameEvent, Bundle params);

}
