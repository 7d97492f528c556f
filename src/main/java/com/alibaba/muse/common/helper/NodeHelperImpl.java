/*
 * Copies node data from NodeVO or NodeBuildSchema into the NodeDO entity, and from NodeDO back to
 * NodeVO, through each target's builder. Every single-object method returns null for null input.
 * The list fields descriptionImages, inputs, outputs and argsOrder get new ArrayList containers,
 * but their elements stay shared with the source. The list methods pass each element to
 * NodeHelper's mapToDO or mapToVO, which accept only NodeVO and NodeDO, so build schemas convert
 * one at a time but not in a list.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.muse.common.basic.NodeBuildSchema;
import com.alibaba.muse.common.persistence.entity.NodeDO;
import com.alibaba.muse.common.vo.NodeVO;

import java.util.ArrayList;
import java.util.List;

public class NodeHelperImpl implements NodeHelper {

    /**
     * Full copy from NodeVO: id, favorite, packageVersionId, packageName, extraInfo, the group
     * fields and gmtCreate, gmtModified and deleted all pass to the entity.
     */
    @Override
    public NodeDO toDO(NodeVO source) {
        if (source == null) {
            return null;
        }

        NodeDO.NodeDOBuilder nodeDO = NodeDO.builder();

        nodeDO.id(source.getId());
        nodeDO.name(source.getName());
        nodeDO.type(source.getType());
        nodeDO.description(source.getDescription());
        List<String> descriptionImages = source.getDescriptionImages();
        if (descriptionImages != null) {
            nodeDO.descriptionImages(new ArrayList<String>(descriptionImages));
        }
        nodeDO.coverImage(source.getCoverImage());
        // Only the list is new. The VariableSchema objects inside are the same instances as in the
        // VO, so changing one afterwards changes it on both sides.
        List<NodeBuildSchema.VariableSchema> inputs = source.getInputs();
        if (inputs != null) {
            nodeDO.inputs(new ArrayList<NodeBuildSchema.VariableSchema>(inputs));
        }
        List<NodeBuildSchema.VariableSchema> outputs = source.getOutputs();
        if (outputs != null) {
            nodeDO.outputs(new ArrayList<NodeBuildSchema.VariableSchema>(outputs));
        }
        // argsOrder gets its own list with the element order kept, so the entity's argument
        // sequence matches the VO's position by position.
        List<String> argsOrder = source.getArgsOrder();
        if (argsOrder != null) {
            nodeDO.argsOrder(new ArrayList<String>(argsOrder));
        }
        nodeDO.favorite(source.getFavorite());
        nodeDO.packageVersionId(source.getPackageVersionId());
        nodeDO.packageName(source.getPackageName());
        nodeDO.extraInfo(source.getExtraInfo());
        nodeDO.groupId(source.getGroupId());
        nodeDO.groupName(source.getGroupName());
        nodeDO.groupDescription(source.getGroupDescription());
        nodeDO.groupCoverImage(source.getGroupCoverImage());
        nodeDO.gmtCreate(source.getGmtCreate());
        nodeDO.gmtModified(source.getGmtModified());
        nodeDO.deleted(source.getDeleted());

        return nodeDO.build();
    }

    /**
     * Build-schema path: sets only name, type, description, the images, inputs, outputs, argsOrder
     * and the group fields. id, favorite, packageVersionId, packageName, extraInfo, gmtCreate,
     * gmtModified and deleted stay unset on the builder.
     */
    @Override
    public NodeDO toDO(NodeBuildSchema source) {
        if (source == null) {
            return null;
        }

        NodeDO.NodeDOBuilder nodeDO = NodeDO.builder();

        nodeDO.name(source.getName());
        nodeDO.type(source.getType());
        nodeDO.description(source.getDescription());
        List<String> descriptionImages = source.getDescriptionImages();
        if (descriptionImages != null) {
            nodeDO.descriptionImages(new ArrayList<String>(descriptionImages));
        }
        nodeDO.coverImage(source.getCoverImage());
        List<NodeBuildSchema.VariableSchema> inputs = source.getInputs();
        if (inputs != null) {
            nodeDO.inputs(new ArrayList<NodeBuildSchema.VariableSchema>(inputs));
        }
        List<NodeBuildSchema.VariableSchema> outputs = source.getOutputs();
        if (outputs != null) {
            nodeDO.outputs(new ArrayList<NodeBuildSchema.VariableSchema>(outputs));
        }
        List<String> argsOrder = source.getArgsOrder();
        if (argsOrder != null) {
            nodeDO.argsOrder(new ArrayList<String>(argsOrder));
        }
        nodeDO.groupId(source.getGroupId());
        nodeDO.groupName(source.getGroupName());
        nodeDO.groupDescription(source.getGroupDescription());
        nodeDO.groupCoverImage(source.getGroupCoverImage());

        return nodeDO.build();
    }

    @Override
    public NodeVO toVO(NodeDO source) {
        if (source == null) {
            return null;
        }

        NodeVO.NodeVOBuilder nodeVO = NodeVO.builder();

        nodeVO.id(source.getId());
        nodeVO.name(source.getName());
        nodeVO.type(source.getType());
        nodeVO.description(source.getDescription());
        List<String> descriptionImages = source.getDescriptionImages();
        if (descriptionImages != null) {
            nodeVO.descriptionImages(new ArrayList<String>(descriptionImages));
        }
        nodeVO.coverImage(source.getCoverImage());
        List<NodeBuildSchema.VariableSchema> inputs = source.getInputs();
        if (inputs != null) {
            nodeVO.inputs(new ArrayList<NodeBuildSchema.VariableSchema>(inputs));
        }
        List<NodeBuildSchema.VariableSchema> outputs = source.getOutputs();
        if (outputs != null) {
            nodeVO.outputs(new ArrayList<NodeBuildSchema.VariableSchema>(outputs));
        }
        List<String> argsOrder = source.getArgsOrder();
        if (argsOrder != null) {
            nodeVO.argsOrder(new ArrayList<String>(argsOrder));
        }
        nodeVO.favorite(source.getFavorite());
        nodeVO.packageVersionId(source.getPackageVersionId());
        nodeVO.packageName(source.getPackageName());
        nodeVO.extraInfo(source.getExtraInfo());
        nodeVO.groupId(source.getGroupId());
        nodeVO.groupName(source.getGroupName());
        nodeVO.groupDescription(source.getGroupDescription());
        nodeVO.groupCoverImage(source.getGroupCoverImage());
        nodeVO.gmtCreate(source.getGmtCreate());
        nodeVO.gmtModified(source.getGmtModified());
        nodeVO.deleted(source.getDeleted());

        return nodeVO.build();
    }

    /**
     * A null list gives null and an empty list gives an empty list. Each element goes through
     * mapToDO, so a NodeBuildSchema element fails with IllegalArgumentException and a null element
     * with NullPointerException. Either failure ends the whole call without returning a partial
     * list.
     */
    @Override
    public List<NodeDO> toDO(List<?> sourceList) {
        if (sourceList == null) {
            return null;
        }

        List<NodeDO> list = new ArrayList<NodeDO>(sourceList.size());
        for (Object source : sourceList) {
            list.add(mapToDO(source));
        }

        return list;
    }

    /**
     * Same walk for entities through mapToVO. Any element that is not a NodeDO stops the
     * conversion with IllegalArgumentException naming its class.
     */
    @Override
    public List<NodeVO> toVO(List<?> sourceList) {
        if (sourceList == null) {
            return null;
        }

        List<NodeVO> list = new ArrayList<NodeVO>(sourceList.size());
        for (Object source : sourceList) {
            list.add(mapToVO(source));
        }

        return list;
    }
}
