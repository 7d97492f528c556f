/*
 * Holds the paths, ports and keys for the Python predict server, aria2c and MinIO, and builds the
 * ProcessBuilder that launches each one. When the context is initialized, three settings are
 * copied into system properties. Then afterPropertiesSet resolves "auto" binaries for the current
 * OS, makes the configured paths absolute, and creates the resource directories and the aria2c
 * session files. The builders read those resolved paths, so they depend on that step having run.
 * Each builder rotates its log under localResourcePath/log once it reaches logSize bytes, then
 * appends the process's merged output to it.
 */
package com.alibaba.muse.infra.util.component;

import com.alibaba.muse.infra.util.PlatformUtil;
import com.alibaba.muse.infra.util.PrefixUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class SpringConfigUtil implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    private static final Logger log = LoggerFactory.getLogger(SpringConfigUtil.class);


    /**
     * Limit in bytes, compared with Files.size of each log before a process is built.
     */
    @Value("${log.size}")
    Long logSize;
    /**
     * Made absolute at startup. The log and download directories and any auto-detected binaries
     * are resolved under it.
     */
    @Value("${resource.local.path}")
    String localResourcePath;
    @Value("${aria2c.path}")
    String aria2cPath;
    @Value("${aria2c.conf.path}")
    String aria2cConfPath;
    @Value("${aria2c.log.path}")
    String aria2cLogPath;
    @Value("${aria2c.input-file.path}")
    String aria2cInputFilePath;
    @Value("${aria2c.save-session.path}")
    String aria2cSaveSessionPath;
    /**
     * Read from the same property as DownloadUtil's port, so aria2c listens on the port the RPC
     * client calls.
     */
    @Value("${aria2c.port}")
    String aria2cPort;
    @Value("${minio.path}")
    String minioPath;
    @Value("${minio.host}")
    String minioHost;

    /**
     * Used after a colon both in MinIO's --address and in OSS_ENDPOINT, so it holds the port part
     * of the API address.
     */
    @Value("${minio.address}")
    String minioAddress;
    @Value("${minio.console.address}")
    String minioConsoleAddress;
    @Value("${minio.data.path}")
    String minioDataPath;
    /**
     * Given to MinIO as its root user and password, and to the predict server as its OSS
     * credentials, so both sides share one pair.
     */
    @Value("${minio.accessKey}")
    String minioAccessKey;
    @Value("${minio.secretKey}")
    String minioSecretKey;

    @Value("${python.path}")
    String pythonPath;
    @Value("${python.lib.path}")
    String pythonLibPath;
    @Value("${python.script.path}")
    String pythonScriptPath;
    @Value("${predict.server.port}")
    Integer predictPort;
    @Value("${mock.server.port}")
    Integer mockPort;
    @Value("${muse.task.max.fail}")
    Integer maxFailCount;

    @Value("${modelscope.http.url}")
    String museHttpClientUrl;

    public Boolean isMockPredict() {
        // Objects.equals also returns true when both ports are null.
        return Objects.equals(predictPort, mockPort);
    }

    public String getPythonPathByVersion(String pythonVersion) {
        return pythonPath;
    }

    public ProcessBuilder getPredictProcessBuilder() {
        ProcessBuilder processBuilder = new ProcessBuilder(pythonPath,
                "flowra/api/server.py",
                "--port", predictPort.toString());
        processBuilder.directory(new File(pythonScriptPath));
        Map<String, String> env = processBuilder.environment();
        // Windows joins PYTHONPATH entries with ";" and other systems with ":". The extra
        // variables on Windows make the child Python use UTF-8.
        if (PlatformUtil.getPlatformInfo().equals(PlatformUtil.Win_x64)){
            env.put("PYTHONPATH", pythonLibPath + ";" + pythonScriptPath);
            env.put("PYTHONIOENCODING", "utf-8");
            env.put("PYTHONUTF8", "1");
            env.put("LANG", "zh_CN.UTF-8");
            env.put("LC_ALL", "zh_CN.UTF-8");
        } else {
            env.put("PYTHONPATH", pythonLibPath + ":" + pythonScriptPath);
        }

        // 设置 SSL 证书路径
        List<String> paths = List.of(pythonLibPath.split(File.pathSeparator));
        for (String path : paths) {
            Path sslCertFile = Path.of(path, "certifi", "cacert.pem").toAbsolutePath();
            if (Files.exists(sslCertFile)) {
                env.put("SSL_CERT_FILE", sslCertFile.toString());
                env.put("REQUESTS_CA_BUNDLE", sslCertFile.toString());
                break; // 使用第一个找到的证书文件
            }
        }
        // Uses the same MinIO port and keys that getMinioProcessBuilder passes to MinIO.
        env.put("OSS_BACKEND", "minio");
        env.put("OSS_ENDPOINT", minioHost + ":" + minioAddress);
        env.put("OSS_ACCESS_KEY", minioAccessKey);
        env.put("OSS_ACCESS_KEY_SECRET", minioSecretKey);
        env.put("OSS_BUCKET_NAME", MinioUtil.backendBucket);
        env.put("FLOWRA_WORKSPACE_PATH", localResourcePath);
        env.put("DIFFSYNTH_CACHE", Path.of(localResourcePath, "model").toString());
        env.put("DIFFSYNTH_FILELOCK_DIR", Path.of(localResourcePath, "model", ".filelock").toString());
        // At most one old copy is kept. For example, with logSize 1000 and a 1500-byte
        // predict.log, the file becomes predict.log.1 (replacing any earlier copy) and output
        // starts a new predict.log. If the size check or the move fails, the error is only logged
        // and output is appended to the old file.
        File logFile = new File(Path.of(localResourcePath, "log", "predict.log").toAbsolutePath().toString());
        if (logFile.exists()){
            try {
                Long fileSize = Files.size(logFile.toPath());
                if (fileSize >= logSize){
                    Files.move(logFile.toPath(), logFile.toPath().resolveSibling("predict.log.1"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                log.error("move predict.log error", e);
            }
        }
        processBuilder.redirectErrorStream(true);
        // appendTo creates the log file if it is absent; otherwise it writes to the end of the
        // file.
        processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
        // Only the command and PYTHONPATH are logged, not the other environment entries.
        log.info(processBuilder.command().stream().reduce((a, b) -> a + " " + b).orElse(""));
        log.info("env path is " + env.get("PYTHONPATH"));
        return processBuilder;
    }


    public ProcessBuilder getAria2cProcessBuilder() throws IOException {
        // Sets the execute bit so a bundled binary can be launched.
        new File(aria2cPath).setExecutable(true);
        File logFile = new File(Path.of(localResourcePath, "log", "download.log").toAbsolutePath().toString());
        if (logFile.exists()){
            try {
                Long fileSize = Files.size(logFile.toPath());
                if (fileSize >= logSize){
                    Files.move(logFile.toPath(), logFile.toPath().resolveSibling("download.log.1"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                log.error("move download.log error", e);
            }
        }
        // aria2c loads downloads from --input-file at start and writes unfinished ones to
        // --save-session. The option "-l -" sends its log to stdout, which ends up in
        // download.log. --rpc-listen-all=false keeps RPC on the local interface.
        ProcessBuilder processBuilder = new ProcessBuilder(
                aria2cPath,
                "--input-file", aria2cInputFilePath, "--save-session", aria2cSaveSessionPath,
                "--dir", Path.of(localResourcePath, "download").toAbsolutePath().toString(),
                "-l", "-",
                "--log-level", "error",
                "--console-log-level", "error",
                "--allow-overwrite",
                "--human-readable=false",
                "--force-save=false", "--enable-rpc", "--rpc-allow-origin-all", "--rpc-listen-all=false",
                "--rpc-listen-port", aria2cPort);
        log.info(processBuilder.command().stream().reduce((a, b) -> a + " " + b).orElse(""));
        processBuilder.directory(new File(localResourcePath));
        processBuilder.redirectErrorStream(true);
        processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
        return processBuilder;
    }


    public ProcessBuilder getMinioProcessBuilder() {
        new File(minioPath).setExecutable(true);
        // A leading ":" with no host makes MinIO listen on that port on all interfaces, for both
        // the API and the console.
        ProcessBuilder processBuilder = new ProcessBuilder(
                minioPath, "server", minioDataPath,
                "--address", ":" + minioAddress,
                "--console-address", ":" + minioConsoleAddress);
        Map<String, String> env = processBuilder.environment();
        env.put("MINIO_ROOT_USER", minioAccessKey);
        env.put("MINIO_ROOT_PASSWORD", minioSecretKey);
        env.put("MINIO_API_CORS_ALLOW_ORIGIN", "*");
        File logFile = new File(Path.of(localResourcePath, "log", "minio.log").toAbsolutePath().toString());
        if (logFile.exists()){
            try {
                Long fileSize = Files.size(logFile.toPath());
                if (fileSize >= logSize){
                    Files.move(logFile.toPath(), logFile.toPath().resolveSibling("minio.log.1"),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                log.error("move mino.log error", e);
            }
        }
        processBuilder.directory(new File(localResourcePath));
        processBuilder.redirectErrorStream(true);
        processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
        log.info(processBuilder.command().stream().reduce((a, b) -> a + " " + b).orElse(""));
        return processBuilder;
    }


    private String getAbsPath(String originalPath) {
        // Relative paths resolve against the JVM's working directory, so "data" under /app becomes
        // "/app/data".
        return Path.of(originalPath).toAbsolutePath().toString();
    }

    /**
     * Runs before any bean is built, as META-INF/spring.factories names this class:
     * MusePathTypeHandler and MuseUrlTypeHandler read these settings as system properties when
     * they are built.
     */
    @Override
    public void initialize(ConfigurableApplicationContext context) {
        Environment env = context.getEnvironment();
        // getRequiredProperty throws when a key is missing, which stops the context from starting.
        System.setProperty("muse.resource.local.path", env.getRequiredProperty("resource.local.path"));
        System.setProperty("muse.minio.host", env.getRequiredProperty("minio.host"));
        System.setProperty("muse.minio.address", env.getRequiredProperty("minio.address"));
    }

    @PostConstruct
    public void afterPropertiesSet() throws Exception {
        // Made absolute first because the auto-detected binary paths below are built by appending
        // to it.
        localResourcePath = getAbsPath(localResourcePath);

        // auto detect
        if ("auto".equalsIgnoreCase(aria2cPath)) {
            // For example, os.name "Mac OS X" with os.arch "aarch64" picks the arm build. An OS
            // name containing none of Mac, Linux or Windows throws and fails startup.
            String systemName = System.getProperty("os.name");
            String systemArch = System.getProperty("os.arch");
            log.info("system name: " + systemName + ", system arch: " + systemArch);
            if (systemName.contains("Mac")) {
                if (systemArch.contains("aarch64")) {
                    aria2cPath = localResourcePath + "/binary/aria2c-mac-arm";
                } else {
                    aria2cPath = localResourcePath + "/binary/aria2c-mac-intel";
                }
            } else if (systemName.contains("Linux")) {
                aria2cPath = localResourcePath + "/binary/aria2c-linux";
            } else if (systemName.contains("Windows")) {
                aria2cPath = localResourcePath + "/binary/aria2c-win.exe";
            } else {
                throw new RuntimeException("unsupported system");
            }
            log.info("auto detect aria2c path: " + aria2cPath);
        }
        if ("auto".equalsIgnoreCase(minioPath)) {
            String systemName = System.getProperty("os.name");
            String systemArch = System.getProperty("os.arch");
            log.info("system name: " + systemName + ", system arch: " + systemArch);
            if (systemName.contains("Mac")) {
                if (systemArch.contains("aarch64")) {
                    minioPath = localResourcePath + "/binary/minio-mac-arm64";
                } else {
                    minioPath = localResourcePath + "/binary/minio-mac-intel";
                }
            } else if (systemName.contains("Linux")) {
                minioPath = localResourcePath + "/binary/minio-linux";
            } else if (systemName.contains("Windows")) {
                minioPath = localResourcePath + "/binary/minio-win.exe";
            } else {
                throw new RuntimeException("unsupported system");
            }
            log.info("auto detect minioPath: " + minioPath);
        }
        // This runs after auto-detection, so detected and configured paths both end up absolute.
        minioPath = getAbsPath(minioPath);
        minioDataPath = getAbsPath(minioDataPath);

        aria2cPath = getAbsPath(aria2cPath);
        aria2cConfPath = getAbsPath(aria2cConfPath);
        aria2cLogPath = getAbsPath(aria2cLogPath);
        aria2cInputFilePath = getAbsPath(aria2cInputFilePath);
        aria2cSaveSessionPath = getAbsPath(aria2cSaveSessionPath);

        pythonPath = getAbsPath(pythonPath);
        // If Path.of rejects the value, it is kept as configured and is still split on
        // File.pathSeparator when the predict process is built.
        try {
            pythonLibPath = getAbsPath(pythonLibPath);
        } catch (Exception e) {
            log.info("not standard path, skip replace");
        }
        pythonScriptPath = getAbsPath(pythonScriptPath);

        // 确保 PrefixUtil 中的各目录存在
        Field[] fields = PrefixUtil.class.getDeclaredFields();
        for (Field field : fields) {
            String value = (String) field.get(null);
            File dirFile = new File(Path.of(localResourcePath, value).toAbsolutePath().toString());
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        // createFile needs the parent directory to exist, and leaves an empty file so that aria2c
        // finds both paths when it first starts.
        if (Files.notExists(Path.of(aria2cInputFilePath))) {
            Files.createFile(Path.of(aria2cInputFilePath));
        }
        if (Files.notExists(Path.of(aria2cSaveSessionPath))) {
            Files.createFile(Path.of(aria2cSaveSessionPath));
        }

    }

    public Long getLogSize() {
        return logSize;
    }

    /**
     * The path is absolute once afterPropertiesSet has run.
     */
    public String getLocalResourcePath() {
        return localResourcePath;
    }

    public Integer getMaxFailCount() {
        return maxFailCount;
    }

    public String getMuseHttpClientUrl() {
        return museHttpClientUrl;
    }
}
