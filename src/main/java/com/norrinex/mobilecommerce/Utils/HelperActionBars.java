package com.norrinex.mobilecommerce.Utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrinex.mobilecommerce.R;
import com.norrinex.mobilecommerce.Resources.StoreConfig;
import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;

/**
 * Builds the store-coloured action bar used by the screens and keeps the cart badge up to date.
 */
public class HelperActionBars {
    /**
     * Badge do carrinho da última action bar configurada
     */
    private static TextView actionBarBadge;

    /**
     * Coloca a view customizada (view_action_bar) na action bar, na cor da loja.
     * @param showMenu exibe o botão do menu (openMenu)
     * @param showCart exibe o botão do carrinho (openCart) e o badge
     * @return o TextView do título
     */
    public static TextView configureActionBar(Activity activity, ActionBar actionBar, boolean showMenu, boolean showCart, String title) {
        // Inflated with no parent; setCustomView supplies the layout params.
        View customView = activity.getLayoutInflater().inflate(R.layout.view_action_bar, null);
        // Showing only the custom view hides the default title, home and logo.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setBackgroundDrawable(new ColorDrawable(StoreConfig.getStoreColor(activity)));

        customView.findViewById(R.id.view_action_bar_menu).setVisibility(showMenu ? View.VISIBLE : View.GONE);
        customView.findViewById(R.id.view_action_bar_cart).setVisibility(showCart ? View.VISIBLE : View.GONE);

        TextView textTitle = (TextView) customView.findViewById(R.id.view_action_bar_title);
        textTitle.setTypeface(HelperFonts.getAppTypeFace(activity));
        textTitle.setText(title);

        // This static is overwritten on every call. Callers read it through getActionBarBadge
        // right after configuring, before another screen configures its own.
        actionBarBadge = (TextView) customView.findViewById(R.id.view_action_bar_badge);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setShape(GradientDrawable.OVAL);
        badgeBackground.setColor(Color.WHITE);
        actionBarBadge.setBackground(badgeBackground);
        actionBarBadge.setTextColor(StoreConfig.getStoreColor(activity));
        // The cart is queried only when the cart button is shown.
        if (showCart)
            updateBagge(activity, actionBarBadge);

        return textTitle;
    }

    /**
     * @return o badge do carrinho da última action bar configurada
     */
    public static TextView getActionBarBadge() {
        return actionBarBadge;
    }

    /**
     * Atualiza o badge com o número de produtos no carrinho (soma das quantidades); some quando vazio
     */
    public static void updateBagge(Activity activity, final TextView badge) {
        // Asynchronous: the badge changes only in the callback, and on either error it keeps its
        // previous text and visibility.
        PlatformConnection.getCart(activity, new ConvertObjectListener() {
            @Override
            public void onConversionSuccess(Object object) {
                int quantity = 0;
                // Counts units, not lines, e.g. quantities 2 and 3 give "5".
                for (ProductCart product : ((Cart) object).getProducts())
                    quantity += product.getQuantity();
                badge.setText(String.valueOf(quantity));
                badge.setVisibility(quantity > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onConversionError(String msgError) {
            }

            @Override
            public void onConnectionError(String msgError) {
            }
        });
    }

    /**
     * Altura da action bar do tema (android:actionBarSize), em pixels
     */
    public static float getActionBarHeight(Activity activity) {
        TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Gives 0 if the theme does not define actionBarSize.
        float actionBarHeight = styledAttributes.getDimension(0, 0);
        // The TypedArray must be recycled after it is read.
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Altura da barra de status, em pixels
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looked up by name in the "android" package. If the resource is not found, 0 is returned.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static View getCustomActionBarView(ActionBar actionBar) {
        return actionBar.getCustomView();
    }
}
