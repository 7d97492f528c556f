package com.alibaba.muse.common.vo;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ModelVO implements Serializable {

    /**
     * Raise this when a field change breaks existing serialized copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * AI 模型 ID
     */
    private Long id;

    /**
     * AI 模型名称
     */
    private String name;

    /**
     * AI 模型的自定义用户名称
     */
    private String uname;

    /**
     * AI 模型类型
     */
    private ModelType type;

    /**
     * AI 模型描述
     */
    private String description;

    /**
     * Stable Diffusion 版本
     */
    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * 模型版本数量
     */
    private Long versionCount;

    /**
     * AI 模型作者
     */
    private String author;

    /**
     * AI 模型来源于哪个模型
     */
    private Long originId;

    /**
     * AI 模型所有者的用户名称
     */
    private String originOwnerName;

    /**
     * AI 模型所有者的组织名称
     */
    private String originOrganizationName;

    /**
     * AI 模型上次更新时间
     */
    private Long originGmtModified;

    /**
     * 创建时间
     */
    private Date gmtCreate;

    /**
     * 修改时间
     */
    private Date gmtModified;

    /**
     * 删除标记
     */
    private Integer deleted;

    /**
     * 版本列表
     */
    private List<ModelVersionVO> versions;

}
