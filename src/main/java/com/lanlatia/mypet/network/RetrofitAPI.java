package com.lanlatia.mypet.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitAPI {
    private static RetrofitInterface service;

    /**
     * The base URL comes from the system property mypet.server.url. Scalars goes before Gson, so
     * the calls that answer a plain string get it as it is. Callbacks run on the main thread.
     */
    public static synchronized RetrofitInterface getService() {
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("mypet.server.url", "http://localhost:8080/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            new Handler(Looper.getMainLooper()).post(runnable);
                        }
                    })
                    .build();
            service = retrofit.create(RetrofitInterface.class);
        }
        return service;
    }
}
