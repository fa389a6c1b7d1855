package net.bribenor.service;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiList client. The base address is MainConfig.API_URL unless the system property
 * api.url names another one (a stand-in server on this machine). Callbacks run on the main
 * thread, since every caller touches views.
 */
public class ApiAdapterBuilder {

    public static final String API_URL_PROPERTY = "api.url";

    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static ApiList getApiAdapter() {
        return build(new OkHttpClient());
    }

    /**
     * The client reports the progress of each response body to the listener.
     */
    public static ApiList getApiAdapter(final ProgressResponseBody.ProgressListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
        return build(client);
    }

    private static ApiList build(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY, MainConfig.API_URL))
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiList.class);
    }
}
