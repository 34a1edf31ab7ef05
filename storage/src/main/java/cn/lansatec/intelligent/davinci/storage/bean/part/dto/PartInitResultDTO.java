/*
 * Pairs the storage path with the upload id; the test passes both to every append and then to
 * finish through PartFinishDTO.
 */
package cn.lansatec.intelligent.davinci.storage.bean.part.dto;

/**
 * 分片上传初始化结果, append时原样传回
 */
public class PartInitResultDTO {

    private String filePath;

    private String uploadId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
