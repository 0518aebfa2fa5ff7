// Part of the Android host stand-in (Robolectric): the system's media session service. On a device a
// media controller's transport calls (play, pause, next, play from a media id or a search, custom
// actions, commands) go through the system to the session's callback; Robolectric's session manager
// answers with empty proxies, so they end nowhere. This shadow hands each new session a controller
// that passes every call on to that session's callback, with this process as the caller.
package stubs.host;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

@Implements(MediaSessionManager.class)
public class ShadowRoutingMediaSessionManager extends ShadowMediaSessionManager {

    /** Controller calls whose callback is not named "on" + the call's name. */
    private static final Map<String, String> CALLBACKS = Map.of("sendCommand", "onCommand",
            "sendCustomAction", "onCustomAction", "skipToQueueItem", "onSkipToTrack");

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            String name = CALLBACKS.getOrDefault(method.getName(),
                    "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1));
            for (Method target : ISessionCallback.class.getMethods()) {
                if (target.getName().equals(name) && args != null && target.getParameterCount() == args.length + 2) {
                    Object[] callArgs = new Object[args.length + 2];
                    callArgs[0] = args[0];
                    callArgs[1] = Process.myPid();
                    callArgs[2] = Process.myUid();
                    System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                    target.invoke(callback, callArgs);
                    return null;
                }
            }
            return null;
        });
        return proxy(ISession.class, (method, args) -> method.getName().equals("getController") ? controller : null);
    }

    private interface Call {
        Object answer(Method method, Object[] args) throws Exception;
    }

    /** A binder interface whose calls the given code answers; calls it leaves give the type's default. */
    private static <T> T proxy(Class<T> type, Call call) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "toString":
                    return type.getSimpleName() + "@" + System.identityHashCode(self);
            }
            Object result = call.answer(method, args);
            Class<?> returns = method.getReturnType();
            if (result != null || !returns.isPrimitive() || returns == void.class) {
                return result;
            }
            return returns == boolean.class ? false : returns == long.class ? 0L : returns == float.class ? 0f : 0;
        }));
    }
}
