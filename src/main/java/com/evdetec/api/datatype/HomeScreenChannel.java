/*
 * Holds the title, thumbnail URL and id of a channel shown in the home screen's front widget.
 * Equality uses only the thumbnail URL and the id.
 */
package com.evdetec.api.datatype;

/**
 * Wrapper class for channels that are shown on the front widget of the home screen
 */
public class HomeScreenChannel {
    private String mChannelTitle;
    private String mThumbURL;
    private long mChannelID;

    public HomeScreenChannel(String channelTitle, String thumbURL, long id) {
        mChannelTitle = channelTitle;
        mThumbURL = thumbURL;
        mChannelID = id;
    }

    public String getChannelTitle() {
        return mChannelTitle;
    }

    public String getThumbURL() {
        return mThumbURL;
    }

    public long getId() {
        return mChannelID;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        // isAssignableFrom accepts subclasses of HomeScreenChannel, and a null argument gives
        // false.
        if (obj != null && HomeScreenChannel.class.isAssignableFrom(obj.getClass())) {
            HomeScreenChannel homeScreenChannel = (HomeScreenChannel) obj;
            // Two null thumbnail URLs count as equal, and the title is ignored. For example, ("A",
            // "u", 5) equals ("B", "u", 5), but it does not equal ("A", "u", 6).
            equals = (getThumbURL() == null ? homeScreenChannel.getThumbURL() == null : getThumbURL().equals(homeScreenChannel.getThumbURL())) &&
                    getId() == homeScreenChannel.getId();
        }
        return equals;
    }
}
