/*
 * A mutable bean sent as a JSON body. path and pathList may both be set, and either may be left
 * null.
 */
package cn.lansatec.intelligent.davinci.storage.bean.file.dto;

import java.util.List;

/**
 * 文件删除参数: 单个路径path, 或路径列表pathList
 */
public class FileRemoveDTO {

    private String path;

    private List<String> pathList;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }
}
