/*
 * Runs the shared API connection under Robolectric against a local stub server loaded with the
 * business data set. Each test first asks for an authentication token and may then register a
 * device for push with that token. Both calls answer through listeners, so each helper turns the
 * callback into one string in an AtomicReference and blocks in await until that string is set.
 * Errors go into the same string behind an "error:" prefix, so a single assertion can tell success
 * from failure.
 */
package com.norrinex.apicommunication;

import static com.norrinex.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norrinex.apicommunication.interfaces.AuthenticationResponseListener;
import com.norrinex.apicommunication.interfaces.SuccesListener;
import com.norrinex.apicommunication.network.APIConnection;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class APIConnectionTest {

    private StubServer server;
    private APIConnection api;

    @Before
    public void start() throws Exception {
        server = new StubServer("business");
        server.pointAppHere();
        api = APIConnection.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stop() {
        server.stop();
    }

    private String token(String keyId, String keySecret) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        api.getConnectionAuthentication(keyId, keySecret, new AuthenticationResponseListener() {
            public void onAuthenticationSuccess(String token) { answer.set(token); }
            public void onAuthenticationError(String message) { answer.set("error:" + message); }
        });
        // Fails the test with an AssertionError if neither callback fires before await's 15 second
        // limit.
        return await(answer);
    }

    private String register(String token, String deviceToken) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        api.registerDeviceToPush(token, "7315", deviceToken, new SuccesListener() {
            public void onRegistrationSuccess() { answer.set("ok"); }
            public void onRegistrationError(String message) { answer.set("error:" + message); }
        });
        return await(answer);
    }

    @Test
    public void wrongCredentialsGetNoToken() throws Exception {
        assertTrue(token("mobcommerce-android", "wrong").startsWith("error:"));
    }

    @Test
    public void deviceIsRegisteredWithItsToken() throws Exception {
        String token = token("mobcommerce-android", "d41d8cd98f00b204");
        // Registration takes the token from a real authentication, so this test depends on the
        // first call succeeding; a failed authentication would pass its "error:" text on as the
        // token.
        assertEquals("ok", register(token, "device-abc"));
    }
}
