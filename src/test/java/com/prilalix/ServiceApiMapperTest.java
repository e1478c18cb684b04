/*
 * Robolectric tests call the ServiceApiModel from ServiceApiMapper.getApi against StubServer data
 * sets and check the platform models it builds. Every call answers through a listener: object,
 * list and response wrap a call in a listener that stores either the result or an "error:" message
 * in an AtomicReference, and await hands back that value. start loads the store information once
 * before returning, so every test begins after a successful store load. Cart items are built from
 * products fetched through the same api, trimmed to one chosen variation.
 */
package com.prilalix;

import static com.norrinex.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.Store;
import com.norrinex.platformmodels.Variation;
import com.norrinex.platformmodels.communication.ServiceApiModel;
import com.norrinex.platformmodels.enums.AppModel;
import com.norrinex.platformmodels.enums.ProductViewType;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;
import com.prilalix.Storage.ServiceStoreStorage;
import com.prilalix.conversion.ConvertObject;
import com.prilalix.models.PrilaLixVariation;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceApiMapperTest {

    private StubServer server;
    private Activity activity;

    /**
     * Starts the server, points the app at it and builds a plain Activity as the context that
     * getApi needs.
     */
    private ServiceApiModel start(String dataSet) throws Exception {
        server = new StubServer(dataSet);
        server.pointAppHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceApiModel api = ServiceApiMapper.getApi(activity);
        // The store load must succeed before any test goes on.
        assertTrue(object(l -> api.getStoreInformation(l)) instanceof Store);
        return api;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each interface takes its listener as a parameter, so a test can pass a lambda that forwards
     * it to the api.
     */
    interface ObjectCall { void call(ConvertObjectListener l); }
    interface ListCall { void call(ConvertListObjectListener l); }
    interface ResponseCall { void call(ConvertResponseListener l); }

    /** The object answered, or the error message prefixed with "error:" */
    private static Object object(ObjectCall call) throws Exception {
        // Holds the single answer, whether a result or an "error:" message; await hands back
        // whatever the listener stored.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.call(new ConvertObjectListener() {
            public void onConversionSuccess(Object obj) { answer.set(obj); }
            public void onConversionError(String message) { answer.set("error:" + message); }
            public void onConnectionError(String message) { answer.set("error:" + message); }
        });
        return await(answer);
    }

    /**
     * Returns the list, or an "error:" string when the conversion or the connection fails.
     */
    private static Object list(ListCall call) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.call(new ConvertListObjectListener() {
            public void onConversionSuccess(ArrayList<?> list) { answer.set(list); }
            public void onConversionError(String message) { answer.set("error:" + message); }
            public void onConnectionError(String message) { answer.set("error:" + message); }
        });
        return await(answer);
    }

    /**
     * Returns "ok" on success and an "error:" string otherwise, so callers compare strings.
     */
    private static String response(ResponseCall call) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        call.call(new ConvertResponseListener() {
            public void onConversionSuccess() { answer.set("ok"); }
            public void onConversionError(String message) { answer.set("error:" + message); }
            public void onConnectionError(String message) { answer.set("error:" + message); }
        });
        return await(answer);
    }

    /**
     * A category carrying only an id is enough for a product query.
     */
    private static Category category(String id) {
        Category category = new Category();
        category.setId(id);
        return category;
    }

    @Test
    public void storeInformationOfBusinessIsSavedWithItsContacts() throws Exception {
        ServiceApiModel api = start("business");
        Store store = (Store) object(l -> api.getStoreInformation(l));
        assertEquals("Loja Aurora", store.getName());
        assertEquals("#1A73E8", store.getColor());
        assertEquals(AppModel.BUSINESS, store.getModel());
        assertTrue(store.isActive());
        // The business store has two addresses and two banners; the first phone's full number
        // includes its area code.
        assertEquals(2, store.getAddresses().size());
        assertEquals("551132145678", store.getPhones().get(0).getFullNumber());
        assertEquals("contato@lojaaurora.com.br", store.getEmails().get(0).getEmail());
        assertEquals(2, store.getBanners().size());
        assertNull(store.getFacebook());
        // The store URL saved by ServiceStoreStorage is the server's base URL plus store/48213/.
        assertEquals(server.getBaseUrl() + "store/48213/", ServiceStoreStorage.getInstance().getStore(activity).getUrl());
        assertEquals(ProductViewType.PRODUCT_VIEW_DEFAULT, api.getProductViewType());
    }

    @Test
    public void productsOfACategoryRunOutPastTheLastPage() throws Exception {
        ServiceApiModel api = start("business");
        // Asks for a page past the end of category 11's products; the answer is an empty list, not
        // an error.
        assertTrue(((ArrayList<?>) list(l -> api.getProductsByCategoryID(category("11"), l, 3, 6))).isEmpty());
    }

    @Test
    public void productByIdHasItsVariantsPricesAndStock() throws Exception {
        ServiceApiModel api = start("business");
        Product p = new Product();
        p.setId("110");
        Product jeans = (Product) object(l -> api.getProductByID(p, l));
        // Prices come back as text with a comma as the decimal mark.
        assertEquals("159,90", jeans.getPrice());
        assertEquals("129,90", jeans.getSpecialPrice());
        assertEquals(3, jeans.getOption().getVariations().size());
        assertEquals("40", jeans.getOption().getVariations().get(1).getValue());
        assertTrue(jeans.hasStock());

        p.setId("104");
        Product lastOnes = (Product) object(l -> api.getProductByID(p, l));
        // The cast to PrilaLixVariation gives access to stock management; the medium variant has 3
        // units.
        PrilaLixVariation medium = (PrilaLixVariation) lastOnes.getOption().getVariations().get(1);
        assertTrue(medium.isStockManagement());
        assertEquals(3, medium.getStock());
        assertTrue(lastOnes.hasStock());

        p.setId("103");
        // Product 103 has no stock, and product 999 is unknown, so its lookup answers with an
        // error.
        assertFalse(((Product) object(l -> api.getProductByID(p, l))).hasStock());

        p.setId("999");
        assertTrue(String.valueOf(object(l -> api.getProductByID(p, l))).startsWith("error:"));
    }

    /**
     * Fetches the product, then keeps only the chosen variation, so the cart item names a single
     * variant.
     */
    private ProductCart cartItem(ServiceApiModel api, String productId, int variation, int quantity) throws Exception {
        Product p = new Product();
        p.setId(productId);
        Product product = (Product) object(l -> api.getProductByID(p, l));
        Variation chosen = product.getOption().getVariations().get(variation);
        product.getOption().getVariations().clear();
        product.getOption().addVariations(chosen);
        return new ProductCart(product, quantity);
    }

    private ArrayList<ProductCart> cart(ServiceApiModel api) throws Exception {
        return ((Cart) object(l -> api.getCart(l))).getProducts();
    }

    @Test
    public void secondInsertOfAnItemAddsToItsQuantity() throws Exception {
        ServiceApiModel api = start("business");
        ArrayList<ProductCart> items = new ArrayList<>();
        items.add(cartItem(api, "110", 1, 1));
        items.add(cartItem(api, "101", 0, 2));
        // The first insert adds two items, and the second adds 2 more of the same variant of
        // product 110.
        assertEquals("ok", response(l -> api.insertProductsOnCart(items, l)));
        ArrayList<ProductCart> again = new ArrayList<>();
        again.add(cartItem(api, "110", 1, 2));
        assertEquals("ok", response(l -> api.insertProductsOnCart(again, l)));

        ArrayList<ProductCart> saved = cart(api);
        assertEquals(2, saved.size());
        // The cart still holds 2 rows, and the repeated item counts 1 + 2 = 3.
        assertEquals(3, findIn(saved, "1102").getQuantity());
    }

    /**
     * Returns the first item whose id matches, or null when none does.
     */
    private static ProductCart findIn(ArrayList<ProductCart> cart, String id) {
        for (ProductCart p : cart)
            if (p.getId().equals(id))
                return p;
        return null;
    }

    @Test
    public void checkoutOfAnUnknownItemIsRefused() throws Exception {
        ServiceApiModel api = start("business");
        Cart cart = new Cart();
        cart.getProducts().add(cartItem(api, "113", 0, 2));
        // The id is replaced by one that the server does not know, so the checkout must be
        // refused.
        cart.getProducts().get(0).setId("777");
        assertTrue(String.valueOf(object(l -> api.confirmCheckoutWithCart(cart, l))).startsWith("error:"));
    }

    private static long volleyThreads() {
        // Counts the live threads whose class name starts with com.android.volley.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
    }

    @Test
    public void requestsShareOneQueueAndStartNoNewThreads() throws Exception {
        ServiceApiModel api = start("business");
        // The count is taken after start, so threads created by the store load are already
        // included.
        long threads = volleyThreads();
        for (String id : new String[] {"101", "110", "103"}) {
            Product p = new Product();
            p.setId(id);
            assertTrue(object(l -> api.getProductByID(p, l)) instanceof Product);
        }
        // Three product requests leave the thread count unchanged.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void sessionCookieOfTheStorePagesIsSavedForTheCheckout() throws Exception {
        ServiceApiModel api = start("business");
        String url = ServiceStoreStorage.getInstance().getStore(activity).getUrl();
        // The cookie is placed in CookieManager under the store URL; saveSessionCookie must report
        // success, and the api then returns it first among its store cookies.
        CookieManager.getInstance().setCookie(url, "session=7f3a");
        assertTrue(ConvertObject.saveSessionCookie(activity, url));
        assertEquals("session=7f3a", api.getStoreCookies().get(0));
    }
}
