package com.alibaba.muse.proxy;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.MuseTestBase;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The proxy forwards a request with its Cookie to the hub's host named in the path and answers with
 * the host's reply, its envelope unwrapped; other hosts are refused.
 */
class ProxyTest extends MuseTestBase {

    /**
     * A name of the hub's domain. MuseTestBase gives the JDK a hosts file (jdk.net.hosts.file)
     * that resolves it to this machine: the property is read once, at the first name lookup, so a
     * test class's own static block comes too late.
     */
    private static final String HUB_HOST = "www.modelscope.cn";

    @Test
    void forwardsMethodPathQueryBodyAndCookieAndAnswersWithTheReply() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = JSON.toJSONBytes(Map.of("Code", 200, "Data", Map.of("method", exchange.getRequestMethod(),
                    "uri", exchange.getRequestURI().toString(), "cookie", exchange.getRequestHeaders().getFirst("Cookie"),
                    "encoding", exchange.getRequestHeaders().get("Accept-Encoding"),
                    "body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            exchange.getResponseHeaders().add("X-Echo", "yes");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            String target = "/proxyHttp/" + HUB_HOST + ":" + echo.getAddress().getPort() + "/a/b";
            mvc.perform(post(target).queryParam("q", "1").header("Cookie", "session=s1")
                            .contentType("application/json").content("{\"x\":1}"))
                    .andExpect(status().isCreated())
                    .andExpect(header().string("X-Echo", "yes"))
                    .andExpect(jsonPath("$.data.method").value("POST"))
                    .andExpect(jsonPath("$.data.uri").value("/a/b?q=1"))
                    .andExpect(jsonPath("$.data.cookie").value("session=s1"))
                    .andExpect(jsonPath("$.data.body").value("{\"x\":1}"));
            mvc.perform(get(target))
                    .andExpect(status().isUnauthorized())
                    .andExpect(jsonPath("$.code").value(10010101003L));
            // a PATCH carries its body too, and only an unencoded reply is asked for
            mvc.perform(patch(target).header("Cookie", "session=s1").header("Accept-Encoding", "gzip, br")
                            .contentType("application/json").content("{\"x\":2}"))
                    .andExpect(status().isCreated())
                    .andExpect(jsonPath("$.data.method").value("PATCH"))
                    .andExpect(jsonPath("$.data.body").value("{\"x\":2}"))
                    .andExpect(jsonPath("$.data.encoding").value(contains("identity")));
            // a host other than the hub's is not reached
            mvc.perform(get("/proxyHttp/127.0.0.1:" + echo.getAddress().getPort() + "/a/b").header("Cookie", "session=s1"))
                    .andExpect(status().isForbidden());
        } finally {
            echo.stop(0);
        }
    }

    @Test
    void theHubsRepliesAreUnwrappedFromTheirEnvelope() throws Exception {
        hubFile("api/v1/muse/shop/node_package/detail/9901.json", "{\"id\":9901,\"uname\":\"proxy/pkg\"}");
        String hub = "/proxyHttp/" + HUB_HOST + ":" + HUB_PORT;

        // the shop's answers lose the hub envelope and keep the shop's own
        String shop = mvc.perform(get(hub + "/api/v1/muse/shop/node_package/detail").queryParam("nodePackageId", "9901")
                        .header("Cookie", "session=s1"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        JSONObject shopReply = JSON.parseObject(shop);
        assertEquals(0, shopReply.getIntValue("code"));
        assertEquals("proxy/pkg", shopReply.getJSONObject("data").getString("uname"));

        // the hub's own answers come back in the common response form
        mvc.perform(get(hub + "/api/v1/organizations/isOrg/proxy").header("Cookie", "session=s1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.IsOrg").value(false))
                .andExpect(content().string(not(containsString("RequestId"))));
    }
}
