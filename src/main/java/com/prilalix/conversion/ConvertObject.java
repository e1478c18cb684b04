/*
 * Converts API JSON into the shared platform models and syncs the WebView session cookie into
 * ServiceStoreStorage. The public entry points take a ConnectionReturns, reject a missing response
 * or message, and parse the message text as a JSON array or object. Each element then goes to
 * private converters for categories, products and variations. A field is read only after
 * checkTagFromObject accepts it, and localized text prefers pt, then es, then en. orderCategories
 * is a separate pass over parsed categories that nests children and keeps only the roots.
 */
package com.prilalix.conversion;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norrinex.platformcommunication.models.ConnectionReturns;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Option;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.Store;
import com.norrinex.platformmodels.Variation;
import com.prilalix.Storage.ServiceStoreStorage;
import com.prilalix.models.PrilaLixCategory;
import com.prilalix.models.PrilaLixStore;
import com.prilalix.models.PrilaLixVariation;
import com.prilalix.utils.TextFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Class controller objects from server to model and from model to server.
 */
public class ConvertObject {

    private final static int HTTP_RESPONSE_OK = 200;
    /**
     * Used as the exclusive upper bound of a successful checkout response.
     */
    private final static int HTTP_RESPONSE_ERROR = 400;
    private final static int HTTP_RESPONSE_NOT_FOUND = 404;

    /**
     * Keys shared by the category, product and variation converters.
     */
    private static String NAME = "name";
    private static String ID = "id";

    /**
     * Method that check if the any tag on JSONObject object
     * @param object
     * @param TAG
     * @return true if the tag exist, in other cases return false
     */
    private static boolean checkTagFromObject(JSONObject object, String TAG) throws Exception {
        // Rejects absent keys, JSON null (whose string form is "null"), any value that prints as
        // "null", and values blank after trimming; e.g. {"name":"  "} gives false. Accessors are
        // called only after this passes, so they do not throw for missing keys.
        return (object.has(TAG) && object.get(TAG) != null && !object.get(TAG).toString().equals("null") &&  object.get(TAG).toString().trim().length() > 0);
    }

    /**
     * Method that identify errors on return from the API
     * @param DataReturn
     * @return true is has error or else return false
     */
    private static boolean hasErrorOnData(ConnectionReturns DataReturn)
    {
        // Only a null response or a null message counts as an error here; status codes are not
        // checked, so a 404 body still passes.
        return (DataReturn == null || DataReturn.getMessage() == null);
    }

    /**
     * Converter data from custom settings API in to PrilaLixStore
     * @param object
     * @param defaultStore store define by the end destination
     * @throws Exception
     */
    public static PrilaLixStore getStoreCustomSettingFromJSONObject(Activity context, JSONObject object, Store defaultStore) throws Exception {
        // Returns null unless the URL, store id, token and API fields are all present and
        // non-blank.
        PrilaLixStore store = null;

        final String NUVEM_SHOP_TOKEN = "PrilaLixToken";
        final String NUVEM_SHOP_STORE_ID = "PrilaLixStoreId";
        final String NUVEM_SHOP_URL = "PrilaLixStoreUrl";
        final String NUVEM_SHOP_API = "PrilaLixStoreApi";

        if (checkTagFromObject(object, NUVEM_SHOP_URL) && checkTagFromObject(object, NUVEM_SHOP_STORE_ID) && checkTagFromObject(object, NUVEM_SHOP_TOKEN) && checkTagFromObject(object, NUVEM_SHOP_API)) {
            // The checkout link is written straight to storage as a side effect, whether or not
            // the caller later saves the returned store.
            if ( checkTagFromObject(object, "CheckoutSuccessLink")) {
                String checkoutSuccessLink = object.getString("CheckoutSuccessLink");
                ServiceStoreStorage.getInstance().saveCheckoutLink(context,checkoutSuccessLink);
            }

            // Create and insert  new data store
            store = new PrilaLixStore();

            store.setId(object.getString(NUVEM_SHOP_STORE_ID));

            store.setUrl(object.getString(NUVEM_SHOP_URL));
            store.setToken(object.getString(NUVEM_SHOP_TOKEN));
            store.setPrilaLixUrl(object.getString(NUVEM_SHOP_API));

            // Insert default store data
            store.setActive(defaultStore.isActive());
            store.setDebug(defaultStore.isDebug());
            store.setColor(defaultStore.getColor());
            store.setName(defaultStore.getName());
            store.setAddresses(defaultStore.getAddresses());
            store.setBanners(defaultStore.getBanners());
            store.setPhones(defaultStore.getPhones());
            store.setEmails(defaultStore.getEmails());
            store.setLogo(defaultStore.getLogo());
            store.setModel(defaultStore.getModel());
            store.setFacebook(defaultStore.getFacebook());
            store.setInstagram(defaultStore.getInstagram());
            store.setInstagramTag(defaultStore.getInstagramTag());
            store.setTwitter(defaultStore.getTwitter());
            store.setYoutube(defaultStore.getYoutube());
      }

       return store;
    }

    /**
     * Get string in any regionalization
     */
    private static String getStringLanguageOnJSONObject(JSONObject regionalizationObject) throws Exception {
         // Falls through pt, es and en and returns "" when none is usable; e.g. {"pt":"
         // ","en":"Shirt"} gives "Shirt".
         return  (checkTagFromObject(regionalizationObject, "pt")) ? regionalizationObject.getString("pt") : (checkTagFromObject(regionalizationObject, "es")) ? regionalizationObject.getString("es") : (checkTagFromObject(regionalizationObject, "en") ? regionalizationObject.getString("en") : "");

    }

    /**
     * Converter from Json to Category object
     */
    private static PrilaLixCategory getCategoryFromJSONObject(JSONObject object) throws Exception {
        final String SUBCATEGORIES = "subcategories";
        final String PARENT = "parent";

        PrilaLixCategory category = new PrilaLixCategory();

        if (checkTagFromObject(object, ID)) {
            // The id must be numeric for getInt; it is stored as its decimal string so it can be
            // compared with other string ids.
            category.setId(String.valueOf(object.getInt(ID)));
        }

        if (checkTagFromObject(object, NAME)) {
            JSONObject regionalizationObject = object.getJSONObject(NAME);
            category.setName(getStringLanguageOnJSONObject(regionalizationObject));
        }

        if (checkTagFromObject(object, SUBCATEGORIES)) {
            JSONArray subcategoriesItem = object.getJSONArray(SUBCATEGORIES);
            for(int i = 0 ; i < subcategoriesItem.length(); i++)
            {
                try {
                    // Subcategory ids stay integers and are matched against category ids by string
                    // in orderCategories; entries that are not integers are dropped.
                    category.addListSubCategories(subcategoriesItem.getInt(i));
                } catch (Exception ex)
                {
                    // Ignore subcategory ids that are not integers
                }
            }
        }

        // A parent is recorded only when positive, so 0 or a missing parent marks a root category.
        if (checkTagFromObject(object, PARENT) && object.getInt(PARENT) > 0) {
            category.setParent(String.valueOf(object.getInt(PARENT)));
        }

        return category;
    }


    /**
     * Get returns from the connection and convert in to a list of categories.
     */
    public static ArrayList<Category> getCategoriesListFromAPIResponse(ConnectionReturns dataReturn) throws Exception {
        // Returns null on an error response; each array element must be a JSON object or the call
        // throws.
        ArrayList<Category> categories = null;
        if (!hasErrorOnData(dataReturn)) {
            // List categories
            JSONArray itensList =  new JSONArray(dataReturn.getMessage());
            categories = new ArrayList<Category>();
            for(int i = 0 ; i < itensList.length(); i++)
            {
                Category cat = getCategoryFromJSONObject(itensList.getJSONObject(i));
                if (cat != null) {
                    categories.add(cat);
                }
            }

        }
        return categories;
    }

    /**
     * Orderer the categories lists (move all child to parens)
     * @param categories
     * @return the list categories orderer and the main categories is the parent of the others categories
     */
    public static ArrayList<Category> orderCategories(ArrayList<Category> categories)
    {
        // Mutates the given list in place. The first pass attaches, for each listed subcategory
        // id, the first category with that id as a child; unknown ids are ignored. The second pass
        // removes categories whose parent is set. A category listed as a subcategory but lacking a
        // parent therefore stays at the root too.
        for(Category category : categories) {
          PrilaLixCategory cat = (PrilaLixCategory)category;
          if (!(cat.getListSubCategories().size() == 0)) {
            for (Integer id : cat.getListSubCategories()) {
                for (Category listCat : categories) {
                    if (listCat.getId().equals(String.valueOf(id))) {
                        // Add as subcategory
                        cat.addChildren(listCat);
                        break;
                    }
                }
            }
        }
        }

        // Removals are collected first because removing from the list while iterating it with
        // for-each would throw ConcurrentModificationException.
        ArrayList<Category> itensToRemove = new ArrayList<>();

        // Collect all itens that have a parent
        for(Category category : categories) {
            PrilaLixCategory cat = (PrilaLixCategory)category;
            if ((cat.getParent() != null)) {
                itensToRemove.add(category);
            }
        }

        // Remove all itens that have a parent from the root list
        for(Category category : itensToRemove) {
            categories.remove(category);
        }

        return categories;
    }

    /**
     * Converter from Json to Product object
     */
    private static Product getProductFromJSONObject(JSONObject object) throws Exception {
       final String DESCRIPTION = "description";
       final String IMAGES = "images";
       final String SRC = "src";
       final String VARIANTS = "variants";
       final String SHARE_LINK = "canonical_url";

        Product product = new Product();

        // Product ID
        if (checkTagFromObject(object, ID)) {
            product.setId(String.valueOf(object.getInt(ID)));
        }

        // Product name
        if (checkTagFromObject(object, NAME)) {
            JSONObject regionalizationObject = object.getJSONObject(NAME);
            product.setName(getStringLanguageOnJSONObject(regionalizationObject));
        }

        // Product description
        if (checkTagFromObject(object, DESCRIPTION)) {
            JSONObject regionalizationObject = object.getJSONObject(DESCRIPTION);
            // Jsoup turns the HTML into plain text, decoding entities; the regex then strips any
            // <...> sequence that decoding produced, e.g. from entity-encoded markup.
            product.setDescription(Jsoup.parse(getStringLanguageOnJSONObject(regionalizationObject)).text().replaceAll("\\<.*?>",""));
        }

        // Product Images
        if (checkTagFromObject(object, IMAGES)) {
            JSONArray objectImages = object.getJSONArray(IMAGES);
            for(int i = 0; i < objectImages.length(); i++) {
                JSONObject image = objectImages.getJSONObject(i);
                if(checkTagFromObject(image, SRC)) {
                    product.addImages(image.getString(SRC));
                }
            }
        }

        // Product Variants
        if(checkTagFromObject(object, VARIANTS))  {
            // Every product with variants gets one required option that takes the product's id and
            // a fixed label.
            Option option = new Option();
            option.setRequired(true);
            option.setId(product.getId());
            option.setName("Opções disponíveis");

            JSONArray variantsList = object.getJSONArray(VARIANTS);
            for(int i = 0; i < variantsList.length(); i++) {
                PrilaLixVariation variant = getProductVariantFromJSONObject(variantsList.getJSONObject(i));
                if (variant != null) {
                 // A variant with a blank value takes the product name, so each choice has a
                 // visible label.
                 if ( variant.getValue() == null || variant.getValue().trim().length() == 0) {
                   variant.setValue(product.getName());
                 }
                  option.addVariations(variant);
                }
            }

            if ( option.getVariations().size() > 0) {
                boolean hasStock = false;
                // Process price
                Variation firstVariation = option.getVariations().get(0);
                // The product price and special price are taken from the first variant only.
                if ( firstVariation.getPrice() != null ) {
                    product.setPrice(firstVariation.getPrice());
                }

                if ( firstVariation.getSpecialPrice() != null ) {
                    product.setSpecialPrice(firstVariation.getSpecialPrice());
                }

                // Process stock status
                for (Variation v : option.getVariations())
                {
                    PrilaLixVariation newVariation = (PrilaLixVariation)v;

                    // Verify the stock status
                    if ( !newVariation.isStockManagement()) {
                        hasStock = true;
                        break;
                    }
                    else if (newVariation.getStock() > 0)
                    {
                        hasStock = true;
                        break;
                    }
                }
                product.setOption(option);
                product.setStockFlag(hasStock);
            }
        }

        // Product Link share
        if(checkTagFromObject(object, SHARE_LINK)) {
            // toString accepts the link whether the JSON value is a string or another type.
            product.setShareLink(object.get(SHARE_LINK).toString());
        }

        return product;
    }

    /**
     * Method that converts items products data in to PrilaLixVariation information.
     * @param object
     */
    private static PrilaLixVariation getProductVariantFromJSONObject(JSONObject object) throws Exception {
        // Builds one variation; fields without a usable tag keep the PrilaLixVariation defaults.
        final String PRICE = "price";
        final String SPECIALPRICE = "promotional_price";
        final String VALUES = "values";
        final String STOCK_MANAGEMENT = "stock_management";
        final String STOCK = "stock";

        PrilaLixVariation variation = new PrilaLixVariation();

        if (checkTagFromObject(object, ID)) {
            variation.setId(String.valueOf(object.getInt(ID)));
        }

        if (checkTagFromObject(object, PRICE)){
            // Prices pass through TextFormatter before being stored as strings.
            variation.setPrice(TextFormatter.convertPriceToString(object.getString(PRICE)));
        }

        if (checkTagFromObject(object, SPECIALPRICE)) {
            variation.setSpecialPrice(TextFormatter.convertPriceToString(object.getString(SPECIALPRICE)));
        }

        if(checkTagFromObject(object, STOCK_MANAGEMENT)) {
            variation.setStockManagement(object.getBoolean(STOCK_MANAGEMENT));
        }

        // Stock is read only when management was enabled just above, so the management flag must
        // be parsed first.
        if(checkTagFromObject(object, STOCK) && variation.isStockManagement()) {
            variation.setStock(object.getInt(STOCK));
        }

        // Get option name
        if (checkTagFromObject(object, VALUES)) {
            String name = "";
            String separator = " - ";
            // Only an array of localized objects is used. Names are joined with " - " and the
            // trailing separator is cut, so [{"pt":"Azul"},{"pt":"M"}] gives "Azul - M". An empty
            // array sets "", which the product converter then replaces with the product name.
            if (object.get(VALUES).getClass().equals(JSONArray.class)) {
                JSONArray valueList = object.getJSONArray(VALUES);
                for(int i = 0; i < valueList.length(); i++)
                {
                    name+= getStringLanguageOnJSONObject(valueList.getJSONObject(i)) + separator;
                }
                if (name.length() > 0) {
                    name = name.substring(0, name.length() - separator.length());
                }
                variation.setValue(name);
            }
        }

        return variation;
    }

    /**
     * Get returns from the connection and convert in to a list products.
     */
    public static ArrayList<Product> getProductsListFromAPIResponse(ConnectionReturns dataReturn) throws Exception {
        // Returns null on a missing response or message and an empty list on 404; any other status
        // is parsed as an array of products.
        ArrayList<Product> productList = null;
        if (hasErrorOnData(dataReturn)) {
            return productList;
        }

        if ( dataReturn.getCode() == HTTP_RESPONSE_NOT_FOUND) {
            return new ArrayList<>();
        }

        // List products
        JSONArray objectList =  new JSONArray(dataReturn.getMessage());
        productList = new ArrayList<Product>();
        for(int i = 0; i < objectList.length(); i++)
        {
            Product prod = getProductFromJSONObject(objectList.getJSONObject(i));
            if (prod != null) {
                productList.add(prod);
            }
        }

        return productList;
    }

    /**
     * Get returns from the connection and convert in to a products.
     */
    public static Product getProductFromAPIResponse(ConnectionReturns dataReturn) throws Exception {
        if (hasErrorOnData(dataReturn)) {
            return null;
        }
        // Parses the message as a single product object; null means the response or message was
        // missing.
        return getProductFromJSONObject(new JSONObject(dataReturn.getMessage()));
    }

    /**
     * Check the return the checkout link
     */
    public static boolean checkUrlCheckout(ConnectionReturns dataReturn) throws Exception {
        // True for status codes from 200 through 399, i.e. success and redirect responses.
        return dataReturn != null && dataReturn.getCode() >= HTTP_RESPONSE_OK && dataReturn.getCode() < HTTP_RESPONSE_ERROR; // HTTP STATUS < 400
    }

    /**
     * Syncronize session cookies from WebView instance
     */
    public static boolean saveSessionCookie(Activity context, String url) throws Exception
    {
        // createInstance has to run before getInstance; the cookie is read between startSync and
        // stopSync.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager manager = CookieManager.getInstance();
        String cookie = manager.getCookie(url);
        CookieSyncManager.getInstance().stopSync();

        // No cookie for the URL returns false and leaves the stored cookie unchanged.
        if (cookie != null) {
         return ServiceStoreStorage.getInstance().saveSessionCookie(context,cookie);
        }

        return false;
    }

}
