/*
 * Fluent builder that collects actions, categories, MIME types, a priority, a local/global flag
 * and a Handler, then turns them into an IntentFilter and registers the receiver. Callers chain
 * the setters and finish with register() or registerQuietly(). Both build a fresh filter and add
 * the data types first, then share registerAfterAddingActionAndCategories for actions, categories
 * and priority, and for the choice between LocalBroadcastManager and Context registration. The
 * lists only grow, so repeated or duplicate calls add the same entries again.
 */
package com.evdetec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReceiverRegistration {
    private static final String TAG = ReceiverRegistration.class.getSimpleName();
    private final Context mContext;
    private final BroadcastReceiver mReceiver;
    private final List<String> mActions = new ArrayList<>();
    private final List<String> mCategories = new ArrayList<>();
    private final List<String> mDataTypes = new ArrayList<>();
    /**
     * Registration stays in-process through LocalBroadcastManager unless global() is called.
     */
    private boolean mLocal = true;
    /**
     * Used only for global registration; when it is null, Context.registerReceiver delivers on the
     * main thread.
     */
    private Handler mHandler;

    private int mPriority = 0;

    public ReceiverRegistration(Context context, BroadcastReceiver mReceiver) {
        this.mContext = context;
        this.mReceiver = mReceiver;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a chain and must be
     * called as a separate statement.
     */
    public final void priority(int priority) {
        this.mPriority = priority;
    }

    public final ReceiverRegistration action(String action) {
        mActions.add(action);
        return this;
    }

    public final ReceiverRegistration actions(String[] actions) {
        mActions.addAll(Arrays.asList(actions));
        return this;
    }

    public final ReceiverRegistration category(String category) {
        mCategories.add(category);
        return this;
    }

    public final ReceiverRegistration categories(String[] categories) {
        mCategories.addAll(Arrays.asList(categories));
        return this;
    }

    public final ReceiverRegistration dataType(String dataType) {
        mDataTypes.add(dataType);
        return this;
    }

    public final ReceiverRegistration dataTypes(String[] dataTypes) {
        mDataTypes.addAll(Arrays.asList(dataTypes));
        return this;
    }

    public final ReceiverRegistration global() {
        mLocal = false;
        return this;
    }

    public final ReceiverRegistration local() {
        mLocal = true;
        return this;
    }

    public final ReceiverRegistration handler(Handler handler) {
        this.mHandler = handler;
        return this;
    }


    /**
     * Registers the receiver without throwing exception caused by malformed MIME types
     */
    public final void registerQuietly() {
        IntentFilter filter = new IntentFilter();
        // A malformed type is logged and skipped, so the receiver still registers with the
        // remaining types; if every type fails, the filter has none and matches only intents that
        // carry no MIME type.
        addDataTypesQuietly(filter);
        registerAfterAddingActionAndCategories(filter);
    }

    /**
     * Register local or global receiver depending on the flag set by {@link #local()} or
     * {@link #global()}.
     */
    public final void register() throws MalformedMimeTypeException {
        IntentFilter filter = new IntentFilter();
        // The first malformed type throws out of this method before registration happens, so
        // nothing is registered.
        addDataTypes(filter);
        registerAfterAddingActionAndCategories(filter);
    }


    private void registerAfterAddingActionAndCategories(@NonNull IntentFilter filter) {
        addAction(filter);
        addCategories(filter);
        filter.setPriority(mPriority);
        if (mLocal) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
        } else {
            // The null permission argument means senders need no permission to reach the receiver.
            mContext.registerReceiver(mReceiver, filter, null, mHandler);
        }
    }

    /**
     * Add mime-types to the filter.
     */
    private void addDataTypes(IntentFilter filter) throws MalformedMimeTypeException {
        for (String dataType : mDataTypes) {
            filter.addDataType(dataType);
        }

    }


    private void addDataTypesQuietly(final IntentFilter aFilter) {
        for (String aDataType : mDataTypes) {
            try {
                aFilter.addDataType(aDataType);
            } catch (MalformedMimeTypeException e) {
                LogUtils.d(TAG, "Invalid mime-type " + aDataType + " for IntentFilter[Actions:"
                        + mActions + ", Categories:" + mCategories, e);
            }
        }
    }

    private void addAction(IntentFilter filter) {
        for (String action : mActions) {
            filter.addAction(action);
        }
    }

    private void addCategories(IntentFilter filter) {
        for (String category : mCategories) {
            filter.addCategory(category);
        }
    }

}
