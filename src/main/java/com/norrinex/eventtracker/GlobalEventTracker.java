/*
 * Front tracker that forwards every event hook, with unchanged arguments, to the matching
 * GAEventTracker method. getInstance and each method create fresh objects rather than reusing one.
 * That works because GAEventTracker keeps no fields and looks up its Tracker from the Activity on
 * each call.
 */
package com.norrinex.eventtracker;

import android.app.Activity;
import android.os.Bundle;

import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Product;

public class GlobalEventTracker extends EventTracker {

    /**
     * Returns a new instance on each call, not a shared singleton; separate instances behave
     * identically since the class holds no state.
     */
    public static GlobalEventTracker getInstance(){
        return new GlobalEventTracker();
    }

    @Override
    public void trackEventWithNameAndParams(Activity activity, String nameEvent, Bundle params) {
        // The delegate is built per call; the Activity passed here must belong to an
        // EventTrackerApplication, because GAEventTracker casts its Application.
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.trackEventWithNameAndParams(activity, nameEvent, params);
    }

    @Override
    public void appActivated(Activity activity) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.appActivated(activity);
    }

    @Override
    public void appOpenFromPush(Activity activity, String nameEvent, Bundle params) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.appOpenFromPush(activity, nameEvent, params);
    }

    @Override
    public void appDeactivated(Activity activity) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.appDeactivated(activity);
    }

    @Override
    public void productAddedToCart(Activity activity, Product product) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.productAddedToCart(activity, product);
    }

    @Override
    public void productView(Activity activity, Product product) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.productView(activity, product);
    }

    @Override
    public void productSearch(Activity activity, String productName) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.productSearch(activity, productName);
    }

    @Override
    public void categoryView(Activity activity, Category category) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.categoryView(activity, category);
    }

    @Override
    public void initiatedCheckout(Activity activity) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.initiatedCheckout(activity);
    }

    @Override
    public void purchasedCheckout(Activity activity) {
        GAEventTracker gaEventTracker = new GAEventTracker();
        gaEventTracker.purchasedCheckout(activity);
    }
}
