/*
 * Holds an image response from the ModelScope interface as nested Lombok data classes: top-level
 * status fields, plus a Data payload with image metadata, generation parameters, the stored image
 * record and owner groups. Lombok generates the accessors, constructors, equals, hashCode and
 * toString. The hand-written getData replaces Lombok's getter for Data and fails fast with the
 * returned Message when no payload is present.
 */
package com.alibaba.muse.common.vo.modelscope;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * ModelScope接口返回的配图数据
 */
@Data
@ToString(doNotUseGetters = true)
@EqualsAndHashCode(doNotUseGetters = true)
@NoArgsConstructor
@AllArgsConstructor
public class ModelScopeImageResponse {

    /**
     * Code and Success are plain values that nothing here checks; getData tests only whether Data
     * is null, so a response with Success false but Data set still returns its payload.
     */
    private int Code;
    /**
     * Lombok's generated toString, equals and hashCode read this field directly, not through
     * getData(), so they work while Data is null.
     */
    private DataBean Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Data 为空时抛出异常，异常信息中带上接口返回的 Message
     */
    public DataBean getData() {
        // Lombok generates no getter for Data because this one exists, so every caller going
        // through getData gets an exception instead of null. When Message is also null, string
        // concatenation makes the text "Data is null, message is : null".
        if(Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        return Data;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DataBean {

        /**
         * Primitive fields fall back to false or 0 when the no-args constructor is used and
         * nothing is set, so a zero here cannot be told apart from a missing value.
         */
        private boolean AlreadyStar;
        private String Avatar;
        private long CreatedAt;
        private String CreatedBy;
        private String Description;
        private String DisplayURL;
        private int DownloadCount;
        private String Format;
        private int Height;
        private boolean IsHavePermission;
        private int IsTop;
        /**
         * Left null, not an empty list, unless a list is set.
         */
        private List<String> Labels;
        /**
         * Nests the generation parameters, the stored image record and the owner groups for the
         * same image.
         */
        private MuseImageDetailBean MuseImageDetail;
        private int MuseImageID;
        private String NegativePrompt;
        private long PictureId;
        private String PredictType;
        private String Prompt;
        private int Size;
        private int StarCount;
        private String Title;
        private String URL;
        private int ViewCount;
        private int Width;

        @Data
        @NoArgsConstructor
        @AllArgsConstructor
        public static class MuseImageDetailBean {

            private GenInfoBean genInfo;
            private ImageBean image;
            /**
             * Because this boolean field starts with "is", Lombok's naming yields the getter
             * isShared() and the setter setShared().
             */
            private boolean isShared;
            private List<OwnerInfoBean> ownerInfo;

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            public static class GenInfoBean {

                private String checkpoint;
                private int checkpointModelVersionId;
                private double guidanceScale;
                private int height;
                private int imageId;
                private String imageUrl;
                /**
                 * One entry per model listed with the generation, each carrying its display names
                 * and version labels.
                 */
                private List<ModelBriefInfosBean> modelBriefInfos;
                private int modelId;
                private String modelName;
                private String negativePrompt;
                private int numInferenceSteps;
                private String predictType;
                private String prompt;
                private String sampler;
                private long seed;
                private double timeTaken;
                private int width;

                @Data
                @NoArgsConstructor
                @AllArgsConstructor
                public static class ModelBriefInfosBean {

                    private String coverImageUrl;
                    private String modelName;
                    private String modelShowName;
                    private String modelType;
                    private String stableDiffusionVersion;
                    private String versionShowName;
                }
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            public static class ImageBean {

                private int cleaned;
                private int deleted;
                private int display;
                private String displayUrl;
                private long gmtCreate;
                private long gmtModified;
                private int height;
                private int id;
                private int indexRecommend;
                private int indexRecommendOrder;
                private int nsfw;
                private String operatorEmpId;
                private String operatorName;
                private int predictRecordId;
                private String sourceType;
                private String url;
                private int width;
            }

            @Data
            @NoArgsConstructor
            @AllArgsConstructor
            public static class OwnerInfoBean {

                /**
                 * One OwnerInfoBean per element of the ownerInfo list above.
                 */
                private String groupDescription;
                private String groupName;
                private String groupType;
                private int id;
            }
        }
    }
}
