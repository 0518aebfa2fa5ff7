/*
 * Turns the in-memory Store's records into the Gson objects that ApiServer puts in the body of its
 * API answers. ApiServer builds a new instance for each API request, while it holds the store's
 * lock, with the request's own base address and the signed-in user, who may be null. The viewer
 * sets the "following", "favourited", "writable" and "selected" flags, and each of them is false
 * when no one is signed in. The views nest: a clip carries its channel's and its author's views,
 * and a playlist page carries clip views. Every media URL is built as base + "/media/" + name, so
 * it points back at this server.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * Stands in for the API server's JSON views: builds the objects its answers carry (clips,
 * channels, users, categories, playlists, comments, promos) from the store, as seen by the
 * signed-in user, with media URLs that point at this server. Field names are those the app's
 * com.evdetec.api.datatype classes read.
 */
final class Json {

    private static final Gson GSON = new Gson();

    private final Store store;
    private final String base;
    private final Store.User viewer;

    /** @param base the server's own address, e.g. http://127.0.0.1:8089; viewer may be null */
    Json(Store store, String base, Store.User viewer) {
        this.store = store;
        this.base = base;
        this.viewer = viewer;
    }

    /** A JSON object from keys and values (strings, numbers, booleans or JSON elements). */
    static JsonObject object(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            json.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return json;
    }

    static <T> JsonArray array(Collection<T> items, Function<T, JsonElement> view) {
        JsonArray array = new JsonArray();
        items.forEach(item -> array.add(view.apply(item)));
        return array;
    }

    static String utc(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    String base() {
        return base;
    }

    String url(String media) {
        return base + "/media/" + media;
    }

    /** An image in every size the client reads: {"original":{"url":..},"thumb":{"url":..},"big":{"url":..}}. */
    JsonObject image(String media) {
        JsonObject url = object("url", url(media));
        return object("original", url, "thumb", url, "big", url);
    }

    JsonObject category(Store.Category category) {
        return object("id", category.id, "title", category.title, "description", category.description,
                "parent_id", category.parentId, "priority", category.priority,
                "square_image_url", url(category.image), "banner_image_url", url(category.image),
                "gradient", object("start", category.gradientStart, "end", category.gradientEnd));
    }

    JsonObject user(Store.User user) {
        return object("id", user.id, "type", "User", "username", user.username, "full_name", user.fullName,
                "profile_description", user.description, "profile_location", user.location,
                "following_enabled", true, "messaging_enabled", false,
                "following", viewer != null && viewer.followedUsers.contains(user.id),
                "counts", object("audio_clips", store.userPosts(user.id).size(),
                        "playlists", store.playlistsOf(user.id, false).size(),
                        "followers", store.followersOf(user.id).size(),
                        "followings", user.followedUsers.size() + user.followedChannels.size(),
                        "likes", user.favourites.size()),
                "urls", object("profile_image", image(user.avatar), "website", user.website));
    }

    /** A search result as the app keeps it among its search suggestions. */
    JsonObject hint(long id, String type, String title, String media) {
        return object("id", id, "type", type, "title", title, "image", image(media));
    }

    /** The signed-in user's own account: the public view plus e-mail, region and limits. */
    JsonObject account(Store.User user) {
        JsonObject json = user(user);
        json.addProperty("email", user.email);
        json.addProperty("region_id", user.regionId);
        json.add("limits", object("duration", user.recordingLimit, "parallel", false, "trickle", false,
                "record", object("max_recording_duration", user.recordingLimit)));
        return json;
    }

    JsonObject channel(Store.Channel channel) {
        return object("id", channel.id, "type", "Channel", "title", channel.title, "description", channel.description,
                "formatted_description", "<p>" + channel.description + "</p>", "parent_channel_id", channel.parentId,
                "category_id", channel.categoryId, "recording_limit", channel.recordingLimit,
                "submission_style", channel.submissionStyle, "writable", store.writable(channel, viewer),
                "following", viewer != null && viewer.followedChannels.contains(channel.id),
                "created_at", utc(channel.createdAt), "station_call_letters", channel.stationCallLetters,
                "urls", object("logo_image", image(channel.logo), "banner_image", image(channel.banner)));
    }

    JsonObject clip(Store.Clip clip) {
        Store.Channel channel = store.channels.get(clip.channelId);
        Store.User author = store.users.get(clip.userId);
        JsonObject urls = object("high_mp3", url(clip.audio));
        if (clip.image != null) {
            urls.add("post_image", image(clip.image));
        }
        JsonObject json = object("id", clip.id, "title", clip.title, "description", clip.description,
                "category_id", clip.categoryId, "duration", clip.duration,
                "recorded_at", utc(clip.recordedAt), "recorded_at_ts", clip.recordedAt,
                "uploaded_at", utc(clip.uploadedAt), "uploaded_at_ts", clip.uploadedAt,
                "can_comment", true, "can_embed", true, "image_attachment", clip.image != null ? 1 : 0,
                "favourited", viewer != null && viewer.favourites.contains(clip.id), "mp3_filesize", clip.audioSize,
                "link_style", channel == null ? "author" : author == null ? "channel" : "author_and_channel",
                "counts", object("plays", clip.plays, "likes", store.favouriteCount(clip.id),
                        "comments", store.commentsOf(clip.id).size()),
                "urls", urls);
        if (channel != null) {
            json.add("channel", channel(channel));
        }
        if (author != null) {
            json.add("user", user(author));
        }
        if (!clip.location.isEmpty()) {
            json.add("location", object("description", clip.location));
        }
        return json;
    }

    JsonArray clips(Collection<Store.Clip> clips) {
        return array(clips, this::clip);
    }

    JsonArray channels(Collection<Store.Channel> channels) {
        return array(channels, this::channel);
    }

    JsonArray users(Collection<Store.User> users) {
        return array(users, this::user);
    }

    /** Channels, each with "recommendation":{"position","category_id"} for the category it was picked for. */
    JsonArray recommendedChannels(Map<Store.Channel, Long> recommended) {
        JsonArray array = new JsonArray();
        recommended.forEach((channel, categoryId) -> {
            JsonObject json = channel(channel);
            json.add("recommendation", object("position", array.size(), "category_id", categoryId));
            array.add(json);
        });
        return array;
    }

    JsonObject comment(Store.Comment comment) {
        JsonObject json = object("id", comment.id, "body", comment.body, "created_at", utc(comment.createdAt));
        if (store.users.containsKey(comment.userId)) {
            json.add("user", user(store.users.get(comment.userId)));
        }
        return json;
    }

    /** A playlist; with one page (1-based) of its memberships when membershipsPage is above 0. */
    JsonObject playlist(Store.Playlist playlist, int membershipsPage, int perPage) {
        // The cover is the first clip's picture.
        Store.Clip first = playlist.memberships.isEmpty() ? null : store.clips.get(playlist.memberships.get(0).clipId);
        JsonObject json = object("id", playlist.id, "title", playlist.title, "description", playlist.description,
                "owner_id", playlist.ownerId, "owner_type", playlist.channelOwned ? "Channel" : "User",
                "totals", object("count", playlist.memberships.size()),
                "mosaic_image", first == null ? object() : object("thumb_url", url(picture(first))));
        if (membershipsPage > 0) {
            JsonArray memberships = new JsonArray();
            List<Store.Membership> list = playlist.memberships;
            for (int i = (membershipsPage - 1) * perPage; i < Math.min(list.size(), membershipsPage * perPage); i++) {
                memberships.add(object("membership_id", list.get(i).id, "membership_position", i + 1,
                        "audio_clip", clip(store.clips.get(list.get(i).clipId))));
            }
            json.add("memberships", memberships);
        }
        return json;
    }

    /** A home-screen item (promo or recommendation) for a clip; title_url opens its embed page. */
    JsonObject homeScreenPost(Store.Clip clip, int position) {
        Store.Channel channel = store.channels.get(clip.channelId);
        Store.User author = store.users.get(clip.userId);
        return object("id", clip.id, "title", clip.title, "title_url", base + "/embed/" + clip.id,
                "subtitle", channel != null ? channel.title : author != null ? author.username : "",
                "position", position, "image", image(picture(clip)), "audio_clip", clip(clip));
    }

    /** The clip's own image, else its channel's logo, else its author's avatar. */
    private String picture(Store.Clip clip) {
        Store.Channel channel = store.channels.get(clip.channelId);
        return clip.image != null ? clip.image : channel != null ? channel.logo : store.users.get(clip.userId).avatar;
    }

    JsonObject region(Map.Entry<Long, String> region) {
        return object("id", region.getKey(), "title", region.getValue(),
                "selected", viewer != null && viewer.regionId == region.getKey());
    }
}
