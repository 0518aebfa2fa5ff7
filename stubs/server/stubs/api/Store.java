package stubs.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the API server's database: the in-memory data of the API replacement (sources,
 * accounts, categories, channels, clips, playlists, comments, follows, favourites, promos) with the
 * small set it starts with, and the queries and changes its answers are computed from.
 * Callers hold the store's lock (ApiServer synchronises on it).
 */
final class Store {

    static final class Source {
        String key, secret, pushToken, platform;
        long userId;
        boolean deactivated;
    }

    static final class User {
        long id, regionId = 1, twitterId;
        String username, email, password, fullName = "", website = "", location = "", description = "";
        String avatar;
        int recordingLimit = 60;
        final Set<Long> categories = new LinkedHashSet<>();
        final Set<Long> followedChannels = new LinkedHashSet<>();
        final Set<Long> followedUsers = new LinkedHashSet<>();
        final Set<Long> favourites = new LinkedHashSet<>();
    }

    static final class Category {
        long id, parentId;
        int priority;
        String title, description, gradientStart, gradientEnd, image;
    }

    static final class Channel {
        long id, parentId, categoryId;
        String title, description, submissionStyle, stationCallLetters = "", logo, banner;
        int recordingLimit = -1;
        long createdAt;
        final Set<Long> members = new LinkedHashSet<>();
    }

    static final class Clip {
        long id, categoryId, channelId, userId, recordedAt, uploadedAt;
        String title, description = "", audio, image, location = "", uuid;
        float duration;
        long audioSize;
        int plays;
        long secondsPlayed;
    }

    static final class Comment {
        long id, clipId, userId, createdAt;
        String body;
    }

    static final class Membership {
        long id, clipId;

        Membership(long id, long clipId) {
            this.id = id;
            this.clipId = clipId;
        }
    }

    static final class Playlist {
        long id, ownerId;
        /** Owned by the channel ownerId rather than by a user. */
        boolean channelOwned;
        String title, description = "";
        final List<Membership> memberships = new ArrayList<>();
    }

    final Media media;
    final Map<String, Source> sources = new LinkedHashMap<>();
    final Map<Long, User> users = new TreeMap<>();
    final Map<Long, Category> categories = new TreeMap<>();
    final Map<Long, Channel> channels = new TreeMap<>();
    final Map<Long, Clip> clips = new TreeMap<>();
    final Map<Long, Comment> comments = new TreeMap<>();
    final Map<Long, Playlist> playlists = new TreeMap<>();
    /** Region titles by id. */
    final Map<Long, String> regions = new TreeMap<>();
    /** Clip ids shown as promos on the home screen, in order; they are also the featured clips. */
    final List<Long> promos = new ArrayList<>();
    private long nextId = 1000;

    Store(Media media) {
        this.media = media;
        seed();
    }

    long newId() {
        return nextId++;
    }

    static <T> List<T> where(Collection<T> items, Predicate<T> test) {
        return items.stream().filter(test).collect(Collectors.toList());
    }

    // ---- queries ----

    /** The category and all categories below it. */
    Set<Long> withSubCategories(long categoryId) {
        Set<Long> result = new LinkedHashSet<>();
        result.add(categoryId);
        for (Category category : categories.values()) {
            if (category.parentId == categoryId) {
                result.addAll(withSubCategories(category.id));
            }
        }
        return result;
    }

    List<Clip> clipsNewestFirst() {
        return clips.values().stream().sorted(Comparator.comparingLong((Clip c) -> c.uploadedAt).reversed()
                .thenComparing(c -> -c.id)).collect(Collectors.toList());
    }

    /** Trending: plays, minutes listened and five per favourite, divided by one plus the age in days. */
    List<Clip> trending(Set<Long> categoryIds) {
        long now = System.currentTimeMillis() / 1000;
        return clips.values().stream().filter(c -> categoryIds == null || categoryIds.contains(c.categoryId))
                .sorted(Comparator.comparingDouble((Clip c) -> -(c.plays + c.secondsPlayed / 60.0 + 5.0 * favouriteCount(c.id))
                        / (1 + Math.max(0, now - c.uploadedAt) / 86_400.0)).thenComparing(c -> -c.id))
                .collect(Collectors.toList());
    }

    List<Clip> latest(Set<Long> categoryIds) {
        return where(clipsNewestFirst(), c -> categoryIds.contains(c.categoryId));
    }

    /** Posts of the channels and users a user follows, newest first. */
    List<Clip> followedPosts(User user) {
        return where(clipsNewestFirst(), c -> user.followedChannels.contains(c.channelId)
                || (c.channelId == 0 && user.followedUsers.contains(c.userId)));
    }

    List<Clip> channelPosts(long channelId) {
        return where(clipsNewestFirst(), c -> c.channelId == channelId);
    }

    /** A user's own posts: those made to no channel, newest first. */
    List<Clip> userPosts(long userId) {
        return where(clipsNewestFirst(), c -> c.userId == userId && c.channelId == 0);
    }

    /** A user's favourites, the latest added first. */
    List<Clip> favourites(User user) {
        List<Clip> result = user.favourites.stream().map(clips::get).filter(c -> c != null).collect(Collectors.toList());
        Collections.reverse(result);
        return result;
    }

    int favouriteCount(long clipId) {
        return (int) users.values().stream().filter(u -> u.favourites.contains(clipId)).count();
    }

    List<Comment> commentsOf(long clipId) {
        return comments.values().stream().filter(c -> c.clipId == clipId)
                .sorted(Comparator.comparingLong((Comment c) -> -c.createdAt).thenComparing(c -> -c.id))
                .collect(Collectors.toList());
    }

    List<User> followersOf(long userId) {
        return where(users.values(), u -> u.followedUsers.contains(userId));
    }

    List<Channel> childChannels(long channelId) {
        return where(channels.values(), c -> c.parentId == channelId);
    }

    List<Playlist> playlistsOf(long ownerId, boolean channelOwned) {
        return where(playlists.values(), p -> p.ownerId == ownerId && p.channelOwned == channelOwned);
    }

    /** Whether a user may post to a channel: open channels, or channels the user is a member of. */
    boolean writable(Channel channel, User user) {
        return user != null && ("open".equals(channel.submissionStyle) || channel.members.contains(user.id));
    }

    /**
     * Channels to recommend for the categories (and their sub-categories), each with the category
     * it was picked for, most followed first; without those the user follows if unfollowedOnly.
     */
    Map<Channel, Long> recommendedChannels(User user, List<Long> categoryIds, boolean unfollowedOnly) {
        Map<Channel, Long> result = new LinkedHashMap<>();
        for (long categoryId : categoryIds) {
            Set<Long> scope = withSubCategories(categoryId);
            channels.values().stream()
                    .filter(c -> scope.contains(c.categoryId) && !result.containsKey(c)
                            && (!unfollowedOnly || user == null || !user.followedChannels.contains(c.id)))
                    .sorted(Comparator.comparingLong((Channel c) -> -users.values().stream()
                            .filter(u -> u.followedChannels.contains(c.id)).count()))
                    .forEach(c -> result.put(c, categoryId));
        }
        return result;
    }

    /** Clips for the home screen: most played in the user's favourite categories, then the rest. */
    List<Clip> recommendedClips(User user) {
        Set<Long> liked = user.categories.stream().flatMap(c -> withSubCategories(c).stream()).collect(Collectors.toSet());
        List<Clip> result = where(trending(null), c -> c.userId != user.id);
        // A stable sort: the liked categories' clips first, each part in trending order.
        result.sort(Comparator.comparing(c -> !liked.contains(c.categoryId)));
        return result;
    }

    static boolean matches(String term, String... texts) {
        String lower = term.toLowerCase().trim();
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(lower)) {
                return true;
            }
        }
        return false;
    }

    User userByName(String username) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    User userByTwitterId(long twitterId) {
        return users.values().stream().filter(u -> u.twitterId == twitterId).findFirst().orElse(null);
    }

    /** Field errors for a username, password and e-mail, as the API's 422 answers list them. */
    Map<String, List<String>> accountErrors(User self, String username, String password, String email) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        User sameName = username == null ? null : userByName(username);
        User sameEmail = email == null ? null : userByEmail(email);
        if (username != null && !username.matches("[A-Za-z0-9_.]{3,30}")) {
            errors.put("username", List.of("must be 3 to 30 letters, digits, dots or underscores"));
        } else if (sameName != null && sameName != self) {
            errors.put("username", List.of("has already been taken"));
        }
        if (password != null && password.length() < 6) {
            errors.put("password", List.of("is too short (minimum is 6 characters)"));
        }
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", List.of("is invalid"));
        } else if (sameEmail != null && sameEmail != self) {
            errors.put("email", List.of("has already been taken"));
        }
        return errors;
    }

    User createUser(String username, String password, String email) {
        User user = new User();
        user.id = newId();
        user.username = username;
        user.password = password;
        user.email = email;
        user.avatar = media.image(0x9E9E9E);
        users.put(user.id, user);
        return user;
    }

    Clip createClip(String title, long categoryId, long channelId, long userId, String audio, String image,
                    float duration, long uploadedAt) {
        Clip clip = new Clip();
        clip.id = newId();
        clip.title = title;
        clip.categoryId = categoryId;
        clip.channelId = channelId;
        clip.userId = userId;
        clip.audio = audio;
        clip.audioSize = media.get(audio).data.length;
        clip.image = image;
        clip.duration = duration;
        clip.uploadedAt = uploadedAt;
        clip.recordedAt = uploadedAt;
        clips.put(clip.id, clip);
        return clip;
    }

    void deleteClip(long clipId) {
        clips.remove(clipId);
        comments.values().removeIf(c -> c.clipId == clipId);
        for (Playlist playlist : playlists.values()) {
            playlist.memberships.removeIf(m -> m.clipId == clipId);
        }
        for (User user : users.values()) {
            user.favourites.remove(clipId);
        }
        promos.remove(clipId);
    }

    Comment addComment(long clipId, long userId, String body) {
        Comment comment = new Comment();
        comment.id = newId();
        comment.clipId = clipId;
        comment.userId = userId;
        comment.body = body;
        comment.createdAt = System.currentTimeMillis() / 1000;
        comments.put(comment.id, comment);
        return comment;
    }

    Playlist createPlaylist(long ownerId, String title) {
        Playlist playlist = new Playlist();
        playlist.id = newId();
        playlist.ownerId = ownerId;
        playlist.title = title;
        playlists.put(playlist.id, playlist);
        return playlist;
    }

    /** Adds clips at the end of a playlist, skipping those already in it and unknown ones. */
    void addToPlaylist(Playlist playlist, List<Long> clipIds) {
        for (long clipId : clipIds) {
            if (clips.containsKey(clipId) && playlist.memberships.stream().noneMatch(m -> m.clipId == clipId)) {
                playlist.memberships.add(new Membership(newId(), clipId));
            }
        }
    }

    // ---- the data a new server starts with ----

    private Category category(long id, long parentId, String title, String start, String end) {
        Category category = new Category();
        category.id = id;
        category.parentId = parentId;
        category.priority = categories.size();
        category.title = title;
        category.description = "All about " + title.toLowerCase();
        category.gradientStart = start;
        category.gradientEnd = end;
        category.image = media.image(Integer.parseInt(start.substring(1), 16));
        categories.put(id, category);
        return category;
    }

    private Channel channel(long id, long parentId, long categoryId, String title, String style, int colour) {
        Channel channel = new Channel();
        channel.id = id;
        channel.parentId = parentId;
        channel.categoryId = categoryId;
        channel.title = title;
        channel.description = title + ": fresh audio every day.";
        channel.submissionStyle = style;
        channel.logo = media.image(colour);
        channel.banner = media.image(colour ^ 0x303030);
        channel.createdAt = 1_500_000_000L + id * 86_400L;
        channels.put(id, channel);
        return channel;
    }

    private User user(String username, String fullName, String password) {
        User user = createUser(username, password, username + "@example.com");
        user.fullName = fullName;
        user.description = "Hi, I am " + fullName + ".";
        return user;
    }

    private void seed() {
        regions.putAll(Map.of(1L, "Global", 2L, "Europe", 3L, "North America"));

        // The ids the app's car browse tree (EvdetecAndroidAutoService) gives its categories.
        category(59, 0, "News", "#1565C0", "#42A5F5");
        category(11, 59, "World News", "#0D47A1", "#1E88E5");
        category(12, 59, "Local News", "#1976D2", "#64B5F6");
        category(60, 0, "Sports", "#2E7D32", "#66BB6A");
        category(116, 60, "Football", "#1B5E20", "#43A047");
        category(121, 60, "Tennis", "#388E3C", "#81C784");
        category(123, 60, "NFL", "#33691E", "#7CB342");
        category(125, 60, "MLB", "#558B2F", "#9CCC65");
        category(119, 60, "Cricket", "#689F38", "#AED581");
        category(118, 60, "Rugby Union", "#00695C", "#26A69A");
        category(128, 60, "AFL", "#00796B", "#4DB6AC");
        category(136, 60, "Horse Racing", "#004D40", "#009688");
        category(73, 0, "Music", "#6A1B9A", "#AB47BC");
        category(100, 73, "Rock", "#4A148C", "#8E24AA");
        category(32, 73, "Jazz", "#7B1FA2", "#BA68C8");
        category(104, 73, "Pop", "#880E4F", "#EC407A");
        category(103, 73, "Alternative", "#AD1457", "#F06292");
        category(99, 73, "Talk", "#C2185B", "#F48FB1");
        category(101, 73, "Electric", "#311B92", "#7E57C2");
        category(102, 73, "Urban", "#4527A0", "#9575CD");
        category(105, 73, "Culture", "#512DA8", "#B39DDB");
        category(106, 73, "Classical", "#5E35B1", "#D1C4E9");
        category(63, 0, "Business", "#37474F", "#78909C");
        category(66, 0, "Comedy", "#E65100", "#FFA726");
        category(67, 0, "Culture", "#BF360C", "#FF7043");
        category(64, 0, "Entertainment", "#C62828", "#EF5350");
        category(76, 0, "Knowledge", "#283593", "#5C6BC0");
        category(72, 0, "Mind Body Soul", "#00838F", "#26C6DA");

        User newsdesk = user("newsdesk", "News Desk", "newsdesk1");
        User coach = user("coach", "Carla Coach", "coach123");
        User listener = user("listener", "Lee Listener", "listener1");
        listener.twitterId = 7001;
        newsdesk.recordingLimit = 300;

        Channel morning = channel(1, 0, 11, "Morning News", "open", 0xF44336);
        morning.recordingLimit = 120;
        morning.stationCallLetters = "EVDT";
        morning.members.add(newsdesk.id);
        channel(2, 1, 12, "Evening Headlines", "members", 0xE91E63).members.add(newsdesk.id);
        channel(3, 0, 116, "Football Weekly", "members", 0x4CAF50).members.add(coach.id);
        channel(4, 0, 121, "Tennis Talk", "members", 0x8BC34A).members.add(coach.id);
        channel(5, 0, 32, "Jazz Hour", "members", 0x9C27B0);
        channel(6, 0, 66, "Stand-up Corner", "open", 0xFF9800);

        long now = System.currentTimeMillis() / 1000;
        String[] tones = {media.tone(440, 3), media.tone(523.25, 2.5), media.tone(659.25, 2)};
        Object[][] posts = {
                // title, category, channel, user, plays, hours ago
                {"World briefing", 11L, 1L, newsdesk.id, 40, 2},
                {"Market update", 11L, 1L, newsdesk.id, 12, 5},
                {"City council tonight", 12L, 2L, newsdesk.id, 7, 9},
                {"Derby preview", 116L, 3L, coach.id, 55, 20},
                {"Training tips", 116L, 0L, coach.id, 9, 30},
                {"Grand slam recap", 121L, 4L, coach.id, 21, 48},
                {"Late night standards", 32L, 5L, 0L, 33, 72},
                {"Open mic highlights", 66L, 6L, listener.id, 18, 96},
                {"Riff of the day", 100L, 0L, listener.id, 4, 120},
                // One short post in each category of the car's tree that has none above.
                {"Business hour", 63L, 0L, newsdesk.id, 1, 200},
                {"Culture corner", 67L, 0L, newsdesk.id, 1, 200},
                {"Box office weekend", 64L, 0L, newsdesk.id, 1, 200},
                {"Science in five", 76L, 0L, newsdesk.id, 1, 200},
                {"Morning meditation", 72L, 0L, newsdesk.id, 1, 200},
                {"NFL roundup", 123L, 0L, newsdesk.id, 1, 200},
                {"MLB tonight", 125L, 0L, newsdesk.id, 1, 200},
                {"Cricket scores", 119L, 0L, newsdesk.id, 1, 200},
                {"Rugby Union talk", 118L, 0L, newsdesk.id, 1, 200},
                {"AFL weekly", 128L, 0L, newsdesk.id, 1, 200},
                {"Race day tips", 136L, 0L, newsdesk.id, 1, 200},
                {"Pop charts", 104L, 0L, newsdesk.id, 1, 200},
                {"Alternative picks", 103L, 0L, newsdesk.id, 1, 200},
                {"Talk of the town", 99L, 0L, newsdesk.id, 1, 200},
                {"Electric sets", 101L, 0L, newsdesk.id, 1, 200},
                {"Urban beats", 102L, 0L, newsdesk.id, 1, 200},
                {"Music and culture", 105L, 0L, newsdesk.id, 1, 200},
                {"Classical mornings", 106L, 0L, newsdesk.id, 1, 200},
        };
        int colour = 0x00796B;
        for (int i = 0; i < posts.length; i++) {
            Object[] post = posts[i];
            String audio = tones[i % tones.length];
            // 16-bit samples at 8 kHz after a 44-byte header.
            Clip clip = createClip((String) post[0], (Long) post[1], (Long) post[2], (Long) post[3], audio,
                    media.image(colour + i * 0x151515), (float) (media.get(audio).data.length - 44) / 16000f,
                    now - (Integer) post[5] * 3600L);
            clip.description = "Episode: " + post[0] + ".";
            clip.plays = (Integer) post[4];
            clip.uuid = "seed-" + clip.id;
        }
        List<Long> clipIds = new ArrayList<>(clips.keySet());

        listener.categories.addAll(List.of(59L, 73L));
        listener.followedChannels.add(1L);
        listener.followedUsers.add(coach.id);
        listener.favourites.addAll(List.of(clipIds.get(0), clipIds.get(6)));
        coach.followedChannels.add(1L);
        coach.favourites.add(clipIds.get(0));
        coach.followedUsers.add(newsdesk.id);
        newsdesk.followedUsers.add(coach.id);
        newsdesk.favourites.add(clipIds.get(3));

        addComment(clipIds.get(0), coach.id, "Great summary, thanks!");
        addComment(clipIds.get(0), listener.id, "Listening every morning.");
        addComment(clipIds.get(3), newsdesk.id, "Can't wait for the match.");

        Playlist playlist = createPlaylist(listener.id, "Commute mix");
        playlist.description = "Short clips for the way to work";
        addToPlaylist(playlist, List.of(clipIds.get(0), clipIds.get(3), clipIds.get(6)));
        Playlist best = createPlaylist(1, "Best of Morning News");
        best.channelOwned = true;
        addToPlaylist(best, List.of(clipIds.get(1), clipIds.get(0)));

        promos.addAll(List.of(clipIds.get(3), clipIds.get(0), clipIds.get(6), clipIds.get(7)));
    }
}
