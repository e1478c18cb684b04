/*
 * Implements the platform API for the PrilaLix backend. Store settings come from the Norrinex API
 * after authenticating with the app key id and secret, catalogue reads are GET calls built by
 * requestPrilaLix, and the cart lives in ServiceStoreStorage on the device. getApi keeps one
 * shared instance in the inherited static model field and rebinds its activity on every call.
 * Every result reaches the caller through SendMessagesInterface, as a success or as a connection
 * or conversion error tagged with a path. User, address, shipping and payment operations answer
 * NOT_SUPPORTED at once.
 */
package com.prilalix;

import android.app.Activity;

import com.norrinex.apicommunication.interfaces.AuthenticationResponseListener;
import com.norrinex.apicommunication.interfaces.StoreConfigResponseListener;
import com.norrinex.apicommunication.network.APIConnection;
import com.norrinex.platformcommunication.Connection;
import com.norrinex.platformcommunication.enums.ConnectionType;
import com.norrinex.platformcommunication.interfaces.ConnectionListener;
import com.norrinex.platformcommunication.models.ConnectionHeader;
import com.norrinex.platformcommunication.models.ConnectionReturns;
import com.norrinex.platformcommunication.models.ConnectionUrlParams;
import com.norrinex.platformcommunication.utils.FormatterURL;
import com.norrinex.platformmodels.Address;
import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.PaymentMethod;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.ShippingMethod;
import com.norrinex.platformmodels.Store;
import com.norrinex.platformmodels.User;
import com.norrinex.platformmodels.communication.ServiceApiModel;
import com.norrinex.platformmodels.enums.AppModel;
import com.norrinex.platformmodels.enums.ProductViewType;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;
import com.norrinex.platformmodels.interfaces.SendMessagesInterface;
import com.prilalix.Storage.ServiceStoreStorage;
import com.prilalix.conversion.ConvertObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * PrilaLix platform adapter: the store configuration comes from the Norrinex backend,
 * the catalogue from the PrilaLix API and the cart is kept on the device.
 */
public class ServiceApiMapper extends ServiceApiModel {

    /**
     * Sent when an answer arrives but cannot be turned into the expected object, or when a local
     * cart or token check fails.
     */
    private static final String CONVERSION_ERROR = "CONVERSION_ERROR";
    /**
     * Sent by the operations this platform does not offer; see notSupported.
     */
    private static final String NOT_SUPPORTED = "NOT_SUPPORTED";

    /**
     * Rebound by each getApi call. Methods that start a request copy it into a final local, so
     * their callbacks keep the activity that was current at call time even if getApi runs again
     * before the answer arrives.
     */
    private Activity activity;

    public static ServiceApiModel getApi(Activity activity) {
        // model is the static field inherited from ServiceApiModel. The first call creates the
        // instance; later calls reuse it and only swap the activity.
        if (model == null)
            model = new ServiceApiMapper();
        ((ServiceApiMapper) model).activity = activity;
        return model;
    }

    private ServiceStoreStorage storage() {
        return ServiceStoreStorage.getInstance();
    }

    /**
     * GET on the PrilaLix API of the stored store
     */
    private void requestPrilaLix(String path, ArrayList<ConnectionUrlParams> params, ConnectionListener listener) throws Exception {
        final Activity activity = this.activity;
        ArrayList<ConnectionHeader> headers = new ArrayList<>();
        // The token is read from storage on every request. String concatenation turns a missing
        // token into "bearer null"; getApiToken reports whether a token is stored.
        headers.add(new ConnectionHeader("Authentication", "bearer " + storage().getPrilaLixToken(activity)));
        Store store = storage().getStore(activity);
        // A stored store with debug set gets the debug GET variant. With no stored store, the
        // plain GET is used.
        ConnectionType type = (store != null && store.isDebug()) ? ConnectionType.CONNECTION_TYPE_GET_WITH_DEBUG : ConnectionType.CONNECTION_TYPE_GET;
        // The base is the stored PrilaLix API address, and FormatterURL joins the path and
        // parameters onto it. For example, path "products" with pageParams(1, 20) supplies page=1
        // and per_page=20.
        String url = FormatterURL.urlFormatterWithParams(storage().getPrilaLixAPI(activity), path, params);
        // connect() only starts the request; results arrive later through listener. Anything
        // thrown while building or starting it propagates to the caller, which reports it as an
        // error.
        new Connection(activity, url, type, listener, headers, true).connect();
    }

    /**
     * Values pass through as given, so page numbering is the caller's choice; getCategoriesImage
     * asks for page 1 with a size of 1.
     */
    private ArrayList<ConnectionUrlParams> pageParams(int page, int pageSize) {
        ArrayList<ConnectionUrlParams> params = new ArrayList<>();
        params.add(new ConnectionUrlParams("page", String.valueOf(page)));
        params.add(new ConnectionUrlParams("per_page", String.valueOf(pageSize)));
        return params;
    }

    /**
     * Converts an answer of the PrilaLix API into a list; null when it holds none
     */
    private interface ListConverter {
        /**
         * Returning null or throwing both make requestList answer CONVERSION_ERROR.
         */
        ArrayList<?> convert(ConnectionReturns returns) throws Exception;
    }

    /**
     * GET on the PrilaLix API, answered to the listener with the converted list
     */
    private void requestList(final String path, ArrayList<ConnectionUrlParams> params, final ListConverter converter, final ConvertListObjectListener listener) {
        // Kept in a final local so the callbacks report through this activity even if getApi
        // rebinds the field before the answer arrives.
        final Activity activity = this.activity;
        try {
            requestPrilaLix(path, params, new ConnectionListener() {
                @Override
                public void onConnectionFinnish(ConnectionReturns returns) {
                    try {
                        // There is no status check here, unlike in getProductByID; the converter
                        // alone decides whether the answer is usable.
                        ArrayList<?> list = converter.convert(returns);
                        if (list != null) {
                            SendMessagesInterface.sendSuccessOnListListener(list, listener);
                            return;
                        }
                    } catch (Exception e) {
                        // answered below as a conversion error
                    }
                    // A null list and a converter exception both land here, so the caller sees the
                    // same CONVERSION_ERROR for either case.
                    SendMessagesInterface.sendErrorConversionOnListListener(activity, null, null, path, null, CONVERSION_ERROR, listener, false);
                }

                @Override
                public void onConnectionError(String error) {
                    // Transport failures pass the connection's own message through unchanged.
                    SendMessagesInterface.sendErrorOnListListener(activity, null, null, path, null, error, listener, true);
                }
            });
        } catch (Exception e) {
            // Covers failures while building or starting the request, reported with the
            // exception's message.
            SendMessagesInterface.sendErrorOnListListener(activity, null, null, path, null, e.getMessage(), listener, false);
        }
    }

    /**
     * Every product list call shares the "products" path and this converter; only the query
     * parameters differ.
     */
    private void requestProductsList(ArrayList<ConnectionUrlParams> params, ConvertListObjectListener listener) {
        requestList("products", params, new ListConverter() {
            @Override
            public ArrayList<?> convert(ConnectionReturns returns) throws Exception {
                return ConvertObject.getProductsListFromAPIResponse(returns);
            }
        }, listener);
    }

    @Override
    public int cpfRequired() {
        return 0;
    }

    @Override
    public int cnpjRequired() {
        return 0;
    }

    @Override
    public int rgRequired() {
        return 0;
    }

    @Override
    public void getStoreInformation(final ConvertObjectListener connectionListener) {
        final Activity activity = this.activity;
        final String appId = activity.getString(R.string.app_id);
        final APIConnection api = APIConnection.getInstance(activity);
        // Two chained calls. The first authenticates with the key id and secret from the app
        // resources; the second uses the returned token to fetch this app's store settings. If
        // either step fails, the chain ends with an error tagged with that step's endpoint,
        // "oauth/token" or "apps".
        api.getConnectionAuthentication(activity.getString(R.string.app_key_id), activity.getString(R.string.app_key_secret), new AuthenticationResponseListener() {
            @Override
            public void onAuthenticationSuccess(final String token) {
                api.getStoreInformation(token, appId, new StoreConfigResponseListener() {
                    @Override
                    public void onResponseSuccess(JSONObject customSettings, Store defaultStore) {
                        try {
                            // The converter merges the custom settings onto the default store. The
                            // result is saved before success is answered, so later reads of the
                            // debug flag and the view type in this class see it.
                            Store store = ConvertObject.getStoreCustomSettingFromJSONObject(activity, customSettings, defaultStore);
                            // A null store or a failed save is answered as a conversion error, so
                            // success is only ever reported for a store that was persisted.
                            if (store != null && storage().saveStore(activity, store)) {
                                SendMessagesInterface.sendSuccessOnObjectListener(store, connectionListener);
                                return;
                            }
                        } catch (Exception e) {
                            // answered below as a conversion error
                        }
                        // Tagged with the token and app id of the failed settings call.
                        SendMessagesInterface.sendErrorConversionOnObjectListener(activity, token, appId, "apps", null, CONVERSION_ERROR, connectionListener, false);
                    }

                    @Override
                    public void onResponseError(String message) {
                        SendMessagesInterface.sendErrorOnObjectListener(activity, token, appId, "apps", null, message, connectionListener, true);
                    }
                });
            }

            @Override
            public void onAuthenticationError(String message) {
                // Authentication failed, so no token is attached.
                SendMessagesInterface.sendErrorOnObjectListener(activity, null, appId, "oauth/token", null, message, connectionListener, true);
            }
        });
    }

    @Override
    public void getApiToken(ConvertResponseListener connectionListener) {
        // Only checks that a token is stored; nothing is fetched or validated against the server.
        if (storage().getPrilaLixToken(activity) != null)
            SendMessagesInterface.sendSuccessOnResponseListener(true, connectionListener);
        else
            SendMessagesInterface.sendConversionErrorOnResponseListener(activity, null, null, "token", null, CONVERSION_ERROR, connectionListener, false);
    }

    @Override
    public ArrayList<Object> getStoreCookies() {
        // The list holds at most one entry: the stored session cookie, or nothing when none is
        // stored.
        ArrayList<Object> cookies = new ArrayList<>();
        String cookie = storage().getSessionCookie(activity);
        if (cookie != null)
            cookies.add(cookie);
        return cookies;
    }

    @Override
    public ProductViewType getProductViewType() {
        Store store = storage().getStore(activity);
        // Reads the saved store on each call. With no saved store, or any model other than
        // ENTERPRISE, the default view is returned.
        return (store != null && store.getModel() == AppModel.ENTERPRISE) ? ProductViewType.PRODUCT_VIEW_CAROUSSEL : ProductViewType.PRODUCT_VIEW_DEFAULT;
    }

    @Override
    public String getPlatformCurrency() {
        // A fixed currency symbol for this platform, independent of the store settings.
        return "R$";
    }

    @Override
    public void getCategories(ConvertListObjectListener connectionListener) {
        // Called with null params, whereas product lists always send paging parameters.
        requestList("categories", null, new ListConverter() {
            @Override
            public ArrayList<?> convert(ConnectionReturns returns) throws Exception {
                ArrayList<Category> categories = ConvertObject.getCategoriesListFromAPIResponse(returns);
                // A null from the parser is passed through so requestList reports
                // CONVERSION_ERROR. Otherwise the list is reordered by orderCategories before it
                // is delivered.
                return categories == null ? null : ConvertObject.orderCategories(categories);
            }
        }, connectionListener);
    }

    @Override
    public void getCategoriesImage(Category category, final ConvertObjectListener connectionListener) {
        final Activity activity = this.activity;
        // Turns a one-item product page into a single image URL: the first image of the first
        // product. If there is no product, or that product has no images, it answers
        // CONVERSION_ERROR.
        ConvertListObjectListener firstImage = new ConvertListObjectListener() {
            @Override
            public void onConversionSuccess(ArrayList<?> list) {
                if (list.size() > 0 && ((Product) list.get(0)).getImages().size() > 0)
                    SendMessagesInterface.sendSuccessOnObjectListener(((Product) list.get(0)).getImages().get(0), connectionListener);
                else
                    SendMessagesInterface.sendErrorConversionOnObjectListener(activity, null, null, "products", null, CONVERSION_ERROR, connectionListener, false);
            }

            @Override
            public void onConversionError(String message) {
                // List conversion errors are forwarded to the object listener, tagged "products".
                SendMessagesInterface.sendErrorConversionOnObjectListener(activity, null, null, "products", null, message, connectionListener, false);
            }

            @Override
            public void onConnectionError(String message) {
                // Connection errors are forwarded to the object listener as connection errors,
                // also tagged "products".
                SendMessagesInterface.sendErrorOnObjectListener(activity, null, null, "products", null, message, connectionListener, false);
            }
        };
        // EXPLORAR (-1000) shows all products
        if (category.getId().equals("-1000"))
            getAllProducts(firstImage, 1, 1);
        else
            getProductsByCategoryID(category, firstImage, 1, 1);
    }

    @Override
    public void getAllProducts(ConvertListObjectListener connectionListener, int page, int pageSize) {
        // page and pageSize go straight into the query; for example, (1, 1) asks for a single
        // product.
        requestProductsList(pageParams(page, pageSize), connectionListener);
    }

    @Override
    public void getProductByID(Product p, final ConvertObjectListener connectionListener) {
        final Activity activity = this.activity;
        try {
            // The product id is placed in the path, so id 42 requests products/42.
            requestPrilaLix("products/" + p.getId(), null, new ConnectionListener() {
                @Override
                public void onConnectionFinnish(ConnectionReturns returns) {
                    try {
                        // Only codes below 400 count as success. A 404, any other 4xx or 5xx code,
                        // or a parse exception ends in CONVERSION_ERROR.
                        if (returns.getCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                            SendMessagesInterface.sendSuccessOnObjectListener(ConvertObject.getProductFromAPIResponse(returns), connectionListener);
                            return;
                        }
                    } catch (Exception e) {
                        // answered below as a conversion error
                    }
                    SendMessagesInterface.sendErrorConversionOnObjectListener(activity, null, null, "products", null, CONVERSION_ERROR, connectionListener, false);
                }

                @Override
                public void onConnectionError(String error) {
                    SendMessagesInterface.sendErrorOnObjectListener(activity, null, null, "products", null, error, connectionListener, true);
                }
            });
        } catch (Exception e) {
            // Covers failures while building or starting the request.
            SendMessagesInterface.sendErrorOnObjectListener(activity, null, null, "products", null, e.getMessage(), connectionListener, false);
        }
    }

    @Override
    public void getProductsByCategoryID(Category category, ConvertListObjectListener connectionListener, int page, int pageSize) {
        ArrayList<ConnectionUrlParams> params = pageParams(page, pageSize);
        // The category filter is added after paging, so the query holds page, per_page and
        // category_id.
        params.add(new ConnectionUrlParams("category_id", category.getId()));
        requestProductsList(params, connectionListener);
    }

    @Override
    public void getProductBySearch(String searchTerm, ConvertListObjectListener connectionListener, int page, int pageSize) {
        ArrayList<ConnectionUrlParams> params = pageParams(page, pageSize);
        try {
            // The term is percent-encoded first, so "red shoes" becomes "red+shoes". If encoding
            // throws, the raw term is sent instead.
            params.add(new ConnectionUrlParams("q", URLEncoder.encode(searchTerm, "UTF-8")));
        } catch (Exception e) {
            params.add(new ConnectionUrlParams("q", searchTerm));
        }
        requestProductsList(params, connectionListener);
    }

    @Override
    public void getCart(ConvertObjectListener connectionListener) {
        // Built fresh from the device copy on each call and answered at once; no network request
        // is made.
        Cart cart = new Cart();
        cart.getProducts().addAll(storage().getProductOnCart(activity));
        SendMessagesInterface.sendSuccessOnObjectListener(cart, connectionListener);
    }

    /**
     * Shared answer for local cart writes: true on success when storage returned true, otherwise
     * CONVERSION_ERROR tagged with the given method name.
     */
    private void answerCart(boolean saved, String method, ConvertResponseListener listener) {
        if (saved)
            SendMessagesInterface.sendSuccessOnResponseListener(true, listener);
        else
            SendMessagesInterface.sendConversionErrorOnResponseListener(activity, null, null, method, null, CONVERSION_ERROR, listener, false);
    }

    @Override
    public void deleteProductFromCart(ProductCart product, ConvertResponseListener connectionListener) {
        answerCart(storage().deleteProductFromCart(activity, product), "cart/delete", connectionListener);
    }

    @Override
    public void insertProductsOnCart(ArrayList<ProductCart> products, ConvertResponseListener connectionListener) {
        answerCart(storage().saveProductsOnCart(activity, products), "cart/insert", connectionListener);
    }

    /**
     * @param newQuantity the new quantity of the product
     */
    @Override
    public void updateProductOnCart(ProductCart product, String newQuantity, ConvertResponseListener connectionListener) {
        // A non-numeric value such as "2.5" or "" makes parseInt throw to the caller before
        // storage is touched. Otherwise the quantity is set on the caller's object first.
        product.setQuantity(Integer.parseInt(newQuantity));
        // A quantity of zero removes the line instead of storing it: "0" calls
        // deleteProductFromCart. Negative values take the update path.
        if (product.getQuantity() == 0)
            deleteProductFromCart(product, connectionListener);
        else
            answerCart(storage().updateProductOnCart(activity, product), "cart/update", connectionListener);
    }

    @Override
    public void confirmCheckoutWithCart(Cart cart, final ConvertObjectListener connectionListener) {
        final Activity activity = this.activity;
        // Builds id:quantity pairs joined by commas. Products 10 (quantity 2) and 11 (quantity 1)
        // give "10:2,11:1"; an empty cart gives an empty items value.
        String items = "";
        for (ProductCart product : cart.getProducts())
            items += (items.length() > 0 ? "," : "") + product.getId() + ":" + product.getQuantity();
        // The checkout page sits under the stored PrilaLix site URL, not the API URL. It is
        // fetched with a plain GET that carries none of the headers requestPrilaLix adds.
        final String url = storage().getPrilaLixURL(activity) + "checkout/?items=" + items;
        try {
            new Connection(activity, url, ConnectionType.CONNECTION_TYPE_GET, new ConnectionListener() {
                @Override
                public void onConnectionFinnish(ConnectionReturns returns) {
                    try {
                        // The checkout answer is only checked. On success the listener receives
                        // the checkout URL itself, not the response body.
                        if (ConvertObject.checkUrlCheckout(returns)) {
                            SendMessagesInterface.sendSuccessOnObjectListener(url, connectionListener);
                            return;
                        }
                    } catch (Exception e) {
                        // answered below as a conversion error
                    }
                    SendMessagesInterface.sendErrorConversionOnObjectListener(activity, null, null, "checkout", null, CONVERSION_ERROR, connectionListener, false);
                }

                @Override
                public void onConnectionError(String error) {
                    SendMessagesInterface.sendErrorOnObjectListener(activity, null, null, "checkout", null, error, connectionListener, true);
                }
            }).connect();
        } catch (Exception e) {
            SendMessagesInterface.sendErrorOnObjectListener(activity, null, null, "checkout", null, e.getMessage(), connectionListener, false);
        }
    }

    @Override
    public void finnishOrder(ConvertObjectListener connectionListener) {
        // Finishing an order only clears the local cart. Success is answered with true; a failed
        // delete is answered as CONVERSION_ERROR.
        if (storage().deleteProductsFromCart(activity))
            SendMessagesInterface.sendSuccessOnObjectListener(true, connectionListener);
        else
            SendMessagesInterface.sendErrorConversionOnObjectListener(activity, null, null, "order", null, CONVERSION_ERROR, connectionListener, false);
    }

    /**
     * Two overloads so each listener type gets NOT_SUPPORTED through its own SendMessagesInterface
     * call; the method path is left null.
     */
    private void notSupported(ConvertResponseListener listener) {
        SendMessagesInterface.sendConversionErrorOnResponseListener(activity, null, null, null, null, NOT_SUPPORTED, listener, false);
    }

    private void notSupported(ConvertListObjectListener listener) {
        SendMessagesInterface.sendErrorConversionOnListListener(activity, null, null, null, null, NOT_SUPPORTED, listener, false);
    }

    /**
     * From here on, each operation answers NOT_SUPPORTED immediately, with no request and no
     * storage access.
     */
    @Override
    public void createUser(User user, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void getUser(User user, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void updateUser(User user, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void loginUser(User user, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void createAddress(Address address, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void updateAddress(Address address, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void getAddressesStates(ConvertListObjectListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void getUserAddresses(ConvertListObjectListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void getShippingMethods(ConvertListObjectListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void choiceShippingAddress(Address a, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void insertShippingMethod(ShippingMethod sM, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void getPaymentsMethods(ConvertListObjectListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void insertPaymentMethod(PaymentMethod pM, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }

    @Override
    public void deleteAddress(Address address, ConvertResponseListener connectionListener) {
        notSupported(connectionListener);
    }
}
