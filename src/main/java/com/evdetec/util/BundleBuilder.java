/*
 * Fluent wrapper that fills an Android Bundle through chained put calls and hands it back from
 * build. Each put writes straight into one held bundle and returns the same builder.
 */
package com.evdetec.util;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public class BundleBuilder {
    private final Bundle mBundle;

    public BundleBuilder() {
        mBundle = new Bundle();
    }

    /**
     * The given bundle is used as is, not copied, so puts also change the caller's bundle.
     */
    public BundleBuilder(Bundle bundle) {
        mBundle = bundle;
    }

    public final BundleBuilder putString(String key, String value) {
        mBundle.putString(key, value);
        return this;
    }

    public final BundleBuilder putInt(String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    public final BundleBuilder putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public final BundleBuilder putSerializable(String key, Serializable value) {
        mBundle.putSerializable(key, value);
        return this;
    }

    public final BundleBuilder putDouble(String key, double value) {
        mBundle.putDouble(key, value);
        return this;
    }

    public final BundleBuilder putParcelable(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
        return this;
    }

    public final BundleBuilder putParcelableArray(String key, Parcelable[] parcelables) {
        mBundle.putParcelableArray(key, parcelables);
        return this;
    }

    public final BundleBuilder putStringArray(String key, String[] strings) {
        mBundle.putStringArray(key, strings);
        return this;
    }

    /**
     * Returns the held instance itself, so puts made after build still show up in the returned
     * bundle.
     */
    public final Bundle build() {
        return mBundle;
    }
}
