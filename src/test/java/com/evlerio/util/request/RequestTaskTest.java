/*
 * Starts a local HTTP server and runs one ClassRequestTask and one EntityRequestTask against it on
 * the test thread, then checks that the callback got the parsed JSON for the success and a
 * ServerError carrying the HTTP status for the failure.
 */
package com.evlerio.util.request;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {

    @Test
    public void tasksHandTheParsedResultOrTheErrorToTheCallback() throws Exception {
        // Port 0 binds a free port on loopback, read back below to build the domain.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"name\":\"coin\"}".getBytes(StandardCharsets.UTF_8);
            // Only /item gets 200; any other path gets 404 with the same JSON body, so the error
            // comes from the status and not from an unreadable body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/item") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String domain = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            List<Object> answers = new ArrayList<>();
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    answers.add(result);
                }

                @Override
                public void onError(ServerError error) {
                    answers.add(error);
                }
            };
            // HashMap.class makes Gson read the body into a map, so the name field can be read
            // back as a plain entry.
            new ClassRequestTask(domain, "item", 0, "game", new HashMap(), HashMap.class, callback).run();
            new EntityRequestTask(domain, "gone", 0, null, null, new HashMap(), HashMap.class, callback).run();
            assertEquals("coin", ((Map<?, ?>) answers.get(0)).get("name"));
            assertEquals(404, ((ServerError) answers.get(1)).err_code);
            // Exactly two answers show that each task called one callback once, not both.
            assertEquals(2, answers.size());
        } finally {
            server.stop(0);
        }
    }
}
