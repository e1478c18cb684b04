/*
 * Drives the cart screen end to end against a stub server with the business data, under a
 * Brazilian Portuguese locale so prices and texts use comma decimals. Products enter the cart
 * through the same PlatformConnection calls the app makes: put fetches a product and keeps one
 * variation, and save stores the items. stored reads the cart back as "variantId:quantity" pairs,
 * so tests check what was saved as well as what is shown. Expected money values are computed from
 * business.json by price and formatted by reais, and asynchronous work is drained by await and
 * waitFor, both bounded by a timeout.
 */
package com.norrinex.mobilecommerce;

import static com.norrinex.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.AppLauncher.dialogOn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Utils.PlatformConnection;
import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.Variation;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** The cart screen and the checkout, from the Business home (data set business.json), on a Brazilian phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CartActivityTest {

    private StubServer server;
    private Activity home;

    @Before
    public void start() throws Exception {
        server = new StubServer("business");
        server.pointAppHere();
        home = AppLauncher.startApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Puts a product in the cart as ProductOptionView does: fetched, one chosen variation kept. */
    private void put(String productId, int variation, int quantity) throws Exception {
        Product wanted = new Product();
        wanted.setId(productId);
        AtomicReference<Object> fetched = new AtomicReference<>();
        PlatformConnection.getProductByID(home, wanted, new ConvertObjectListener() {
            public void onConversionSuccess(Object o) { fetched.set(o); }
            public void onConversionError(String m) { fetched.set(m); }
            public void onConnectionError(String m) { fetched.set(m); }
        });
        // Every error listener stores a String, so a failed fetch ends in a ClassCastException
        // here instead of passing silently.
        Product product = (Product) await(fetched);
        // The variation index counts from zero in the option's list, so put("110", 1, 2) keeps the
        // second variation; only that one is left on the product, so the cart item refers to a
        // single variant.
        Variation chosen = product.getOption().getVariations().get(variation);
        product.getOption().getVariations().clear();
        product.getOption().addVariations(chosen);
        ArrayList<ProductCart> items = new ArrayList<>();
        items.add(new ProductCart(product, quantity));
        // Each put saves a one-item list, and earlier items stay in the cart, as the later
        // two-item checks of stored show.
        save(items);
    }

    /** Saves the items in the cart as the app does. */
    private void save(ArrayList<ProductCart> items) throws Exception {
        AtomicReference<String> saved = new AtomicReference<>();
        PlatformConnection.insertProductsOnCart(home, items, new ConvertResponseListener() {
            public void onConversionSuccess() { saved.set("ok"); }
            public void onConversionError(String m) { saved.set(m); }
            public void onConnectionError(String m) { saved.set(m); }
        });
        // An error message lands in the same reference, so a failure shows up as this assertion's
        // actual value.
        assertEquals("ok", await(saved));
    }

    /** The cart the app keeps, as "variantId:quantity,..." */
    private String stored() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        PlatformConnection.getCart(home, new ConvertObjectListener() {
            public void onConversionSuccess(Object o) { answer.set(o); }
            public void onConversionError(String m) { answer.set(m); }
            public void onConnectionError(String m) { answer.set(m); }
        });
        // Joins items with commas and no trailing separator: two items give "1102:2,1011:1" and an
        // empty cart gives "".
        String items = "";
        for (ProductCart p : ((Cart) await(answer)).getProducts())
            items += (items.isEmpty() ? "" : ",") + p.getId() + ":" + p.getQuantity();
        return items;
    }

    /** The price a variant sells at in business.json: its promotional price, else its price. */
    private static double price(String variantId) throws Exception {
        // Reads the data file directly from disk, relative to the working directory, so expected
        // amounts follow any change to the data set.
        JSONArray products = new JSONObject(Files.readString(Paths.get("stubs/data/business.json")))
                .getJSONObject("prilalix").getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray variants = products.getJSONObject(i).getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject v = variants.getJSONObject(j);
                // The first variant with a matching id wins, and a null promotional_price falls
                // back to the regular price.
                if (v.getString("id").equals(variantId))
                    return Double.parseDouble(v.isNull("promotional_price") ? v.getString("price") : v.getString("promotional_price"));
            }
        }
        // An id found in no product stops the test instead of returning a default.
        throw new AssertionError("no variant " + variantId);
    }

    private static String reais(double value) {
        // Formats with the Brazilian locale, which gives a comma decimal and no thousands grouping
        // because %.2f has no grouping flag: 1339.3 becomes "R$ 1339,30".
        return String.format(new Locale("pt", "BR"), "R$ %.2f", value);
    }

    /** The action bar's cart button of the home, then the cart screen it opens. */
    private CartActivity openCart() throws Exception {
        // performClick returns true only if a click listener ran, so this fails if the cart button
        // has no handler.
        assertTrue(home.getActionBar().getCustomView().findViewById(R.id.view_action_bar_cart).performClick());
        CartActivity cart = (CartActivity) AppLauncher.follow(home);
        // The cart fills its list asynchronously, so the wait needs at least one child; an empty
        // cart must still add a child, such as its message, for emptyCartSaysSo to get past this
        // wait.
        waitFor(() -> content(cart).getChildCount() > 0);
        return cart;
    }

    private static ViewGroup content(Activity cart) {
        return cart.findViewById(R.id.activity_cart_layout_content);
    }

    private static String texts(Activity activity) {
        // Collapses runs of spaces and tabs into one space but keeps newlines, so expected strings
        // use \n between views and single spaces within a line.
        return AppLauncher.screenTexts(activity.getWindow().getDecorView()).replaceAll("[ \\t]+", " ");
    }

    private static void click(Activity cart, int item, int button) {
        // item is the child index in the cart list, counting from zero in display order.
        assertTrue(content(cart).getChildAt(item).findViewById(button).performClick());
    }

    /** The analytics hits sent (the stand-in logs them with tag GA), one a line. */
    private static String gaHits() {
        // Each hit ends with a newline, so no hits gives the empty string the checkout test
        // compares against.
        String hits = "";
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GA"))
            hits += hit.msg + "\n";
        return hits;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the deadline, so one that already holds returns at once;
        // each miss calls settle(20) before checking again, for up to about 10 seconds.
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            AppLauncher.settle(20);
        }
    }

    @Test
    public void cartListsEachProductWithItsPriceSubtotalAndTotal() throws Exception {
        put("110", 1, 2);   // Calça Jeans Reta 40, promotional 129.90
        put("101", 0, 1);   // Camiseta Básica Branca P, 49.90
        put("113", 0, 6);   // Mochila de Lona Preta, promotional 189.90: the total passes 1000
        CartActivity cart = openCart();

        // Six bags at the promotional price come to 1139.40, so the expected total passes 1000 and
        // still prints without grouping.
        double jeans = 2 * price("1102"), shirt = price("1011"), bag = 6 * price("1131");
        String screen = texts(cart);
        // The exact text fixes the order of name, model, unit price as the data's text, line
        // total, quantity controls, remove and item subtotal.
        assertTrue(screen, screen.contains("Calça Jeans Reta 40\nModelo: Calça Jeans Reta 40 Valor unitário: 129,90 Valor total: "
                + reais(jeans) + " \nQuantidade\n−\n2\n+\nRemover\nSubtotal: " + reais(jeans) + " \n"));
        assertTrue(screen, screen.contains("Camiseta Básica Branca P\nModelo: Camiseta Básica Branca P Valor unitário: 49,90 Valor total: "
                + reais(shirt) + " \nQuantidade\n−\n1\n"));
        assertTrue(screen, screen.contains("Valor unitário: 189,90 Valor total: " + reais(bag)));
        // Subtotal and total are expected to be equal, so the test allows no amount between them.
        assertTrue(screen, screen.contains("Subtotal: " + reais(jeans + shirt + bag) + " \nTotal: " + reais(jeans + shirt + bag)));
        assertTrue(screen, screen.contains("Finalizar compra"));
    }

    @Test
    public void plusAndMinusThenUpdateChangeTheQuantitiesAndZeroRemoves() throws Exception {
        put("110", 1, 2);
        put("101", 0, 1);
        CartActivity cart = openCart();
        TextView button = cart.findViewById(R.id.activity_cart_checkout_button);

        // Plus on the first item and minus on the second only change the screen: the button turns
        // into an update button and the saved cart keeps the old quantities.
        click(cart, 0, R.id.view_cart_item_product_button_add);
        click(cart, 1, R.id.view_cart_item_product_button_sub);
        assertEquals("Atualizar carrinho", button.getText().toString());
        assertEquals("1102:2,1011:1", stored());   // nothing saved before the update

        assertTrue(button.performClick());
        waitFor(() -> "Finalizar compra".equals(button.getText().toString()));
        // After the update the jeans go to 3, and the shirt, brought from 1 to 0, is gone from the
        // saved cart.
        assertEquals("1102:3", stored());
        String screen = texts(cart);
        assertTrue(screen, screen.contains("Total: " + reais(3 * price("1102"))) && !screen.contains("Camiseta"));
        assertNull(shadowOf(cart).getNextStartedActivity());   // updating does not check out
    }

    @Test
    public void discardAsksThenRemovesTheItem() throws Exception {
        put("110", 1, 2);
        put("101", 0, 1);
        CartActivity cart = openCart();

        click(cart, 0, R.id.view_cart_item_product_button_discard);
        // Discard opens a confirmation dialog naming the item, which getLatestAlertDialog picks
        // up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja remover do carrinho o produto Calça Jeans Reta 40", shadowOf(dialog).getTitle().toString());
        assertEquals("1102:2,1011:1", stored());   // only asked so far

        // Only the positive button removes the item; the wait is on the screen because removal
        // completes asynchronously.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> !texts(cart).contains("Calça Jeans Reta"));
        assertEquals("1011:1", stored());
        assertTrue(texts(cart).contains("Total: " + reais(price("1011"))));
    }

    @Test
    public void emptyCartSaysSo() throws Exception {
        // No product is put, so the cart starts empty.
        CartActivity cart = openCart();

        assertTrue(texts(cart), texts(cart).contains(cart.getString(R.string.empty_products)));
        // INVISIBLE rather than GONE: the checkout bar is hidden but keeps its space.
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.activity_cart_checkout_button_layout).getVisibility());
    }

    @Test
    public void checkoutOpensTheStorePageAndItsSuccessEmptiesTheCart() throws Exception {
        put("110", 1, 2);
        put("101", 0, 1);
        CartActivity cart = openCart();

        // Clearing the log leaves only hits caused by the checkout click.
        ShadowLog.clear();
        assertTrue(cart.findViewById(R.id.activity_cart_checkout_button).performClick());
        Activity checkout = AppLauncher.follow(cart);
        // The checkout URL lists the stored items in the same "variantId:quantity" form that
        // stored builds.
        String url = server.getBaseUrl() + "store/48213/checkout/?items=1102:2,1011:1";
        assertTrue(checkout instanceof WebViewCheckoutActivity);
        assertEquals(url, checkout.getIntent().getStringExtra(WebViewCheckoutActivity.KEY_URL));
        WebView webView = checkout.findViewById(R.id.activity_web_view_browser);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(gaHits(), gaHits().contains("productAction=checkout"));

        ShadowLog.clear();
        // Calling the WebView client by hand simulates a page load; finishing the checkout page
        // itself must neither empty the cart nor send any hit.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        AppLauncher.settle(50);
        assertEquals("1102:2,1011:1", stored());   // the checkout page itself keeps the cart
        assertEquals("", gaHits());

        // A page at checkout/success counts as a finished purchase: the cart is emptied and
        // exactly one purchase hit is sent.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.getBaseUrl() + "store/48213/checkout/success");
        waitFor(() -> stored().isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("GA").size());
        assertTrue(gaHits(), gaHits().contains("productAction=purchase"));
    }

    @Test
    public void cartReadsPricesWithThousandsDotsAndTheCurrencyAfterTheNumber() throws Exception {
        ArrayList<ProductCart> items = new ArrayList<>();
        // Three price shapes given as raw text: currency before the number with a thousands dot,
        // no currency, and currency after the number.
        for (String[] item : new String[][]{{"901", "Sofá Retrátil", "R$ 1.299,90"}, {"902", "Poltrona", "2.349,50"}, {"903", "Almofada", "89,90 R$"}}) {
            ProductCart product = new ProductCart();
            product.setId(item[0]);
            product.setName(item[1]);
            product.setPrice(item[2]);
            product.setQuantity(1);
            items.add(product);
        }
        // The items are built by hand instead of fetched, so their prices are exactly these
        // strings.
        save(items);
        CartActivity cart = openCart();

        String screen = texts(cart);
        // The unit price shows as given, while totals are the parsed numbers formatted by reais
        // without grouping, for example "R$ 1299,90".
        assertTrue(screen, screen.contains("Valor unitário: R$ 1.299,90 Valor total: " + reais(1299.90)));
        assertTrue(screen, screen.contains("Valor unitário: 2.349,50 Valor total: " + reais(2349.50)));
        assertTrue(screen, screen.contains("Valor unitário: 89,90 R$ Valor total: " + reais(89.90)));
        assertTrue(screen, screen.contains("Total: " + reais(1299.90 + 2349.50 + 89.90)));
    }

    @Test
    public void checkoutThatCannotReachTheStoreSaysSo() throws Exception {
        put("101", 0, 1);
        CartActivity cart = openCart();

        // With the server stopped, the checkout click must end in a connection-failure dialog and
        // start no activity.
        server.stop();
        assertTrue(cart.findViewById(R.id.activity_cart_checkout_button).performClick());
        waitFor(() -> dialogOn(cart) != null);
        assertEquals("Falha na conexão", shadowOf(dialogOn(cart)).getTitle().toString());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
