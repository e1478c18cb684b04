/*
 * Opens product screens of the Business store by clicking home grid cells against a stub server,
 * then checks the name, price, images, options overlay, cart and back handling. start builds the
 * server, points the app at it and starts the app before each test, keeping the home activity that
 * open clicks through from. The option helpers find a variation row by its name text, then the
 * plus, minus or quantity view inside that row. The cart is read through the ServiceStoreStorage
 * singleton.
 */
package com.norrinex.mobilecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static stubserver.AppLauncher.dataSetWith;
import static stubserver.AppLauncher.follow;
import static stubserver.AppLauncher.screenTexts;
import static stubserver.AppLauncher.settle;
import static stubserver.AppLauncher.startApp;
import static stubserver.AppLauncher.waitForText;
import static stubserver.AppLauncher.withText;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrinex.platformmodels.ProductCart;
import com.prilalix.Storage.ServiceStoreStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The product screen of the Business store, reached from the home grid as the user does. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    /**
     * JUnit deletes the folder and its files after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    /**
     * Set in start; a test that switches data sets replaces it with the home of the new start.
     */
    private Activity home;

    @Before
    public void start() throws Exception {
        server = new StubServer("business");
        server.pointAppHere();
        home = startApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Clicks the grid cell of the product with that name and starts the ProductActivity it asks for. */
    private ProductActivity open(String name) throws Exception {
        View cell = waitForText(home.getWindow().getDecorView(), name);
        // Climbs from the name to the first ancestor with a click listener, the grid cell.
        while (!cell.hasOnClickListeners())
            cell = (View) cell.getParent();
        cell.performClick();
        // The cast holds only when the clicked cell asked for a ProductActivity.
        return (ProductActivity) follow(home);
    }

    @Test
    public void showsNameSpecialPriceAndImageCellOfTheProduct() throws Exception {
        ProductActivity activity = open("Camiseta Listrada Azul");
        settle(100);

        String texts = screenTexts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("CAMISETA LISTRADA AZUL"));
        assertEquals("R$ 54,90", text(activity, R.id.activity_product_price));
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.fragment_product_layout_view);
        // A product that is not loaded in full shows one cell, holding an image as its first
        // child.
        assertEquals(1, cells.getChildCount());
        assertTrue(((ViewGroup) cells.getChildAt(0)).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void optionsAddTwoVariantsWithTheirQuantitiesToTheCart() throws Exception {
        ProductActivity activity = open("Camiseta Básica Branca");
        ExpandableListView options = openOptions(activity);

        click(options, "P", R.id.view_adapter_option_child_more);
        click(options, "P", R.id.view_adapter_option_child_more);
        // Two units of P and one of G, so two variants end up in the cart.
        click(options, "G", R.id.view_adapter_option_child_more);
        assertEquals("2", quantity(options, "P"));
        activity.findViewById(R.id.view_product_options_continue_title).performClick();
        settle(100);

        Map<String, Integer> cart = new HashMap<>();
        // Keys the cart by variant id; a second entry with the same id would overwrite the first
        // quantity.
        for (ProductCart item : ServiceStoreStorage.getInstance().getProductOnCart(activity))
            cart.put(item.getId(), item.getQuantity());
        // Map.equals ignores order, so the order of the cart items doesn't matter.
        assertEquals(Map.of("1011", 2, "1013", 1), cart);
        assertEquals("Produto adicionado com sucesso", ShadowToast.getTextOfLatestToast());
        // A successful add empties the overlay.
        assertEquals(0, overlay(activity).getChildCount());
        // The badge counts units, not lines: 2 + 1 = 3.
        assertEquals("3", text(activity, R.id.view_action_bar_badge));
    }

    @Test
    public void descriptionShowsThePlainTextOfTheProduct() throws Exception {
        ProductActivity activity = open("Camiseta Básica Branca");
        activity.findViewById(R.id.activity_product_description_button).performClick();

        assertEquals(View.VISIBLE, overlay(activity).getVisibility());
        // The description overlay shows the product's text on its own, as a single text.
        assertEquals("Camiseta de algodão penteado, gola redonda. Lavar à mão.\n", screenTexts(overlay(activity)));
    }

    @Test
    public void backClosesTheOverlayThenLeaves() throws Exception {
        ProductActivity activity = open("Camiseta Básica Branca");
        activity.findViewById(R.id.activity_product_description_button).performClick();

        // The first back only closes the overlay, emptying and hiding it, and keeps the activity.
        pressBack(activity);
        assertEquals(0, overlay(activity).getChildCount());
        assertEquals(View.GONE, overlay(activity).getVisibility());
        assertFalse(activity.isFinishing());

        // With no overlay left, back finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quantityStaysAtZeroAndConfirmingNothingAddsNothing() throws Exception {
        ProductActivity activity = open("Camiseta Básica Branca");
        ExpandableListView options = openOptions(activity);

        // Minus at zero leaves zero.
        click(options, "M", R.id.view_adapter_option_child_less);
        assertEquals("0", quantity(options, "M"));
        click(options, "M", R.id.view_adapter_option_child_more);
        click(options, "M", R.id.view_adapter_option_child_less);
        // One plus then two minuses: 1, 0, then still 0 instead of -1.
        click(options, "M", R.id.view_adapter_option_child_less);
        assertEquals("0", quantity(options, "M"));

        activity.findViewById(R.id.view_product_options_continue_title).performClick();
        settle(100);
        // Confirming with every quantity at zero shows the error toast and adds nothing.
        assertEquals(activity.getString(R.string.insert_product_cart_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ServiceStoreStorage.getInstance().getProductOnCart(activity).isEmpty());
        // The options overlay stays open after the failure.
        assertEquals(1, overlay(activity).getChildCount());
    }

    /** A product with no variants (price on request) is loaded again in full; its two images show once each, as wide as the screen. */
    @Test
    public void productLoadedInFullShowsEachImageOnceAsWideAsTheScreen() throws Exception {
        // Empties the variants of the first product in the data set.
        String onRequest = dataSetWith("business", temp.newFile("on-request.json"),
                set -> set.getJSONObject("prilalix").getJSONArray("products").getJSONObject(0).put("variants", new JSONArray()));
        server.stop();
        server = new StubServer(onRequest);
        server.pointAppHere();
        home = startApp();

        ProductActivity activity = open("Camiseta Básica Branca");
        settle(1000); // the product comes in full from the server
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.fragment_product_layout_view);
        assertEquals(2, cells.getChildCount());
        for (int i = 0; i < cells.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) cells.getChildAt(i);
            // Each image is laid out as wide as its cell.
            assertEquals(cell.getLayoutParams().width, cell.getChildAt(0).getLayoutParams().width);
        }
    }

    private static ExpandableListView openOptions(Activity activity) throws Exception {
        activity.findViewById(R.id.activity_product_buy_button).performClick();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.view_product_options_expandable_list_view);
        // Waits for G, the last size to appear, so every row is in place.
        waitForText(list, "G");
        return list;
    }

    private static FrameLayout overlay(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.activity_product_overlay);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the variation with that name in the options list. */
    private static View row(ExpandableListView list, String variation) {
        View name = withText(list, variation);
        assertNotNull("no row " + variation, name);
        // The name view sits directly in the row, so its parent holds the buttons and the
        // quantity.
        return (View) name.getParent();
    }

    private static void click(ExpandableListView list, String variation, int button) {
        row(list, variation).findViewById(button).performClick();
    }

    private static String quantity(ExpandableListView list, String variation) {
        return ((TextView) row(list, variation).findViewById(R.id.view_adapter_option_child_quantity)).getText().toString();
    }

    private static void pressBack(Activity activity) {
        // Sends both down and up, the way a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
