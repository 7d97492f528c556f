/*
 * Declares four separately named Guava caches from Long keys to Long values, all with the same
 * limits, so other beans can inject each one by its bean name and keep independent entries.
 */
package com.alibaba.muse.config;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CacheConfig {

    @Bean(name = "traceCache")
    public Cache<Long, Long> traceCache(){
        // Entries expire 100 * 60 * 60 = 360000 seconds, that is 100 hours, after they are
        // written; once more than 100 entries are held, the cache evicts some even before they
        // expire.
        return CacheBuilder.newBuilder()
                .expireAfterWrite(100 * 60 * 60, TimeUnit.SECONDS)
                .initialCapacity(10)
                .maximumSize(100)
                .build();
    }

    @Bean(name = "taskCache")
    public Cache<Long, Long> taskCache(){
        return CacheBuilder.newBuilder()
                .expireAfterWrite(100 * 60 * 60, TimeUnit.SECONDS)
                .initialCapacity(10)
                .maximumSize(100)
                .build();
    }

    @Bean(name = "downloadCache")
    public Cache<Long, Long> downloadCache(){
        return CacheBuilder.newBuilder()
                .expireAfterWrite(100 * 60 * 60, TimeUnit.SECONDS)
                .initialCapacity(10)
                .maximumSize(100)
                .build();
    }

    @Bean(name = "postProcessFailCache")
    public Cache<Long, Long> postProcessFailCache(){
        return CacheBuilder.newBuilder()
                .expireAfterWrite(100 * 60 * 60, TimeUnit.SECONDS)
                .initialCapacity(10)
                .maximumSize(100)
                .build();
    }



}
