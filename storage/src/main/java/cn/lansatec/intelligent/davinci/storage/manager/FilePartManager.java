/*
 * Chunked-upload operations whose results are unwrapped values; any failure from the remote side
 * surfaces as a DavinciServiceException. bigFileDownload returns an open stream.
 */
package cn.lansatec.intelligent.davinci.storage.manager;

import cn.lansatec.intelligent.davinci.common.exception.DavinciServiceException;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartFinishDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitResultDTO;

import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文件分片上传
 */
public interface FilePartManager {

    PartInitResultDTO init(PartInitDTO dto) throws DavinciServiceException;

    PartInitResultDTO append(String fileName, Integer partNumber, String uploadId, MultipartFile file) throws DavinciServiceException;

    String finish(PartFinishDTO dto) throws DavinciServiceException;

    InputStream bigFileDownload(String path) throws DavinciServiceException;

}
