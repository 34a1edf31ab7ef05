/*
 * Carries only the file name; the test sets it before calling init.
 */
package cn.lansatec.intelligent.davinci.storage.bean.part.dto;

/**
 * 分片上传初始化参数
 */
public class PartInitDTO {

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
