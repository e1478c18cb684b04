/*
 * Persists store settings, the checkout session cookie, a checkout link and a shopping cart in
 * Android SharedPreferences. Base store data goes through ServiceStorageStore under one database
 * name. The token, API address, store URL, cookie, cart and checkout link are strings in a second
 * private preferences file that each method opens directly. The cart is one JSON string keyed by
 * product or variation id: saveProductsOnCart merges new items into what getProductOnCart reads
 * back, and the update and delete methods read the cart, clear its key, then save the changed
 * list. Each writer returns the result of a synchronous commit.
 */
package com.prilalix.Storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrinex.platformmodels.Option;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.Store;
import com.norrinex.platformmodels.Variation;
import com.norrinex.platformmodels.storage.ServiceStorageStore;
import com.norrinex.platformmodels.storage.ServiceStoregeStoreModel;
import com.prilalix.models.PrilaLixStore;
import com.prilalix.models.PrilaLixVariation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that controll the storage of the application
 */
public class ServiceStoreStorage extends ServiceStoregeStoreModel {

    /* Keys to save on preference */
    private String STORAGE_NUVEM_SHOP_TOKEN = "STORAGE_NUVEM_SHOP_TOKEN";
    private String STORAGE_NUVEM_SHOP_API = "STORAGE_NUVEM_SHOP_API";
    private String STORAGE_NUVEM_SHOP_URL = "STORAGE_NUVEM_SHOP_URL";
    private String STORAGE_NUVEM_SHOP_COOKIE = "STORAGE_NUVEM_SHOP_COOKIE";
    /**
     * Holds the whole cart as one JSON string, which convertProductListOnString writes and
     * convertSerielizedItemOnProductsCart reads.
     */
    private String STORAGE_NUVEM_SHOP_CART = "STORAGE_NUVEM_SHOP_CART";
    /**
     * The checkout link under this key is also written by ConvertObject when the custom settings
     * payload carries one.
     */
    private String STORAGE_CHECKOUT_LINK = "STORAGE_CHECKOUT_LINK";

    /**
     * Creates the instance on the first call and keeps it in the inherited static model field;
     * later calls return that same object, cast back to this class.
     */
    public static ServiceStoreStorage getInstance()
    {
        if(model == null)
            model = new ServiceStoreStorage();
        return (ServiceStoreStorage) model;
    }

    @Override
    public Store getStore(Activity context) {
        Store store = null;
        ServiceStorageStore serviceStore = ServiceStorageStore.getInstance(context, "DATA_BASE_NUVEM_SHOP_15030");
        store = serviceStore.getDefaultStore();
        store.setUrl(getPrilaLixURL(context));
        return store;
    }

    @Override
    public boolean saveStore(Activity context ,Store store) {
        ServiceStorageStore serviceStore = ServiceStorageStore.getInstance(context,"DATA_BASE_NUVEM_SHOP_15030");
        serviceStore.saveDefaultStore(store);

        PrilaLixStore nuvemStore = (PrilaLixStore) store;
        SharedPreferences preference = context.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPreference = preference.edit();

        editPreference.putString(STORAGE_NUVEM_SHOP_TOKEN, nuvemStore.getToken());
        editPreference.putString(STORAGE_NUVEM_SHOP_API, nuvemStore.getPrilaLixUrl());
        editPreference.putString(STORAGE_NUVEM_SHOP_URL, nuvemStore.getUrl());

        // commit writes synchronously and reports only this preferences write; the outcome of
        // saveDefaultStore is not part of the returned value.
        return editPreference.commit();
    }

    /**
     * Recovery access token of PrilaLix
     * @param activity
     * @return
     */
    public String getPrilaLixToken(Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        // Returns null when no store has been saved yet.
        return preference.getString(STORAGE_NUVEM_SHOP_TOKEN, null);
    }

    /**
     * Recovery api URL user account in PrilaLix
     * @param activity
     * @return
     */
    public String getPrilaLixAPI(Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        return preference.getString(STORAGE_NUVEM_SHOP_API, null);
    }

    /**
     * Recovery store URL acess user account in PrilaLix
     * @param activity
     * @return
     */
    public String getPrilaLixURL(Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        return preference.getString(STORAGE_NUVEM_SHOP_URL, null);
    }

    /**
     * Recovery session cookie checkout PrilaLix
     * @param activity
     * @return
     */
    public String getSessionCookie(Activity activity) {
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        return preference.getString(STORAGE_NUVEM_SHOP_COOKIE, null);
    }

    /**
     * Save session cookie
     * @param activity
     * @param cookie
     * @return true if is saved in other cases return false
     */
    public boolean saveSessionCookie(Activity activity, String cookie) {
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPreference = preference.edit();
        editPreference.putString(STORAGE_NUVEM_SHOP_COOKIE, cookie);

        return editPreference.commit();
    }

    /**
     * Save list products in cart, adding the quantities of products already saved
     * @param activity
     * @param products
     * @return
     */
    public boolean saveProductsOnCart(Activity activity, ArrayList<ProductCart> products) {
       // Each incoming item's key is its first variation id when one exists, otherwise its product
       // id. That key is compared with stored ids, which convertProductListOnString saved as the
       // same key. On a match the quantities are added, e.g. stored 2 plus incoming 3 gives 5;
       // with no match the item is appended.
       boolean isSaved = false;
       ArrayList<ProductCart> productsOnCart = null;
       try {
           productsOnCart = getProductOnCart(activity);
           for (ProductCart i : products) {
               boolean alreadyOnCart = false;
               for (ProductCart j : productsOnCart) {
                   String productId = null;
                   if (i.getOption() != null && i.getOption().getVariations().size() > 0 && i.getOption().getVariations().get(0).getId() != null) {
                       productId = i.getOption().getVariations().get(0).getId();
                   }
                   else
                   {
                       productId = i.getId();
                   }


                   // Only the first stored entry with an equal id is updated; break stops the scan
                   // there.
                   if (productId.equals(j.getId())) {
                       j.setQuantity(j.getQuantity() + i.getQuantity());
                       alreadyOnCart = true;
                       break;
                   }
               }

               if (!alreadyOnCart) {
                   // Just add the other products
                   productsOnCart.add(i);
               }
            }

           // Save products
           SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
           SharedPreferences.Editor editPreference = preference.edit();

           // The merged list replaces the previous cart string as a whole.
           editPreference.putString(STORAGE_NUVEM_SHOP_CART, convertProductListOnString(productsOnCart));
           isSaved = editPreference.commit();

        } catch (Exception e) {
            // Any failure, whether reading, a cast or JSON serialization, is printed and leaves
            // isSaved false, so nothing is committed.
            e.printStackTrace();
        }

        return isSaved;
   }

    /**
     * Convert list products to a serielized JSON string
     * @param products
     * @throws Exception
     * @return
     */
   private String convertProductListOnString(ArrayList<ProductCart> products) throws Exception {
        // Each item becomes a nested JSON object, serialized to a string and put under its key.
        // Two items with the same key therefore keep only the later one. For example, product "10"
        // with first variation "55" is stored under "55", with id "55".
        JSONObject jsonObject = new JSONObject();
       for(ProductCart item : products) {
           int quantity = item.getQuantity();
           String productID = null;

           if (item.getOption() != null && item.getOption().getVariations().size() > 0 && item.getOption().getVariations().get(0).getId() != null) {
             // This product has a variation
               productID = item.getOption().getVariations().get(0).getId();
           }
           else
           {
              // Use the ID of the product
                productID = item.getId();
           }


           JSONObject obj = new JSONObject();

           // Product image
           if (item.getImages() != null && item.getImages().size() > 0) {
               obj.put("image", item.getImages().get(0));
           }

           // Product name
           if (item.getName() != null) {
               String name = item.getName();
               // The first variation's value is appended to the display name, e.g. "Shirt" and
               // "Blue" give "Shirt Blue".
               if (item.getOption() != null && item.getOption().getVariations().size() > 0 && item.getOption().getVariations().get(0).getValue() != null) {
                   name = item.getName() + " " + item.getOption().getVariations().get(0).getValue();
               }
               obj.put("name", name);
           }

           // Product price
           if (item.getPrice() != null || item.getSpecialPrice() != null) {
               // The special price wins whenever it is set, so a reloaded item carries only one
               // price.
               obj.put("price", (item.getSpecialPrice() != null ? item.getSpecialPrice() : item.getPrice()));
           }

           // Product Stock
           if (item.getOption() != null && item.getOption().getVariations().size() > 0) {
               // Stock data is read from the first variation, which must be a PrilaLixVariation or
               // the cast throws. The stock count is stored only when stock management is on.
               PrilaLixVariation itemVariation = (PrilaLixVariation) item.getOption().getVariations().get(0);
               obj.put("stockManagement", itemVariation.isStockManagement());
               if (itemVariation.isStockManagement()) {
                   obj.put("stock", itemVariation.getStock());
               }
           }

           // Quantity of the elements in the cart
            obj.put("quantity", quantity);
            obj.put("id", productID);

           // The value is the nested object's string, not the object itself; the reader accepts
           // only String values for this reason.
           jsonObject.put(productID, obj.toString());
       }
        return jsonObject.toString();
   }

    /**
     * Recovery all products on cart
     */
    public ArrayList<ProductCart> getProductOnCart(Activity activity)
    {
        // Never returns null. A missing cart yields an empty list from the converter, and a parse
        // error is caught and replaced with an empty list.
        ArrayList<ProductCart> products = null;
        try {
            SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
            String listProductsOnCart = preference.getString(STORAGE_NUVEM_SHOP_CART, null);
            products = convertSerielizedItemOnProductsCart(listProductsOnCart);

        } catch (Exception e) {
            e.printStackTrace();
            products = new ArrayList<ProductCart>();
        }
        return products;
    }

    /**
     * Convert the serielized JSONOBject in to a products cart objects
     * @param item
     * @return
     * @throws JSONException
     */
    private ArrayList<ProductCart> convertSerielizedItemOnProductsCart(String item) throws JSONException {
        // Keys whose value is not a String are skipped. A null input gives an empty list.
        ArrayList<ProductCart> products = new ArrayList<ProductCart>();
        if (item != null) {
            JSONObject object = new JSONObject(item);

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if(object.get(key).getClass().equals(String.class)) {
                    JSONObject objSaved = new JSONObject(object.getString(key));
                    // Convert stored fields per product
                    ProductCart product = new ProductCart();

                    // Name
                    if (objSaved.has("name")) {
                        product.setName(objSaved.getString("name"));
                    }

                    // Price
                    if (objSaved.has("price")) {
                        product.setPrice(objSaved.getString("price"));
                    }

                    // Quantity
                    if (objSaved.has("quantity")) {
                        product.setQuantity(objSaved.getInt("quantity"));
                    }

                    // Identifier
                    if (objSaved.has("id")) {
                        // The restored id is the merge key, so a variation id saved earlier comes
                        // back as the product id.
                        product.setId(objSaved.getString("id"));
                    }

                    // Image
                    if (objSaved.has("image")) {
                        product.addImages(objSaved.getString("image"));
                    }

                    // Stock
                    if (objSaved.has("stockManagement")) {
                        boolean isStockManagement = objSaved.getBoolean("stockManagement");
                        if ( isStockManagement && objSaved.has("stock")) {
                            int totalStock = objSaved.getInt("stock");
                            // Stock is rebuilt as a one-variation option with no variation id, and
                            // only when management was on and a stock value was stored. Because
                            // that variation has no id, a later merge keys the item by its product
                            // id, which matches the restored key.
                            PrilaLixVariation variation = new PrilaLixVariation();
                            variation.setStockManagement(isStockManagement);
                            variation.setStock(totalStock);
                            Option option = new Option();
                            option.setName(product.getName());
                            option.addVariations(variation);
                            product.setOption(option);
                        }
                    }
                    products.add(product);
                }
            }
        }
        return products;
    }

    /**
     * Update a product in cart, by ID
     * @param activity
     * @param updatedProduct
     */
    public boolean updateProductOnCart(Activity activity, ProductCart updatedProduct)
    {
        // Changes only the quantity of the first item whose id matches; with no match, the cart is
        // rewritten unchanged.
        ArrayList<ProductCart> products = getProductOnCart(activity);
        for(int i = 0; i < products.size(); i++) {
            ProductCart product = products.get(i);
            if (product.getId().equals(updatedProduct.getId()))
            {
                product.setQuantity(updatedProduct.getQuantity());
                break;
            }
        }

        // The cart must be cleared first because saveProductsOnCart merges with what is stored.
        // Without this step, a stored quantity of 2 updated to 4 would be saved as 6.
        deleteProductsFromCart(activity);
        return saveProductsOnCart(activity,products);
    }

    /**
     * Delete a product in cart, by ID
     * @param activity
     * @param deletedProduct
     */
    public boolean deleteProductFromCart(Activity activity, ProductCart deletedProduct)
    {
        // Removes at most the first item with a matching id, then rewrites the remaining list
        // after clearing the stored cart, for the same reason as in updateProductOnCart.
        ArrayList<ProductCart> products = getProductOnCart(activity);
        int indexToRemove = -1;
        for(int i = 0; i < products.size(); i++) {
            ProductCart product = products.get(i);
            if (product.getId().equals(deletedProduct.getId()))
            {
                indexToRemove = i;
                break;
            }
        }

        if ( indexToRemove != -1) {
          products.remove(indexToRemove);
        }

        deleteProductsFromCart(activity);
        return saveProductsOnCart(activity,products);
    }

    /**
     * Deleting cart
     * @param activity
     */
    public boolean deleteProductsFromCart(Activity activity)
    {
        // Removes only the cart key; the token, URLs, cookie and checkout link stay.
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPreference = preference.edit();
        editPreference.remove(STORAGE_NUVEM_SHOP_CART);
        return editPreference.commit();
    }

    /**
     * Save checkout link
     * @param activity
     * @param link
     */
    public boolean saveCheckoutLink(Activity activity, String link)
    {
        // Overwrites any previously saved link.
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPreference = preference.edit();

        editPreference.putString(STORAGE_CHECKOUT_LINK, link);

        return editPreference.commit();
    }

    /**
     * Getting checkout link (if exist)
     * @param activity
     * @return
     */
    public String getCheckoutLink(Activity activity)
    {
        SharedPreferences preference = activity.getSharedPreferences("DATA_BASE_NUVEM_SHOP_CSTOM15030", Context.MODE_PRIVATE);
        // Returns null when no link was ever saved.
        return preference.getString(STORAGE_CHECKOUT_LINK,null);
    }


}
