/*
 * Starts the Spring Boot application with Feign clients and mapper scanning enabled. When a
 * command-line argument is given, InitializeDatabase first runs the bundled update SQL script with
 * the first argument, before the Spring context starts.
 */
package com.alibaba.muse;

import com.alibaba.muse.infra.util.InitializeDatabase;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

@SpringBootApplication
@EnableFeignClients
@MapperScan("com.alibaba.muse.common.persistence.mapper")
public class MuseDesktopApplication {

    public static void main(String[] args) {
        if (args.length > 0) {
            InitializeDatabase.execSql(args[0], "/sql/update.sql");
        }
        SpringApplication.run(MuseDesktopApplication.class, args);
    }

}
