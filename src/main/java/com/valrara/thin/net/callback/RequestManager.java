/*
 * Holds one app-wide Volley RequestQueue whose HurlStack passes each request URL through
 * RequestHelper::mapUrl before connecting; initialize must run before addRequest, since
 * requestQueue stays null until then.
 */
package com.valrara.thin.net.callback;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.valrara.thin.net.RequestHelper;

/**
 * 全局的 Volley 请求队列
 */
public final class RequestManager {

    private static RequestQueue requestQueue;

    public static void initialize(Context context) {
        // The application context is used so the static queue does not keep the caller's context
        // alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(RequestHelper::mapUrl));
    }

    public static void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    private RequestManager() {
    }
}
