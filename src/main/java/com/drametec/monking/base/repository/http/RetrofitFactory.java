/*
 * Builds Retrofit instances for the API interfaces on the shared OkHttpClient, with Gson for
 * response bodies and the RxJava adapter so that methods can return Observables.
 */
package com.drametec.monking.base.repository.http;

import com.drametec.monking.base.config.AppUrls;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit工厂
 */
public class RetrofitFactory {

    private static Retrofit.Builder newBuilder() {
        return new Retrofit.Builder()
                .client(OkHttpFactory.getClient())
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * Each call builds a new Retrofit, but every instance uses the same client returned by
     * OkHttpFactory.getClient, with its headers, cache and logging.
     */
    public static Retrofit create() {
        return newBuilder()
                .baseUrl(AppUrls.apiWebHost)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
