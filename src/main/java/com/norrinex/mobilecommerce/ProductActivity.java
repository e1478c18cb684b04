/*
 * Shows one product received in the launching intent. It sets the action bar title and the cart
 * badge, fills in the price, and places ProductFragment, which hands the fully loaded product back
 * through onProductFullLoad. Until that callback arrives the product may have no option, so the
 * price shows a loading text and the buy button only shows a toast. The buy and description
 * buttons both open their views inside one shared overlay, and onBackPressed empties that overlay
 * before it lets the activity close.
 */
package com.norrinex.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrinex.eventtracker.GlobalEventTracker;
import com.norrinex.mobilecommerce.Fragments.ProductFragment;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.mobilecommerce.Utils.HelperActionBars;
import com.norrinex.mobilecommerce.Utils.HelperAnimations;
import com.norrinex.mobilecommerce.Utils.HelperFonts;
import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.mobilecommerce.Views.ProductDescriptionView;
import com.norrinex.mobilecommerce.Views.ProductOptionView;
import com.norrinex.platformmodels.Product;

import java.util.Locale;

/**
 * Um produto: imagens (ProductFragment), preço, e os botões de compra (ProductOptionView) e de
 * descrição (ProductDescriptionView), que abrem sobre a tela.
 */
public class ProductActivity extends FragmentActivity implements ProductFragment.ProductFullLoad {

    /**
     * Starts as the product from the intent and is replaced by the full product in
     * onProductFullLoad. The click listeners read this field when clicked, so they use whichever
     * product is current at that moment.
     */
    private Product product;
    private TextView productPrice;
    private FrameLayout overlay;
    private TextView actionBarBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be
        // requested before content is set. The overlay mode lets content draw under the action
        // bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // The product is stored under the key Product.class.toString(), the same key scheme the
        // other screens use for categories.
        product = (Product) getIntent().getExtras().getSerializable(Product.class.toString());

        HelperActionBars.configureActionBar(this, getActionBar(), false, true, product.getName().toUpperCase(Locale.getDefault()));
        // Must come after configureActionBar, because the helper keeps only the badge of the last
        // action bar it configured, in a static field.
        actionBarBadge = HelperActionBars.getActionBarBadge();

        setupView();
        GlobalEventTracker.getInstance().productView(this, product);

        // Os listeners do fragment não sobrevivem a uma recriação: sempre um novo
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_product_container, ProductFragment.setInstance(product, null, null, this)).commit();
    }

    private void setupView() {
        overlay = (FrameLayout) findViewById(R.id.activity_product_overlay);

        productPrice = (TextView) findViewById(R.id.activity_product_price);
        productPrice.setTypeface(HelperFonts.getAppTypeFace(this));
        productPrice.setTextColor(StoreConfig.getStoreColor(this));
        updatePrice();

        TextView buy = (TextView) findViewById(R.id.activity_product_buy_button);
        buy.setTypeface(HelperFonts.getAppTypeFace(this));
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option and its variations exist only after the fragment's full load, so a
                // tap before that shows a loading message instead of the purchase view.
                if (product.getOption() == null) {
                    Toast.makeText(ProductActivity.this, R.string.products_is_loading, Toast.LENGTH_SHORT).show();
                } else {
                    // The overlay is made visible before the view is added; onBackPressed hides it
                    // again when it removes the children.
                    overlay.setVisibility(View.VISIBLE);
                    new ProductOptionView(ProductActivity.this, product).showView(overlay);
                }
            }
        });

        TextView description = (TextView) findViewById(R.id.activity_product_description_button);
        description.setTypeface(HelperFonts.getAppTypeFace(this));
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(View.VISIBLE);
                new ProductDescriptionView(ProductActivity.this, product).showView(overlay);
            }
        });
    }

    private void updatePrice() {
        // The order of checks matters. A missing option means the product is still loading, and an
        // option with zero variations means it is unavailable. Otherwise the special price wins
        // over the regular one: a loaded product with special price 79.90 shows the currency, a
        // space and 79.90.
        if (product.getOption() == null)
            productPrice.setText(R.string.product_loading);
        else if (product.getOption().getVariations().size() == 0)
            productPrice.setText(R.string.unvailable_product);
        else if (product.getSpecialPrice() != null)
            productPrice.setText(PlatformConnection.getPlatformCurrency(this) + " " + product.getSpecialPrice());
        else
            productPrice.setText(PlatformConnection.getPlatformCurrency(this) + " " + product.getPrice());
    }

    @Override
    public void onProductFullLoad(Product productFull) {
        // Replacing the whole object means later clicks pass the loaded option and variations to
        // the opened views.
        product = productFull;
        updatePrice();
    }

    @Override
    protected void onResume() {
        HelperActionBars.updateBagge(this, actionBarBadge);
        super.onResume();
    }

    public void openCart(View view) {
        HelperAnimations.callCart(this);
    }

    /**
     * Fecha a opção ou a descrição aberta (ProductOptionView também chama aqui depois de
     * colocar os produtos no carrinho); sem nada aberto, sai.
     */
    @Override
    public void onBackPressed() {
        // A child means an option or description view is open. Refreshing the badge when it closes
        // is what shows any items the option view added to the cart.
        if (overlay.getChildCount() > 0) {
            overlay.removeAllViews();
            overlay.setVisibility(View.GONE);
            HelperActionBars.updateBagge(this, actionBarBadge);
        } else {
            super.onBackPressed();
        }
    }
}
