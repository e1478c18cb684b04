/*
 * Sends the app's tracking events to Google Analytics. The event methods get a Tracker through the
 * host Application, using the property id from string resources, then build a hit with HitBuilders
 * and send it. Platform products are converted to analytics ecommerce products with a numeric
 * price, and generic Bundles are flattened to string maps so arbitrary parameters can be attached
 * to an event.
 */
package com.norrinex.eventtracker;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.norrinex.eventtracker.enums.EventObjects;
import com.norrinex.eventtracker.enums.EventParameters;
import com.norrinex.eventtracker.util.TextFormat;
import com.norrinex.platformmodels.Category;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GAEventTracker extends EventTracker {

    private Tracker getTracker(Activity activity){
        // The cast throws ClassCastException unless the app's Application is an
        // EventTrackerApplication; a new Tracker is created on every call.
        EventTrackerApplication application = (EventTrackerApplication)activity.getApplication();
        return application.getTracker(activity.getString(R.string.ga_property_id));
    }

    /**
     * Each Bundle value is turned into text with String.valueOf, so a null value becomes "null"
     * and an int 3 becomes "3".
     */
    private Map<String, String> convertGenericBundleOnHashMap(Bundle parameters){
        Map<String, String> parseBundle = new HashMap<>();
        Set<String> keys = parameters.keySet();
        for(String key : keys)
            parseBundle.put(key, String.valueOf(parameters.get(key)));
        return parseBundle;
    }

    private Product convertProductModelToGAProduct(com.norrinex.platformmodels.Product product){
        Product productGA = new Product();
        productGA.setId(product.getId());
        productGA.setName(product.getName());
        // Picks the special price when non-null, else the regular price, as paramsProducts does,
        // and converts that text through TextFormat to the number setPrice takes.
        productGA.setPrice(TextFormat.convertTextPriceOnValue((product.getSpecialPrice() != null) ? product.getSpecialPrice() : product.getPrice()));
        return productGA;
    }

    @Override
    public void trackEventWithNameAndParams(Activity activity, String nameEvent, Bundle params) {
        Tracker tracker = getTracker(activity);
        // Category is always "App" and the action is the caller's event name; the bundle entries
        // are added to the hit's parameter map through setAll.
        tracker.send((new HitBuilders.EventBuilder().setCategory(this.objectName(EventObjects.EventObjectApp)).setAction(nameEvent).setAll(convertGenericBundleOnHashMap(params)).build()));
    }

    @Override
    public void appActivated(Activity activity) {
        Tracker tracker = getTracker(activity);
        // The screen name is the activity class's toString, such as "class
        // com.example.MainActivity", and is set before the screen view is built.
        tracker.setScreenName(activity.getClass().toString());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void appOpenFromPush(Activity activity, String nameEvent, Bundle params) {
        this.trackEventWithNameAndParams(activity, nameEvent, params);
    }

    @Override
    public void appDeactivated(Activity activity) {

    }

    @Override
    public void productAddedToCart(Activity activity, com.norrinex.platformmodels.Product product) {
        Tracker tracker;

        // The "add" product action marks the attached product as added to the cart.
        ProductAction productAction = new ProductAction("add");

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(convertProductModelToGAProduct(product))
                .setProductAction(productAction)
                .setCategory(product.getId())
                .setAction(this.objectName(EventObjects.EventObjectProduct))
                .setLabel(product.getName());


        tracker = getTracker(activity);
        tracker.setScreenName(this.objectName(EventObjects.EventObjectProduct));

        tracker.send(builder.build());
    }

    @Override
    public void productView(Activity activity, com.norrinex.platformmodels.Product product) {

        // Same hit as productAddedToCart except that no ProductAction is set.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(convertProductModelToGAProduct(product))
                .setCategory(product.getId())
                .setAction(this.objectName(EventObjects.EventObjectProduct))
                .setLabel(product.getName());

        Tracker tracker = getTracker(activity);
        tracker.setScreenName(this.objectName(EventObjects.EventObjectProduct));
        tracker.send(builder.build());
    }

    @Override
    public void productSearch(Activity activity, String productName) {
        Tracker tracker = getTracker(activity);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(this.objectName(EventObjects.EventObjectProduct))
                .setAction(this.parameterName(EventParameters.EventParameterSearchTerm))
                .setLabel(productName)
                .build());
    }

    @Override
    public void categoryView(Activity activity, Category category) {
        Tracker tracker = getTracker(activity);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category.getId())
                .setAction(this.objectName(EventObjects.EventObjectCategory))
                .setLabel(category.getName())
                .build());
    }

    @Override
    public void initiatedCheckout(Activity activity) {
        sendCheckoutAction(activity, "checkout");
    }

    @Override
    public void purchasedCheckout(Activity activity) {
        sendCheckoutAction(activity, "purchase");
    }

    /**
     * Shared by initiatedCheckout and purchasedCheckout; the same string serves as the
     * ProductAction and the event action under the "App" category, and no product is attached.
     */
    private void sendCheckoutAction(Activity activity, String action) {
        Tracker tracker = getTracker(activity);
        tracker.send(new HitBuilders.EventBuilder()
                .setProductAction(new ProductAction(action))
                .setCategory(this.objectName(EventObjects.EventObjectApp))
                .setAction(action)
                .build());
    }
}
