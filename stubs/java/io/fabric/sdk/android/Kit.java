// Stand-in for Fabric's Kit (Fabric's SDK is not served by any registry): a component that
// Fabric.with() starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected Context context;

    void onStart(Context context) {
        this.context = context.getApplicationContext();
    }
}
