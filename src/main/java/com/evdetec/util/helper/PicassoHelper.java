/*
 * Creates one Picasso instance for the process, backed by a shared in-memory LRU cache, and keeps
 * that cache so callers can read or empty it. initPicasso must run before getCache or clearCache
 * return anything useful.
 */
package com.evdetec.util.helper;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class PicassoHelper {
    private static final String TAG = PicassoHelper.class.getName();
    private static final boolean LOGGING_ENABLED = false;
    private static PicassoHelper sInstance;
    private static LruCache sLruCache;

    /**
     * Runs its setup only on the first call; later calls do nothing. The application context is
     * used for the cache and the builder.
     */
    public static void initPicasso(final Context context){
        if (sInstance == null){
            sInstance = new PicassoHelper();
            sLruCache = new LruCache(context.getApplicationContext());
            final Picasso picasso = new Picasso.Builder(context.getApplicationContext())
                    .loggingEnabled(LOGGING_ENABLED)
                    .indicatorsEnabled(false)
                    .memoryCache(sLruCache)
                    .build();
            Picasso.setSingletonInstance(picasso);
        }
    }

    public static LruCache getCache(){
        return sLruCache;
    }

    public static PicassoHelper getInstance(){
        return sInstance;
    }

    /**
     * Requires a prior initPicasso call, since sLruCache stays null until then.
     */
    public static void clearCache() {
        getCache().clear();
    }

}
