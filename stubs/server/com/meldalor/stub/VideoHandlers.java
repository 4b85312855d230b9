/*
 * A replacement for the app's backend, for this machine: the TV, an outside video provider that this
 * server answers too, in XML. translation_server_time gives the provider's clock; translation checks
 * the key the app built from that clock (Base64 of the MD5 of yyyyMMddHHmm_partner_client_tv + seed)
 * and answers the address of the event's stream on this server. No stream is served.
 */
package com.meldalor.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class VideoHandlers {

    /** A key built in the minute before stays good. */
    static final int KEY_MINUTES = 2;

    /** Answers a request with a document (XML, HTML) rather than JSON. */
    interface Page {
        /** base is this server's address as the caller reached it, e.g. "http://localhost:8089". */
        String answer(StubServer.Request request, String base);
    }

    static void register(HttpServer server, State state) {
        serve(server, state, "/translation_server_time", "text/xml", VideoHandlers::serverTime);
        serve(server, state, "/translation", "text/xml", VideoHandlers::translation);
    }

    /** Answers the path with what the page gives, under the state's lock; no gzip. */
    static void serve(HttpServer server, State state, String path, String contentType, Page page) {
        server.createContext(path, exchange -> {
            byte[] bytes;
            try {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                synchronized (state) {
                    bytes = page.answer(new StubServer.Request(state, exchange.getRequestURI().getRawQuery(), ""), base)
                            .getBytes(StandardCharsets.UTF_8);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static Calendar now() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
    }

    /** The clock as the first child of the root, with no text before it. */
    static String serverTime(StubServer.Request request, String base) {
        Calendar c = now();
        return String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><serverTime><time year=\"%04d\""
                        + " month=\"%02d\" day=\"%02d\" hour=\"%02d\" minute=\"%02d\"/></serverTime>",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * &partnerId&eventId=tv&userId=clientCode&key: the stream of the live event with this TV id;
     * each streamLaunchCode holds its format, then the address.
     */
    static String translation(StubServer.Request request, String base) {
        State state = request.state();
        String partnerId = request.query("partnerId");
        String tv = request.query("eventId");
        String key = request.query("key");
        if (!state.videoPartner.id.equals(partnerId) || tv == null || key == null
                || !keyGood(key, partnerId + "_" + request.query("userId") + "_" + tv + state.videoPartner.seed)) {
            return error("Invalid key");
        }
        for (State.Event e : state.events) {
            if (e.live && !e.finished && e.tv != null && tv.equals(e.tv.toString())) {
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><launchInfo><streamLaunchCode><format>hls</format>"
                        + base + "/stream/" + tv + ".m3u8</streamLaunchCode></launchInfo>";
            }
        }
        return error("No stream for event " + tv);
    }

    /** Whether the key was built in this minute or the one before. */
    private static boolean keyGood(String key, String rest) {
        Calendar c = now();
        for (int i = 0; i < KEY_MINUTES; i++) {
            String time = String.format(Locale.US, "%04d%02d%02d%02d%02d", c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE));
            if (key.equals(key(time + "_" + rest))) {
                return true;
            }
            c.add(Calendar.MINUTE, -1);
        }
        return false;
    }

    static String key(String raw) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return Base64.getEncoder().encodeToString(md5.digest(raw.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><launchInfo><error>" + message + "</error></launchInfo>";
    }
}
