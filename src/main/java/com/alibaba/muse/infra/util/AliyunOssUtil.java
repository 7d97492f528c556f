/*
 * Copies an image from the local MinIO store into Aliyun OSS. uploadToOss asks MuseHttpClient for
 * temporary upload credentials and a target path, checks the source URL, streams the source into
 * the bucket and returns the object's URL. applyOssClient builds a V4-signed client from those
 * short-lived credentials, using the endpoint template that Spring sets through the instance
 * setter.
 */
package com.alibaba.muse.infra.util;

import com.alibaba.muse.common.vo.modelscope.ModelScopeMuseOssResponse;
import com.alibaba.muse.infra.client.modelscope.MuseHttpClient;
import com.alibaba.muse.infra.util.component.MinioUtil;
import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.common.auth.CredentialsProvider;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.common.comm.SignVersion;
import com.aliyun.oss.model.PutObjectRequest;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AliyunOssUtil {

    @Autowired
    MuseHttpClient museHttpClient;

    @Autowired
    MinioUtil minioUtil;

    /**
     * OSS endpoint (setting oss.endpoint), {@code %s} standing for the credential's region.
     */
    private static String endpoint;

    /**
     * The static field is filled through an instance setter so that the static applyOssClient can
     * read it. Until Spring has created this bean, endpoint is still null.
     */
    @Value("${oss.endpoint:https://%s.aliyuncs.com}")
    public void setEndpoint(String endpoint) {
        AliyunOssUtil.endpoint = endpoint;
    }

    @SneakyThrows
    public static OSS applyOssClient(ModelScopeMuseOssResponse.OssCredentialDto credential) {
        String ak = credential.getAccessKeyId();
        String sk = credential.getAccessKeySecret();
        String stsToken = credential.getStsToken();

        CredentialsProvider credentialsProvider = new DefaultCredentialProvider(ak, sk, stsToken);
        ClientBuilderConfiguration clientBuilderConfiguration = new ClientBuilderConfiguration();
        clientBuilderConfiguration.setSignatureVersion(SignVersion.V4);
        return OSSClientBuilder.create()
                .endpoint(endpoint.formatted(credential.getRegion()))
                .credentialsProvider(credentialsProvider)
                .clientConfiguration(clientBuilderConfiguration)
                .region(credential.getRegion().replace("oss-", ""))
                .build();
    }



    @SneakyThrows
    public String uploadToOss(String url, String cookie) {

        // Only the extension of the last path segment is kept, and the name is replaced by the
        // current millisecond count. So ".../a/photo.png" is stored as "<millis>.png", and
        // "a.b.png" keeps "png". A name with no dot, such as "photo", is rejected.
        List<String> splitNames = Arrays.stream(url.split("/")).toList();
        String fileName = splitNames.get(splitNames.size() - 1);
        String[] splitName = fileName.split("\\.");
        if(splitName.length < 2){
            throw new RuntimeException("文件名不合法");
        }
        String newFileName = System.currentTimeMillis() + "." + splitName[splitName.length - 1];
        ModelScopeMuseOssResponse.OssCredentialDto credential = museHttpClient.getTempCred(cookie, "img",newFileName).getRealData();
        String objectKey = credential.getFilePath();
        URL sourceUrl = new URL(url);
        String protocol = sourceUrl.getProtocol();
        // Only objects of the local MinIO store are read, never another host.
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)
                || !url.startsWith(minioUtil.getMinioHost() + "/")) {
            throw new RuntimeException("链接不合法");
        }
        OSS client = applyOssClient(credential);
        // The source is streamed into the put request with no local copy. The finally block shuts
        // the client down whether or not the put succeeds.
        try (InputStream inputStream = sourceUrl.openStream()) {
            PutObjectRequest putObjectRequest = new PutObjectRequest(
                    credential.getBucket(), objectKey, inputStream);
            client.putObject(putObjectRequest);
        } finally {
            client.shutdown();
        }

        // The returned link is built from bucket and region, not from the endpoint setting, with
        // the object key resolved against it.
        String baseUrl="https://%s.%s.aliyuncs.com".formatted(credential.getBucket(),credential.getRegion());
        URI uri = new URI(baseUrl).resolve(objectKey);
        return uri.toASCIIString();
    }
}
