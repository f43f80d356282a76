/*
 * Holds the running Application in a static field and builds one Volley request queue on first
 * use. Requests join that queue with a tag, so cancelPendingRequests can drop them together.
 * onCreate also readies SupplyApplyPref, so it must run before any screen sends a request or reads
 * a stored value.
 */
package com.dravitec.supplyapply;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravitec.supplyapply.stuff.SupplyApplyPref;

/**
 * The application: holds the one Volley request queue every screen sends through.
 */
public class SupplyApply extends Application {

    public static final String TAG = SupplyApply.class.getSimpleName();

    public static SupplyApply instance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SupplyApplyPref.init(this);
    }

    public static synchronized SupplyApply getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag becomes TAG, so every request added here has a tag that cancelAll
        // can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (req.getTag() == null) {
            req.setTag(TAG);
        }
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // No queue yet means nothing has been sent, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
