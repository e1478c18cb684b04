/*
 * Robolectric tests launch SplashActivity against StubServer data sets and check which home it
 * opens and with what categories, the retry dialog when the backend cannot be reached, and the
 * message shown for a store that cannot run. serve records every server it starts in servers, so
 * stop closes them all, including servers started partway through a test. nextActivity waits until
 * the splash has recorded a started activity and then takes that intent. Inactive or iOS-only
 * stores come from copies of the business data set edited with dataSetWith into the temporary
 * folder.
 */
package com.norrinex.mobilecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.AppLauncher.dataSetWith;
import static stubserver.AppLauncher.settle;
import static stubserver.AppLauncher.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrinex.platformmodels.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The start: SplashActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A list, because some tests start a second server partway through.
     */
    private final List<StubServer> servers = new ArrayList<>();

    /** Starts a server on that data set (a name in stubs/data, or a path relative to it) and points the app at it. */
    private StubServer serve(String dataSet) throws Exception {
        StubServer server = new StubServer(dataSet);
        servers.add(server);
        server.pointAppHere();
        return server;
    }

    @After
    public void stop() {
        servers.forEach(StubServer::stop);
    }

    private static SplashActivity launch() {
        // setup takes the activity through create, start and resume, so its startup requests begin
        // at once.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Intent nextActivity(Activity activity) throws Exception {
        // peek leaves the intent in place for the wait; getNextStartedActivity then takes it.
        waitUntil("the next activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensTheHomeOfTheStoreModelWithExploreBeforeTheRootCategories() throws Exception {
        // Both models run in one test, and each pass starts its own server that the app then
        // points at.
        for (Class<?> home : List.of(HomeActivityBusiness.class, HomeActivityEnterprise.class)) {
            serve(home == HomeActivityBusiness.class ? "business" : "enterprise");
            SplashActivity splash = launch();

            Intent intent = nextActivity(splash);
            assertEquals(home.getName(), intent.getComponent().getClassName());
            List<String> categories = new ArrayList<>();
            // The categories travel as an ArrayList extra keyed by Category.class.toString().
            for (Category category : (ArrayList<Category>) intent.getSerializableExtra(Category.class.toString()))
                categories.add(category.getId() + " " + category.getName());
            // Explorar, with id -1000, must come before the root categories, in their data set
            // order.
            assertEquals(List.of("-1000 Explorar", "10 Roupas", "20 Acessórios"), categories);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void backendErrorShowsTheRetryDialogAndRetryStartsOver() throws Exception {
        // The stopped server leaves the app pointing at an address where nothing answers, so
        // loading fails.
        serve("business").stop(); // the app now points at a closed port
        SplashActivity splash = launch();

        waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Falha na conexão", shadowOf(dialog).getTitle().toString());
        assertEquals("Tentar novamente", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // While the dialog shows, the splash has not started any activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A new server is pointed at before the click, so the retry reaches a working backend.
        serve("business"); // the backend is back
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry must start over and reach the business home, and the dialog must be dismissed.
        assertEquals(HomeActivityBusiness.class.getName(), nextActivity(splash).getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inactiveStoreOrOneWithoutAndroidStopsAtTheSplashWithItsMessage() throws Exception {
        // Two copies of the business data set: one marks the app inactive, the other lists only an
        // iOS platform.
        String inactive = dataSetWith("business", temp.newFile("inactive.json"), set -> set.getJSONObject("app").put("IsActive", false));
        String iosOnly = dataSetWith("business", temp.newFile("ios-only.json"), set -> set.getJSONObject("app").put("Platforms",
                new JSONArray().put(new JSONObject().put("PlatformName", "iOS").put("Debug", false))));
        for (String dataSet : List.of(inactive, iosOnly)) {
            serve(dataSet);
            SplashActivity splash = launch();
            TextView message = splash.findViewById(R.id.activity_splash_message);

            waitUntil("the message", message::isShown);
            // The data set is the assertion message, so a failure names the copy that broke.
            assertEquals(dataSet, "Esta loja está temporariamente indisponível.", message.getText().toString());
            assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_progress_bar).getVisibility());
            // After a short settle, the splash must still have started nothing, shown no dialog
            // and not be finishing.
            settle(300);
            assertNull(dataSet, shadowOf(splash).getNextStartedActivity());
            assertNull(dataSet, ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(splash.isFinishing());
        }
    }
}
