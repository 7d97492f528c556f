/*
 * Standalone code-generation entry point that reads the schema of a SQLite database on the
 * classpath and emits MyBatis-Flex sources for the configured table. main runs four Generator
 * passes over one shared GlobalConfig. Between passes it changes the entity suffix, the entity
 * package and the registered templates, so each pass sees every change made before it. The two
 * createGlobalConfigUseStyle methods build the configuration in two styles, and main uses the
 * second.
 */
package com.alibaba.muse.infra.util;

import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.codegen.Generator;
import com.mybatisflex.codegen.config.ColumnConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.dialect.IDialect;
import com.mybatisflex.codegen.dialect.JdbcTypeMapping;
import com.mybatisflex.codegen.generator.GeneratorFactory;
import com.mybatisflex.codegen.generator.impl.ControllerGenerator;
import com.mybatisflex.codegen.generator.impl.EntityGenerator;
import com.zaxxer.hikari.HikariDataSource;

import java.math.BigInteger;
import java.time.LocalDateTime;
import java.util.Date;

public class Codegen {

    public static void main(String[] args) {
        //配置数据源
        HikariDataSource dataSource = new HikariDataSource();
        IDialect dialect = IDialect.SQLITE;
        // The ":resource:" form opens the database from the classpath, so static/desktop.sqlite
        // must be on it when this runs.
        dataSource.setJdbcUrl("jdbc:sqlite::resource:static/desktop.sqlite");

        // Properties whose column maps to LocalDateTime are generated as Date, and BigInteger ones
        // as Long.
        JdbcTypeMapping.registerMapping(LocalDateTime.class, Date.class);
        JdbcTypeMapping.registerMapping(BigInteger.class, Long.class);

        //创建配置内容，两种风格都可以。
        GlobalConfig globalConfig = createGlobalConfigUseStyle2();

        // DO
        GeneratorFactory.registerGenerator("controller", new ControllerGenerator("/tpl/controller.tpl"));
        // The first pass generates entities with the "DO" suffix together with mapper, repository,
        // repository impl and controller, the controller coming from /tpl/controller.tpl.
        Generator generator = new Generator(dataSource, globalConfig, dialect);
        generator.generate();

        // DTO
        globalConfig.getEntityConfig().setClassSuffix("DTO");
        // A new suffix and package on the shared config turn entity output into DTO classes. The
        // "entity" registration swaps in /tpl/dto.tpl for this pass and later ones.
        globalConfig.setEntityPackage("com.alibaba.muse.common.dto");
        GeneratorFactory.registerGenerator("entity", new EntityGenerator("/tpl/dto.tpl"));
        generator = new Generator(dataSource, globalConfig, dialect);
        generator.generate();

        // VO
        globalConfig.getEntityConfig().setClassSuffix("VO");
        // The same swap again for VO classes from /tpl/vo.tpl. These settings stay in place for
        // the helper pass.
        globalConfig.setEntityPackage("com.alibaba.muse.common.vo");
        GeneratorFactory.registerGenerator("entity", new EntityGenerator("/tpl/vo.tpl"));
        generator = new Generator(dataSource, globalConfig, dialect);
        generator.generate();

        // Helper
        GeneratorFactory.registerGenerator("helper", new HelperGenerator());
        generator = new Generator(dataSource, globalConfig, dialect);
        generator.generate();
    }

    public static GlobalConfig createGlobalConfigUseStyle1() {
        //创建配置内容
        GlobalConfig globalConfig = new GlobalConfig();

        //设置根包
        globalConfig.setBasePackage("com.alibaba.muse");

        //设置表前缀和只生成哪些表
        globalConfig.setTablePrefix("tb_");
        // Sets options directly on GlobalConfig. Only tb_account and tb_account_session are
        // generated, with the "tb_" prefix stripped from generated names.
        globalConfig.setGenerateTable("tb_account", "tb_account_session");

        //设置生成 entity 并启用 Lombok
        globalConfig.setEntityGenerateEnable(true);
        globalConfig.setEntityWithLombok(true);
        globalConfig.setEntityJdkVersion(17);

        //设置生成 mapper
        globalConfig.setMapperGenerateEnable(true);

        //可以单独配置某个列
        ColumnConfig columnConfig = new ColumnConfig();
        // Marks tenant_id in tb_account as a large column and as the version column.
        columnConfig.setColumnName("tenant_id");
        columnConfig.setLarge(true);
        columnConfig.setVersion(true);
        globalConfig.setColumnConfig("tb_account", columnConfig);
        return globalConfig;
    }

    public static GlobalConfig createGlobalConfigUseStyle2() {
        //创建配置内容
        GlobalConfig globalConfig = new GlobalConfig();

        //设置根包
        globalConfig.getPackageConfig().setBasePackage("com.alibaba.muse");

        //设置只生成哪些表
        globalConfig.getStrategyConfig()
                .setGenerateTable("canvas");

        //设置生成 entity 并启用 Lombok
        globalConfig.enableEntity()
                .setClassSuffix("DO")
                .setWithLombok(true)
                .setJdkVersion(17);
        // Each package setter places one kind of output. The suffixes yield names such as
        // CanvasDO, CanvasRepository and CanvasRepositoryImpl for the canvas table.
        globalConfig.setEntityPackage("com.alibaba.muse.common.persistence.entity");

        //设置生成 mapper
        globalConfig.enableMapper();
        globalConfig.setMapperPackage("com.alibaba.muse.common.persistence.mapper");

        globalConfig.enableService()
                .setClassSuffix("Repository");
        globalConfig.setServicePackage("com.alibaba.muse.infra.repository");

        //设置生成 serviceImpl
        globalConfig.enableServiceImpl()
                .setClassSuffix("RepositoryImpl");
        globalConfig.setServiceImplPackage("com.alibaba.muse.infra.repository.impl");

        //设置生成 controller
        globalConfig.enableController().setRequestMappingPrefix("/api");
        globalConfig.setControllerPackage("com.alibaba.muse.adapter.controller");

        //可以单独配置某个列
        ColumnConfig columnConfig = new ColumnConfig();
        // Column configs set on the strategy apply to a column of that name in any generated
        // table. id becomes an auto-increment Long primary key, and gmt_create and gmt_modified
        // become Date properties.
        columnConfig.setColumnName("id");
        columnConfig.setPrimaryKey(true);
        columnConfig.setKeyType(KeyType.Auto);
        columnConfig.setPropertyType(Long.class.getName());
        globalConfig.getStrategyConfig().setColumnConfig(columnConfig);

        ColumnConfig gmtCreateConfig = new ColumnConfig();
        gmtCreateConfig.setColumnName("gmt_create");
        gmtCreateConfig.setPropertyType(Date.class.getName());
        globalConfig.getStrategyConfig().setColumnConfig(gmtCreateConfig);

        ColumnConfig gmtModifiedConfig = new ColumnConfig();
        gmtModifiedConfig.setColumnName("gmt_modified");
        gmtModifiedConfig.setPropertyType(Date.class.getName());
        globalConfig.getStrategyConfig().setColumnConfig(gmtModifiedConfig);

        return globalConfig;
    }
}
