package com.alibaba.muse;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.muse.infra.util.InitializeDatabase;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Starts the program as MuseDesktopApplication.main does, on a fresh database and resource folder,
 * on free ports, with the hub replacement beside it. Every test class that extends it shares one
 * context, so aria2, the MinIO replacement and the predict stand-in are started once, by the
 * program's own jobs.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
public abstract class MuseTestBase {

    static {
        // read once, at the JVM's first name lookup: the proxy's hub host resolves to this machine
        try {
            Path hosts = Files.createTempFile("hosts", "");
            Files.writeString(hosts, "127.0.0.1 localhost www.modelscope.cn " + Files.readString(
                    Path.of("/proc/sys/kernel/hostname")).trim() + "\n");
            System.setProperty("jdk.net.hosts.file", hosts.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static final Path WORK;

    protected static final Path HUB_DATA;

    protected static final int SERVER_PORT = freePort();

    protected static final int HUB_PORT = freePort();

    private static final int ARIA2_PORT = freePort();

    private static final int MINIO_PORT = freePort();

    private static final int MINIO_CONSOLE_PORT = freePort();

    private static final int PREDICT_PORT = freePort();

    static {
        try {
            WORK = Files.createTempDirectory("muse-test");
            HUB_DATA = Files.createDirectories(WORK.resolve("hub"));
            InitializeDatabase.execSql(WORK.resolve("desktop.sqlite").toString(), "/sql/update.sql");
            Process hub = new ProcessBuilder("python3", "stubs/hub/server.py", "--port", String.valueOf(HUB_PORT),
                    "--data", HUB_DATA.toString())
                    .redirectErrorStream(true)
                    .redirectOutput(WORK.resolve("hub.log").toFile())
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(hub::destroy));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> SERVER_PORT);
        registry.add("resource.local.path", () -> WORK.resolve("res").toString());
        registry.add("aria2c.port", () -> ARIA2_PORT);
        registry.add("minio.address", () -> MINIO_PORT);
        registry.add("minio.console.address", () -> MINIO_CONSOLE_PORT);
        registry.add("predict.server.port", () -> PREDICT_PORT);
        registry.add("modelscope.http.url", () -> "http://127.0.0.1:" + HUB_PORT);
        registry.add("oss.endpoint", () -> "http://127.0.0.1:" + HUB_PORT);
    }

    /**
     * Performs the request, which must answer 200, and reads its body as JSON.
     */
    protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(text(request));
    }

    protected JSONObject call(MockHttpServletRequestBuilder request, Object body) throws Exception {
        return JSON.parseObject(text(request, body));
    }

    /**
     * Sends the body as JSON; a string is taken as JSON text already.
     */
    protected String text(MockHttpServletRequestBuilder request, Object body) throws Exception {
        return text(request.contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String json ? json : JSON.toJSONString(body)));
    }

    protected String text(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Waits up to the given seconds for the condition, polling every 200 ms.
     */
    protected static boolean await(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(200);
        }
        return condition.getAsBoolean();
    }

    /**
     * Writes a file of the hub replacement's data folder.
     */
    protected static File hubFile(String path, String content) throws IOException {
        Path file = HUB_DATA.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content).toFile();
    }

    /**
     * Writes a zip of the given entry names and texts, such as a .nodebin.
     */
    protected static Path zip(Path file, String... namesAndTexts) throws IOException {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /**
     * The answer is the error envelope of GlobalExceptionHandler or of a refused import or export.
     */
    protected static void assertError(int code, String message, JSONObject response) {
        assertEquals(code, response.getIntValue("code"), response.getString("message"));
        assertTrue(response.getString("message").contains(message), response.getString("message"));
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
