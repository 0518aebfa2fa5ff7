// Part of the Android host stand-in (Robolectric): what the system does for the app's services.
// Robolectric creates no service on startService() and binds nothing on bindService(), so the host
// starts MusicService, as EvdetecApp.onCreate asks, and hands its binder to the activities that bind it.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evdetec.music.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Host {

    private Host() {
    }

    public static MusicService startMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MusicService.class), service.onBind(intent));
        return service;
    }
}
