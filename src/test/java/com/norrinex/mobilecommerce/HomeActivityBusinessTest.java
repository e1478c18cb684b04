/*
 * Exercises the Business home screen from app start against a stub server with the business data
 * set. The tests cover the navigation drawer and its rows, the category and search grids with
 * paging, the contact and store lists and the intents they start, the account login page, and a
 * drawer choice surviving the background. start waits for the first grid page of six products
 * before any test runs. Helpers read state straight from the views: gridNames merges the grid's
 * two columns by each cell's integer tag, gridCategory reads the category in the grid fragment's
 * arguments, and rows flattens each list row into pipe-joined lines. Geocoder shadows replace the
 * device lookup with a fixed result, and one of them is held back by a latch.
 */
package com.norrinex.mobilecommerce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.AppLauncher.screenTexts;
import static stubserver.AppLauncher.settle;
import static stubserver.AppLauncher.startApp;
import static stubserver.AppLauncher.waitUntil;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norrinex.mobilecommerce.Fragments.ProductGridFragment;
import com.norrinex.mobilecommerce.Fragments.StoreContactsFragment;
import com.norrinex.mobilecommerce.Fragments.StoresAddressesFragments;
import com.norrinex.mobilecommerce.Models.ViewItemModel;
import com.norrinex.platformmodels.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/** The Business home (data set business.json), reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityBusinessTest {

    private StubServer server;
    private HomeActivityBusiness home;

    @Before
    public void start() throws Exception {
        server = new StubServer("business");
        server.pointAppHere();
        home = (HomeActivityBusiness) startApp();
        // Six is the size of the first page; scrolling in the paging test brings the grid to
        // eleven.
        waitUntil("the first grid page", () -> gridNames().size() == 6);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Fragment content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The product names in the grid, in the order of the products (each cell's tag). */
    private List<String> gridNames() {
        // Sorting by each cell's integer tag rebuilds product order across both columns; two cells
        // with the same tag would keep only the last one.
        TreeMap<Integer, String> names = new TreeMap<>();
        // Before the grid fragment has a view, an empty list lets waitUntil keep polling instead
        // of failing.
        if (!(content() instanceof ProductGridFragment) || content().getView() == null)
            return new ArrayList<>();
        for (int column : new int[]{R.id.view_products_grid_column_left, R.id.view_products_grid_column_right}) {
            LinearLayout cells = content().getView().findViewById(column);
            // The first text line of each cell is taken as the product name.
            for (int i = 0; i < cells.getChildCount(); i++)
                names.put((Integer) cells.getChildAt(i).getTag(), screenTexts(cells.getChildAt(i)).split("\n")[0]);
        }
        return new ArrayList<>(names.values());
    }

    /** The id of the category whose products the grid shows, or null. */
    private String gridCategory() {
        // The category sits in the arguments under the Category class's toString as key; search
        // results use the id "-2000", as the search test expects.
        return content() instanceof ProductGridFragment
                ? ((Category) content().getArguments().getSerializable(Category.class.toString())).getId() : null;
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.view_action_bar_title)).getText().toString();
    }

    private ListView drawer() {
        // The drawer is a framework fragment, reached through getFragmentManager rather than the
        // support manager, and its view is the ListView itself.
        return (ListView) home.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Clicks the action bar's menu button and draws frames (they move the drawer) until it is open. */
    private void openDrawer() throws Exception {
        home.findViewById(R.id.view_action_bar_menu).performClick();
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        View window = home.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // The drawer moves only as frames are drawn, so each poll draws the whole window into an
        // off-screen bitmap until the layout reports the start drawer open.
        waitUntil("the open drawer", () -> {
            window.draw(screen);
            return layout.isDrawerOpen(Gravity.START);
        });
    }

    /** Scrolls the drawer until the row at that position shows, and returns its view. */
    private View drawerRow(int position) throws Exception {
        ListView list = drawer();
        // setSelection scrolls lazily, so the wait also needs the layout pass done before visible
        // positions are trusted.
        list.setSelection(position);
        waitUntil("drawer row " + position, () -> !list.isLayoutRequested()
                && position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        // Child views exist only for visible rows, so the position is made relative to the first
        // visible one.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the drawer and clicks the row with that text. */
    private void clickDrawerRow(String text) throws Exception {
        openDrawer();
        ListView list = drawer();
        for (int position = 0; position < list.getCount(); position++) {
            Object item = list.getItemAtPosition(position);
            // Only rows whose item is a ViewItemModel are compared; any other row is passed over.
            if (item instanceof ViewItemModel && ((ViewItemModel) item).getText().equals(text)) {
                // The row is scrolled into view first so the click gets a real child view.
                list.performItemClick(drawerRow(position), position, position);
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    /** The lines of each row of a list on screen. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(screenTexts(list.getChildAt(i)).trim().replace('\n', '|'));
        return rows;
    }

    private ListView waitForList(Class<? extends Fragment> type, int rows) throws Exception {
        // Waits for the right fragment and for its list to have exactly that many rows.
        waitUntil(type.getSimpleName(), () -> type.isInstance(content()) && content().getView() != null
                && ((ListView) content().getView()).getChildCount() == rows);
        return (ListView) content().getView();
    }

    @Test
    @Config(qualifiers = "h800dp") // room for every row
    public void drawerListsLogoSearchAccountStoresContactAndCategories() throws Exception {
        openDrawer();

        assertEquals("Buscar produtos", ((EditText) drawerRow(1)).getHint().toString());
        // Row 1 is the search box and row 0 the logo; the screen texts that follow must list the
        // text rows in this order.
        assertTrue(drawerRow(0) instanceof ImageView); // the logo, at the top
        ListView list = drawer();
        assertEquals("Entrar\nLojas\nContato\nEXPLORAR\nROUPAS\nACESSÓRIOS\n", screenTexts(list));
        // The drawer's checked position must equal the home's categories index, and that row must
        // read EXPLORAR.
        assertEquals(home.getIndexFromCategories(), list.getCheckedItemPosition());
        assertEquals("EXPLORAR", ((ViewItemModel) list.getItemAtPosition(list.getCheckedItemPosition())).getText());
    }

    @Test
    public void categoryRowShowsItsProductsAndScrollingToTheBottomLoadsTheNextPage() throws Exception {
        clickDrawerRow("ROUPAS");
        // Both the category id "10" and six names must hold before the grid is read, so a grid
        // from the earlier category is not mistaken for it.
        waitUntil("the Roupas grid", () -> "10".equals(gridCategory()) && gridNames().size() == 6);
        assertEquals("ROUPAS", title());
        assertEquals(List.of("Camiseta Básica Branca", "Camiseta Listrada Azul", "Camiseta Estampa Floral",
                "Camiseta Gola V Preta", "Camiseta Polo Verde", "Camiseta Manga Longa Cinza"), gridNames());

        ScrollView scroll = content().getView().findViewById(R.id.view_products_grid_scroll);
        waitUntil("the second page", () -> {
            // Scrolling is repeated inside the poll because a scroll made before the grid has its
            // height does not reach the bottom.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight()); // to the bottom, once the grid is laid out
            return gridNames().size() == 11;
        });
        // The second page adds five products, so subList(6, 11) holds exactly them.
        assertEquals(List.of("Camiseta Tie-Dye", "Camiseta Oversized Bege", "Camiseta Regata Amarela",
                "Calça Jeans Reta", "Calça de Sarja Caqui"), gridNames().subList(6, 11));
    }

    @Test
    public void searchWithEnterShowsTheMatchingProducts() throws Exception {
        openDrawer();
        EditText search = (EditText) drawerRow(1);
        search.setText("calça");
        // Only a key-down Enter event is sent, and the search must start from it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        waitUntil("the search grid", () -> "-2000".equals(gridCategory()) && gridNames().size() == 2);
        assertEquals(List.of("Calça Jeans Reta", "Calça de Sarja Caqui"), gridNames());
        // The title shows the query in upper case, and the box is emptied after the search is
        // submitted.
        assertEquals("CALÇA", title());
        assertEquals("", search.getText().toString());
    }

    /** Makes an app on the device answer intents of that filter, as a mail, phone or map app would. */
    private void installAppFor(String name, IntentFilter filter) {
        // A fake package and activity are registered with the package manager so that intent
        // resolution finds a handler.
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(app);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void contactsListEmailsAndPhonesAndAClickHandsThemOnToMailOrDialer() throws Exception {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addDataType("message/rfc822");
        installAppFor("mail", mail);
        IntentFilter dialer = new IntentFilter(Intent.ACTION_DIAL);
        dialer.addDataScheme("tel");
        installAppFor("dialer", dialer);

        clickDrawerRow("Contato");
        ListView list = waitForList(StoreContactsFragment.class, 4);
        assertEquals("Contato", title());
        assertEquals(List.of("Atendimento|contato@lojaaurora.com.br", "Trocas e devoluções|trocas@lojaaurora.com.br",
                "Atendimento|(11) 32145678", "WhatsApp|(31) 987654321"), rows(list));

        // Row 1 is the second email contact; clicking it puts only that address in a send intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"trocas@lojaaurora.com.br"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The dial URI carries the number with a +55 prefix and digits only, without the
        // formatting shown in the row.
        assertEquals("+5531987654321", dial.getData().getSchemeSpecificPart());
    }

    /** The device's geocoder, which finds the store on Rua Augusta. */
    @Implements(Geocoder.class)
    public static class GeocoderFindingTheStore {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Returns the same single coordinate whatever the name or limit.
            Address found = new Address(Locale.getDefault());
            found.setLatitude(-23.5558);
            found.setLongitude(-46.6622);
            return List.of(found);
        }
    }

    @Test
    @Config(shadows = GeocoderFindingTheStore.class)
    public void addressesListTheStoresAndAClickHandsOneOnToTheMap() throws Exception {
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("geo");
        installAppFor("maps", maps);

        clickDrawerRow("Lojas");
        ListView list = waitForList(StoresAddressesFragments.class, 2);
        assertEquals(List.of(
                "São Paulo|Rua Augusta, 1508 - Loja 2, Consolação, São Paulo - SP, 01304-001",
                "Belo Horizonte|Avenida Afonso Pena, 867 - Sala 301, Centro, Belo Horizonte - MG, 30130-002"), rows(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The map intent is awaited because the lookup answers after the click returns.
        waitUntil("the map", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI repeats the coordinates as a query with the store name in parentheses,
        // URI-encoded, and zoom 16.
        assertEquals("geo:-23.5558,-46.6622?q=" + Uri.encode("-23.5558,-46.6622(Loja Aurora)") + "&z=16", map.getDataString());
    }

    @Test
    public void accountRowLoadsTheStoreLoginPage() throws Exception {
        clickDrawerRow("Entrar");
        waitUntil("the account page", () -> content() != null && content().getView() != null
                && content().getView().findViewById(R.id.fragment_account_login_web_view) != null);

        WebView page = content().getView().findViewById(R.id.fragment_account_login_web_view);
        assertEquals(server.getBaseUrl() + "store/48213/account/login/", shadowOf(page).getLastLoadedUrl());
        assertEquals("Entrar", title());
    }

    @Test
    public void rowChosenJustBeforeTheAppGoesToTheBackgroundShowsOnReturn() throws Exception {
        clickDrawerRow("Contato");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, save state and stop run in the framework's order, so the fragment change the
        // click started lands after the state was saved.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnSaveInstanceState(home, new Bundle());
        instrumentation.callActivityOnStop(home);
        settle(500); // the chosen row's fragment comes after the state was saved

        // Restart, start and resume bring the activity back, and the contacts list must show, so
        // the choice made around the state save is not lost.
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        waitForList(StoreContactsFragment.class, 4);
        assertEquals("Contato", title());
    }

    /** The device's geocoder, which finds the store once the test lets the network answer. */
    @Implements(Geocoder.class)
    public static class GeocoderAnsweringLate {
        /**
         * Static so each test can set a fresh latch before the shadow is called;
         * getFromLocationName blocks until countDown.
         */
        static CountDownLatch network;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws InterruptedException {
            network.await();
            return new GeocoderFindingTheStore().getFromLocationName(name, maxResults);
        }
    }

    @Test
    @Config(shadows = GeocoderAnsweringLate.class)
    public void leavingTheAddressesBeforeTheGeocoderAnswersOpensNoMap() throws Exception {
        GeocoderAnsweringLate.network = new CountDownLatch(1);
        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("geo");
        installAppFor("maps", maps);

        clickDrawerRow("Lojas");
        ListView list = waitForList(StoresAddressesFragments.class, 2);
        // Clicking a store starts the held lookup, and the test then leaves for contacts before it
        // answers.
        list.performItemClick(list.getChildAt(0), 0, 0);
        clickDrawerRow("Contato");
        waitForList(StoreContactsFragment.class, 4);

        // Releasing the latch lets the lookup finish after the addresses were left; no map may
        // open, and the contacts screen must stay.
        GeocoderAnsweringLate.network.countDown();
        settle(1000);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals("Contato", title());
    }
}
