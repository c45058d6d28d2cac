package com.drasato.mbctv.retrofitHelper;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Retrofit clients of the app. Every call names its full URL, so the base URL only completes the
 * builder. Callbacks run on the main thread.
 */
public class ApiClient {

    private static final String BASE_URL = "http://apps.example/";
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static Retrofit getClient() {
        return builder().addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * For RSS feeds, read with Simple XML.
     */
    public static Retrofit getXmlClient() {
        return builder().addConverterFactory(SimpleXmlConverterFactory.create()).build();
    }

    private static Retrofit.Builder builder() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command));
    }
}
