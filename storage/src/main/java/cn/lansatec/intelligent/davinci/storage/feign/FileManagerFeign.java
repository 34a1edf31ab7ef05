/*
 * Declares, as a Feign interface with Spring MVC annotations, the HTTP endpoints of a remote file
 * service. These are multipart uploads (plain and big, each with or without a module directory), a
 * stream download by path, a Base64 fetch and a batch removal. Every call except the download
 * returns a DavinciResult, and the managers hand back its data on success. The download returns
 * the raw Feign Response, so the caller must read the status and body itself and close the
 * response. The nested class implements every method by throwing a RuntimeException that names the
 * failed operation.
 */
package cn.lansatec.intelligent.davinci.storage.feign;

import cn.lansatec.intelligent.davinci.common.result.DavinciResult;
import cn.lansatec.intelligent.davinci.storage.bean.file.dto.FileRemoveDTO;

import feign.Response;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件Feign接口
 */
public interface FileManagerFeign {
    /**
     * Module directory baked into the fixed-path variants. The one-argument fileUpload posts to
     * /default/fileUpload, the same URL the two-argument form builds when moduleCategory is
     * "default". The download and removal paths carry no module segment at all.
     */
    String DEFAULT_MODULE_CATEGORY = "default";

    /**
     * 上传文件
     * @param file
     * @return DavinciResult<String> 成功: msg=path
     */
    @RequestMapping(value = "/" + DEFAULT_MODULE_CATEGORY + "/fileUpload", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    DavinciResult<String> fileUpload(@RequestPart(value = "file") MultipartFile file);

    /**
     * 上传文件
     * @param moduleCategory 模块目录
     * @param file
     * @return DavinciResult<String> 成功: msg=path
     */
    @RequestMapping(value = "/{moduleCategory}/fileUpload", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    DavinciResult<String> fileUpload(@PathVariable("moduleCategory") String moduleCategory,
                                     @RequestPart(value = "file") MultipartFile file);

    /**
     * 上传大文件
     * @param file
     * @return DavinciResult<String> 成功: msg=path
     */
    @RequestMapping(value = "/" + DEFAULT_MODULE_CATEGORY + "/bigFileUpload", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    DavinciResult<String> bigFileUpload(@RequestPart(value = "file") MultipartFile file);

    /**
     * 上传大文件
     * @param moduleCategory 模块目录
     * @param file
     * @return DavinciResult<String> 成功: msg=path
     */
    @RequestMapping(value = "/{moduleCategory}/bigFileUpload", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    DavinciResult<String> bigFileUpload(@PathVariable("moduleCategory") String moduleCategory,
                                        @RequestPart(value = "file") MultipartFile file);

    /**
     * 根据文件路径获取文件流
     * @param path 请求参数
     * @return 响应文件流
     */
    @RequestMapping(value = "/imgByPath",method = RequestMethod.GET)
    Response fileDownload(@RequestParam(value = "path") String path);

    /**
     * 文件路径转换Base64
     * @param path 请求参数
     * @return 响应文件的base64
     */
    @RequestMapping(value = "/" + DEFAULT_MODULE_CATEGORY + "/getFileData",method = RequestMethod.POST)
    DavinciResult<String> getFileData(@RequestParam(value = "path") String path);

    /**
     * 文件删除
     * @param dto {path, pathList}
     * @return 删除成功的文件list
     */
    @RequestMapping(value = "/remove/images", method = RequestMethod.POST)
    DavinciResult<List<String>> remove(@RequestBody FileRemoveDTO dto);


    /**
     * Each override throws a RuntimeException instead of returning anything, so code that reaches
     * this implementation never gets a null or empty result to misread as success. It only gets an
     * error whose message names the operation and the remote service. As a Spring component it can
     * be injected wherever a FileManagerFeign bean is looked up.
     */
    @Component
    class FileManagerFeignClientFallback implements FileManagerFeign {

        @Override
        public DavinciResult<String> fileUpload(MultipartFile file) {
            throw new RuntimeException("调用Davinci-portal服务，模块文件上传接口异常");
        }

        @Override
        public DavinciResult<String> fileUpload(String moduleCategory, MultipartFile file) {
            throw new RuntimeException("调用Davinci-portal服务，模块文件上传接口异常");
        }

        @Override
        public DavinciResult<String> bigFileUpload(MultipartFile file) {
            throw new RuntimeException("调用Davinci-portal服务，大文件上传接口异常");
        }

        @Override
        public DavinciResult<String> bigFileUpload(String moduleCategory, MultipartFile file) {
            throw new RuntimeException("调用Davinci-portal服务，大文件上传接口异常");
        }

        @Override
        public Response fileDownload(String path) {
            throw new RuntimeException("调用Davinci-portal服务，获取文件流接口异常");
        }

        @Override
        public DavinciResult<String> getFileData(String path) {
            throw new RuntimeException("调用Davinci-portal服务，获取获取文件Base64内容接口异常");
        }

        @Override
        public DavinciResult<List<String>> remove(FileRemoveDTO dto) {
            throw new RuntimeException("调用Davinci-portal服务，删除文件接口异常");
        }

    }

}
