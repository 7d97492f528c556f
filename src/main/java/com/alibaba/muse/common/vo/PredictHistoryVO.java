/*
 * Serializable value object for one prediction history record, linked to its task through
 * predictTaskId and holding mode, image path, image context, timestamps and a deleted flag; Lombok
 * supplies accessors, builder and constructors.
 */
package com.alibaba.muse.common.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PredictHistoryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long predictTaskId;

    private String predictMode;

    private String imagePath;

    private String imageContext;

    private Date gmtCreate;

    private Date gmtModified;

    private Integer deleted;

}
