/*
 * Starts the JDK's built-in HttpServer on a loopback port before each test and stops it
 * afterwards. HttpClient sends requests to it, and the tests check how the response body is read,
 * which headers and body are sent, and which exception each status raises. Each context answers
 * with a fixed status, content type and body. The /post context copies what it received into seen
 * for later assertions. HttpTools and HttpClientRequest parsing helpers are checked without the
 * server.
 */
package com.e1c.core.net;

import com.e1c.base.exception.FileNotFoundException;
import com.e1c.base.exception.IoException;
import com.e1c.base.exception.UnsatisfiedResponseCodeException;
import com.e1c.base.net.MimeType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.*;

class HttpClientTest {

    HttpServer server;
    String base;
    /**
     * The handlers run on server threads and fill this map, which the test thread then reads.
     */
    final Map<String, String> seen = new ConcurrentHashMap<>();

    static void reply(HttpExchange ex, int code, String type, String body, Map<String, String> headers) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        // In HttpServer a length of -1 means no response body, so 204 and 304 replies carry none.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hello", ex -> reply(ex, 200, "text/plain; charset=utf-8", "Hello\nWorld\n", Map.of()));
        server.createContext("/post", ex -> {
            seen.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
            seen.put("cookie", ex.getRequestHeaders().getFirst("Cookie"));
            seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, 200, "text/plain", "ok", Map.of());
        });
        server.createContext("/empty", ex -> reply(ex, 204, null, "", Map.of()));
        server.createContext("/cached", ex -> reply(ex, 304, null, "", Map.of()));
        server.createContext("/fail", ex -> reply(ex, 500, "text/plain; charset=utf-8", "broken", Map.of()));
        server.createContext("/identity", ex -> reply(ex, 200, "text/plain; charset=utf-8", "same", Map.of("Content-Encoding", "identity")));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void sendHttpRequestsWithHeaderAndStatusHelpers() throws Exception {
        HttpClient client = new HttpClient();
        // The text body is returned with its lines joined by CRLF and without the trailing line
        // break.
        assertEquals("Hello\r\nWorld", client.send(new URL(base + "/hello")));
        HttpClientRequest post = HttpClientRequest.writeTextReadText().methodPost()
                .setData("привет", null, "text/plain; charset=utf-8").addCookie("a", "1").addCookie("b", "2");
        post.uri = base + "/post";
        assertEquals("ok", client.send(post, HttpClient.textReader));
        // The charset name reaches the server upper-cased, with a trailing semicolon.
        assertEquals("text/plain; charset=UTF-8;", seen.get("type"));
        // Cookies are joined with a semicolon and no space.
        assertEquals("a=1;b=2", seen.get("cookie"));
        assertEquals("привет", seen.get("body"));
        assertEquals("", client.send(new URL(base + "/empty")));
        // An unregistered path gets 404 from the server, which surfaces as FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> client.send(new URL(base + "/nope")));
        UnsatisfiedResponseCodeException notModified = assertThrows(UnsatisfiedResponseCodeException.class,
                () -> client.send(new URL(base + "/cached")));
        // The message is the status reason phrase, and the code is kept in responseCode.
        assertEquals("Not Modified", notModified.getMessage());
        assertEquals(304, notModified.responseCode);
        // The quotes around the charset are removed and the name is upper-cased.
        assertEquals("CP1251", HttpTools.fetchCharset("text/html; charset=\"cp1251\""));
        // Any 2xx code is accepted; a redirect code is not.
        assertTrue(HttpTools.isSatisfiedResponseCode(226));
        assertFalse(HttpTools.isSatisfiedResponseCode(301));
        IllegalArgumentException bad = assertThrows(IllegalArgumentException.class, () -> HttpTools.getUrl(42));
        assertEquals("Can not convert 'Integer' to URL.", bad.getMessage());
    }

    @Test
    void readersErrorsAndContentTypes() throws Exception {
        HttpClient client = new HttpClient();
        HttpClientRequest get = HttpClientRequest.writeTextReadText();
        get.uri = new URL(base + "/hello");
        assertArrayEquals("Hello\nWorld\n".getBytes(StandardCharsets.UTF_8), client.send(get, HttpClient.bytesReader));
        // All 12 body bytes are returned, the same as the raw byte reader gives.
        assertEquals(12, client.send(get, HttpClient.segmentReader).length);
        IoException fail = assertThrows(IoException.class, () -> client.send(new URL(base + "/fail")));
        // A 500 reply becomes an IoException whose message contains the code.
        assertTrue(fail.getMessage().contains("500"), fail.getMessage());
        assertEquals("same", client.send(new URL(base + "/identity")));
        // The MIME lookup ignores case and parameters.
        assertEquals(MimeType.Text_Plain, HttpTools.getMimeType("TEXT/PLAIN; charset=x"));
        assertEquals(MimeType.Unknown, MimeType.fromName(null));
        assertEquals("text/html; charset=UTF-8;", HttpTools.toContentType(MimeType.Text_Html, StandardCharsets.UTF_8));
        HttpClientRequest typed = new HttpClientRequest().contentType("text/html; charset=cp1251");
        assertEquals(MimeType.Text_Html, typed.type);
        assertEquals("CP1251", typed.contentCharset);
        assertThrows(UnsatisfiedResponseCodeException.class, () -> HttpTools.checkResponseCodeSuccess(404, () -> "nf"));
        // A 200 code passes even with a null message supplier.
        HttpTools.checkResponseCodeSuccess(200, null);
    }
}
