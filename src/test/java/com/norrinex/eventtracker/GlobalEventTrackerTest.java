/*
 * Checks the analytics hits the event tracker emits by reading the Robolectric log under the tag
 * GA. onlyHit clears the log, runs one tracker call, insists on exactly one hit and returns that
 * hit's text, so each assertion can look for substrings in it. The product test gives a
 * comma-formatted special price and expects the hit to contain 129.9. Activation must read as a
 * screen view, and a named event must carry its category, its action and the bundle's entries.
 */
package com.norrinex.eventtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.norrinex.platformmodels.Product;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GlobalEventTrackerTest {

    private String onlyHit(Runnable send) {
        // Clearing first keeps hits from setup or from the previous call out of the count.
        ShadowLog.clear();
        send.run();
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GA");
        // More than one hit fails here as well, so every tracker call must send exactly one.
        assertEquals(1, hits.size());
        return hits.get(0).msg;
    }

    @Test
    public void productViewAndAddToCartAreSentWithTheProduct() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Product product = new Product();
        product.setId("110");
        product.setName("Calça Jeans Reta");
        product.setPrice("159,90");
        product.setSpecialPrice("129,90");

        String view = onlyHit(() -> GlobalEventTracker.getInstance().productView(activity, product));
        assertTrue(view, view.contains("110") && view.contains("Calça Jeans Reta") && view.contains("129.9"));
        // A product view or an add to cart must not be reported as a checkout step.
        assertTrue(view, !view.contains("checkout"));

        String added = onlyHit(() -> GlobalEventTracker.getInstance().productAddedToCart(activity, product));
        assertTrue(added, added.contains("110") && added.contains("productAction=add") && added.contains("129.9"));
        assertTrue(added, !added.contains("checkout"));
    }

    @Test
    public void activationIsAScreenViewAndANamedEventHasItsCategoryAndAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String activated = onlyHit(() -> GlobalEventTracker.getInstance().appActivated(activity));
        // The screen name is the activity's class as Class.toString renders it, with the "class "
        // prefix.
        assertTrue(activated, activated.contains("hitType=screenview") && activated.contains("screenName=class android.app.Activity"));

        Bundle params = new Bundle();
        params.putString("Id", "110");
        String event = onlyHit(() -> GlobalEventTracker.getInstance().trackEventWithNameAndParams(activity, "Wishlist", params));
        // The bundle entry is expected to appear in the hit as a key=value pair.
        assertTrue(event, event.contains("hitType=event") && event.contains("category=App") && event.contains("action=Wishlist") && event.contains("Id=110"));
    }
}
