/*
 * Starts the app under Robolectric, its host here, against the stand-in server: SplashActivity is
 * launched, followed to the home screen it opens, and what that screen shows is printed.
 * Run: mvn -q test -Dtest=AppLauncher -Dstore=business   (or -Dstore=enterprise)
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrinex.mobilecommerce.SplashActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer(System.getProperty("store", "business"));
        server.pointAppHere();
        try {
            Activity home = startApp();
            settle(3000);
            System.out.println("== " + home.getClass().getSimpleName() + " ==");
            System.out.print(screenTexts(home.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }

    /**
     * Launches SplashActivity and the activity it starts, as the system would.
     */
    public static Activity startApp() throws Exception {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /**
     * Starts the next activity that the given one asked for, waiting for it to ask.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity activity) throws Exception {
        waitUntil(activity.getClass().getSimpleName() + " to start something", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Lets the main looper run what is posted to it, from the network threads too, for a while.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Lets the main looper run until the condition holds; fails after 15 s.
     */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            settle(20);
        }
    }

    /**
     * The shown TextView under root whose text is exactly the given one, or null.
     */
    public static TextView withText(View root, String text) {
        if (!root.isShown())
            return null;
        if (root instanceof TextView)
            return text.contentEquals(((TextView) root).getText()) ? (TextView) root : null;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Waits until root shows the text, and returns its view.
     */
    public static TextView waitForText(View root, String text) throws Exception {
        waitUntil("\"" + text + "\" on screen", () -> withText(root, text) != null);
        return withText(root, text);
    }

    public interface DataEdit { void apply(JSONObject dataSet) throws Exception; }

    /**
     * Writes an edited copy of a data set of stubs/data to the file, and returns the name StubServer loads it by.
     */
    public static String dataSetWith(String dataSet, File copy, DataEdit edit) throws Exception {
        Path data = Paths.get(System.getProperty("user.dir"), "stubs", "data");
        JSONObject set = new JSONObject(Files.readString(data.resolve(dataSet + ".json"), StandardCharsets.UTF_8));
        edit.apply(set);
        Files.writeString(copy.toPath(), set.toString(), StandardCharsets.UTF_8);
        return data.relativize(copy.toPath()).toString().replaceAll("\\.json$", "");
    }

    /**
     * The last dialog shown over that activity (not over the one below it), or null.
     */
    public static AlertDialog dialogOn(Activity activity) {
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity)
                last = (AlertDialog) dialog;
        return last;
    }

    /**
     * The texts on screen, one a line, in the order of the views.
     */
    public static String screenTexts(View view) {
        if (!view.isShown())
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
        String texts = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts += screenTexts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
