package com.evdetec.player;

import static com.evdetec.EvdetecTestBase.await;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdetec.ui.activity.ChannelActivity;
import com.evdetec.ui.activity.PlayerActivity;

import org.robolectric.Robolectric;

/** What the user does and sees on the screens these tests drive. */
final class PlayerScreen {

    private PlayerScreen() {
    }

    /** Opens a channel's page and, once its player is ready, taps the clip with the given title. */
    static ChannelActivity playFromChannel(long channelId, String title) {
        return playFrom(ChannelActivity.class, new Intent().putExtra(ChannelActivity.CHANNEL_ID, channelId), title);
    }

    /** Opens a screen with a player and, once its player is ready, taps the clip with the given title. */
    static <T extends PlayerActivity> T playFrom(Class<T> screen, Intent intent, String title) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        await(() -> activity.getMusicService() != null && find(activity.getWindow().getDecorView(), title) != null);
        clickable(find(activity.getWindow().getDecorView(), title)).performClick();
        return activity;
    }

    /** The shown text view with exactly this text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view a tap on the given one reaches: itself or the nearest parent that takes clicks. */
    static View clickable(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
