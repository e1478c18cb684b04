/*
 * Hosts ProductGridFragment for the category passed in the intent. It titles the action bar with
 * the category name in upper case and refreshes the cart badge on each resume.
 */
package com.norrinex.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Fragments.ProductGridFragment;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.platformmodels.Category;

import java.util.Locale;

/**
 * Grade de produtos de uma categoria (ou de uma busca), aberta pelo modelo Enterprise.
 */
public class ProductGridActivity extends FragmentActivity {

    private TextView actionBarBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_grid);

        Category category = (Category) getIntent().getExtras().getSerializable(Category.class.toString());

        HelperActionBars.configureActionBar(this, getActionBar(), false, true, category.getName().toUpperCase(Locale.getDefault()));
        // Read after configureActionBar, which stores the badge of the action bar it just built.
        actionBarBadge = HelperActionBars.getActionBarBadge();

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation keeps a single grid in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_product_grid_container, ProductGridFragment.getInstance(category)).commit();
    }

    @Override
    protected void onResume() {
        // Refreshes the count when returning from other screens, since the cart may have changed
        // there.
        HelperActionBars.updateBagge(this, actionBarBadge);
        super.onResume();
    }

    public void openCart(View view) {
        HelperAnimations.callCart(this);
    }
}
