package cn.lansatec.intelligent.davinci.storage.manager;

import cn.lansatec.intelligent.davinci.common.exception.DavinciServiceException;
import cn.lansatec.intelligent.davinci.storage.bean.file.dto.FileRemoveDTO;

import java.io.InputStream;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件存储管理类
 */
public interface FileStorageManager {

    /**
     * 通过Feign调用davinci-portal模块文件存储服务进行文件上传
     * @param file
     * @return String 文件地址
     * @throws DavinciServiceException
     */
    String fileUpload(MultipartFile file) throws DavinciServiceException;

    /**
     * 通过Feign调用davinci-portal模块文件存储服务进行文件上传
     * @param moduleCategory 模块目录
     * @param file
     * @return String 文件地址
     * @throws DavinciServiceException
     */
    String fileUpload(String moduleCategory, MultipartFile file) throws DavinciServiceException;

    /**
     * 通过Feign调用davinci-portal文件存储服务进行大文件上传
     * @param file
     * @return String 文件地址
     * @throws DavinciServiceException
     */
    String bigFileUpload(MultipartFile file) throws DavinciServiceException;

    /**
     * 通过Feign调用davinci-portal文件存储服务进行大文件上传
     * @param moduleCategory
     * @param file
     * @return String 文件地址
     * @throws DavinciServiceException
     */
    String bigFileUpload(String moduleCategory, MultipartFile file) throws DavinciServiceException;

    /**
     * 文件流下载
     * @param path 文件路径
     */
    byte[] fileDownload(String path) throws DavinciServiceException;

    /**
     * 文件转base64
     * @param path 文件路径
     */
    String getFileBase64(String path) throws DavinciServiceException;

    /**
     * 文件删除
     * @param dto {path, pathList}
     * @return 删除成功的文件list
     */
    List<String> remove(FileRemoveDTO dto) throws DavinciServiceException;

    /**
     * 通过Feign调用davinci-portal模块文件存储服务获取文件inpustream
     * @param path
     * @return InputStream
     * @throws DavinciServiceException
     */
    InputStream fileDownloadStream(String path) throws DavinciServiceException;

    /**
     * 根据绝对url下载文件
     * @param url
     * @return 文件输入流
     * @throws DavinciServiceException 异常
     */
    InputStream fileDownLoadWithAbsoluteUrl(String url) throws DavinciServiceException;
}
