/*
 * Turns a professional-mode image prediction request into one saved prediction record plus one
 * queued task per requested image. generateModelContext first loads every referenced model version
 * and sorts it by model type. convertSubmitRequest then builds one shared ModelPredictRequest from
 * the request and that context. Finally a loop gives each task its own id and seed through
 * generateRequest before saving it. All model, image and ControlNet lookups run before the first
 * save, so a failed lookup aborts without writing a record.
 */
package com.alibaba.muse.app.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.muse.app.service.PredictRecordService;
import com.alibaba.muse.common.annotation.EnableParameters;
import com.alibaba.muse.common.annotation.ParameterValue;
import com.alibaba.muse.common.enums.PredictMode;
import com.alibaba.muse.common.enums.PredictStatus;
import com.alibaba.muse.common.exception.ImgException;
import com.alibaba.muse.common.exception.ModelException;
import com.alibaba.muse.common.exception.ModelVersionException;
import com.alibaba.muse.common.persistence.entity.ImageMediaDO;
import com.alibaba.muse.common.persistence.entity.ModelDO;
import com.alibaba.muse.common.persistence.entity.ModelVersionDO;
import com.alibaba.muse.common.persistence.entity.PredictRecordDO;
import com.alibaba.muse.common.persistence.entity.PredictTaskDO;
import com.alibaba.muse.common.vo.predict.record.ADetailerArgs;
import com.alibaba.muse.common.vo.predict.record.ADetailerFrontArgs;
import com.alibaba.muse.common.vo.predict.record.BaseModelArgs;
import com.alibaba.muse.common.vo.predict.record.BasicDiffusionArgs;
import com.alibaba.muse.common.vo.predict.record.ControlNetFullArgs;
import com.alibaba.muse.common.vo.predict.record.ControlNetWithPreprocessorArgs;
import com.alibaba.muse.common.vo.predict.record.HiresFixArgs;
import com.alibaba.muse.common.vo.predict.record.HiresFixFrontArgs;
import com.alibaba.muse.common.vo.predict.record.ImageInputFrontArgs;
import com.alibaba.muse.common.vo.predict.record.Img2ImgArgs;
import com.alibaba.muse.common.vo.predict.record.InpaintingArgs;
import com.alibaba.muse.common.vo.predict.record.LoraArgs;
import com.alibaba.muse.common.vo.predict.record.ModelArgs;
import com.alibaba.muse.common.vo.predict.record.ModelContext;
import com.alibaba.muse.common.vo.predict.record.ModelPredictRequest;
import com.alibaba.muse.common.vo.predict.record.PredictArgs;
import com.alibaba.muse.common.vo.predict.record.SubmitPredictRecordResponse;
import com.alibaba.muse.common.vo.predict.record.SubmitPredictTaskRequest;
import com.alibaba.muse.common.vo.predict.record.Txt2ImgArgs;
import com.alibaba.muse.common.vo.predict.record.VAEArgs;
import com.alibaba.muse.infra.repository.ImageMediaRepository;
import com.alibaba.muse.infra.repository.ModelRepository;
import com.alibaba.muse.infra.repository.ModelVersionRepository;
import com.alibaba.muse.infra.repository.PredictRecordRepository;
import com.alibaba.muse.infra.repository.PredictTaskRepository;
import com.alibaba.muse.infra.util.JACKSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 预测记录服务实现类
 */
@Service
@EnableParameters
public class PredictRecordServiceImpl implements PredictRecordService {

    @Autowired
    PredictRecordRepository predictRecordRepository;

    /**
     * Each task saved here carries the serialized per-image request built by generateRequest.
     */
    @Autowired
    PredictTaskRepository predictTaskRepository;

    @Autowired
    ImageMediaRepository imageMediaRepository;

    @Autowired
    ModelVersionRepository modelVersionRepository;

    @Autowired
    ModelRepository modelRepository;

    /**
     * Keyed by the front-end ControlNet model name and read only in fillControlNetFullArgs, where
     * the value becomes the model id sent for prediction; a name absent from it fails the
     * ModelException.assertNotNull check there.
     */
    @ParameterValue(dataId = "controlnet_config", groupId = "muse_config", unit = "${diamond.unit}")
    Map<String, String> controlnetMapping;

    /**
     * 专业版模型预测
     *
     * @param submitPredictTaskRequest 提交预测任务请求
     * @return 预测任务结果
     */
    @Override
    public SubmitPredictRecordResponse submitProfessionalPredict(final SubmitPredictTaskRequest submitPredictTaskRequest) {
        // 根据原始请求构造模型元数据
        ModelContext modelContext = generateModelContext(submitPredictTaskRequest);
        // 构造预测数据
        ModelPredictRequest convertResult = convertSubmitRequest(submitPredictTaskRequest, modelContext);
        // 形成预测记录
        PredictRecordDO predictRecordDO = new PredictRecordDO();
        // The record stores the submitted request serialized with fastjson, while each task below
        // stores the converted request serialized through JACKSON.
        predictRecordDO.setPredictMode(PredictMode.PROFESSIONAL.name());
        predictRecordDO.setPredictRequest(JSON.toJSONString(submitPredictTaskRequest));
        predictRecordDO.setPredictStatus(PredictStatus.QUEUEING.name());
        // Saving first is required because the loop reads the record id after save, both as each
        // task's predictRecordId and as the prefix of its string task id.
        predictRecordRepository.save(predictRecordDO);
        List<Long> taskIdList = new ArrayList<>();
        // One task per requested image: for record id 42 and numImagesPerPrompt 3 the string ids
        // are 42_0, 42_1 and 42_2, and a count of zero or less saves the record with no tasks and
        // returns an empty taskIdList.
        for (int i = 0; i < submitPredictTaskRequest.getBasicDiffusionArgs().getNumImagesPerPrompt(); i++) {
            String taskId = predictRecordDO.getId() + "_" + i;
            // 形成预测任务
            PredictTaskDO predictTaskDO = new PredictTaskDO();
            predictTaskDO.setPredictRecordId(predictRecordDO.getId());
            // Each task gets its own serialized copy of the shared request, tagged with desktop_
            // plus the string id and, when the seed is -1, its own random seed.
            predictTaskDO.setPredictInput(generateRequest(convertResult, taskId));
            predictTaskDO.setPredictStatus(PredictStatus.QUEUEING.name());
            predictTaskRepository.save(predictTaskDO);
            // The list collects the tasks' database ids as read after save, not the string ids
            // built above.
            taskIdList.add(predictTaskDO.getId());
        } // 已写入数据库
        SubmitPredictRecordResponse submitPredictRecordResponse = new SubmitPredictRecordResponse();
        // taskId carries the record id as a string, the same value as recordId; the per-image task
        // ids are in taskIdList.
        submitPredictRecordResponse.setTaskId(predictRecordDO.getId().toString());
        submitPredictRecordResponse.setRecordId(predictRecordDO.getId());
        submitPredictRecordResponse.setTaskIdList(taskIdList);
        return submitPredictRecordResponse;
    }

    /**
     * 获取模型元数据上下文
     *
     * @param submitPredictTaskRequest 提交预测任务请求
     * @return 模型元数据上下文
     */
    private ModelContext generateModelContext(SubmitPredictTaskRequest submitPredictTaskRequest) {
        // Resolves every model version named in the request, in order: the checkpoint first, then
        // any LoRA versions, then any textual inversion versions.
        ModelContext modelContext = new ModelContext();
        List<Long> modelVersionIdList = new ArrayList<>();
        modelVersionIdList.add(submitPredictTaskRequest.getModelArgs().getCheckpointModelVersionId());
        if (!CollectionUtils.isEmpty(submitPredictTaskRequest.getModelArgs().getLoraArgs())) {
            modelVersionIdList.addAll(submitPredictTaskRequest.getModelArgs().getLoraArgs().stream().map(ModelArgs.LoraArgs::getModelVersionId).collect(Collectors.toList()));
        }
        if (!CollectionUtils.isEmpty(submitPredictTaskRequest.getModelArgs().getTextualInversionArgs())) {
            modelVersionIdList.addAll(submitPredictTaskRequest.getModelArgs().getTextualInversionArgs().stream().map(ModelArgs.TextualInversionArgs::getModelVersionId).collect(Collectors.toList()));
        }
        // 针对所有可能的基模类型，填充元数据
        if (!CollectionUtils.isEmpty(modelVersionIdList)) {
            // Each id must resolve to a version and to its parent model, otherwise the
            // assertNotNull checks throw; the model's type decides which context slot the version
            // fills.
            modelVersionIdList.forEach(modelVersionId -> {
                ModelVersionDO modelVersion = modelVersionRepository.getById(modelVersionId);
                ModelVersionException.assertNotNull(modelVersion);
                ModelDO model = modelRepository.getById(modelVersion.getModelId());
                ModelException.assertNotNull(model);
                switch (model.getType()) {
                    case Checkpoint:
                        // A later Checkpoint or VAE version overwrites an earlier one, so with
                        // duplicates the last listed wins.
                        modelContext.setBaseModelVersion(modelVersion);
                        break;
                    case VAE:
                        modelContext.setVaeModelVersion(modelVersion);
                        break;
                    case LoRA:
                    case LoRA_XL:
                    case LoRA_FLUX:
                        // The map is created lazily, so it stays null when no LoRA-type version is
                        // found; keys are version ids, so a version listed twice is stored once.
                        if (modelContext.getLoraModelVersions() == null) {
                            modelContext.setLoraModelVersions(new HashMap<>());
                        }
                        modelContext.getLoraModelVersions().put(modelVersion.getId(), modelVersion);
                        break;
                    // Any model type outside Checkpoint, VAE and the three LoRA types throws
                    // ModelException with code 1, aborting the submission before the record is
                    // saved.
                    default:
                        throw new ModelException(1, "模型类型不支持");
                }
            });
        }
        return modelContext;
    }

    /**
     * 预测请求序列化
     *
     * @param predictParams 模型预测参数
     * @param taskId        任务id
     * @return 序列化结果
     */
    private String generateRequest(final ModelPredictRequest predictParams, final String taskId) {
        // Called once per task with the same predictParams; building a new request lets each task
        // get its own id and seed before serialization.
        ModelPredictRequest predictRequest = predictParams.toBuilder().build();
        // For task id 42_1 the id becomes desktop_42_1.
        predictRequest.getPredictArgs().setMusePredictId("desktop_" + taskId);
        // A seed of -1 asks for a random seed; any other value, including 0, is sent as given.
        if (predictRequest.getPredictArgs().getSeed() == -1) {
            // 重新生成随机数种子
            PredictArgs predictArgs = predictParams.getPredictArgs().toBuilder().build();
            // The upper bound of nextInt is exclusive, so the seed lies in 1 to Integer.MAX_VALUE
            // - 1 and can never be -1 again.
            predictArgs.setSeed(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE));//生成1到int最大值
            predictRequest.setPredictArgs(predictArgs);
        }
        return JACKSON.toJSONString(predictRequest);
    }

    private ModelPredictRequest convertSubmitRequest(final SubmitPredictTaskRequest request, final ModelContext modelContext) {
        // fillPredictArgs must run first because the ADetailer conversion copies the predict args
        // it produced.
        ModelPredictRequest modelPredictRequest = new ModelPredictRequest();
        modelPredictRequest.setPredictArgs(fillPredictArgs(request, modelContext));
        // ADetailer is added only when both its block and its inpainting sub-arguments are
        // present; hires fix needs only its own block.
        if (request.getAdetailerArgs() != null && request.getAdetailerArgs().getAdInpaintingArgs() != null) {
            modelPredictRequest.setAdetailerArgs(convertADetailerArgs(request.getAdetailerArgs(), modelPredictRequest.getPredictArgs()));
        }
        if (request.getHiresFixFrontArgs() != null) {
            modelPredictRequest.setHiresFixArgs(convertHiresFixArgs(request.getHiresFixFrontArgs()));
        }
        return modelPredictRequest;
    }

    /**
     * 转换模型预测参数
     *
     * @param request      提交预测任务请求
     * @param modelContext 模型元数据
     * @return 模型预测参数
     */
    private PredictArgs fillPredictArgs(final SubmitPredictTaskRequest request, final ModelContext modelContext) {
        PredictArgs args = new PredictArgs();
        // The prediction type decides which single input block exists, and the fill methods below
        // branch on which one is non-null, so a type not listed here leaves all three null and
        // fillBasicDiffusionArgs then throws.
        switch (request.getPredictType()) {
            case TXT_2_IMG:
                args.setTxt2imgInput(new Txt2ImgArgs());
                break;
            case IMG_2_IMG:
                args.setImg2imgInput(new Img2ImgArgs());
                break;
            case INPAINTING:
                args.setInpaintingInput(new InpaintingArgs());
                break;
            default:
                break;
        }
        args.setPrompt(request.getPromptArgs().getPrompt());
        args.setNegativePrompt(request.getPromptArgs().getNegativePrompt());
        // 填充前端通用扩散参数
        fillBasicDiffusionArgs(args, request.getBasicDiffusionArgs());
        // 填充前端图像输入参数
        fillImageInputFrontArgs(args, request.getImageInputFrontArgs());
        // 填充用户选择的模型信息
        fillModelArgs(args, request, modelContext);
        // 填充ControlNet参数
        fillControlNetFullArgs(args, request.getControlNetFullArgs());
        return args;
    }

    /**
     * 填充基础扩散参数
     *
     * @param args               模型预测参数
     * @param basicDiffusionArgs 基础扩散参数
     */
    private void fillBasicDiffusionArgs(PredictArgs args, final BasicDiffusionArgs basicDiffusionArgs) {
        // Sampler, steps, guidance, seed, clip skip and cache interval pass through unchanged; the
        // seed may still be -1 here and is resolved per task in generateRequest.
        args.getSamplerArgs().setSampler(basicDiffusionArgs.getSampler());
        // One task is created per requested image, so each task makes one image.
        args.setNumImagesPerPrompt(1);
        args.setNumInferenceSteps(basicDiffusionArgs.getNumInferenceSteps());
        args.setGuidanceScale(basicDiffusionArgs.getGuidanceScale());
        args.setSeed(basicDiffusionArgs.getSeed());
        args.setClipSkip(basicDiffusionArgs.getClipSkip());
        args.setCacheInterval(basicDiffusionArgs.getCacheInterval());
        // Width and height become the output size for text to image but the resize size for image
        // to image and inpainting.
        if (args.getTxt2imgInput() != null) {
            args.getTxt2imgInput().setWidth(basicDiffusionArgs.getWidth());
            args.getTxt2imgInput().setHeight(basicDiffusionArgs.getHeight());
        } else if (args.getImg2imgInput() != null) {
            args.getImg2imgInput().setResizeWidth(basicDiffusionArgs.getWidth());
            args.getImg2imgInput().setResizeHeight(basicDiffusionArgs.getHeight());
        } else if (args.getInpaintingInput() != null) {
            args.getInpaintingInput().setResizeWidth(basicDiffusionArgs.getWidth());
            args.getInpaintingInput().setResizeHeight(basicDiffusionArgs.getHeight());
        } else {
            throw new RuntimeException("至少有一个txt2imgInput, img2imgInput, inpaintingInput应该不为null");
        }
    }

    /**
     * 获取图像信息
     */
    private ImageMediaDO getImageInfo(final Long id) {
        // An unknown id fails ImgException.assertNotNull instead of returning null to the caller.
        ImageMediaDO result = imageMediaRepository.getById(id);
        ImgException.assertNotNull(result);
        return result;
    }

    /**
     * 填充图像输入参数
     *
     * @param args               模型预测参数
     * @param imageInputFrontArgs 图像输入参数
     */
    private void fillImageInputFrontArgs(final PredictArgs args, final ImageInputFrontArgs imageInputFrontArgs) {
        // Text to image takes no image input, so an image block sent along with it is ignored.
        if (imageInputFrontArgs == null || args.getTxt2imgInput() != null) {
            return;
        }
        // A stored image id takes priority over a directly supplied image value, which is used
        // only when the id is null; when the whole block is null the method has already returned
        // and the input's image stays unset.
        if (args.getImg2imgInput() != null) {
            if (imageInputFrontArgs.getImageId() != null) {
                ImageMediaDO image = getImageInfo(imageInputFrontArgs.getImageId());
                args.getImg2imgInput().setImage(image.getUrl());
            } else {
                args.getImg2imgInput().setImage(imageInputFrontArgs.getImage());
            }
            args.getImg2imgInput().setStrength(imageInputFrontArgs.getStrength());
        } else if (args.getInpaintingInput() != null) {
            if (imageInputFrontArgs.getImageId() != null) {
                ImageMediaDO image = getImageInfo(imageInputFrontArgs.getImageId());
                args.getInpaintingInput().setImage(image.getUrl());
            } else {
                args.getInpaintingInput().setImage(imageInputFrontArgs.getImage());
            }
            args.getInpaintingInput().setStrength(imageInputFrontArgs.getStrength());
            if (imageInputFrontArgs.getMaskImageId() != null) {
                ImageMediaDO maskImage = getImageInfo(imageInputFrontArgs.getMaskImageId());
                args.getInpaintingInput().setMaskImage(maskImage.getUrl());
            } else {
                args.getInpaintingInput().setMaskImage(imageInputFrontArgs.getMaskImage());
            }
            args.getInpaintingInput().setMaskBlur(imageInputFrontArgs.getMaskBlur());
            args.getInpaintingInput().setInpaintFullRes(imageInputFrontArgs.isInpaintFullRes());
            args.getInpaintingInput().setInpaintFullResPadding(imageInputFrontArgs.getInpaintFullResPadding());
        } else {
            throw new RuntimeException("at least one of img2imgInput, inpaintingInput should not be null");
        }
    }

    /**
     * 填充模型参数
     */
    private void fillModelArgs(final PredictArgs args, final SubmitPredictTaskRequest request, final ModelContext modelContext) {
        // A checkpoint must have been resolved in the context; without one ModelException is
        // thrown.
        ModelException.assertNotNull(modelContext.getBaseModelVersion());
        // Each model id is the first element of the version's path list, so an empty path list
        // throws IndexOutOfBoundsException.
        args.setBaseModelArgs(BaseModelArgs.builder().modelId(modelContext.getBaseModelVersion().getPath().get(0)).build());
        if (modelContext.getVaeModelVersion() != null) {
            args.setVaeArgs(VAEArgs.builder().modelId(modelContext.getVaeModelVersion().getPath().get(0)).build());
        }
        // LoRA args follow the request's list order and keep only entries whose version id was
        // resolved as a LoRA-type model, each paired with its own scale and block weight; if
        // versions 7 and 9 are both resolved, two entries come out in that order, and a version
        // repeated in the request yields repeated entries.
        if (modelContext.getLoraModelVersions() != null && !modelContext.getLoraModelVersions().isEmpty()) {
            args.setLoraArgs(request.getModelArgs().getLoraArgs().stream().filter(
                            l -> modelContext.getLoraModelVersions().containsKey(l.getModelVersionId())).map(l -> LoraArgs.builder().modelId(
                            modelContext.getLoraModelVersions().get(l.getModelVersionId()).getPath().get(0)).scale(
                            l.getScale()).blockWeight(l.getBlockWeight()).build())
                    .collect(Collectors.toList()));
        }
    }

    /**
     * 填充ControlNet参数，都是前端参数，因此填充时需要转换
     *
     * @param args 模型预测参数
     */
    private void fillControlNetFullArgs(final PredictArgs args, final List<ControlNetFullArgs> controlNetFullArgsList) {
        // With no ControlNet entries the three lists are left untouched; otherwise all three start
        // empty, so unused kinds are sent as empty lists.
        if (CollectionUtils.isEmpty(controlNetFullArgsList)) {
            return;
        }
        args.setControlnetArgs(new ArrayList<>());
        args.setControlnetLlliteArgs(new ArrayList<>());
        args.setT2iAdapterArgs(new ArrayList<>());
        for (ControlNetFullArgs controlNetFullArgs : controlNetFullArgsList) {
            ControlNetWithPreprocessorArgs preprocessorArgs = new ControlNetWithPreprocessorArgs();
            // An unmapped model name gives null here and fails the check below.
            String modelId = controlnetMapping.getOrDefault(controlNetFullArgs.getModelName(), null);
            ModelException.assertNotNull(modelId);
            preprocessorArgs.setModelId(modelId);
            preprocessorArgs.setEnablePreprocessor(controlNetFullArgs.getEnablePreprocessor());
            preprocessorArgs.setPreprocessorName(controlNetFullArgs.getPreprocessorName());
            preprocessorArgs.setPreprocessorArgs(controlNetFullArgs.getPreprocessorArgs());
            preprocessorArgs.setControlImage(controlNetFullArgs.getControlImage());
            preprocessorArgs.setControlWeight(controlNetFullArgs.getControlWeight());
            preprocessorArgs.setControlGuidanceStart(controlNetFullArgs.getControlGuidanceStart());
            preprocessorArgs.setControlGuidanceEnd(controlNetFullArgs.getControlGuidanceEnd());
            // Routing is by substring of the model name, checked in this order: a name containing
            // controllllite goes to the lllite list even if it also contains t2i-adapter, one
            // containing t2i-adapter goes to the adapter list, and every other name goes to the
            // plain ControlNet list.
            if (controlNetFullArgs.getModelName().contains("controllllite")) {
                args.getControlnetLlliteArgs().add(preprocessorArgs);
            } else if (controlNetFullArgs.getModelName().contains("t2i-adapter")) {
                args.getT2iAdapterArgs().add(preprocessorArgs);
            } else {
                args.getControlnetArgs().add(preprocessorArgs);
            }
        }
    }

    /**
     * 转换ADetailer参数
     */
    private ADetailerArgs convertADetailerArgs(final ADetailerFrontArgs adetailerFrontArgs, final PredictArgs args) {
        // The ADetailer pass reuses the main predict args, including prompts, sampler, steps, seed
        // and models, but drops the three input blocks and all ControlNet lists; since this copy
        // is made before generateRequest, a seed of -1 stays -1 here while only the main args get
        // a random seed per task.
        PredictArgs newArgs = args.toBuilder().txt2imgInput(null).inpaintingInput(null).img2imgInput(null).controlnetArgs(null).controlnetLlliteArgs(null).t2iAdapterArgs(null).build();
        // A prompt or negative prompt that is null or empty keeps the main one; a non-empty value
        // replaces it for this pass only.
        if (StringUtils.isNotEmpty(adetailerFrontArgs.getAdInpaintingArgs().getPrompt())) {
            newArgs.setPrompt(adetailerFrontArgs.getAdInpaintingArgs().getPrompt());
        }
        if (StringUtils.isNotEmpty(adetailerFrontArgs.getAdInpaintingArgs().getNegativePrompt())) {
            newArgs.setNegativePrompt(adetailerFrontArgs.getAdInpaintingArgs().getNegativePrompt());
        }
        return ADetailerArgs.builder()
                .adModel(adetailerFrontArgs.getAdModel())
                .adDenoisingStrength(adetailerFrontArgs.getAdDenoisingStrength())
                .adConfidence(adetailerFrontArgs.getAdConfidence())
                .adMaskBlur(adetailerFrontArgs.getAdMaskBlur())
                .adDilateErode(adetailerFrontArgs.getAdDilateErode())
                .adInpaintOnlyMaskedPadding(adetailerFrontArgs.getAdInpaintOnlyMaskedPadding())
                .adInpaintOnlyMasked(adetailerFrontArgs.getAdInpaintOnlyMasked())
                .adInpaintingArgs(newArgs)
                .adOnlyRefineOneface(adetailerFrontArgs.getAdOnlyRefineOneface())
                .build();

    }

    /**
     * 转换Hires.fix参数
     *
     * @param hiresFixFrontArgs 高分辨率修复参数
     * @return 修复后的参数
     */
    private HiresFixArgs convertHiresFixArgs(final HiresFixFrontArgs hiresFixFrontArgs) {
        // Copies the three front-end hires fix fields one to one.
        return HiresFixArgs.builder()
                .modelName(hiresFixFrontArgs.getModelName())
                .scale(hiresFixFrontArgs.getScale())
                .strength(hiresFixFrontArgs.getStrength()).build();
    }
}
