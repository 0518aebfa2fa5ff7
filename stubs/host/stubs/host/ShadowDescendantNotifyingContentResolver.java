// Part of the Android host stand-in (Robolectric): Android's ContentResolver, when a URI changes,
// also tells the observers of every URI below it; Robolectric's shadow tells only the observers of
// that URI and of the ones above it. This shadow adds the observers below, as a device does, so the
// app's loaders on sub-paths (e.g. categories/root) reload when their provider notifies its base URI.
// Like Android it compares paths, not queries.
package stubs.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;

@Implements(ContentResolver.class)
public class ShadowDescendantNotifyingContentResolver extends ShadowContentResolver {

    @Override
    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        for (Object entry : entries()) {
            Uri observed = (Uri) read(entry, "uri");
            ContentObserver contentObserver = (ContentObserver) read(entry, "observer");
            if (contentObserver != observer && !matches(entry, uri) && isAtOrBelow(observed, uri)) {
                contentObserver.dispatchChange(false, uri);
            }
        }
    }

    /** Like Android, compares authority and path segments only, not the query. */
    private static boolean isAtOrBelow(Uri observed, Uri changed) {
        List<String> below = observed.getPathSegments();
        List<String> at = changed.getPathSegments();
        return String.valueOf(observed.getAuthority()).equals(changed.getAuthority())
                && below.size() >= at.size() && below.subList(0, at.size()).equals(at);
    }

    private static boolean matches(Object entry, Uri uri) {
        try {
            java.lang.reflect.Method method = entry.getClass().getMethod("matches", Uri.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(entry, uri);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<?> entries() {
        try {
            Field field = ShadowContentResolver.class.getDeclaredField("contentObservers");
            field.setAccessible(true);
            return (List<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Object entry, String name) {
        try {
            Field field = entry.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(entry);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
