/*
 * Builds SplashActivity under Robolectric in three account states and checks which screen it
 * starts next: the sign-in screen when signed out, MainActivity when signed in with onboarding
 * finished, and category selection when signed in with onboarding unfinished.
 */
package com.evdetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdetec.ui.activity.MainActivity;
import com.evdetec.ui.activity.MainCategoriesSelectionActivity;
import com.evdetec.ui.activity.SignInActivity;
import com.evdetec.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends EvdetecTestBase {

    @Test
    public void launcherOpensSignInWhenSignedOut() {
        // This is the launcher intent, as the home screen sends it. When signed out, the next
        // activity is already queued once setup returns, so no await is needed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherOpensMainScreenWhenSignedIn() {
        signInListener();
        // Without this flag, the signed-in user is routed to category selection instead, as the
        // last test shows.
        SharedPrefs.getInstance().setOnBoardingFinished(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking leaves the queued intent in place, so getNextStartedActivity below still
        // receives it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherOpensOnboardingWhenNoCategoryIsPicked() {
        signIn("coach", "coach123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainCategoriesSelectionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
