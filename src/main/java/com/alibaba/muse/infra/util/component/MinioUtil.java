package com.alibaba.muse.infra.util.component;

import io.minio.BucketExistsArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.SetBucketPolicyArgs;
import io.minio.errors.MinioException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Client of the local MinIO server. Objects of its buckets are read by plain URL
 * (getMinioHost()/bucket/object), so the buckets allow anonymous reads.
 */
@Component
public class MinioUtil {
    private static final Logger log = LoggerFactory.getLogger(MinioUtil.class);

    /**
     * Bucket of the images stored from downloads.
     */
    private static final String LOCAL_BUCKET = "local";

    /**
     * Bucket the predict server writes its outputs to, handed over as OSS_BUCKET_NAME.
     */
    public static String backendBucket = "backend";

    private static final String PUBLIC_READ_POLICY = "{\"Version\":\"2012-10-17\",\"Statement\":[{\"Effect\":\"Allow\","
            + "\"Principal\":{\"AWS\":[\"*\"]},\"Action\":[\"s3:GetObject\"],\"Resource\":[\"arn:aws:s3:::%s/*\"]}]}";

    @Value("${minio.host}")
    String minioHost;
    @Value("${minio.address}")
    String minioAddress;
    @Value("${minio.accessKey}")
    String minioAccessKey;
    @Value("${minio.secretKey}")
    String minioSecretKey;

    MinioClient minioClient;

    @PostConstruct
    public void init() {
        // A fixed region spares the client a location request per bucket.
        minioClient = MinioClient.builder()
                .endpoint(getMinioHost())
                .credentials(minioAccessKey, minioSecretKey)
                .region("us-east-1")
                .build();
    }

    /**
     * Creates the missing buckets and gives each the anonymous read policy.
     */
    public void buildBuckets() throws IOException {
        try {
            for (String bucket : List.of(LOCAL_BUCKET, backendBucket)) {
                if (!minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build())) {
                    minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucket).build());
                    log.info("minio bucket {} created", bucket);
                }
                minioClient.setBucketPolicy(SetBucketPolicyArgs.builder()
                        .bucket(bucket)
                        .config(String.format(PUBLIC_READ_POLICY, bucket))
                        .build());
            }
        } catch (MinioException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public MinioClient getMinioClient() {
        return minioClient;
    }

    /**
     * Base of the stored object URLs, e.g. http://127.0.0.1:9000.
     */
    public String getMinioHost() {
        return "http://" + minioHost + ":" + minioAddress;
    }
}
