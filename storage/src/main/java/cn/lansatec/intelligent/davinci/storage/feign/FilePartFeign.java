/*
 * Declares the remote endpoints for chunked transfer of large files. init takes a PartInitDTO and
 * returns a PartInitResultDTO, append sends one numbered multipart chunk tagged with an uploadId
 * and finish sends a PartFinishDTO to get back a path string. download returns the raw response
 * stream.
 */
package cn.lansatec.intelligent.davinci.storage.feign;

import cn.lansatec.intelligent.davinci.common.result.DavinciResult;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartFinishDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitResultDTO;

import feign.Response;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 大文件分片上传Feign接口
 */
public interface FilePartFeign {

    @RequestMapping(value = "/part/init", method = RequestMethod.POST)
    DavinciResult<PartInitResultDTO> init(@RequestBody PartInitDTO dto);

    /**
     * The Java argument fileName is sent as the filePath request parameter. The partNumber,
     * uploadId and filePath values travel as request parameters, and the chunk travels as the
     * multipart file part.
     */
    @RequestMapping(value = "/part/append", method = RequestMethod.POST, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    DavinciResult<PartInitResultDTO> append(@RequestParam("filePath") String fileName, @RequestParam("partNumber") Integer partNumber,
                                            @RequestParam("uploadId") String uploadId, @RequestPart("file") MultipartFile file);

    @RequestMapping(value = "/part/finish", method = RequestMethod.POST)
    DavinciResult<String> finish(@RequestBody PartFinishDTO dto);

    @RequestMapping(value = "/download", method = RequestMethod.GET)
    Response bigFileDownload(@RequestParam("path") String path);


}
