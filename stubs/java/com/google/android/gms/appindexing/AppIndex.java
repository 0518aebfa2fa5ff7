// Stand-in for the App Indexing API (not served by any registry; Google's indexing service cannot
// be reached here): API lets a GoogleApiClient be built with it, and AppIndexApi keeps the actions
// that are started and not yet ended.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.zza<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client zza(Context context, Looper looper, com.google.android.gms.common.internal.zzf settings,
                                  Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                                  GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new Client();
                }
            }, new Api.zzc<Client>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            sActiveActions.add(action);
            // Returns null in this stub, unlike Google Play services, whose AppIndexApi.start
            // gives a PendingResult for the call; here the action is only kept in a local list.
            return null;
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            sActiveActions.remove(action);
            // Null here too instead of a PendingResult; the action is only dropped from the local
            // list.
            return null;
        }
    };

    private static final List<Action> sActiveActions = Collections.synchronizedList(new ArrayList<Action>());

    private AppIndex() {
    }

    public interface AppIndexApi {
        PendingResult<Status> start(GoogleApiClient client, Action action);

        PendingResult<Status> end(GoogleApiClient client, Action action);
    }

    /** A local client with no remote service behind it. */
    static final class Client implements Api.zzb {
        private boolean mConnected;

        @Override
        public void zza(GoogleApiClient.zza callbacks) {
            mConnected = true;
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public void zza(com.google.android.gms.common.internal.zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
