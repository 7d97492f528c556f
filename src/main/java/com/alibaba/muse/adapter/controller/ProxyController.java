package com.alibaba.muse.adapter.controller;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jakarta.servlet.http.HttpServletRequest;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代理
 */
@RestController
public class ProxyController {
    private static final Logger log = LoggerFactory.getLogger(ProxyController.class);
    /**
     * One client is built per controller instance and reused for every proxied call, so all calls
     * share its connection pool and its 30-second connect, read and write limits.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Canned JSON body sent with the 401 status when the incoming request carries no Cookie
     * header.
     */
    private final String unauthorized = "{\n" +
            "    \"code\": 10010101003,\n" +
            "    \"message\": \"当前操作需要登录，请登录后操作\",\n" +
            "    \"requestId\": \"local-trace-id\",\n" +
            "    \"success\": false\n" +
            "}\n";

    /**
     * 模拟 401
     */
    @GetMapping("/mock")
    @Deprecated
    public ResponseEntity<String> mock() {
        // Returns a fixed 401 with a plain-text body and makes no upstream call.
        return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Unauthorized");

    }

    /**
     * This entry point and proxyHttp differ only in the scheme prefix they pass to proxy.
     */
    @RequestMapping("/proxyHttps/{host}/**")
    public ResponseEntity<String> proxyHttps(HttpServletRequest request) throws IOException {
        return proxy(request, "https://");
    }

    @RequestMapping("/proxyHttp/{host}/**")
    public ResponseEntity<String> proxyHttp(HttpServletRequest request) throws IOException {
        return proxy(request, "http://");
    }

    @NotNull
    private ResponseEntity<String> proxy(HttpServletRequest request, String httpPrefix) throws IOException {
        String method = request.getMethod();
        String path = request.getRequestURI();
        String queryString = request.getQueryString();
        // Example: the URI "/proxyHttps/modelscope.cn/api/v1/x" splits into "", "proxyHttps",
        // "modelscope.cn", "api", "v1", "x". Index 2 is the host and index 3 onward is the
        // forwarded path. String.split drops trailing empty strings, so a trailing slash is not
        // forwarded.
        List<String> paths = Arrays.stream(path.split("/")).toList();
        if (paths.size() < 3) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(null);
        }
        String host = paths.get(2);
        String targetUrl = httpPrefix + host + "/" + String.join("/", paths.subList(3, paths.size())) + (queryString != null ? "?" + queryString : "");
        // Only the ModelScope hub is proxied: the host is taken from the parsed URL, so a user part
        // or a port in the path segment cannot lead elsewhere.
        HttpUrl url = HttpUrl.parse(targetUrl);
        if (url == null || !(url.host().equals("modelscope.cn") || url.host().endsWith(".modelscope.cn"))) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(null);
        }
        RequestBody requestBody = null;
        // Only these three methods carry a body. An empty body is replaced by "{}" as JSON,
        // because OkHttp's Request.Builder.method rejects a null body for POST, PUT and PATCH.
        if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method) || "PATCH".equalsIgnoreCase(method)) {
            byte[] content = request.getInputStream().readAllBytes();
            requestBody = content.length > 0 ? RequestBody.create(content, MediaType.parse(request.getContentType()))
                    : RequestBody.create("{}", MediaType.parse("application/json"));
        }
        Request.Builder requestBuilder = new Request.Builder().url(url).method(method, requestBody);

        Enumeration<String> headerNames = request.getHeaderNames();
        // The Cookie check runs after the request is built but before any header is copied. A
        // blank or absent Cookie returns 401 with the canned JSON and sends nothing upstream.
        if (StringUtils.isBlank(request.getHeader("Cookie"))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(unauthorized);
        }
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            // Host is skipped so that OkHttp sets it from the target URL instead of sending this
            // server's host name.
            if ("host".equalsIgnoreCase(headerName)) {
                continue;
            }
            // getHeader returns only the first value for a name, so a header sent with several
            // values is forwarded with just its first one.
            requestBuilder.addHeader(headerName, request.getHeader(headerName));
        }

        // header() replaces any client-sent Accept-Encoding. Because the value is set explicitly,
        // OkHttp does not decompress transparently, which is why gzip is still handled by hand
        // below.
        requestBuilder.header("Accept-Encoding", "identity");
        HttpHeaders headers = new HttpHeaders();
        String responseBodyStr;
        int statusCode;
        try (Response response = client.newCall(requestBuilder.build()).execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return ResponseEntity.status(HttpStatus.NO_CONTENT).body(null);
            }
            String contentEncoding = response.header("Content-Encoding");
            // A gzip reply is inflated in memory and decoded as UTF-8 whatever charset the
            // upstream declares.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                byte[] compressedData = responseBody.bytes();
                try (
                    GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressedData))) {
                    responseBodyStr = new String(gis.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else {
                responseBodyStr = responseBody.string();
            }
            for(String name: response.headers().names()) {
                // The encoding and length headers are dropped because the body returned is the
                // decoded, and possibly rewritten, string, so the upstream values would no longer
                // match it.
                if ("content-encoding".equalsIgnoreCase(name) || "content-length".equalsIgnoreCase(name)) {
                    continue;
                }
                headers.addAll(name, response.headers(name));
            }
            // The status is read inside the try block because the response is closed when the
            // block ends.
            statusCode = response.code();
        }
        log.debug("responseBody: {}", responseBodyStr);
        // ModelScope responses are unwrapped from the common response envelope
        boolean isModelScopeHost = host.contains("modelscope.cn");
        if (isModelScopeHost) {
            try {
                com.alibaba.muse.common.response.Response commonResponse = JSON.parseObject(responseBodyStr,
                        com.alibaba.muse.common.response.Response.class, JSONReader.Feature.SupportSmartMatch);
                // On /api/v1/muse paths the caller gets only the data field, or the whole envelope
                // when data is null. Other paths get the envelope re-serialised. If parsing fails,
                // the error is logged and the upstream text is returned unchanged.
                if (path.contains("/api/v1/muse")) {
                    Object data = commonResponse.getData();
                    responseBodyStr = JSON.toJSONString(Objects.requireNonNullElse(data, commonResponse));
                } else {
                    responseBodyStr = JSON.toJSONString(commonResponse);
                }
            } catch (Exception e) {
                log.error("parse responseBody error", e);
            }
        }

        // The upstream status code is passed through as-is, including error codes.
        return ResponseEntity.status(statusCode).headers(headers).body(responseBodyStr);
    }
}
