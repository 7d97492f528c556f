/*
 * Holds the decoded reply of a ModelScope file-listing call: a status envelope wrapping FileData,
 * which carries a list of FileInfo entries and a LatestCommitter record. Lombok generates
 * accessors and constructors for each class, and only the Data getter is written by hand.
 */
package com.alibaba.muse.common.vo.modelscope;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ModelScope文件列表接口返回结果
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeFileResponse {
    /**
     * These status fields stay readable through their generated getters even when Data is null, so
     * callers can inspect the failure.
     */
    private int Code;
    private FileData Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * 获取文件列表数据
     * @return 文件列表数据
     * @throws RuntimeException 当数据为空时抛出
     */
    public FileData getData() {
        // Replaces the Lombok getter so that a missing payload fails at once, carrying the reply's
        // Message, instead of handing null to callers.
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        return Data;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class FileData {
        /**
         * Each element describes one entry of the listing, with its path, size, hash and last
         * commit.
         */
        private List<FileInfo> Files;
        private int IsVisual;
        private LatestCommitter LatestCommitter;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class FileInfo {
        private String CommitMessage;
        private long CommittedDate;
        private String CommitterName;
        private boolean InCheck;
        private boolean IsLFS;
        private String Mode;
        private String Name;
        private String Path;
        private String Revision;
        private String Sha256;
        private long Size;
        private String Type;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class LatestCommitter {
        private String AuthorEmail;
        private String AuthorName;
        private long AuthoredDate;
        private long CommittedDate;
        private String CommitterEmail;
        private String CommitterName;
        private long CreatedAt;
        private String Id;
        private String Message;
        private List<String> ParentIds;
        private String ShortId;
        private String Title;
    }
}
