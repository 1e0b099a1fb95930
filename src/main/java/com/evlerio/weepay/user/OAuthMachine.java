/*
 * Runs a three-step token exchange (request token, authorize token, access token) on one
 * background thread and reports the outcome through a Callback. start creates an OAuthThread that
 * calls the obtain methods in order. Each step calls a subclass fetch method and keeps the token
 * if the result has the expected type; otherwise it reports onError and stops the chain. Only the
 * final step calls onSuccess, passing the access key and secret. The static parse helpers turn a
 * form-encoded reply into a token object, or into a ServerError that carries the raw reply.
 * shutdown marks the machine dead and clears its state.
 */
package com.evlerio.weepay.user;

import com.evlerio.util.Log2;
import com.evlerio.util.request.ServerError;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OAuthMachine {
    private static final String tag = "OAuthMachine";

    // OAuth 相关正则表达式模式
    private static final Pattern requestTokenPattern = Pattern
            .compile("oauth_token=([\\s\\S]+?)&");

    /**
     * The secret pattern is greedy and takes all text after "oauth_token_secret=", while the token
     * patterns stop lazily at the first "&". For "oauth_token=abc&oauth_token_secret=xyz" the
     * token is "abc" and the secret is "xyz"; a token with no "&" after it does not match.
     */
    private static final Pattern tokenSecretPattern = Pattern
            .compile("oauth_token_secret=([\\s\\S]+)");

    private static final Pattern authorizeTokenPattern = Pattern
            .compile("oauth_token=([\\s\\S]+?)&");

    private static final Pattern verifierPattern = Pattern
            .compile("oauth_verifier=([\\s\\S]+)");

    // 执行线程
    private Thread worker;
    /**
     * Once true, start throws, and every obtain step returns at its first check without fetching.
     */
    boolean shutdown;
    
    /**
     * getParams hands out this map itself, so changes a caller makes show up here.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    protected RequestToken requestToken;
    protected AuthorizeToken authorizeToken;
    protected AccessToken accessToken;
    Callback callback;
    
    protected static Object parseAuthorizeToken(String source) {

        Matcher tokenMatcher = authorizeTokenPattern.matcher(source);
        Matcher verifierMatcher = verifierPattern.matcher(source);
        // The verifier is searched first, and the token matcher runs only if a verifier was found;
        // both must be present to build an AuthorizeToken.
        if (verifierMatcher.find() && tokenMatcher.find()) {
            String token = tokenMatcher.group(1);
            String verifier = verifierMatcher.group(1);
            return new AuthorizeToken(token, verifier);
        } else {
            // A reply lacking either field becomes a ServerError with code -1 and the whole reply
            // as its detail.
            ServerError e = new ServerError();
            e.err_code = -1;
            e.err_detail = source;
            return e;
        }
    }

    protected static Object parseRequestToken(String source) {
        Matcher tokenMatcher = requestTokenPattern.matcher(source);
        Matcher secretMatcher = tokenSecretPattern.matcher(source);
        if (secretMatcher.find() && tokenMatcher.find()) {
            String token = tokenMatcher.group(1);
            String secret = secretMatcher.group(1);
            return new RequestToken(token, secret);
        } else {
            ServerError e = new ServerError();
            e.err_code = -1;
            e.err_detail = source;
            return e;
        }
    }

    protected static Object parseAccessToken(String source) {
        // Access replies use the request-token format, so the same two patterns are reused and
        // only the result type differs.
        Matcher tokenMatcher = requestTokenPattern.matcher(source);
        Matcher secretMatcher = tokenSecretPattern.matcher(source);
        if (secretMatcher.find() && tokenMatcher.find()) {
            String key = tokenMatcher.group(1);
            String secret = secretMatcher.group(1);
            return new AccessToken(key, secret);
        } else {
            ServerError e = new ServerError();
            e.err_code = -1;
            e.err_detail = source;
            return e;
        }
    }

    protected OAuthMachine() {
    }

    /**
     * Synchronized with shutdown; a second start on a live machine does nothing because the worker
     * is already set.
     */
    public final synchronized void start() {
        Log2.info(tag, "machine begins to work...");
        if (shutdown) {
            throw new IllegalStateException("Machine is already shut down.");
        }
        if (worker == null) {
            worker = new OAuthThread(this, "oauth_thread");
            worker.start();
        }
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void putParam(String key, String value) {
        params.put(key, value);
    }

    private void putParams(HashMap<String, String> source) {
        params.putAll(source);
    }
    
    public final HashMap<String, String> getParams() {
        return params;
    }
            
    public final String getParam(String key) {
        return params.get(key);
    }
    
    public final synchronized void shutdown() {
        if (!shutdown) {
            shutdown = true;
            if (worker != null) {
                worker = null;
            }
            requestToken = null;
            authorizeToken = null;
            accessToken = null;
            // A step whose fetch is still running reads the callback only after the fetch returns,
            // so it then finds null and reports nothing.
            callback = null;
        }
    }

    boolean obtainRequestToken() {
        if (shutdown)
            return false;
        Log2.info(tag, "callRequestToken");
        Object result = fetchRequestToken();
        Callback callback = this.callback;
        // Any other result, such as a ServerError from parseRequestToken, counts as failure;
        // returning false stops OAuthThread before the next step.
        if (result instanceof RequestToken) {
            requestToken = (RequestToken) result;
        } else {
            if (callback != null) {
                callback.onError();
            }
            return false;
        }
        return true;
    }

    boolean obtainAuthorizeToken() {
        if (shutdown)
            return false;
        Log2.info(tag, "callAuthorize");

        // 服务器获取 authorize 码
        Object result = fetchAuthorizeToken();
        Callback callback = this.callback;
        if (result instanceof AuthorizeToken) {
            authorizeToken = (AuthorizeToken) result;
        } else {
            if (callback != null) {
                callback.onError();
            }
            return false;
        }
        return true;
    }

    /**
     * As the last step it returns nothing, and both success and failure are reported only through
     * the callback.
     */
    void obtainAccessToken() {
        if (shutdown)
            return;
        Log2.info(tag, "callAccessToken");

        // 获取最终的 access_token 跟 access_token_secret
        Object result = fetchAccessToken();
        // Read once, as shutdown on another thread may clear the fields meanwhile.
        Callback callback = this.callback;
        if (result instanceof AccessToken) {
            AccessToken accessToken = (AccessToken) result;
            this.accessToken = accessToken;
            if (callback != null) {
                callback.onSuccess(accessToken.key, accessToken.secret);
            }
        } else {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    protected abstract Object fetchRequestToken();

    protected abstract Object fetchAuthorizeToken();

    protected abstract Object fetchAccessToken();

    /**
     * oauth_token 请求临时 token
     */
    public static final class RequestToken {
        public String token;
        public String secret;

        public RequestToken(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    /**
     * oauth_token 临时 token
     */
    public static final class AuthorizeToken {
        public String token;
        public String verifier;

        public AuthorizeToken(String token, String verifier) {
            this.token = token;
            this.verifier = verifier;
        }
    }

    /**
     * 最终获取的 access_token 跟 access_token_secret
     */
    public static final class AccessToken {
        public String key;
        public String secret;

        public AccessToken(String key, String secret) {
            this.key = key;
            this.secret = secret;
        }
    }

    /**
     * 回调结果监听
     */
    public interface Callback {
        public void onSuccess(String key, String secret);

        public void onError();
    }
}
