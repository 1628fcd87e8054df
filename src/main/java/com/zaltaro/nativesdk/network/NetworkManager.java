/*
 * Lazily creates a single Volley request queue for the process and hands requests to it. The first
 * caller's context supplies only its application context, and later context arguments are ignored.
 */
package com.zaltaro.nativesdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 持有唯一的 Volley 请求队列，队列建在 application context 上，不持有界面。
 */
public class NetworkManager {

    private static NetworkManager instance;
    private final RequestQueue mRequestQueue;

    private NetworkManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized stops two threads from each building a queue on first use, which would leave
     * one of them discarded.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public void addRequestQueue(Request<?> request) {
        mRequestQueue.add(request);
    }
}
