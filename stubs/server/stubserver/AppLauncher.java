/*
 * Starts the app under Robolectric, its host here, against the stand-in server: SplashActivity is
 * launched, followed to the home screen it opens, and what that screen shows is printed.
 * Run: mvn -q test -Dtest=AppLauncher -Dstore=business   (or -Dstore=enterprise)
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrinex.mobilecommerce.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        long end = System.currentTimeMillis() + 15000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            settle(20);
        }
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
