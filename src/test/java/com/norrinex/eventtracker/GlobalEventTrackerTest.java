package com.norrinex.eventtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrinex.platformmodels.Product;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GlobalEventTrackerTest {

    private String lastHit(Activity activity, Product product, boolean addedToCart) {
        ShadowLog.clear();
        if (addedToCart)
            GlobalEventTracker.getInstance().productAddedToCart(activity, product);
        else
            GlobalEventTracker.getInstance().productView(activity, product);
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GA");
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

        String view = lastHit(activity, product, false);
        assertTrue(view, view.contains("110") && view.contains("Calça Jeans Reta") && view.contains("129.9"));
        assertTrue(view, !view.contains("checkout"));

        String added = lastHit(activity, product, true);
        assertTrue(added, added.contains("110") && added.contains("checkout") && added.contains("129.9"));
    }
}
