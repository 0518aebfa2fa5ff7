package stubs.api;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for Twitter's OAuth 1.0a sign-in service (api.twitter.com/oauth/*), the three steps
 * twitter4j 4.0.6 makes in TwitterLoginActivity. twitter4j is pointed at it with its own system
 * properties (BASE = the server's address, e.g. http://127.0.0.1:8089):
 * <pre>
 *   -Dtwitter4j.oauth.requestTokenURL=BASE/oauth/request_token
 *   -Dtwitter4j.oauth.authorizationURL=BASE/oauth/authorize
 *   -Dtwitter4j.oauth.authenticationURL=BASE/oauth/authenticate
 *   -Dtwitter4j.oauth.accessTokenURL=BASE/oauth/access_token
 * </pre>
 * (TwitterLoginActivity opens RequestToken.getAuthenticationURL(), so authenticationURL is the one
 * it uses; both pages behave the same.)
 * <ol>
 * <li>POST request_token, signed (HMAC-SHA1) with a known consumer key and secret, carrying
 * oauth_callback (twitter4j sends it as a form field): answers oauth_token, oauth_token_secret, oauth_callback_confirmed.</li>
 * <li>GET authorize|authenticate?oauth_token=T: a page asking which Twitter account signs in; with
 * &amp;screen_name=NAME it redirects (302) to the callback with oauth_token and oauth_verifier.</li>
 * <li>POST access_token, signed with the consumer and request token secrets, carrying
 * oauth_verifier: answers oauth_token, oauth_token_secret, user_id, screen_name.</li>
 * </ol>
 * Access tokens are then resolved by {@link #identity} when the app signs in to the API with them.
 */
final class TwitterOAuth {

    private static final class Token {
        String token, secret, consumerKey, callback, verifier, screenName;
        long twitterId;
    }

    private final Map<String, String> consumers = new HashMap<>();
    private final Map<String, Long> accounts = new HashMap<>();
    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextTwitterId = 7100;

    TwitterOAuth() {
        // The consumer the app is built with (TwitterLoginActivity's key and secret).
        consumers.put("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // A Twitter account linked to the seeded user "listener" (Store: twitterId 7001).
        accounts.put("lee_listens", 7001L);
    }

    /** The Twitter user id and screen name for an access token and its secret, or null. */
    synchronized Object[] identity(String token, String secret) {
        Token access = accessTokens.get(token);
        return access == null || !access.secret.equals(secret) ? null : new Object[]{access.twitterId, access.screenName};
    }

    /** Answers a request to BASE/oauth/...; url is the request URL as the client signed it. */
    synchronized void handle(ApiServer.Request http, String url, ApiServer.Response response) {
        Map<String, String> query = http.query;
        Map<String, String> form = http.form;
        if (http.path.endsWith("/request_token") && http.method.equals("POST")) {
            Map<String, String> oauth = verify(http, url, null);
            String callback = oauth == null ? null : oauth.getOrDefault("oauth_callback", form.get("oauth_callback"));
            if (callback == null) {
                response.text(401, "text/plain", "Invalid signature or consumer");
                return;
            }
            Token request = new Token();
            request.token = randomString();
            request.secret = randomString();
            request.consumerKey = oauth.get("oauth_consumer_key");
            request.callback = callback;
            requestTokens.put(request.token, request);
            response.text(200, "text/plain", "oauth_token=" + request.token + "&oauth_token_secret="
                    + request.secret + "&oauth_callback_confirmed=true");
        } else if (http.path.endsWith("/authorize") || http.path.endsWith("/authenticate")) {
            Token request = requestTokens.get(query.get("oauth_token"));
            String screenName = query.getOrDefault("screen_name", "").trim().replaceAll("^@", "");
            if (request == null) {
                response.text(401, "text/html", "<html><body>Unknown or expired request token.</body></html>");
                return;
            } else if (!screenName.matches("\\w{1,15}")) {
                response.text(200, "text/html", "<html><body><h3>Sign in with Twitter</h3>"
                        + "<form method=\"get\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + request.token
                        + "\">Twitter account: <input name=\"screen_name\" value=\"\">"
                        + "<input type=\"submit\" value=\"Authorize app\"></form></body></html>");
                return;
            }
            request.screenName = screenName;
            request.twitterId = accounts.computeIfAbsent(screenName.toLowerCase(), name -> nextTwitterId++);
            request.verifier = randomString();
            String callback = "oob".equals(request.callback) ? "oauth://twitter4j-host" : request.callback;
            response.headers.put("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + request.token + "&oauth_verifier=" + request.verifier);
            response.text(302, "text/html", "");
        } else if (http.path.endsWith("/access_token") && http.method.equals("POST")) {
            Map<String, String> oauth = verify(http, url, requestTokens);
            Token request = oauth == null ? null : requestTokens.get(oauth.get("oauth_token"));
            String verifier = oauth == null ? null : oauth.getOrDefault("oauth_verifier", form.get("oauth_verifier"));
            if (request == null || request.verifier == null || !request.verifier.equals(verifier)) {
                response.text(401, "text/plain", "Invalid request token, verifier or signature");
                return;
            }
            requestTokens.remove(request.token);
            Token access = new Token();
            access.token = request.twitterId + "-" + randomString();
            access.secret = randomString();
            access.twitterId = request.twitterId;
            access.screenName = request.screenName;
            accessTokens.put(access.token, access);
            response.text(200, "text/plain", "oauth_token=" + access.token + "&oauth_token_secret=" + access.secret
                    + "&user_id=" + access.twitterId + "&screen_name=" + access.screenName);
        } else {
            response.text(404, "text/plain", "Not found");
        }
    }

    /**
     * Checks the request's OAuth HMAC-SHA1 signature (RFC 5849) against the consumer secret and,
     * when tokens is given, the secret of the request token it names. Returns the oauth_* header
     * parameters, or null if the consumer or token is unknown or the signature does not match.
     */
    private Map<String, String> verify(ApiServer.Request http, String url, Map<String, Token> tokens) {
        String authorization = http.header("Authorization");
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> oauth = new HashMap<>();
        for (String pair : authorization.substring(6).split(",")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                oauth.put(decode(pair.substring(0, equals).trim()),
                        decode(pair.substring(equals + 1).trim().replace("\"", "")));
            }
        }
        String consumerSecret = consumers.get(oauth.get("oauth_consumer_key"));
        String tokenSecret = "";
        if (tokens != null) {
            Token token = tokens.get(oauth.get("oauth_token"));
            if (token == null || !token.consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                return null;
            }
            tokenSecret = token.secret;
        }
        if (consumerSecret == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            return null;
        }
        List<String> parameters = new ArrayList<>();
        Map<String, String> all = new TreeMap<>(http.query);
        all.putAll(http.form);
        oauth.forEach((key, value) -> {
            if (!key.equals("oauth_signature") && !key.equals("realm")) {
                all.put(key, value);
            }
        });
        all.forEach((key, value) -> parameters.add(encode(key) + "=" + encode(value)));
        parameters.sort(null);
        String baseString = http.method + "&" + encode(url) + "&" + encode(String.join("&", parameters));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(oauth.get("oauth_signature")) ? oauth : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String randomString() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
