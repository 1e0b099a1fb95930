/*
 * Tests of the login side. They cover PaySDK.showLoginPage, DeviceUserMethod's OAuth sign-in
 * against a local server, the OAuthMachine reply parsers, UserAuthFactory's provider choice and
 * OAuth header, and OAuthUtil's HMAC-SHA1 signature. Network tests point the static
 * PayConfig.serverUrl at a loopback server, and the @After hook puts the saved value back because
 * every later test reads that field. Answers that arrive on other threads pass through blocking
 * queues polled with a timeout, so a missing answer yields null and the test fails instead of
 * hanging.
 */
package com.evlerio.weepay.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import com.evlerio.util.request.OAuthUtil;
import com.evlerio.util.request.ServerError;
import com.evlerio.weepay.PaySDK;
import com.evlerio.weepay.Result;
import com.evlerio.weepay.SdkTestSupport;
import com.evlerio.weepay.config.PayConfig;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Read when JUnit builds the instance, which it does before each test, so it holds the value
     * from before that test's changes.
     */
    private final String defaultServerUrl = PayConfig.serverUrl;

    @After
    public void restoreServerUrl() {
        PayConfig.serverUrl = defaultServerUrl;
    }

    /**
     * Returns the Bundle given to onLoginSuccess. A cancel puts a String, which the cast rejects
     * with ClassCastException, and no answer within 10 seconds returns null.
     */
    private static Bundle loginPage(Activity game) throws InterruptedException {
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        PaySDK.showLoginPage(game, "level 3", new PaySDK.LoginListener() {
            @Override
            public void onLoginSuccess(Bundle bundle) {
                answers.add(bundle);
            }

            @Override
            public void onLoginCancel() {
                answers.add("cancel");
            }
        });
        // The queue is needed because the answer may come on another thread.
        return (Bundle) answers.poll(10, TimeUnit.SECONDS);
    }

    private static OAuthMachine provider() throws Exception {
        // Reads UserAuthFactory's static provider field by name, so the test sees whether a
        // provider was created and what token it holds.
        return (OAuthMachine) SdkTestSupport.getStatic(UserAuthFactory.class, "provider");
    }

    @Test
    public void loginPageWithoutChannelLoginAnswersAnEmptyBundle() throws Exception {
        // Without the device_login metadata the page answers an empty bundle and creates no
        // provider.
        assertTrue(loginPage(SdkTestSupport.start("46003")).isEmpty());
        assertNull(provider());
    }

    @Test
    public void loginPageWithDeviceLoginFetchesTheAccessTokenInTheBackground() throws Exception {
        SignInServer server = new SignInServer();
        try {
            PayConfig.serverUrl = server.url();
            Activity game = SdkTestSupport.start("46003");
            // Put after start and before showLoginPage, which is where it takes effect.
            SdkTestSupport.metaData().putString("device_login", "true");
            assertTrue(loginPage(game).isEmpty());
            // The access token is fetched after the page has already answered, so this polls up to
            // 200 times at 50 ms, about 10 seconds, for both the provider and its token.
            for (int i = 0; i < 200 && (provider() == null || provider().accessToken == null); i++) {
                Thread.sleep(50);
            }
            assertTrue(provider().accessToken.key.matches("[0-9a-f]{32}"));
        } finally {
            server.stop();
        }
    }

    /**
     * Runs one device login and waits up to 20 seconds for its Result; null if none arrives.
     */
    private static Result deviceLogin(Activity game) throws InterruptedException {
        BlockingQueue<Result> results = new LinkedBlockingQueue<>();
        new DeviceUserMethod().showLoginView(game, null, results::add);
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void deviceLoginFetchesATokenFromTheSignInServer() throws Exception {
        SignInServer server = new SignInServer();
        try {
            PayConfig.serverUrl = server.url();
            Activity game = SdkTestSupport.start("46003");
            DeviceUserMethod method = new DeviceUserMethod();
            BlockingQueue<Result> first = new LinkedBlockingQueue<>();
            method.showLoginView(game, null, first::add);
            Result result = first.poll(20, TimeUnit.SECONDS);
            assertEquals(Result.Status.OK, result.getStatus());
            // On success the raw message is the JSON reply, holding token_key and token_secret.
            JsonObject token = (JsonObject) result.getRawMessage();
            assertTrue(token.get("token_key").getAsString().matches("[0-9a-f]{32}"));
            assertTrue(token.get("token_secret").getAsString().matches("[0-9a-f]{32}"));
            // a second login answers only its own caller
            BlockingQueue<Result> second = new LinkedBlockingQueue<>();
            method.showLoginView(game, null, second::add);
            assertEquals(Result.Status.OK, second.poll(20, TimeUnit.SECONDS).getStatus());
            // The second answer went only to its own listener; the first listener got nothing
            // more.
            assertTrue(first.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void providerFollowsTheRequestedLoginType() throws Exception {
        Activity game = SdkTestSupport.start("46003");
        // nothing listens here: a device login would get a ServerError back
        PayConfig.serverUrl = "http://127.0.0.1:1/";
        // A Sina provider needs a sina_id, which is never supplied here.
        OAuthMachine sina = UserAuthFactory.createProvider(game, UserAuthFactory.LOGIN_TYPE_SINA);
        // Setting the request token by hand lets fetchAuthorizeToken go straight to the authorize
        // step, which throws a RuntimeException whose message starts with "Sina oauth".
        sina.requestToken = new OAuthMachine.RequestToken("t", "s");
        try {
            sina.fetchAuthorizeToken();
            fail("a Sina login needs its sina_id");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Sina oauth"));
        }
    }

    @Test
    public void failingRequestTokenIsRetriedTwiceThenReportedAsError() throws Exception {
        // Port 0 lets the system pick a free loopback port; the handler records each path and
        // answers 503, and the length -1 means no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A copy-on-write list, because server threads add to it while the test thread reads it.
        List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            PayConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Result result = deviceLogin(SdkTestSupport.start("46003"));
            assertEquals(Result.Status.ERROR, result.getStatus());
            // Three request_token calls, the first try and two retries, then the login reports
            // ERROR and never goes on to the later OAuth steps.
            assertEquals(List.of("/oauth/request_token", "/oauth/request_token", "/oauth/request_token"), paths);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void parsersReadGoodRepliesAndTurnOthersIntoErrors() {
        // The parsers return Object: the matching token type when every field is present,
        // otherwise a ServerError.
        OAuthMachine.RequestToken request = (OAuthMachine.RequestToken) OAuthMachine
                .parseRequestToken("oauth_token=ab&oauth_token_secret=cd");
        assertEquals("ab", request.token);
        assertEquals("cd", request.secret);
        OAuthMachine.AuthorizeToken authorize = (OAuthMachine.AuthorizeToken) OAuthMachine
                .parseAuthorizeToken("oauth_token=ab&oauth_verifier=v1");
        assertEquals("ab", authorize.token);
        assertEquals("v1", authorize.verifier);
        OAuthMachine.AccessToken access = (OAuthMachine.AccessToken) OAuthMachine
                .parseAccessToken("oauth_token=k&oauth_token_secret=s");
        assertEquals("k", access.key);
        assertEquals("s", access.secret);

        // "oauth_token=ab" lacks oauth_token_secret, so the result is a ServerError with err_code
        // -1 and the whole reply as err_detail.
        ServerError error = (ServerError) OAuthMachine.parseRequestToken("oauth_token=ab");
        assertEquals(-1, error.err_code);
        assertEquals("oauth_token=ab", error.err_detail);
        assertTrue(OAuthMachine.parseAuthorizeToken("oauth_verifier=v1") instanceof ServerError);
        assertTrue(OAuthMachine.parseAccessToken("denied") instanceof ServerError);
    }

    @Test
    public void signatureMatchesTheOAuthExample() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("file", "vacation.jpg");
        params.put("size", "original");
        params.put("oauth_consumer_key", "dpf43f3p2l4k3l03");
        params.put("oauth_token", "nnpp935s01sl7vtp");
        params.put("oauth_nonce", "kllo9940pd9333jh");
        params.put("oauth_timestamp", "1191242096");
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_version", "1.0");
        // sign takes the method, URL, parameter map, consumer secret and token secret, and returns
        // the Base64 form of the HMAC-SHA1 digest.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", OAuthUtil.sign("GET",
                "http://photos.example.net/photos?file=vacation.jpg&size=original", params,
                "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
    }

    @Test
    public void headerSignsTheQueryParametersAndTheBareUrl() throws Exception {
        // start gives the SDK the consumer key game-key and secret game-secret that the header is
        // checked against.
        SdkTestSupport.start("46003");
        String url = "http://127.0.0.1/oauth/request_token";
        // In the query "a=1&b=&=x&c", a=1 and b with an empty value are signed, while "=x" with no
        // name and "c" with no "=" are not, as the expected map below shows.
        String header = UserAuthFactory.buildOAuthHeader("POST", url + "?a=1&b=&=x&c");
        Map<String, String> fields = new HashMap<>();
        // Header fields have the form name="value" and are percent-decoded before comparing.
        Matcher field = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (field.find()) {
            fields.put(field.group(1), URLDecoder.decode(field.group(2), StandardCharsets.UTF_8));
        }
        // The signed set is every header field except the two signatures, plus the kept query
        // parameters.
        Map<String, String> signed = new HashMap<>(fields);
        signed.remove("oauth_signature");
        signed.remove("oauth_signature_v2");
        signed.put("a", "1");
        signed.put("b", "");
        assertTrue(header.startsWith("OAuth "));
        assertEquals("game-key", fields.get("oauth_consumer_key"));
        // oauth_signature is computed over the bare URL and the full parameter set, with the
        // consumer secret and no token secret.
        assertEquals(OAuthUtil.sign("POST", url, signed, "game-secret", null), fields.get("oauth_signature"));
        // oauth_signature_v2 signs the bare URL with no parameters at all.
        assertEquals(OAuthUtil.sign("POST", url, new HashMap<>(), "game-secret", null),
                fields.get("oauth_signature_v2"));
    }
}
