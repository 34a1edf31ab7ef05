/*
 * Implements chunked upload and download by forwarding each call to a remote service through two
 * Feign proxies, both built in the constructor over the same base URL. init and finish send JSON
 * bodies and use the proxy with the injected encoder. The multipart append and the download use
 * the one with a form encoder. A DavinciResult that is not successful becomes a
 * DavinciServiceException carrying its code and message; otherwise its data is returned.
 */
package cn.lansatec.intelligent.davinci.storage.manager.impl;

import cn.lansatec.intelligent.davinci.common.exception.DavinciServiceException;
import cn.lansatec.intelligent.davinci.common.result.DavinciResult;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartFinishDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitResultDTO;
import cn.lansatec.intelligent.davinci.storage.feign.FilePartFeign;
import cn.lansatec.intelligent.davinci.storage.manager.FilePartManager;

import feign.Client;
import feign.Feign;
import feign.Response;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.form.spring.SpringFormEncoder;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.netflix.feign.FeignClientsConfiguration;
import org.springframework.cloud.netflix.feign.support.SpringMvcContract;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件分片上传管理实现类
 */
@Component
@Import({FeignClientsConfiguration.class})
public class FilePartManagerImpl implements FilePartManager {

    private static final String SERVICE_PATH = "/portal/file";

    private FilePartFeign filePartFeign;

    private FilePartFeign filePartRestFeign;

    @Autowired
    public FilePartManagerImpl(@Value("${feign.davinci-portal.name:davinci-portal}") String serviceName, Decoder decoder, Encoder encoder, Client client) {
        String url = "http://" +serviceName + SERVICE_PATH;
        // decode404 passes a 404 to the decoder instead of raising a Feign error. A missing file
        // on bigFileDownload therefore arrives as a Response with status 404 and is caught by the
        // status check below.
        filePartFeign = Feign.builder().client(client).decode404().
                encoder(new SpringFormEncoder()).decoder(decoder)
                .contract(new SpringMvcContract())
                .target(FilePartFeign.class, url);
        // Same client and decoder but the injected Spring encoder, used for the calls whose
        // argument is a @RequestBody DTO.
        filePartRestFeign = Feign.builder().client(client).decode404().
                encoder(encoder).decoder(decoder)
                .contract(new SpringMvcContract())
                .target(FilePartFeign.class, url);
    }

    @Override
    public PartInitResultDTO init(PartInitDTO dto) throws DavinciServiceException {
        DavinciResult<PartInitResultDTO> result = filePartRestFeign.init(dto);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public PartInitResultDTO append(String fileName, Integer partNumber, String uploadId, MultipartFile file) throws DavinciServiceException {
        // append carries a MultipartFile part, so it must go through the form-encoding proxy.
        DavinciResult<PartInitResultDTO> result = filePartFeign.append(fileName, partNumber, uploadId, file);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public String finish(PartFinishDTO dto) throws DavinciServiceException {
        DavinciResult<String> result = filePartRestFeign.finish(dto);
        if (result.isSuccess()) {
            return result.getData();
        }
        throw new DavinciServiceException(result.getCode(), result.getMessage());
    }

    @Override
    public InputStream bigFileDownload(String path) throws DavinciServiceException {
        Response response = filePartFeign.bigFileDownload(path);

        try {
            // An error status ends in an exception with the status as its code; its body is no file.
            if (response.status() >= 300) {
                // The connection is released here because no stream will be handed back on this
                // path.
                response.close();
                throw new DavinciServiceException(String.valueOf(response.status()), "调用Davinci-portal服务，获取大文件流接口异常");
            }
            if (response.body() == null) {
                return null;
            }
            // On success the response is left open: the caller owns the returned stream and must
            // close it to free the connection.
            return response.body().asInputStream();
        } catch (IOException e) {
            // A failure while opening the body is reported with an empty code, unlike the status
            // case, which carries the HTTP status.
            throw new DavinciServiceException("", "调用Davinci-portal服务，获取大文件流接口异常");
        }
    }
}
