package com.cydelor.common.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit clients by base URL, with Gson for the bodies. */
public class RetrofitFactory {
    public static Retrofit getRetrofit(String baseUrl) {
        // A new client on every call. Retrofit rejects a baseUrl that does not end with a slash.
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
    }
}
