// Part of the Android host stand-in (Robolectric): what the system does for the app's services.
// Robolectric creates no service on startService() and binds nothing on bindService(), so the host
// creates each service the app started (MusicService from EvdetecApp.onCreate, the instance-id
// service from the Firebase stand-in), delivers the start intent, and hands MusicService's binder to
// the activities that bind it.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evdetec.music.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

    private Host() {
    }

    /** Runs the services the app has started so far; returns MusicService, which stays running. */
    public static MusicService runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        HostMediaPlayer.install();
        // The system does not call onServiceDisconnected when a client unbinds.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MusicService musicService = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Service service = Robolectric.buildService(Class.forName(component.getClassName())
                    .asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            if (service instanceof MusicService) {
                musicService = (MusicService) service;
                Intent bind = new Intent(app, MusicService.class);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
            }
        }
        return musicService;
    }
}
