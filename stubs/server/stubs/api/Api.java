package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stands in for the API server's request handlers: answers each endpoint of
 * com.evdetec.api.ApiService (paths as in com.evdetec.api.Method) from the store and the request,
 * and makes the changes that requests ask for. One instance serves one request.
 */
final class Api {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final TwitterOAuth twitter;
    private final Json json;
    private final Store.Source source;
    private final Store.User user;
    private final List<Long> ids = new ArrayList<>();
    private ApiServer.Request request;

    Api(Store store, TwitterOAuth twitter, Json json, Store.Source source, Store.User user) {
        this.store = store;
        this.twitter = twitter;
        this.json = json;
        this.source = source;
        this.user = user;
    }

    /** The body for a request to path (below /api); other answers are thrown as ApiError. */
    JsonElement answer(ApiServer.Request request, String path) {
        this.request = request;
        StringBuilder route = new StringBuilder(request.method).append(' ');
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (segment.matches("\\d{1,18}")) {
                ids.add(Long.parseLong(segment));
                segment = "{id}";
            }
            route.append('/').append(segment);
        }
        if (source == null && !route.toString().equals("POST /sources")) {
            throw new ApiServer.ApiError(401);
        }
        switch (route.toString()) {
            // ---- source and account ----
            case "POST /sources":
                return registerSource();
            case "POST /sources/deactivate":
                source.deactivated = true;
                source.userId = 0;
                return Json.object();
            case "POST /sources/link":
                return link();
            case "POST /users":
                return createAccount();
            case "GET /users/me":
                return userStatus();
            case "PUT /users/me":
                return updateProfile();
            case "PUT /users/me/avatar":
                return updateAvatar();
            // ---- users ----
            case "GET /users/{id}": {
                Store.User other = user(ids.get(0));
                return Json.object("user", other == user ? json.account(other) : json.user(other));
            }
            case "GET /users/{id}/audio_clips":
                return Json.object("audio_clips", json.clips(page(store.userPosts(user(ids.get(0)).id))));
            case "GET /users/{id}/favourites":
                return Json.object("audio_clips", json.clips(page(store.favourites(user(ids.get(0))))));
            case "GET /users/{id}/followers":
                return json.users(page(store.followersOf(user(ids.get(0)).id)));
            case "GET /users/{id}/followings":
                return followings(user(ids.get(0)));
            case "GET /users/{id}/follow": {
                // As the client reads it: empty when followed, else the user.
                Store.User other = user(ids.get(0));
                return Json.object("users", json.users(me().followedUsers.contains(other.id) ? List.of() : List.of(other)));
            }
            case "POST /users/{id}/follow":
            case "DELETE /users/{id}/follow": {
                Store.User other = user(ids.get(0));
                toggle(me().followedUsers, other.id, other != me());
                return Json.object("user", json.user(other));
            }
            case "GET /users/{id}/playlists":
                return playlists(store.playlistsOf(user(ids.get(0)).id, false));
            // ---- categories and recommendations ----
            case "GET /categories":
                return categories(store.categories.values().stream().map(c -> c.id).collect(Collectors.toList()));
            case "GET /categories/favourites":
                return categories(new ArrayList<>(me().categories));
            case "PUT /categories/favourites": {
                List<Long> categoryIds = idList(request.field("category_ids"));
                categoryIds.forEach(this::category);
                me().categories.clear();
                me().categories.addAll(categoryIds);
                return Json.object("categories", categories(categoryIds));
            }
            case "GET /categories/{id}/recommended_channels":
                return Json.object("channels", json.channels(store.recommendedChannels(user,
                        List.of(category(ids.get(0)).id), false).keySet()));
            case "GET /categories/{id}/audio_clips/trending":
                return Json.object("audio_clips", json.clips(page(store.trending(store.withSubCategories(category(ids.get(0)).id)))));
            case "GET /categories/{id}/audio_clips/latest":
                return Json.object("audio_clips", json.clips(page(store.latest(store.withSubCategories(category(ids.get(0)).id)))));
            case "GET /channels/recommended": {
                List<Long> categoryIds = idList(request.field("category_ids"));
                categoryIds.forEach(this::category);
                return Json.object("channels", json.recommendedChannels(store.recommendedChannels(user, categoryIds, true)));
            }
            case "GET /promos":
                return homeScreenPosts(store.promos.stream().map(store.clips::get).collect(Collectors.toList()));
            case "GET /recommendations":
                return homeScreenPosts(user != null ? store.recommendedClips(user) : store.trending(null));
            // ---- audio clips ----
            case "GET /audio_clips/followed":
                return Json.object("audio_clips", json.clips(page(store.followedPosts(me()))));
            case "GET /audio_clips/trending":
                return Json.object("audio_clips", json.clips(page(store.trending(null))));
            case "GET /audio_clips/{id}":
                return Json.object("audio_clip", json.clip(clip(ids.get(0))));
            case "DELETE /audio_clips/{id}": {
                Store.Clip clip = clip(ids.get(0));
                if (clip.userId != me().id) {
                    throw new ApiServer.ApiError(403);
                }
                store.deleteClip(clip.id);
                return Json.object();
            }
            case "POST /audio_clips":
                return upload();
            case "POST /audio_clips/{id}/plays":
                clip(ids.get(0)).plays++;
                return Json.object();
            case "POST /audio_clips/{id}/listens":
                // Reported once per 22 seconds listened.
                clip(ids.get(0)).secondsPlayed += 22;
                return Json.object();
            case "GET /audio_clips/{id}/embed": {
                Store.Clip clip = clip(ids.get(0));
                return Json.object("html", "<iframe src=\"" + json.base() + "/embed/" + clip.id
                        + "\" width=\"100%\" height=\"120\" frameborder=\"0\" title=\"" + clip.title.replace("\"", "&quot;")
                        + "\"></iframe>");
            }
            case "POST /audio_clips/{id}/favourite":
            case "DELETE /audio_clips/{id}/favourite": {
                Store.Clip clip = clip(ids.get(0));
                toggle(me().favourites, clip.id, true);
                return Json.object("audio_clip", json.clip(clip));
            }
            case "GET /audio_clips/{id}/comments":
                return Json.object("comments", Json.array(page(store.commentsOf(clip(ids.get(0)).id)), json::comment));
            case "POST /audio_clips/{id}/comments": {
                Store.Clip clip = clip(ids.get(0));
                String body = request.field("body");
                if (body == null || body.trim().isEmpty()) {
                    throw invalid("comment", "body", "can't be blank");
                }
                return Json.object("comments", Json.array(List.of(store.addComment(clip.id, me().id, body.trim())), json::comment));
            }
            case "DELETE /audio_clips/{id}/comments/{id}": {
                Store.Clip clip = clip(ids.get(0));
                Store.Comment comment = store.comments.get(ids.get(1));
                if (comment == null || comment.clipId != clip.id) {
                    throw new ApiServer.ApiError(404);
                }
                if (comment.userId != me().id && clip.userId != me().id) {
                    throw new ApiServer.ApiError(403);
                }
                store.comments.remove(comment.id);
                return Json.object();
            }
            // ---- channels and follows ----
            case "GET /channels/{id}":
                return Json.object("channel", json.channel(channel(ids.get(0))));
            case "GET /channels/{id}/channels":
                return Json.object("channels", json.channels(page(store.childChannels(channel(ids.get(0)).id))));
            case "GET /channels/{id}/audio_clips":
                return Json.object("audio_clips", json.clips(page(store.channelPosts(channel(ids.get(0)).id))));
            case "GET /channels/{id}/playlists":
                return playlists(store.playlistsOf(channel(ids.get(0)).id, true));
            case "POST /channels/{id}/follow":
            case "DELETE /channels/{id}/follow": {
                Store.Channel channel = channel(ids.get(0));
                toggle(me().followedChannels, channel.id, true);
                return Json.object("channel", json.channel(channel));
            }
            case "POST /channels/follow": {
                List<Store.Channel> channels = idList(request.field("channel_ids")).stream().map(this::channel)
                        .collect(Collectors.toList());
                channels.forEach(c -> me().followedChannels.add(c.id));
                return Json.object("channels", json.channels(channels));
            }
            case "GET /follows":
                return followings(me());
            // ---- playlists ----
            case "POST /playlists":
                return Json.object("playlist", json.playlist(store.createPlaylist(me().id, title()), 0, 0));
            case "GET /playlists/{id}":
                return Json.object("playlist", json.playlist(found(store.playlists.get(ids.get(0))),
                        Math.max(1, (int) request.number("page", 1)), perPage()));
            case "PUT /playlists/{id}": {
                Store.Playlist playlist = ownPlaylist(ids.get(0));
                playlist.title = title();
                return Json.object("playlist", json.playlist(playlist, 0, 0));
            }
            case "DELETE /playlists/{id}":
                store.playlists.remove(ownPlaylist(ids.get(0)).id);
                return Json.object();
            case "POST /playlists/{id}/memberships": {
                Store.Playlist playlist = ownPlaylist(ids.get(0));
                List<Long> clipIds = idList(request.field("audio_clip_ids"));
                clipIds.forEach(this::clip);
                store.addToPlaylist(playlist, clipIds);
                return Json.object("playlist", json.playlist(playlist, 0, 0));
            }
            case "DELETE /playlists/{id}/memberships": {
                Store.Playlist playlist = ownPlaylist(ids.get(0));
                List<Long> membershipIds = idList(request.field("membership_ids"));
                for (long membershipId : membershipIds) {
                    membership(playlist, membershipId);
                }
                playlist.memberships.removeIf(m -> membershipIds.contains(m.id));
                return Json.object("playlist", json.playlist(playlist, 0, 0));
            }
            case "PUT /playlists/{id}/memberships/{id}": {
                Store.Playlist playlist = ownPlaylist(ids.get(0));
                Store.Membership membership = membership(playlist, ids.get(1));
                int position = (int) request.number("position", 0);
                if (position < 1 || position > playlist.memberships.size()) {
                    throw invalid("membership", "position", "must be between 1 and " + playlist.memberships.size());
                }
                playlist.memberships.remove(membership);
                playlist.memberships.add(position - 1, membership);
                return Json.object("playlist", json.playlist(playlist, 0, 0));
            }
            // ---- search ----
            case "GET /search/audio_clips": {
                String term = request.text("q", "");
                boolean featured = Boolean.parseBoolean(request.field("featured"));
                return Json.object("audio_clips", json.clips(page(Store.where(store.clipsNewestFirst(), c ->
                        (!featured || store.promos.contains(c.id)) && Store.matches(term, c.title, c.description)))));
            }
            case "GET /search/channels": {
                List<Store.Channel> channels = page(Store.where(store.channels.values(),
                        c -> Store.matches(request.text("q", ""), c.title, c.description)));
                JsonArray hints = new JsonArray();
                channels.forEach(c -> hints.add(json.hint(c.id, "Channel", c.title, c.logo)));
                return Json.object("channels", json.channels(channels), "search_hints", hints);
            }
            case "GET /search/users": {
                List<Store.User> users = page(Store.where(store.users.values(),
                        u -> Store.matches(request.text("q", ""), u.username, u.fullName)));
                JsonArray hints = new JsonArray();
                users.forEach(u -> hints.add(json.hint(u.id, "User", u.username, u.avatar)));
                return Json.object("users", json.users(users), "search_hints", hints);
            }
            default:
                throw new ApiServer.ApiError(404);
        }
    }

    // ---- source and account ----

    private JsonElement registerSource() {
        Store.Source created = new Store.Source();
        created.key = randomHex(16);
        created.secret = randomHex(32);
        created.pushToken = request.field("push_token");
        created.platform = request.field("platform");
        store.sources.put(created.key, created);
        return Json.object("key", created.key, "secret", created.secret);
    }

    private JsonElement link() {
        String username = request.field("username");
        String password = request.field("password");
        Store.User account;
        if (request.field("twitter_token") != null) {
            Object[] identity = twitter.identity(request.field("twitter_token"), request.field("twitter_secret"));
            account = identity == null ? null : store.userByTwitterId((Long) identity[0]);
        } else {
            account = username == null ? null : store.userByName(username);
            if (account == null && username != null) {
                account = store.userByEmail(username);
            }
            if (account != null && (account.password == null || !account.password.equals(password))) {
                account = null;
            }
        }
        if (account == null) {
            throw new ApiServer.ApiError(401);
        }
        return linked(account);
    }

    private JsonElement linked(Store.User account) {
        source.userId = account.id;
        return Json.object("linked", true, "user", new Json(store, json.base(), account).account(account),
                "categories", categories(new ArrayList<>(account.categories)));
    }

    private JsonElement createAccount() {
        String username = request.field("username");
        String token = request.field("twitter_token");
        Map<String, List<String>> errors;
        Object[] identity = null;
        if (token != null) {
            errors = store.accountErrors(null, username == null ? "" : username.trim(), null, null);
            identity = twitter.identity(token, request.field("twitter_secret"));
            if (identity == null) {
                errors.put("third_party_identifier", List.of("is invalid"));
            } else if (store.userByTwitterId((Long) identity[0]) != null) {
                errors.put("third_party_identifier", List.of("has already been taken"));
            }
        } else {
            String password = request.field("password");
            String email = request.field("email");
            errors = store.accountErrors(null, username == null ? "" : username.trim(),
                    password == null ? "" : password, email == null ? "" : email.trim());
        }
        if (!errors.isEmpty()) {
            throw userErrors(errors);
        }
        Store.User created = store.createUser(username.trim(), token == null ? request.field("password") : null,
                token == null ? request.field("email").trim() : null);
        if (identity != null) {
            created.twitterId = (Long) identity[0];
            created.fullName = (String) identity[1];
        }
        return linked(created);
    }

    private JsonElement userStatus() {
        Store.User me = me();
        JsonObject body = Json.object("user", json.account(me));
        body.add("regions", Json.array(store.regions.entrySet(), json::region));
        // The channels the user may record to, as UserMembershipChannel(id, title, recording limit).
        body.add("channels", Json.array(store.channels.values().stream().filter(c -> store.writable(c, me))
                .collect(Collectors.toList()), c -> Json.object("id", c.id, "title", c.title, "recording_limit", c.recordingLimit)));
        return body;
    }

    private JsonElement updateProfile() {
        Store.User me = me();
        String username = request.text("username", null);
        String password = request.field("password");
        String email = request.text("email", null);
        Map<String, List<String>> errors = store.accountErrors(me, username, password, email);
        if (!errors.isEmpty()) {
            throw userErrors(errors);
        }
        long regionId = (long) request.number("region_id", me.regionId);
        found(store.regions.get(regionId));
        me.regionId = regionId;
        me.username = username != null ? username : me.username;
        me.password = password != null ? password : me.password;
        me.email = email != null ? email : me.email;
        me.fullName = request.text("full_name", me.fullName);
        me.website = request.text("website", me.website);
        me.location = request.text("profile_location", me.location);
        me.description = request.text("profile_description", me.description);
        return Json.object("user", json.account(me), "regions", Json.array(store.regions.entrySet(), json::region));
    }

    private JsonElement updateAvatar() {
        Media.Part avatar = request.parts.get("avatar");
        if (avatar == null || avatar.data.length == 0) {
            throw invalid("user", "avatar", "can't be blank");
        }
        me().avatar = store.media.upload(avatar, "image/jpeg");
        return Json.object("user", json.account(me()));
    }

    /** A new post from a multipart upload: its audio and image are stored and served. */
    private JsonElement upload() {
        Store.User me = me();
        String uuid = request.field("uuid");
        for (Store.Clip clip : store.clips.values()) {
            if (uuid != null && uuid.equals(clip.uuid) && clip.userId == me.id) {
                return Json.object("audio_clip", json.clip(clip));
            }
        }
        Media.Part audio = request.parts.get("audio");
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (audio == null || audio.data.length == 0) {
            errors.put("audio", List.of("can't be blank"));
        }
        String title = request.text("title", "");
        if (title.isEmpty()) {
            errors.put("title", List.of("can't be blank"));
        }
        if (!errors.isEmpty()) {
            throw new ApiServer.ApiError(422, Json.object("audio_clip", Json.object("errors", errors)));
        }
        Store.Category category = category((long) request.number("category_id", 0));
        long channelId = (long) request.number("channel_id", 0);
        if (channelId > 0 && !store.writable(channel(channelId), me)) {
            throw new ApiServer.ApiError(403);
        }
        Media.Part image = request.parts.get("image");
        Store.Clip clip = store.createClip(title, category.id, channelId, me.id, store.media.upload(audio, "audio/mpeg"),
                image != null && image.data.length > 0 ? store.media.upload(image, "image/jpeg") : null,
                (float) request.number("duration", 0), System.currentTimeMillis() / 1000);
        clip.description = request.text("description", "");
        clip.location = request.text("location", "");
        clip.uuid = uuid;
        clip.recordedAt = (long) request.number("recorded_at", clip.uploadedAt * 1000) / 1000;
        return Json.object("audio_clip", json.clip(clip));
    }

    // ---- lists ----

    private JsonArray followings(Store.User follower) {
        List<Object> all = new ArrayList<>();
        follower.followedChannels.stream().map(store.channels::get).filter(c -> c != null).forEach(all::add);
        follower.followedUsers.stream().map(store.users::get).filter(u -> u != null).forEach(all::add);
        JsonArray array = new JsonArray();
        for (Object item : page(all)) {
            array.add(item instanceof Store.Channel ? json.channel((Store.Channel) item) : json.user((Store.User) item));
        }
        return array;
    }

    private JsonArray categories(List<Long> categoryIds) {
        return Json.array(categoryIds.stream().map(store.categories::get).filter(c -> c != null)
                .collect(Collectors.toList()), json::category);
    }

    private JsonObject playlists(List<Store.Playlist> playlists) {
        return Json.object("playlist", Json.array(playlists, p -> json.playlist(p, 0, 0)));
    }

    private JsonArray homeScreenPosts(List<Store.Clip> clips) {
        JsonArray array = new JsonArray();
        int max = Math.max(0, (int) request.number("max", clips.size()));
        for (int i = 0; i < Math.min(max, clips.size()); i++) {
            array.add(json.homeScreenPost(clips.get(i), i));
        }
        return array;
    }

    /** POST adds the id to the set (if allowed), DELETE removes it. */
    private void toggle(Set<Long> set, long id, boolean allowed) {
        if (request.method.equals("POST") && allowed) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    private int perPage() {
        return Math.max(1, Math.min(100, (int) request.number("per_page", 20)));
    }

    /** One 1-based page (query "page" and "per_page", 20 by default) of a list. */
    private <T> List<T> page(List<T> list) {
        int page = Math.max(1, (int) request.number("page", 1));
        int from = Math.min(list.size(), (page - 1) * perPage());
        return list.subList(from, Math.min(list.size(), from + perPage()));
    }

    // ---- lookups: 404 for an unknown id, 401 without a signed-in user ----

    private Store.User me() {
        if (user == null) {
            throw new ApiServer.ApiError(401);
        }
        return user;
    }

    private Store.User user(long id) {
        return found(store.users.get(id));
    }

    private Store.Clip clip(long id) {
        return found(store.clips.get(id));
    }

    private Store.Channel channel(long id) {
        return found(store.channels.get(id));
    }

    private Store.Category category(long id) {
        return found(store.categories.get(id));
    }

    private Store.Playlist ownPlaylist(long id) {
        Store.Playlist playlist = found(store.playlists.get(id));
        if (playlist.channelOwned || playlist.ownerId != me().id) {
            throw new ApiServer.ApiError(403);
        }
        return playlist;
    }

    private Store.Membership membership(Store.Playlist playlist, long id) {
        return found(playlist.memberships.stream().filter(m -> m.id == id).findFirst().orElse(null));
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new ApiServer.ApiError(404);
        }
        return value;
    }

    /** A comma-separated id list; a part that is no number is an unknown id. */
    private static List<Long> idList(String value) {
        List<Long> result = new ArrayList<>();
        if (value == null) {
            return result;
        }
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) {
                if (!part.trim().matches("\\d{1,18}")) {
                    throw new ApiServer.ApiError(404);
                }
                result.add(Long.parseLong(part.trim()));
            }
        }
        return result;
    }

    private String title() {
        String title = request.text("title", "");
        if (title.isEmpty()) {
            throw invalid("playlist", "title", "can't be blank");
        }
        return title;
    }

    /** 422 with {"user":{"errors":{field:[messages]}}}, as HTTPErrorHandler reads it. */
    private static ApiServer.ApiError userErrors(Map<String, List<String>> errors) {
        return new ApiServer.ApiError(422, Json.object("user", Json.object("errors", errors)));
    }

    private static ApiServer.ApiError invalid(String resource, String field, String message) {
        return new ApiServer.ApiError(422, Json.object(resource, Json.object("errors", Json.object(field, List.of(message)))));
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return ApiServer.hex(data);
    }
}
