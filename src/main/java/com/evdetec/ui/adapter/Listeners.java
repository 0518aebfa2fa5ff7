/*
 * Declares one callback interface for taps in home screen lists. HomePostsAdapter reports clip,
 * link, channel and user taps through it, passing the row position and, for clip-based taps,
 * whether the row came from the promo list.
 */
package com.evdetec.ui.adapter;

import android.view.View;

import com.evdetec.api.datatype.AudioClip;
import com.evdetec.api.datatype.Category;
import com.evdetec.api.datatype.HomeScreenChannel;
import com.evdetec.api.datatype.HomeScreenPost;

public class Listeners {
    public interface OnItemClickListener {

        public void onCategoryClicked(Category category, int position, View viewWasClicked);
        public void onHomeScreenChannelClicked(HomeScreenChannel homeScreenChannel, int position,
                                               HomeChannelsAdapter.Type type);
        public void onAudioClipClicked(AudioClip audioClip, int position, boolean isPromo);
        public void onLinkClicked(HomeScreenPost homeScreenPost, int position);
        public void onCloseTipClicked();
        public void onChannelFromClipClicked(HomeScreenChannel homeScreenChannel, int position, boolean isPromo);
        /**
         * HomePostsAdapter fills userId with the clip's link id.
         */
        public void onUserFromClipClicked(long userId, int position, boolean isPromo);
    }
}
