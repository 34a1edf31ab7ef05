/*
 * Carries back the filePath and uploadId that init and append answered, so that finish can name
 * the upload whose parts it joins.
 */
package cn.lansatec.intelligent.davinci.storage.bean.part.dto;

/**
 * 分片上传完成参数
 */
public class PartFinishDTO {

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
