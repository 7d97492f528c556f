/*
 * Maps one predict_record row through MyBatis-Flex, with Lombok generating accessors, both
 * constructors and a builder. The no-arg constructor lets the mapper create instances, while the
 * builder relies on the all-args one. Both timestamps are converted by SqliteDateTypeHandler
 * instead of the default Date mapping.
 */
package com.alibaba.muse.common.persistence.entity;

import com.alibaba.muse.infra.util.SqliteDateTypeHandler;
import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * mapper 实体类
 * </p>
 */
@Data
@Table("predict_record")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PredictRecordDO implements Serializable {

    /**
     * Pinned so Java serialization does not derive a version from the class layout.
     */
    private static final long serialVersionUID = 1L;

    /**
     * KeyType.Auto leaves the key to the database, so leave id null when inserting.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;

    /**
     * 预测模式
     */
    private String predictMode;

    /**
     * 预测请求详情
     */
    private String predictRequest;

    /**
     * 状态
     */
    private String predictStatus;

    /**
     * gmt_create
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtCreate;

    /**
     * gmt_modified
     */
    @Column(typeHandler = SqliteDateTypeHandler.class)
    private Date gmtModified;

    /**
     * deleted
     */
    private Integer deleted;

}
