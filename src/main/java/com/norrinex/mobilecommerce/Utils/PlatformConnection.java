/*
 * Single entry point for store and cart requests: each method looks up the API object from
 * ServiceApiMapper for the given activity and delegates to it. Results come back through the
 * caller's listener or as a return value. The cart update is the one method with its own logic: it
 * sends quantity changes one request at a time and reports either a single success or the first
 * error to the listener. Callers such as callCheckout chain these requests inside the listeners.
 */
package com.norrinex.mobilecommerce.Utils;

import android.app.Activity;

import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.ProductCartChanged;
import com.norrinex.platformmodels.enums.ProductViewType;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;
import com.norrinex.platformmodels.interfaces.SendMessagesInterface;
import com.prilalix.ServiceApiMapper;

import java.util.ArrayList;

public class PlatformConnection {
    /**
     * Asynchronous: the store information arrives through the listener, not as a return value.
     */
    public static void getStoreInformation(Activity activity, ConvertObjectListener listener) {
        ServiceApiMapper.getApi(activity).getStoreInformation(listener);
    }

    public static String getPlatformCurrency(Activity activity){
        return ServiceApiMapper.getApi(activity).getPlatformCurrency();
    }

    public static ProductViewType getProductViewType(Activity activity){
        return ServiceApiMapper.getApi(activity).getProductViewType();
    }

    public static void getCategories(Activity activity, ConvertListObjectListener listener){
        ServiceApiMapper.getApi(activity).getCategories(listener);
    }

    public static void getCategoriesImage(Activity activity, Category category, ConvertObjectListener listener) {
        ServiceApiMapper.getApi(activity).getCategoriesImage(category, listener);
    }

    /**
     * page and numberOfProducts are passed through unchanged, so the API object decides how pages
     * are numbered.
     */
    public static void getAllProducts(Activity activity, ConvertListObjectListener listener, int page, int numberOfProducts){
        ServiceApiMapper.getApi(activity).getAllProducts(listener, page, numberOfProducts);
    }

    public static void getProductByID(Activity activity, Product product, ConvertObjectListener listener){
        ServiceApiMapper.getApi(activity).getProductByID(product, listener);
    }

    public static void getProductsByCategoryID(Activity activity, Category category, ConvertListObjectListener listener, int page, int numberOfProducts){
        ServiceApiMapper.getApi(activity).getProductsByCategoryID(category, listener, page, numberOfProducts);
    }

    public static void getProductBySearch(Activity activity, String search, ConvertListObjectListener listener, int page, int numberOfProducts){
        ServiceApiMapper.getApi(activity).getProductBySearch(search, listener, page, numberOfProducts);
    }

    public static void getCart(Activity activity, final ConvertObjectListener listener){
        ServiceApiMapper.getApi(activity).getCart(listener);
    }

    /**
     * Starts the sequential update at index 0; an empty list reports success at once without
     * sending any request.
     */
    public static void updateProductsOnCart(final Activity context, final ArrayList<ProductCartChanged> products,
                                            final ConvertResponseListener listener){
        updateProductOnCartByIndex(context, products, 0, listener);
    }

    // Updates the products one at a time, moving to the next only after the previous succeeded
    private static void updateProductOnCartByIndex(final Activity context, final ArrayList<ProductCartChanged> products,
                                                   final int index, final ConvertResponseListener listener) {
        // Reaching index equal to size means every change succeeded, so success is reported
        // exactly once, after the last request, e.g. a list of three finishes on the callback for
        // index 2.
        if(products.size() != index){
            final ProductCartChanged product = products.get(index);
            // The new quantity is sent as a string.
            ServiceApiMapper.getApi(context).updateProductOnCart(product, String.valueOf(product.getNewQuantity()), new ConvertResponseListener() {
                @Override
                public void onConversionSuccess() {
                    updateProductOnCartByIndex(context, products, index + 1, listener);
                }

                @Override
                public void onConversionError(String msgError) {
                    // An error ends the chain: later changes are not sent, and changes already
                    // sent are not rolled back here.
                    SendMessagesInterface.sendConversionErrorOnResponseListener(context, null, null, null, null, msgError, listener, false);
                }

                @Override
                public void onConnectionError(String msgErro) {
                    SendMessagesInterface.sendConversionErrorOnResponseListener(context, null, null, null, null, msgErro, listener, false);
                }
            });
        }else{
            SendMessagesInterface.sendSuccessOnResponseListener(true, listener);
        }
    }

    /**
     * Unlike updateProductsOnCart, all products go to the API object in a single call.
     */
    public static void insertProductsOnCart(Activity context, ArrayList<ProductCart> products, ConvertResponseListener listener){
        ServiceApiMapper.getApi(context).insertProductsOnCart(products, listener);
    }

    public static void deleteProductFromCart(Activity context, ProductCart product, ConvertResponseListener listener) {
        ServiceApiMapper.getApi(context).deleteProductFromCart(product, listener);
    }

    public static void confirmCheckoutWithCart(Activity context, Cart cart, ConvertObjectListener listener){
        ServiceApiMapper.getApi(context).confirmCheckoutWithCart(cart, listener);
    }

    public static ArrayList<Object> getStoreCookies(Activity activity) {
        return ServiceApiMapper.getApi(activity).getStoreCookies();
    }

    public static void finnishOrder(Activity activity, ConvertObjectListener listener) {
        ServiceApiMapper.getApi(activity).finnishOrder(listener);
    }
}
