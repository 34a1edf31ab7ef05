/*
 * Implements file storage operations by calling a remote file service through two Feign proxies
 * over one base URL. The form-encoding proxy handles uploads and parameter-only calls, and the
 * proxy with the injected encoder handles the JSON removal request. Wrapped results are unwrapped
 * the same way each time: data on success, otherwise a DavinciServiceException with the result's
 * code and message. Downloads check the HTTP status themselves and either buffer the body into
 * bytes or hand its open stream to the caller. A separate per-call client fetches arbitrary
 * absolute URLs.
 */
package cn.lansatec.intelligent.davinci.storage.manager.impl;

import cn.lansatec.intelligent.davinci.common.exception.DavinciServiceException;
import cn.lansatec.intelligent.davinci.common.result.DavinciResult;
import cn.lansatec.intelligent.davinci.storage.bean.file.dto.FileRemoveDTO;
import cn.lansatec.intelligent.davinci.storage.feign.FileManagerFeign;
import cn.lansatec.intelligent.davinci.storage.feign.OuterCallFeignClient;
import cn.lansatec.intelligent.davinci.storage.manager.FileStorageManager;

import feign.Client;
import feign.Feign;
import feign.Response;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;
import feign.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.netflix.feign.FeignClientsConfiguration;
import org.springframework.cloud.netflix.feign.support.SpringMvcContract;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件管理
 */
@Component
@Import({FeignClientsConfiguration.class})
public class FileStorageManagerImpl implements FileStorageManager {

    private static final String SERVICE_PATH = "/portal/fileManager";

    private FileManagerFeign fileManagerFeign;

    private FileManagerFeign fileManagerRestFeign;

    @Autowired
    public FileStorageManagerImpl(@Value("${feign.davinci-portal.name:davinci-portal}") String serviceName, Decoder decoder, Encoder encoder, Client client) {
        String url = "http://" +serviceName + SERVICE_PATH;
        // decode404 passes 404 responses to the decoder rather than failing in Feign, so the
        // download methods see them as a Response with status 404 and map them to an exception
        // coded "404".
        fileManagerFeign = Feign.builder().client(client).decode404().
                encoder(new SpringFormEncoder()).decoder(decoder)
                .contract(new SpringMvcContract())
                .target(FileManagerFeign.class, url);
        fileManagerRestFeign = Feign.builder().client(client).decode404().
                encoder(encoder).decoder(decoder)
                .contract(new SpringMvcContract())
                .target(FileManagerFeign.class, url);
    }

    @Override
    public String fileUpload(MultipartFile file) throws DavinciServiceException {
        // Uploads send a MultipartFile part, so they use the form-encoding proxy.
        DavinciResult<String> result = fileManagerFeign.fileUpload(file);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public String fileUpload(String moduleCategory, MultipartFile file) throws DavinciServiceException {
        DavinciResult<String> result = fileManagerFeign.fileUpload(moduleCategory, file);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public String bigFileUpload(MultipartFile file) throws DavinciServiceException {
        DavinciResult<String> result = fileManagerFeign.bigFileUpload(file);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public String bigFileUpload(String moduleCategory, MultipartFile file) throws DavinciServiceException {
        DavinciResult<String> result = fileManagerFeign.bigFileUpload(moduleCategory, file);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public byte[] fileDownload(String path) throws DavinciServiceException {
        Response response = fileManagerFeign.fileDownload(path);
        try {
            // An error status ends in an exception with the status as its code; its body is no file.
            if (response.status() >= 300) {
                throw new DavinciServiceException(String.valueOf(response.status()), "调用Davinci-portal服务，获取文件流接口异常");
            }
            if (response.body() == null) {
                return null;
            }
            InputStream inputStream = response.body().asInputStream();
            // The whole body is read into memory, so file size bounds heap use. A null body yields
            // null, not an empty array.
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            throw new DavinciServiceException("", "调用Davinci-portal服务，获取文件流接口异常");
        } finally {
            // The finally block runs on every path, including after the bytes are copied, so the
            // connection is released and nothing returned depends on the open response.
            response.close();
        }
    }

    @Override
    public InputStream fileDownloadStream(String path) throws DavinciServiceException {
        // Same request as fileDownload, but the body is not buffered.
        Response response = fileManagerFeign.fileDownload(path);

        try {
            if (response.status() >= 300) {
                response.close();
                throw new DavinciServiceException(String.valueOf(response.status()), "调用Davinci-portal服务，获取文件流接口异常");
            }
            if (response.body() == null) {
                return null;
            }
            // The response stays open; the caller must close the returned stream to release the
            // connection.
            return response.body().asInputStream();
        } catch (IOException e) {
            throw new DavinciServiceException("", "调用Davinci-portal服务，获取文件流接口异常");
        }
    }

    @Override
    public String getFileBase64(String path) throws DavinciServiceException {
        // A null or empty path returns an empty string without any remote call.
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        DavinciResult<String> result = fileManagerFeign.getFileData(path);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public List<String> remove(FileRemoveDTO dto) throws DavinciServiceException {
        // Removal sends the DTO as a request body, so it goes through the proxy built with the
        // injected encoder.
        DavinciResult<List<String>>  result = fileManagerRestFeign.remove(dto);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public InputStream fileDownLoadWithAbsoluteUrl(String url) throws DavinciServiceException {

        try {

            // A new OkHttp-backed client is built on every call with Feign's default contract,
            // which reads @RequestLine. It has no service base path and no decode404 setting, and
            // url is used as given.
            OuterCallFeignClient feignClient = Feign.builder().client(new OkHttpClient()).target(OuterCallFeignClient.class,url);

            // The request line adds no path, so the GET goes to url exactly as passed.
            Response response = feignClient.downLoad();
            if (response.status() >= 300) {
                response.close();
                throw new DavinciServiceException(String.valueOf(response.status()), "获取文件流接口异常(HTTP " + response.status() + ")");
            }
            if (response.body() == null) {
                return null;
            }
            return response.body().asInputStream();
        } catch (Exception e) {
            // Every exception here is rethrown with an empty code and only its message, including
            // the status exception thrown just above. A 404, for example, surfaces with code ""
            // and message "获取文件流接口异常(HTTP 404)".
            throw new DavinciServiceException("", e.getMessage());
        }
    }

}
