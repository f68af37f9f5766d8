/*
 * Stand-in for the app's HTTP backend, which can't be had: a small in-memory server that
 * answers each call EducationHttpRequest makes (POST /{call name}, a JSON object of arguments,
 * the user's token in the "token" header) with {"code": ..., "data": ...}, and serves uploaded files.
 * Started by the tests in-process (start(0) picks a free port) and by StubServers.main.
 */
package com.cyremex.education.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class EducationServer {

    /** One call of the app: takes its arguments, gives the whole answer. */
    public interface Api {
        Object handle(Call call) throws Exception;
    }

    public final Store store = new Store();
    private final Map<String, Api> routes = new HashMap<>();
    private HttpServer http;

    public EducationServer() {
        AccountApi.register(this);
        CourseApi.register(this);
        EssayApi.register(this);
        LiveApi.register(this);
        route("upFile", call -> ok(store.putFile(call.file)));
        route("upVideoFile", call -> ok(store.putFile(call.file)));
    }

    public void route(String name, Api api) {
        routes.put(name, api);
    }

    /** Starts on the given port (0: a free one) on the loopback address and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdown();
    }

    /** This server's own address, for the URLs it hands out. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static JSONObject ok(Object data) {
        return answer("200", "ok", data);
    }

    public static JSONObject answer(String code, String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("downloadImage/") || path.startsWith("downloadthumbImage/")) {
                out = store.files.get(path.substring(path.indexOf('/') + 1));
                type = "application/octet-stream";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                Api api = routes.get(path);
                Call call = new Call(this, exchange.getRequestHeaders().getFirst("token"));
                byte[] body = readAll(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/")) {
                    call.file = multipartFile(body, contentType.substring(contentType.indexOf("boundary=") + 9));
                } else if (body.length > 0) {
                    call.args = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                }
                Object answer;
                if (api == null) {
                    status = 404;
                    answer = answer("404", "no such call: " + path, null);
                } else {
                    synchronized (store) {
                        answer = api.handle(call);
                    }
                }
                // a call may answer raw bytes (a body that is no JSON, as a broken proxy gives)
                out = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = JSON.toJSONString(answer("500", String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** The bytes of the first part of a multipart body. */
    private static byte[] multipartFile(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
