/*
 * Lazily builds one Retrofit client on the fixed base URL and gives every caller that same
 * instance; the method is synchronized, so two first calls cannot build two clients.
 */
package com.telbeza.testzapp.repository.api;

import retrofit2.Retrofit;

public class RestAPIConfig {

    private static final String BASE_URL = "https://download.vendor.example/";

    private static Retrofit sRetrofit;

    public static synchronized Retrofit getRESTApiClient() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder().baseUrl(BASE_URL).build();
        }
        return sRetrofit;
    }
}
