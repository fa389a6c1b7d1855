/*
 * Drives SafariCallback's dispatch through real Retrofit calls against the test web service. Each
 * test enqueues one call with an anonymous subclass that records in outcome which hook ran, then
 * waits for that record or for a toast. The four cases cover a success, a KO reply with an error
 * code, a reply with no body, and an HTTP error. The last two also check which toast
 * SafariCallback shows.
 */
package net.bribenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import net.bribenor.app.StandInTest;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.API.BasicResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SafariCallback's outcomes, through ApiAdapterBuilder against the stand-in web service.
 */
public class SafariCallbackTest extends StandInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so outcome starts null each time, and null means no
     * hook has run.
     */
    private String outcome;

    private <T> SafariCallback<T> callback() {
        return new SafariCallback<T>(app, false, false) {
            @Override
            public void onSuccess(Call<BasicResponse<T>> call, Response<BasicResponse<T>> response) {
                outcome = "success";
            }

            @Override
            public void onResponseKO(Call<BasicResponse<T>> call, Response<BasicResponse<T>> response) {
                // The body is read only on this path, where the reply carries an error code.
                outcome = "KO " + response.body().error_code;
            }

            @Override
            public void onFail(Call<BasicResponse<T>> call, Throwable t) {
                outcome = "fail";
            }
        };
    }

    @Test
    public void okGoesToOnSuccess() throws Exception {
        logIn(ANNA);
        ApiAdapterBuilder.getApiAdapter().checkNotifications(UserSessionManager.getInstance().getToken(app)).enqueue(callback());
        // enqueue returns before the reply arrives, so the assertion waits until a hook has
        // written outcome.
        waitUntil(() -> outcome != null);
        assertEquals("success", outcome);
    }

    @Test
    public void koWithErrorCodeGoesToOnResponseKO() throws Exception {
        logIn(ANNA);
        ApiAdapterBuilder.getApiAdapter().getPrinter(UserSessionManager.getInstance().getToken(app)).enqueue(callback());
        waitUntil(() -> outcome != null);
        // For the ANNA account, getPrinter is answered KO with error code PR1.
        assertEquals("KO PR1", outcome);
    }

    @Test
    public void noBodyShowsReLoginToastAndNoCallback() throws Exception {
        // There is no logIn and the token is unknown, so SafariCallback shows the log-in-again
        // toast and calls none of the three hooks.
        ApiAdapterBuilder.getApiAdapter().checkNotifications("Bearer unknown").enqueue(callback());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_user_must_login_again), ShadowToast.getTextOfLatestToast());
        // outcome stays null, which proves that no hook ran.
        assertNull(outcome);
    }

    @Test
    public void httpErrorShowsConnectionErrorAndGoesToOnFail() throws Exception {
        logIn(ANNA);
        // With "/user" as its second argument, the call gets an HTTP error. SafariCallback then
        // both shows a connection-error toast and calls onFail.
        ApiAdapterBuilder.getApiAdapter().getUser(UserSessionManager.getInstance().getToken(app), "/user").enqueue(callback());
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("fail", outcome);
    }
}
