/*
 * Drives the Enterprise home from the app's start against a stub server serving the enterprise
 * data set, and checks what each screen shows and which activity each tap asks to start. Each test
 * gets a fresh StubServer in start and loses it in stop; tests that need other data stop it and
 * put a server over a modified copy into the same field. The helpers chain together: home waits
 * for the category menu, tap clicks the nearest clickable ancestor of a text, started checks the
 * Intent queued next, and category reads the Category extra out of it. Waits for slow work poll
 * with settle for up to ten seconds.
 */
package com.norrinex.mobilecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.AppLauncher.dataSetWith;
import static stubserver.AppLauncher.dialogOn;
import static stubserver.AppLauncher.follow;
import static stubserver.AppLauncher.screenTexts;
import static stubserver.AppLauncher.settle;
import static stubserver.AppLauncher.startApp;
import static stubserver.AppLauncher.waitForText;
import static stubserver.AppLauncher.waitUntil;
import static stubserver.AppLauncher.withText;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrinex.mobilecommerce.Enums.ViewsTag;
import com.norrinex.mobilecommerce.Fragments.FacebookViewFragment;
import com.norrinex.mobilecommerce.Views.ProductsGridView;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.ProductCart;
import com.prilalix.Storage.ServiceStoreStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The Enterprise home (data set enterprise.json), driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityEnterpriseTest {

    /**
     * Reassigned by tests that switch data sets, so stop always shuts whichever server is current.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = new StubServer("enterprise");
        // Has to run before any test calls startApp, so the app talks to this server.
        server.pointAppHere();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The home with its category menu on screen. */
    private static HomeActivityEnterprise home() throws Exception {
        // The cast holds only while the enterprise data set makes the app open
        // HomeActivityEnterprise.
        HomeActivityEnterprise home = (HomeActivityEnterprise) startApp();
        // ACESSÓRIOS is the last row of the menu, so once it shows, the rows before it are there
        // too.
        waitFor(home, "ACESSÓRIOS");
        settle(100); // laid out: a tapped row's position picks the transition
        return home;
    }

    /** Waits until the activity shows the text, and returns its view. */
    private static TextView waitFor(Activity activity, String text) throws Exception {
        // Searches from the decor view, so text in the action bar and the drawers is found as
        // well.
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text as the user would: the row (or button) holding it gets the click. */
    private static void tap(Activity activity, String text) throws Exception {
        View view = waitFor(activity, text);
        // A text view seldom has a listener itself, so the loop climbs parents until one does; it
        // relies on some ancestor having one.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
        // Lets the work the click posted run before the caller looks at the result.
        settle(100);
    }

    private static Intent started(Activity activity, Class<?> type) {
        // peek leaves the Intent queued, so follow can still start that activity afterwards.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        // Compares class names, so only the target class is checked, not the extras.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Category category(Intent intent) {
        // The key is Category.class.toString(), the class's name with a leading "class ", and it
        // has to match the key the app writes.
        return (Category) intent.getSerializableExtra(Category.class.toString());
    }

    private static String title(Activity activity) {
        // The title sits in the custom action bar view, not in the standard title of the activity.
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.view_action_bar_title)).getText().toString();
    }

    private static void openLeftMenu(HomeActivityEnterprise home) throws Exception {
        // The menu button of the custom action bar opens the left drawer.
        home.getActionBar().getCustomView().findViewById(R.id.view_action_bar_menu).performClick();
        settle(100);
    }

    @Test
    public void categoryMenuListsTheCategoriesAndTheBanners() throws Exception {
        HomeActivityEnterprise home = home();

        String texts = screenTexts(home.findViewById(R.id.activity_home_center_view));
        // matches needs the whole string to match, so the center view must hold exactly these
        // three rows in this order and no other text.
        assertTrue(texts, texts.matches("(?s)EXPLORAR\nROUPAS\nACESSÓRIOS\n"));
        ViewGroup banners = home.findViewById(R.id.view_categories_headers_layout_banners);
        // Each banner comes with one marker, so the two counts have to agree.
        assertEquals(2, banners.getChildCount());
        ViewGroup markers = home.findViewById(R.id.view_categories_headers_layout_markers);
        assertEquals(2, markers.getChildCount());
        waitForRowImages(home);
    }

    /** Every row gets the image of its first product, EXPLORAR that of the first of all. */
    private static void waitForRowImages(HomeActivityEnterprise home) throws Exception {
        ViewGroup rows = home.findViewById(R.id.view_categories_layout_itens);
        // Starts at index 1, so row 0 is not polled here.
        for (int i = 1; i < rows.getChildCount(); i++) {
            ImageView image = rows.getChildAt(i).findViewById(R.id.view_categories_image);
            // The deadline is ten seconds; each pass settles 50 ms, and the assert fails the test
            // once the deadline is past with the drawable still null.
            for (long end = System.currentTimeMillis() + 10000; image.getDrawable() == null; settle(50))
                assertTrue("row " + i + " has no image", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void parentCategoryOpensItsChildrenAndAChildOpensItsGrid() throws Exception {
        HomeActivityEnterprise home = home();

        tap(home, "ROUPAS");
        // A parent category (id 10) opens CategoryChildActivity, not a grid.
        assertEquals("10", category(started(home, CategoryChildActivity.class)).getId());
        Activity children = follow(home);
        waitFor(children, "CALÇAS");
        assertEquals("ROUPAS\n", screenTexts(children.findViewById(R.id.view_category_name)));
        // Each child row is followed by a "●" marker view, hence the pairs.
        assertEquals("CAMISETAS\n●\nCALÇAS\n●\n", screenTexts(children.findViewById(R.id.view_category_layout_itens)));

        tap(children, "CAMISETAS");
        Category child = category(started(children, ProductGridActivity.class));
        assertEquals("11", child.getId());
        assertEquals("Camisetas", child.getName());
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void parentCategoryHighOnTheScreenOpensToo() throws Exception {
        HomeActivityEnterprise home = home();
        waitForRowImages(home); // the rows at their full height
        ScrollView scroll = home.findViewById(R.id.view_categories_scroll);
        // Scrolls to the bottom so the tapped row is no longer where it first lay.
        scroll.fullScroll(View.FOCUS_DOWN);
        settle(100);

        tap(home, "ROUPAS");
        assertEquals("10", category(started(home, CategoryChildActivity.class)).getId());
    }

    @Test
    public void leafCategoryOpensTheGridOfItsProducts() throws Exception {
        HomeActivityEnterprise home = home();

        tap(home, "ACESSÓRIOS");
        // A category with no children (id 20) goes straight to ProductGridActivity.
        assertEquals("20", category(started(home, ProductGridActivity.class)).getId());
        Activity grid = follow(home);
        waitFor(grid, "Óculos de Sol Redondo");
        assertEquals("ACESSÓRIOS", title(grid));
        String texts = screenTexts(grid.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Chapéu Panamá\nR$ 129,90\n"));
        // This product shows two prices, 219,90 then 189,90, one after the other in its cell.
        assertTrue(texts, texts.contains("Mochila de Lona\nR$ 219,90\nR$ 189,90\n"));
        // The grid holds only this category's products, so no shirt from ROUPAS may appear.
        assertFalse(texts, texts.contains("Camiseta"));
    }

    @Test
    public void carouselPutsTheChosenVariantInTheCartAndRefusesWithoutOne() throws Exception {
        HomeActivityEnterprise home = home();
        tap(home, "ACESSÓRIOS");
        Activity grid = follow(home);
        tap(grid, "Mochila de Lona");
        started(grid, ProductsCarouselActivity.class);
        Activity carousel = follow(grid);
        waitFor(carousel, "R$ 189,90");

        // No variant is chosen yet, so adding to the cart has to fail with the error toast and
        // leave the cart empty.
        carousel.findViewById(R.id.activity_products_caroucel_cart_view_button).performClick();
        assertEquals(carousel.getString(R.string.error_products_add_cart), ShadowToast.getTextOfLatestToast());
        assertTrue(ServiceStoreStorage.getInstance().getProductOnCart(carousel).isEmpty());

        // Opens the variant list, where Verde is then picked as the user would.
        carousel.findViewById(R.id.activity_products_caroucel_option_view_button).performClick();
        tap(carousel, "Verde");
        carousel.findViewById(R.id.activity_products_caroucel_cart_view_button).performClick();
        settle(100);
        assertEquals(carousel.getString(R.string.success_products_add_cart), ShadowToast.getTextOfLatestToast());

        ArrayList<ProductCart> cart = ServiceStoreStorage.getInstance().getProductOnCart(carousel);
        assertEquals(1, cart.size());
        assertEquals("Mochila de Lona Verde", cart.get(0).getName());
        assertEquals(1, cart.get(0).getQuantity());
        // The cart keeps the id of the chosen variant, not that of the product.
        assertEquals("the chosen variant", "1132", cart.get(0).getId());
    }

    @Test
    public void searchBarOpensTheGridOfMatches() throws Exception {
        HomeActivityEnterprise home = home();
        EditText search = home.findViewById(R.id.action_bar_search_edit_text);

        // Enter on an empty field has to start no activity.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull("an empty search opens nothing", shadowOf(home).peekNextStartedActivity());

        search.setText("calça");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Category query = category(started(home, ProductGridActivity.class));
        // A search reaches ProductGridActivity as a Category with id -2000 and the query as its
        // name.
        assertEquals("-2000", query.getId());
        assertEquals("calça", query.getName());
        // The field is cleared once the search starts.
        assertEquals("", search.getText().toString());

        Activity grid = follow(home);
        waitFor(grid, "Calça de Sarja Caqui");
        String texts = screenTexts(grid.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Calça Jeans Reta\nR$ 159,90\nR$ 129,90\n"));
        assertFalse(texts, texts.contains("Camiseta"));
    }

    @Test
    public void carouselOfASearchLoadsTheMatchesPastTheFirstPage() throws Exception {
        HomeActivityEnterprise home = home();
        EditText search = home.findViewById(R.id.action_bar_search_edit_text);
        search.setText("camiseta");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Activity grid = follow(home);
        tap(grid, "Camiseta Básica Branca");
        Activity carousel = follow(grid);
        ViewPager pager = carousel.findViewById(R.id.activity_products_caroucel_view_pager);
        // The carousel starts with the six products of the first page.
        assertEquals(6, pager.getAdapter().getCount());

        // Moving to the last loaded item has to fetch the rest, three more matches for nine in
        // all.
        pager.setCurrentItem(5);
        for (long end = System.currentTimeMillis() + 10000; pager.getAdapter().getCount() < 9; settle(50))
            assertTrue("the 9 matches never came", System.currentTimeMillis() < end);
    }

    @Test
    public void leftMenuListsTheStoresAndTheContacts() throws Exception {
        HomeActivityEnterprise home = home();
        openLeftMenu(home);
        View menu = home.findViewById(R.id.activity_home_left_view);
        assertEquals("Explorar\nRedes sociais\nVídeos\nLojas\nContato\n", screenTexts(menu));

        // Tapping Lojas expands its addresses under it in the menu; the second tap below collapses
        // it again before Contato opens.
        tap(home, "Lojas");
        assertEquals("Lojas\n"
                + "CURITIBA\nRUA XV DE NOVEMBRO, 700 - LOJA 12, CENTRO, CURITIBA - PR, 80020-310\n"
                + "PORTO ALEGRE\nRUA PADRE CHAGAS, 342, MOINHOS DE VENTO, PORTO ALEGRE - RS, 90570-080\n",
                screenTexts(menu));

        tap(home, "Lojas");
        tap(home, "Contato");
        assertEquals("Contato\n"
                + "ATENDIMENTO\nCONTATO@CASABOREAL.COM.BR\n"
                + "TROCAS E DEVOLUÇÕES\nTROCAS@CASABOREAL.COM.BR\n"
                + "ATENDIMENTO\n554133224455\n"
                + "WHATSAPP\n5551991234567\n",
                screenTexts(menu));
    }

    @Test
    public void facebookShowsTheStorePage() throws Exception {
        HomeActivityEnterprise home = home();
        openLeftMenu(home);
        tap(home, "Redes sociais");
        tap(home, "Facebook");
        settle(100);

        // The Facebook page replaces the fragment in the center view instead of opening an
        // activity.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.activity_home_center_view) instanceof FacebookViewFragment);
        assertEquals("Facebook", title(home));
        WebView webView = home.findViewById(R.id.view_facebook_webView);
        // Robolectric's WebView shadow records the last URL passed to load.
        assertEquals("https://m.facebook.com/casaborealoficial", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void secondParentTappedWhileTheListRearrangesLeavesItWhole() throws Exception {
        // The modified data set goes into a temporary file that is deleted when the JVM exits.
        File copy = File.createTempFile("deeper-categories", ".json");
        copy.deleteOnExit();
        // Adds categories 13 and 14 under 11 and category 15 under 12, so CAMISETAS (11) is a
        // parent with children of its own.
        String deeper = dataSetWith("enterprise", copy, set -> set.getJSONObject("prilalix").getJSONArray("categories")
                .put(new JSONObject().put("id", 13).put("name", "Manga Curta").put("parent", 11))
                .put(new JSONObject().put("id", 14).put("name", "Manga Longa").put("parent", 11))
                .put(new JSONObject().put("id", 15).put("name", "Jeans").put("parent", 12)));
        // The first server is stopped before its replacement starts, and the field is reassigned
        // so stop shuts the new one.
        server.stop();
        server = new StubServer(deeper);
        server.pointAppHere();
        HomeActivityEnterprise home = home();
        tap(home, "ROUPAS");
        Activity children = follow(home);

        tap(children, "CAMISETAS");
        tap(children, "CALÇAS"); // while CAMISETAS moves up and its children are still to come
        settle(2000);
        // The list must end up as CAMISETAS with its two children; the second tap must neither add
        // CALÇAS nor drop rows.
        assertEquals("CAMISETAS\n●\nMANGA CURTA\n●\nMANGA LONGA\n●\n", screenTexts(children.findViewById(R.id.view_category_layout_itens)));
    }

    /** The carousel of EXPLORAR (14 products, 6 a page) from its first product. */
    private static ViewPager exploreCarousel() throws Exception {
        HomeActivityEnterprise home = home();
        tap(home, "EXPLORAR");
        Activity grid = follow(home);
        tap(grid, "Camiseta Básica Branca");
        ViewPager pager = follow(grid).findViewById(R.id.activity_products_caroucel_view_pager);
        // EXPLORAR shows the first page only, six of its 14 products.
        assertEquals(6, pager.getAdapter().getCount());
        return pager;
    }

    @Test
    public void carouselSwipedOnWhileAPageLoadsAsksForItOnce() throws Exception {
        ViewPager pager = exploreCarousel();

        // Swipes item by item while the second page is still loading, so the request for that page
        // would be made several times if every swipe asked for it.
        for (int item = 2; item <= 5; item++)
            pager.setCurrentItem(item);
        for (long end = System.currentTimeMillis() + 10000; pager.getAdapter().getCount() < 12; settle(50))
            assertTrue("the second page never came", System.currentTimeMillis() < end);
        // Extra time for any second request to land; a duplicate page would push the count past
        // 12.
        settle(500);
        assertEquals("the second page alone", 12, pager.getAdapter().getCount());

        pager.setCurrentItem(8);
        // The third page holds the last two products, 12 + 2 = 14.
        for (long end = System.currentTimeMillis() + 10000; pager.getAdapter().getCount() < 14; settle(50))
            assertTrue("the third page never came", System.currentTimeMillis() < end);
        pager.setCurrentItem(13);
        assertEquals("ÓCULOS DE SOL REDONDO", title((Activity) pager.getContext()));
    }

    @Test
    public void carouselThatCannotLoadTheNextPageSaysSo() throws Exception {
        ViewPager pager = exploreCarousel();
        Activity carousel = (Activity) pager.getContext();

        // With the server gone, the request for the next page fails.
        server.stop();
        pager.setCurrentItem(2);
        waitUntil("the connection error", () -> dialogOn(carousel) != null);
        assertEquals("Falha na conexão", shadowOf(dialogOn(carousel)).getTitle().toString());
        // A failed page adds nothing, so the six loaded products stay.
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void productsGridViewLeftBeforeItsSetupStillGoesBack() throws Exception {
        HomeActivityEnterprise home = home();
        List<ViewsTag> backs = new ArrayList<>();
        View root = home.getLayoutInflater().inflate(R.layout.view_products_grid, null);
        // The callback collects every ViewsTag the view hands back, so the test can count them.
        ProductsGridView gridView = new ProductsGridView(backs::add);

        gridView.createProductsGrid(home, root);
        // doBack is called straight after createProductsGrid, before its setup has had time to
        // finish.
        gridView.doBack();
        settle(1000);
        // The back has to be reported exactly once, tagged VIEW_PRODUCTS_GRID.
        assertEquals(List.of(ViewsTag.VIEW_PRODUCTS_GRID), backs);
        // Once the view is left, no product cell may still be added to its left column.
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.view_products_grid_column_left)).getChildCount());
    }

    /** The user goes to the videos before the category menu, half a second after its start, has set itself up. */
    @Test
    public void leavingTheCategoryMenuAtOnceOpensTheVideos() throws Exception {
        HomeActivityEnterprise home = (HomeActivityEnterprise) startApp();
        // No settle or wait comes between the start and these clicks, so the menu is opened and
        // left before it has set itself up.
        home.getActionBar().getCustomView().findViewById(R.id.view_action_bar_menu).performClick();
        View videos = withText(home.getWindow().getDecorView(), "Vídeos");
        while (!videos.hasOnClickListeners())
            videos = (View) videos.getParent();
        assertTrue(videos.performClick());

        waitFor(home, "Como dobrar camisetas");
        // Waits past the half second the javadoc names, so late setup of the category menu would
        // have run by now.
        settle(1000);
        assertEquals("Vídeos", title(home));
    }
}
