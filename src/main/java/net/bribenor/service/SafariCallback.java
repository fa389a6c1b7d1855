/*
 * Retrofit callback base that routes each BasicResponse reply to one of three subclass hooks.
 * onSuccess runs when status equals OK, onResponseKO runs for a KO carrying an error_code, and
 * onFail runs for transport errors and for non-401 HTTP errors. Before either hook runs, the
 * optional loading dialog opened in the constructor is dismissed. Error toasts then go to the
 * given Context.
 */
package net.bribenor.service;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;

import net.bribenor.service.API.BasicResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class SafariCallback<T> implements Callback<BasicResponse<T>> {

    private final String LOG_TAG = "CALLBACK";
    private final Context context;
    private AlertDialog progressDialog;
    private String ERROR_INVALID_TOKEN = "101";
    /**
     * When true, onKO toasts the server's error_message before onResponseKO runs; the connection
     * toast in onFailure shows regardless.
     */
    private boolean notifyError;

    /**
     * The dialog opens as soon as the callback is built, so create it just before enqueueing the
     * call it belongs to.
     */
    public SafariCallback(Context context, boolean showLoading, boolean notifyKOErrors) {
        this.context = context;
        this.notifyError = notifyKOErrors;
        if (showLoading)
            progressDialog = LoadingDialog.showDialog(context);
    }

    /**
     * dismiss can throw IllegalArgumentException once the window is detached; that exception is
     * only printed.
     */
    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<BasicResponse<T>> call, Response<BasicResponse<T>> response) {
        dismissDialog();
        // Retrofit leaves body null for any non-2xx reply, so an HTTP 500 lands in onKO and from
        // there in onFailure.
        if (response.body() != null && response.body().status != null) {
            if (!response.body().status.equals(ApiList.OK))
                onKO(call, response);
            else {
                onSuccess(call, response);
            }
        } else {
            onKO(call, response);
        }
    }

    @Override
    public void onFailure(Call<BasicResponse<T>> call, Throwable t) {
        // Also reached from onKO; dismissDialog then runs a second time, and the isShowing check
        // makes that a no-op.
        dismissDialog();
        t.printStackTrace();
        Log.d(LOG_TAG, "[Service Call.failure] Call Fail: " + t.getMessage());
        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_LONG).show();
        onFail(call, t);
    }

    private void onKO(Call<BasicResponse<T>> call, Response<BasicResponse<T>> response) {
        // An HTTP error other than 401 (refused session) or an unreadable body is a failed call,
        // handled as onFailure handles one. A 401, or a KO with no error_code, shows only the
        // re-login toast and onResponseKO is never called.
        if (response.body() == null && response.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            onFailure(call, new HttpException(response));
        } else if (response.body() == null || response.body().error_code == null) {
            Toast.makeText(context, R.string.error_user_must_login_again, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(LOG_TAG, "[Service Call.success] But with KO: " + response.body().error_code + " - " + response.body().error_message);
            CharSequence errorMessage = response.body().error_message;

            if (notifyError)
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

            onResponseKO(call, response);

        }
    }

    public abstract void onSuccess(Call<BasicResponse<T>> call, Response<BasicResponse<T>> response);

    /**
     * Receives only a non-null body with an error_code, whose message may already have been
     * toasted.
     */
    public abstract void onResponseKO(Call<BasicResponse<T>> call, Response<BasicResponse<T>> response);

    public abstract void onFail(Call<BasicResponse<T>> call, Throwable t);
}
