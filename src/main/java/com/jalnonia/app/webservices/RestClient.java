/*
 * Builds one Retrofit ApiService for the current base address, caches it, and builds it again only
 * when Config.getBaseURL() returns a different string. Its OkHttp client waits up to 60 seconds to
 * connect and to read, and response bodies are parsed with Gson.
 */
package com.jalnonia.app.webservices;

import android.os.Handler;
import android.os.Looper;

import com.jalnonia.app.Config.Config;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    /**
     * Shared by every caller until the address changes.
     */
    private static ApiService apiService;
    private static String baseUrl;

    /**
     * The service for Config.getBaseURL(); made again when the address changes. Callbacks run on
     * the main thread, as the screens expect.
     */
    public static ApiService getModalApiService() {
        String url = Config.getBaseURL();
        if (apiService == null || !url.equals(baseUrl)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting moves each callback off OkHttp's worker thread onto the main
                            // looper.
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
            // This is recorded only after create() succeeds. If baseUrl() throws on a malformed
            // address, the old pair stays in place and the next call tries again.
            baseUrl = url;
        }
        return apiService;
    }
}
