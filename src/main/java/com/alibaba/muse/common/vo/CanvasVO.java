/*
 * Serializable view object for one canvas, carrying its identity, descriptive text, graph schema,
 * cover image, timestamps and deletion flag; Lombok generates accessors, a builder and both
 * constructors.
 */
package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.basic.GraphSchemaV2;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 画布VO类
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CanvasVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String description;

    /**
     * 关联的工作流版本ID
     */
    private Long relatedWorkflowVersionId;

    /**
     * The graph is held as a structured GraphSchemaV2 object, not as raw text.
     */
    private GraphSchemaV2 graphSchema;

    private String coverImage;

    private Date gmtCreate;

    private Date gmtModified;

    /**
     * Deletion marker kept as an Integer, not a boolean.
     */
    private Integer deleted;

    /**
     * 打开画布时附带的信息（需下载的资源、可升级的节点包等），不落库
     */
    private Map<String, Object> extraInfo;
}
