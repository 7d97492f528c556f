/*
 * Static helpers scan a GraphSchemaV2's nodes for variables of chosen value types and build keys
 * of the form nodeId.input.name or nodeId.output.name. Those keys are then looked up in the
 * graph's feed and propagate point maps to pull out model metadata or media values. The MapStruct
 * method turns a view node into a request virtual node.
 */
package com.alibaba.muse.common.helper;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.muse.common.basic.GraphSchemaV2;
import com.alibaba.muse.common.vo.predict.client.RunGraphRequestV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface GraphHelper {
    /**
     * Returns keys only for input variables typed ModelSelectMeta or ModelMeta; output variables
     * are never scanned.
     */
    static @NotNull List<String> getModelVars(GraphSchemaV2 graphSchemaV2) {
        List<String> modelVars = new ArrayList<>();
        
        for (GraphSchemaV2.ViewNode node : graphSchemaV2.getNodes().values()) {
            // 处理输入变量
            for (GraphSchemaV2.ViewNode.Variable variable : node.getInputVars()) {
                String varName = variable.getName();
                String varType = variable.getValueType();
                // For node "n1" and variable "ckpt" the key is "n1.input.ckpt", the form used for
                // the feed point lookups in extractModelMetas.
                String feedPointKey = node.getNodeId() + ".input." + varName;

                if (
                    varType.equals("ModelSelectMeta") ||
                    varType.equals("ModelMeta") 
                ) {
                    modelVars.add(feedPointKey);
                }
            }
        }
        
        return modelVars;
    }

    /**
     * Maps each model input key to its parsed ModelMeta; keys with no value or a non-Map value are
     * left out. Feed points are not null-checked here, so they must exist.
     */
    static @NotNull Map<String, GraphSchemaV2.ModelMeta> extractModelMetas(GraphSchemaV2 graphSchemaV2) {
        Map<String, GraphSchemaV2.ModelMeta> modelMetas = new HashMap<>();
        
        // 获取所有ModelMeta及ModelSelectMeta类型的变量
        List<String> modelVars = getModelVars(graphSchemaV2);
        
        // 提取每个模型变量的值
        for (String feedPointKey : modelVars) {
            Object varValue = graphSchemaV2.getFeedPoints().get(feedPointKey);
            
            // Only map-shaped values are parsed; a string or list value is skipped without notice.
            if (varValue instanceof Map) {
                try {
                    // The map is re-serialized to JSON and parsed as ModelMeta, and
                    // SupportSmartMatch lets keys match fields loosely, for example across case or
                    // underscores.
                    GraphSchemaV2.ModelMeta modelMeta = JSON.parseObject(JSON.toJSONString(varValue), GraphSchemaV2.ModelMeta.class, JSONReader.Feature.SupportSmartMatch);
                    modelMetas.put(feedPointKey, modelMeta);
                } catch (Exception e) {
                    // A parse failure only prints to standard output and drops that key, so one
                    // bad node does not stop the others.
                    System.out.println("modelMeta parse error: " + varValue + e.getMessage());
                }
            }
        }
        
        return modelMetas;
    }

    /**
     * Collects keys for both input and output variables of image, video, mesh or audio types,
     * whether single or list.
     */
    static @NotNull List<String> getMinioHttpVars(GraphSchemaV2 graphSchemaV2) {
        List<String> imageVars = new ArrayList<>();
        
        for (GraphSchemaV2.ViewNode node : graphSchemaV2.getNodes().values()) {
            // 处理输入变量
            for (GraphSchemaV2.ViewNode.Variable variable : node.getInputVars()) {
                String varName = variable.getName();
                String varType = variable.getValueType();
                String feedPointKey = node.getNodeId() + ".input." + varName;

                // The cases fall through, so all eight type names share one add, and a switch on a
                // null valueType throws NullPointerException.
                switch (varType) {
                    case "AnyImage":
                    case "list[AnyImage]":

                    // video
                    case "AnyVideo":
                    case "list[AnyVideo]":

                    // mesh
                    case "AnyMesh":
                    case "list[AnyMesh]":

                    // audio
                    case "AnyAudio":
                    case "list[AnyAudio]":

                        imageVars.add(feedPointKey);
                        break;
                    default:
                        break;
                }
            }
            
            // 处理输出变量
            for (GraphSchemaV2.ViewNode.Variable variable : node.getOutputVars()) {
                String varName = variable.getName();
                String varType = variable.getValueType();
                String feedPointKey = node.getNodeId() + ".output." + varName;

                switch (varType) {
                    case "AnyImage":
                    case "list[AnyImage]":

                    // video
                    case "AnyVideo":
                    case "list[AnyVideo]":

                    // mesh
                    case "AnyMesh":
                    case "list[AnyMesh]":

                    // audio
                    case "AnyAudio":
                    case "list[AnyAudio]":

                        imageVars.add(feedPointKey);
                        break;
                    default:
                        break;
                }
            }
        }
        
        return imageVars;
    }

    /**
     * Returns each media key with its value, taken from the merged feed and propagate points.
     */
    static @NotNull Map<String, Object> extractImages(GraphSchemaV2 graphSchemaV2) {
        Map<String, Object> images = new HashMap<>();
        
        // 获取所有图片、视频、模型网格及音频类型的变量
        List<String> imageVars = getMinioHttpVars(graphSchemaV2);
        
        // 提取每个媒体变量的值
        Map<String, Object> allPoints = new HashMap<>();
        if (graphSchemaV2.getFeedPoints() != null) {
            allPoints.putAll(graphSchemaV2.getFeedPoints());
        }
        if (graphSchemaV2.getPropagatePoints() != null) {
            // Propagate points are added second, so for a key present in both maps the propagate
            // value replaces the feed value.
            allPoints.putAll(graphSchemaV2.getPropagatePoints());
        }
        
        for (String feedPointKey : imageVars) {
            Object varValue = allPoints.get(feedPointKey);
            // Keys with no value are still stored, mapped to null, so every media variable appears
            // in the result.
            images.put(feedPointKey, varValue);
        }

        return images;
    }

    String internalPackageUname = "muse/flowra-nodes";

    GraphHelper INSTANCE = Mappers.getMapper(GraphHelper.class);

    /**
     * GraphHelperImpl implements this by copying node id, node type and input edges.
     */
    RunGraphRequestV2.VirtualNode toRequestVirtualNode(GraphSchemaV2.ViewNode viewNode);

}
