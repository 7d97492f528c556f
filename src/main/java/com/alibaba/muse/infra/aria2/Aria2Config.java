/*
 * Turns Aria2Client calls into JSON-RPC 2.0 requests. A dynamic proxy hands each annotated method
 * to call, which builds the body, posts it with the proxy's HttpClient and maps the reply onto the
 * method's return type. One proxy keeps one HttpClient and one id counter. Host and port are fixed
 * when the proxy is built, while the timeout field is read again on every call.
 */
package com.alibaba.muse.infra.aria2;

import com.alibaba.muse.infra.aria2.annotation.Aria2Method;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Settings of the aria2 JSON-RPC endpoint, and the factory of the Aria2Client that calls it. Each
 * interface method becomes one POST to http://host:port/jsonrpc with the @Aria2Method name and the
 * arguments in order as params.
 */
@Data
@Accessors(chain = true)
public class Aria2Config {

    /**
     * Unknown keys in aria2 replies are ignored, so reply fields without a matching property do
     * not fail the mapping.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private String host = "127.0.0.1";
    private Integer port = 6800;
    /**
     * Serves as the connect timeout when the proxy is built, and as the request timeout on each
     * call.
     */
    private Duration timeout = Duration.ofSeconds(10);

    public Aria2Client buildHttpClient() {
        // Changing host or port afterwards only affects proxies built later.
        URI uri = URI.create("http://" + host + ":" + port + "/jsonrpc");
        HttpClient httpClient = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(timeout)
                .build();
        // Ids start at 1 and grow by one for each RPC call through this proxy.
        AtomicLong ids = new AtomicLong();
        return (Aria2Client) Proxy.newProxyInstance(Aria2Client.class.getClassLoader(), new Class<?>[]{Aria2Client.class},
                (proxy, method, args) -> {
                    Aria2Method rpc = method.getAnnotation(Aria2Method.class);
                    if (rpc == null) {
                        // toString, hashCode and equals are answered locally.
                        return switch (method.getName()) {
                            // A proxy equals only itself.
                            case "equals" -> proxy == args[0];
                            case "hashCode" -> System.identityHashCode(proxy);
                            // Any other unannotated method, toString included, returns this text.
                            default -> "Aria2Client(" + uri + ")";
                        };
                    }
                    return call(httpClient, uri, ids.incrementAndGet(), rpc.value(), method, args);
                });
    }

    /**
     * Sends one request and returns the result converted to the method's return type. Transport,
     * parse, aria2 and HTTP errors are all thrown as RuntimeException.
     */
    private Object call(HttpClient httpClient, URI uri, long id, String name, Method method, Object[] args)
            throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("jsonrpc", "2.0");
        // The id is sent as a string, e.g. 3 becomes "3".
        body.put("id", String.valueOf(id));
        body.put("method", name);
        body.put("params", params(args));
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(timeout)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body)))
                .build();
        HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            // Unreachable aria2 surfaces as an unchecked error, like a refused call.
            throw new RuntimeException(name + " failed: " + e, e);
        }
        // aria2 answers a failed call with HTTP 400 and an error object in the body.
        JsonNode reply;
        try {
            // The body is parsed before the status is checked, so an HTTP 400 that carries an
            // error object reports aria2's code and message rather than the raw body.
            reply = MAPPER.readTree(response.body());
        } catch (IOException e) {
            // A body that is not JSON is reported with its status and raw text.
            throw new RuntimeException(name + " failed, HTTP " + response.statusCode() + ": " + response.body());
        }
        JsonNode error = reply.get("error");
        if (error != null && !error.isNull()) {
            throw new RuntimeException(name + " failed: " + error.path("code").asText() + " " + error.path("message").asText());
        }
        // A reply that is not 200 and has no error object still fails.
        if (response.statusCode() != 200) {
            throw new RuntimeException(name + " failed, HTTP " + response.statusCode() + ": " + response.body());
        }
        JsonNode result = reply.get("result");
        // String methods get the text of a scalar result, or the JSON text of an object or array.
        // A missing or null result gives null.
        if (method.getReturnType() == String.class) {
            return result == null || result.isNull() ? null : result.isValueNode() ? result.asText() : result.toString();
        }
        // Other return types, generic ones included, are converted from the result tree, e.g. a
        // List of Aria2Status.
        return MAPPER.convertValue(result, MAPPER.constructType(method.getGenericReturnType()));
    }

    /**
     * Arguments in order. Trailing nulls and an empty varargs array are left out, as aria2 takes a
     * missing optional parameter but refuses a null one.
     */
    private static List<Object> params(Object[] args) {
        // Copied into an ArrayList because the list is shrunk below and Arrays.asList cannot
        // shrink.
        List<Object> params = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
        // An empty trailing Object[] becomes null, so the loop below drops it.
        if (!params.isEmpty() && params.get(params.size() - 1) instanceof Object[] keys && keys.length == 0) {
            params.set(params.size() - 1, null);
        }
        // Only trailing nulls go, so a null before a non-null argument is kept. E.g. (uris, null,
        // []) becomes (uris, null, null) and then (uris).
        while (!params.isEmpty() && params.get(params.size() - 1) == null) {
            params.remove(params.size() - 1);
        }
        return params;
    }
}
