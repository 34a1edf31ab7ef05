/*
 * Hands each upload on to FileStorageManager and returns the storage path it answers, with the
 * lock taken around the call.
 */
package cn.lansatec.intelligent.example;

import cn.lansatec.intelligent.davinci.common.exception.DavinciServiceException;
import cn.lansatec.intelligent.davinci.storage.manager.FileStorageManager;
import cn.lansatec.intelligent.lock.annotation.RequiredLock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Uploads to a module category, one upload per category at a time.
 */
@Service
public class UploadService {

    @Autowired
    private FileStorageManager fileStorageManager;

    /**
     * The SpEL name joins the literal with the moduleCategory argument, so category docs gives the
     * lock name upload-docs.
     */
    @RequiredLock(name = "'upload-' + #moduleCategory")
    public String upload(String moduleCategory, MultipartFile file) throws DavinciServiceException {
        return fileStorageManager.fileUpload(moduleCategory, file);
    }
}
