/*
 * Builds the OAuth 1.0 login flow for a login type and the HMAC-SHA1 Authorization headers that
 * flow sends. createProvider stores the application context and channel id in static fields, shuts
 * down any earlier provider and returns a new subclass chosen by type. OAuthLoginProvider supplies
 * the request-token and access-token steps. Each subclass supplies only the authorize step: a POST
 * to oauth/authenticate carrying device details plus its own login fields. The steps are linked
 * through inherited state: authorize reads requestToken, and access-token reads authorizeToken and
 * requestToken.secret, so they must run in that order, after createProvider.
 */
package com.evlerio.weepay.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evlerio.util.DeviceInfo;
import com.evlerio.util.WeePaySession;
import com.evlerio.util.request.NetworkResponse;
import com.evlerio.util.request.OAuthUtil;
import com.evlerio.util.request.RequestCore;
import com.evlerio.util.request.RequestCore.RequestBuilder;
import com.evlerio.util.request.ResponseParser;
import com.evlerio.util.request.ServerError;

import java.util.HashMap;

public final class UserAuthFactory {

    /**
     * These values are sent as login_type. LOGIN_TYPE_DEFAULT and LOGIN_TYPE_PSTA have no provider
     * of their own, so createProvider maps them, like any other unknown number, to OtherAuth.
     */
    public static final int LOGIN_TYPE_DEFAULT = 0;
    public static final int LOGIN_TYPE_SINA = 3;     /**新浪*/
    public static final int LOGIN_TYPE_DEVICE = 4;
    public static final int LOGIN_TYPE_RENREN = 6;     /**人人*/
    public static final int LOGIN_TYPE_TENCENT = 7;     /**腾讯*/
    public static final int LOGIN_TYPE_LENOVO = 8;     /**联想*/
    public static final int LOGIN_TYPE_PSTA = 9;
    public static final int LOGIN_TYPE_PHONE = 13;    /**USER_LOGIN_CELLPHONE*/
    public static final int LOGIN_TYPE_OPEN_ID = 14;    /**openudid*/

    /**
     * These statics are shared by every provider and overwritten on each createProvider call.
     * Using the application context avoids keeping a short-lived Activity context alive.
     */
    private static Context appContext;
    private static String channelId;
    /**
     * Holds only the most recently created provider; createProvider replaces it each time.
     */
    private static OAuthMachine provider;

    /**
     * context must be non-null, because both of the first two lines dereference it. For example,
     * createProvider(ctx, 4) stores ctx's application context and the session channel id, then
     * returns a new DeviceAuth; createProvider(ctx, 9) returns an OtherAuth.
     */
    public static OAuthMachine createProvider(Context context, int loginType) {
        appContext = context.getApplicationContext();
        channelId = WeePaySession.getInstance(context).getChannelId();
        // The earlier provider is shut down before the static reference is overwritten. The first
        // call finds null and skips this; a caller still holding the old instance keeps a
        // shut-down object.
        if (provider != null) {
            provider.shutdown();
        }
        // Types without a provider of their own take login_type from the extra parameters.
        switch (loginType) {
            case LOGIN_TYPE_DEVICE: provider = new DeviceAuth(); break;
            case LOGIN_TYPE_PHONE: provider = new PhoneAuth(); break;
            case LOGIN_TYPE_SINA: provider = new SinaAuth(); break;
            case LOGIN_TYPE_RENREN: provider = new RenrenAuth(); break;
            case LOGIN_TYPE_TENCENT: provider = new TencentAuth(); break;
            case LOGIN_TYPE_LENOVO: provider = new LenovoAuth(); break;
            case LOGIN_TYPE_OPEN_ID: provider = new OpenIdAuth(); break;
            default: provider = new OtherAuth();
        }
        return provider;
    }
    
    /**
     * Produces the Authorization value for a request that has no token yet. A fresh timestamp and
     * nonce are drawn on every call, and two signatures are made from the same values. If signing
     * or joining throws, the method returns the empty string.
     */
    public static String buildOAuthHeader(String method, String urlPath) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        String consumerKey = WeePaySession.getInstance().getConsumerKey();
        String oauthTimestamp = OAuthUtil.getTimestamp();
        String oauthNonce = OAuthUtil.getNonce();
        String header = "";
        // This map stays empty. It is used only for the second signature, which covers the bare
        // path with no parameters.
        HashMap<String, String> blankParams = new HashMap<String, String>();
        
        queryParams.put("oauth_consumer_key", consumerKey);
        queryParams.put("oauth_signature_method", "HMAC-SHA1");
        queryParams.put("oauth_timestamp", oauthTimestamp);
        queryParams.put("oauth_nonce", oauthNonce);
        queryParams.put("oauth_version", "1.0");
        queryParams.put("oauth_callback", "oob");
        String baseUrl;
        // 如果存在查询参数，添加到 queryParams 列表中，并去除多余的查询参数
        if (urlPath != null && urlPath.contains("?")) {
            // Worked example: "oauth/x?a=1&b=&c&=v" gives baseUrl "oauth/x" and adds a=1 and b=""
            // to the map. "c" has no '=' and is skipped, and "=v" has an empty name and is
            // skipped. A query key named like an oauth_ field overwrites the value put above.
            int pos = urlPath.indexOf("?");
            String subUrl = urlPath.substring(pos + 1);
            String params[] = subUrl.split("&");
            baseUrl = urlPath.substring(0, pos);
            for (String name : params) {
                // split runs before the '=' check, but nv is read only when the piece contains
                // '='. For "a=1=2", nv[1] is "1" and the rest is dropped.
                String[] nv = name.split("=");
                if (name.contains("=")) {
                    if (!TextUtils.isEmpty(nv[0])) {
                        // split drops trailing empty strings, so "b=" yields only ["b"]. This
                        // branch stores "" instead of reading nv[1], which would be out of bounds.
                        if (name.endsWith("=")) {
                            queryParams.put(nv[0], "");
                        } else {
                            queryParams.put(nv[0], nv[1]);
                        }
                    }
                }
            }
        } else {
            // A null urlPath reaches here too, so baseUrl is null as well.
            baseUrl = urlPath;
        }
        // Any exception from the session or the signing calls is swallowed, and header keeps its
        // "" initial value.
        try {
            String consumerSecret = WeePaySession.getInstance().getConsumerSecret();
            // The first signature covers the full urlPath, query string included, together with
            // the oauth and query parameters. The second covers the path without its query and
            // with no parameters. Neither uses a token secret.
            String oauthSignature = OAuthUtil.sign(method, urlPath, queryParams, consumerSecret, null);
            String baseUrlSignature = OAuthUtil.sign(method, baseUrl, blankParams, consumerSecret, null);
            // The array alternates name then value; OAuthUtil.joinParams decides the final text
            // format. The query parameters are signed but not listed in the header.
            header = OAuthUtil.joinParams(new String[] {
                    "oauth_consumer_key", consumerKey,
                    "oauth_signature_method", "HMAC-SHA1",
                    "oauth_signature", oauthSignature,
                    "oauth_timestamp", oauthTimestamp,
                    "oauth_nonce", oauthNonce,
                    "oauth_version", "1.0",
                    "oauth_callback", "oob",
                    "oauth_signature_v2", baseUrlSignature
            });
        } catch (Exception e) { }
        return header;
    }


    /**
     * Shared first and third OAuth steps, marked final so that subclasses change only
     * fetchAuthorizeToken. Each step returns either the ServerError from the parser or the value
     * of the matching inherited parse method.
     */
    static abstract class OAuthLoginProvider extends OAuthMachine {

        @Override
        protected final Object fetchRequestToken() {
            String url = RequestBuilder.buildUrl("oauth/request_token");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            // Every request in this file uses the same flags value, 272.
            rb.setFlags(272);
            rb.setUrl(url);
            // This step alone gets a 15 s timeout and AuthRetryPolicy; the access-token request
            // sets neither, so it runs on builder defaults.
            rb.setTimeout(15000L);
            rb.setHeader("Authorization", buildOAuthHeader("POST", url));
            rb.setRetryPolicy(new AuthRetryPolicy(this));
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            // The parser result is either a ServerError, passed back unchanged, or otherwise cast
            // to String. Any non-error result must therefore be a String.
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseRequestToken((String) result);
            }
            return result;
        }

        /**
         * Unlike buildOAuthHeader, this adds oauth_token, omits oauth_callback and the v2
         * signature, and does not split a query string out of urlPath. The token secret comes from
         * requestToken.
         */
        private String buildTokenHeader(String method, String urlPath, String oauthToken) {
            HashMap<String, String> queryParams = new HashMap<String, String>();
            String consumerKey = WeePaySession.getInstance().getConsumerKey();
            String oauthTimestamp = OAuthUtil.getTimestamp();
            String oauthNonce = OAuthUtil.getNonce();
            String header = "";
            queryParams.put("oauth_consumer_key", consumerKey);
            queryParams.put("oauth_token", oauthToken);
            queryParams.put("oauth_signature_method", "HMAC-SHA1");
            queryParams.put("oauth_timestamp", oauthTimestamp);
            queryParams.put("oauth_nonce", oauthNonce);
            queryParams.put("oauth_version", "1.0");
            try {
                // requestToken is read inside the try block. If it is null, the
                // NullPointerException is swallowed and the header comes back as "" rather than
                // failing the call.
                String oauthSignature = OAuthUtil.sign(method, urlPath, queryParams, WeePaySession.getInstance().getConsumerSecret(), requestToken.secret);
                header = OAuthUtil.joinParams(new String[] {
                        "oauth_consumer_key", consumerKey,
                        "oauth_token", oauthToken,
                        "oauth_signature_method", "HMAC-SHA1",
                        "oauth_signature", oauthSignature,
                        "oauth_timestamp", oauthTimestamp,
                        "oauth_nonce", oauthNonce,
                        "oauth_version", "1.0"
                });
            } catch (Exception e) { }
            return header;
        }

        @Override
        protected final Object fetchAccessToken() {
            String url = RequestBuilder.buildUrl("oauth/access_token");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setFlags(272);
            rb.setUrl(url);
            rb.setHeader("Authorization", buildTokenHeader("POST", url, authorizeToken.token));
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                // The response body goes to parseAccessToken only when the parser did not return a
                // ServerError.
                result = parseAccessToken((String) result);
            }
            return result;
        }
    }

    /**
     * Needs no extra parameters: it sends only the device profile and login_type 4.
     */
    private static final class DeviceAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            // appContext is null until createProvider has run, so this step depends on the factory
            // having built the provider.
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("login_type", String.valueOf(LOGIN_TYPE_DEVICE));
            // requestToken must already hold the result of the request-token step; a null here
            // throws before any request is made.
            params.put("oauth_token", requestToken.token);
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            // channelId is the value read when createProvider last ran, not a fresh read from the
            // session.
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            // The google-account field is always sent as the literal "unknown" in every provider.
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            // udid and nudid come from the session singleton at the time of the call.
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            // The authenticate step gets a 20 s timeout and, unlike the request-token step, no
            // retry policy.
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * phone is optional here: a missing value is sent as "" instead of throwing, unlike the Sina,
     * Renren, Tencent and Lenovo providers.
     */
    private static final class PhoneAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            String value = getParam("phone");
            String phone = (value == null ? "" : value);
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("login_type", String.valueOf(LOGIN_TYPE_PHONE));
            params.put("phone", phone);
            params.put("oauth_token", requestToken.token);
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * Requires sina_id among the extra parameters; without it the call throws before any network
     * work. It then sends login_type 3.
     */
    private static final class SinaAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            String value = getParam("sina_id");
            // Failing fast here keeps an incomplete authenticate request from reaching the server.
            if (value == null) {
                throw new RuntimeException("Sina oauth, a value mapped to key 'sina_id' is required. See OAuthMachine#addExtraParameter for details.");
            }
            params.put("sina_id", value);
            params.put("login_type", String.valueOf(LOGIN_TYPE_SINA));
            params.put("oauth_token", requestToken.token);
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * Same flow as the other providers, but requires renren_id and sends login_type 6. A missing
     * renren_id throws before any request.
     */
    private static final class RenrenAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            String value = getParam("renren_id");
            if (value == null) {
                throw new RuntimeException("Renren oauth, a value mapped to key 'renren_id' is required. See OAuthMachine#addExtraParameter for details.");
            }
            params.put("renren_id", value);
            params.put("login_type", String.valueOf(LOGIN_TYPE_RENREN));
            params.put("oauth_token", requestToken.token);
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * Requires open_id and sends login_type 7. A null open_id throws before any request.
     */
    private static final class TencentAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            String value = getParam("open_id");
            if (value == null) {
                throw new RuntimeException("Tencent oauth, a value mapped to key 'open_id' is required. See OAuthMachine#addExtraParameter for details.");
            }
            params.put("open_id", value);
            params.put("login_type", String.valueOf(LOGIN_TYPE_TENCENT));
            params.put("oauth_token", requestToken.token);
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * Requires lenovo_login_name and sends login_type 8. A null value throws before any request.
     */
    private static final class LenovoAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            String value = getParam("lenovo_login_name");
            if (value == null) {
                throw new RuntimeException("Lenovo oauth, a value mapped to key 'lenovo_login_name' is required. See OAuthMachine#addExtraParameter for details.");
            }
            params.put("lenovo_login_name", value);
            params.put("login_type", String.valueOf(LOGIN_TYPE_LENOVO));
            params.put("oauth_token", requestToken.token);
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * Sends whatever extra parameters were supplied, login_type included, plus the device profile.
     * It is used for LOGIN_TYPE_DEFAULT, LOGIN_TYPE_PSTA and any other unmatched type.
     */
    private static final class OtherAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> extraParams = getParams();
            // Only a null map is rejected. An empty map passes, and the request then goes out with
            // no login_type at all.
            if (extraParams == null) {
                throw new RuntimeException("Other Auth some params is neccessary See OAuthMachine#addExtraParameter for details.");
            }
            // Extras are copied first, so the fixed keys put after them win. For example, extras
            // {login_type=9, channel_id=x} keep login_type 9, but channel_id is replaced by the
            // stored channelId.
            params.putAll(extraParams);
            params.put("oauth_token", requestToken.token);
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }

    /**
     * Uses the same open_id key as TencentAuth but sends login_type 14 and does no null check.
     */
    private static final class OpenIdAuth extends OAuthLoginProvider {

        @Override
        protected final Object fetchAuthorizeToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            // A missing open_id is not rejected; the null returned here goes into the map as it
            // is.
            String value = getParam("open_id");
            params.put("device_resolution", DeviceInfo.getResolution(appContext));
            params.put("login_type", String.valueOf(LOGIN_TYPE_OPEN_ID));
            params.put("open_id", value);
            params.put("oauth_token", requestToken.token);
            params.put("device_identifier", DeviceInfo.getIdentifier(appContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", "" + DeviceInfo.getCpuFreq());
            params.put("device_google_account", "unknown");
            params.put("device_number", DeviceInfo.getDeviceNumber());
            params.put("udid", WeePaySession.getInstance().getUdid());
            params.put("nudid", WeePaySession.getInstance().getNudid());
            String url = RequestBuilder.buildUrl("oauth/authenticate");
            RequestBuilder rb = new RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(url);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);
            NetworkResponse response = rb.build().execute(RequestCore.getHttpClient());
            Object result = new ResponseParser(response).parse(null);
            if (!(result instanceof ServerError)) {
                // As in the other providers, only a non-ServerError body is handed to
                // parseAuthorizeToken.
                result = parseAuthorizeToken((String) result);
            }
            return result;
        }
    }
}
