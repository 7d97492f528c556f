/*
 * Serializable option describing a selectable model and its versions; Lombok supplies accessors, a
 * builder and both constructors.
 */
package com.alibaba.muse.common.vo.model;

import com.alibaba.muse.common.enums.ModelType;
import com.alibaba.muse.common.enums.StableDiffusionVersion;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ModelSelectVO implements Serializable {

    /**
     * A fixed serial version keeps serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private Long originId;

    private String modelName;

    private ModelType modelType;

    private StableDiffusionVersion stableDiffusionVersion;

    /**
     * Under Java serialization, each element must also be serializable for the whole object to
     * serialize.
     */
    private List<ModelVersionSelectVO> versions;
}
