package net.bribenor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import net.bribenor.app.manager.User;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that run the app against the web service stand-in, started afresh on this
 * machine for each test, with the api.url setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    public static final String ANNA = "anna@example.com";
    public static final String MARCO = "marco@example.com";
    public static final String PASSWORD = "Password1";

    protected StubServer server;
    private String sliceMillis;

    @Before
    public void startServer() throws Exception {
        sliceMillis = System.getProperty("stub.sliceMillis");
        server = new StubServer(0);
        server.start();
        System.setProperty(ApiAdapterBuilder.API_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // a test may set how long the stand-in slices
        if (sliceMillis == null) System.clearProperty("stub.sliceMillis");
        else System.setProperty("stub.sliceMillis", sliceMillis);
    }

    /** Stores the session of an account, as a log-in does. */
    protected User logIn(String email) {
        User user = new User(server.issueToken(email), server.getState().account(email).id);
        UserSessionManager.getInstance().setUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Taps the button while the stand-in holds its answer, leaves the screen, then waits until the
     * answer has closed the loading dialog that the tap opened.
     */
    protected void leaveBeforeTheAnswer(View button, Runnable leave) throws Exception {
        Dialog loading;
        synchronized (server.getState()) {
            button.performClick();
            loading = ShadowDialog.getLatestDialog();
            leave.run();
        }
        waitUntil(() -> !loading.isShowing());
    }

    /** Runs the main looper, where the app's calls answer, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
