// Part of the Android host stand-in (Robolectric): starts the app the way a launcher does and follows
// it. EvdetecApp is created, the launcher intent goes to SplashActivity, and each activity the app
// starts is created in turn; every screen it reaches is printed (activity and the texts on it).
// With -Devdetec.user and -Devdetec.password the user's part on the sign-in screen is played too
// (Sign in, the two fields, Sign in). Without -Devdetec.api.url the API replacement is started here.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Devdetec.user=listener -Devdetec.password=listener1]
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdetec.R;
import com.evdetec.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = null;
        if (System.getProperty("evdetec.api.url") == null) {
            server = ApiServer.start(0);
            System.setProperty("evdetec.api.url", server.url());
        }
        System.out.println("API: " + System.getProperty("evdetec.api.url"));
        Host.runStartedServices();
        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        boolean signedIn = false;
        for (int screens = 0; screens < 8; screens++) {
            runFor(3000);
            print(activity);
            String user = System.getProperty("evdetec.user");
            if (!signedIn && user != null && activity.findViewById(R.id.sign_in_fragment_container) != null) {
                signedIn = true;
                activity.findViewById(R.id.btn_sign_in).performClick();
                runFor(500);
                ((EditText) activity.findViewById(R.id.username)).setText(user);
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("evdetec.password", ""));
                activity.findViewById(R.id.btn_sign_in).performClick();
                runFor(3000);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
