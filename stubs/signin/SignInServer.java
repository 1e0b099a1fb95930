// Stand-in for the SDK's sign-in server (oauth/request_token, oauth/authenticate,
// oauth/access_token) on 127.0.0.1, answering in the formats that OAuthMachine's parsers read. It
// makes new tokens per request and only accepts a token that it issued for the step before.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike a real OAuth 1.0a server, it verifies no request signature and accepts any consumer key,
 * as long as one is present. It also never checks the oauth_verifier at access_token: holding an
 * authorized request token is enough.
 */
public class SignInServer {
    private static final Pattern HEADER_TOKEN = Pattern.compile("oauth_token=\"([^\"]+)\"");
    private static final Pattern HEADER_CONSUMER = Pattern.compile("oauth_consumer_key=\"([^\"]+)\"");
    private static final Pattern FORM_TOKEN = Pattern.compile("(?:^|&)oauth_token=([^&]+)");

    private final HttpServer server;
    private final Map<String, String> requestTokens = new ConcurrentHashMap<>();
    private final Set<String> authorizedTokens = ConcurrentHashMap.newKeySet();

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth/", this::handle);
        server.start();
    }

    /** Base URL to put in PayConfig.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String header = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String reply = null;
        if (path.equals("/oauth/request_token") && HEADER_CONSUMER.matcher(header).find()) {
            String token = newToken();
            requestTokens.put(token, newToken());
            reply = "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token);
        } else if (path.equals("/oauth/authenticate")) {
            String token = find(FORM_TOKEN, form);
            if (token != null && requestTokens.containsKey(token)) {
                authorizedTokens.add(token);
                reply = "oauth_token=" + token + "&oauth_verifier=" + newToken();
            }
        } else if (path.equals("/oauth/access_token") && authorizedTokens.remove(String.valueOf(find(HEADER_TOKEN, header)))) {
            reply = "oauth_token=" + newToken() + "&oauth_token_secret=" + newToken();
        }
        byte[] body = (reply == null ? "unknown request or token" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 401 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String find(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
