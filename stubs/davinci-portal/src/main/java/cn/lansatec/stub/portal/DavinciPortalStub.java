/*
 * Serves the /portal endpoints on files in the folder portal.root (default davinci-portal in the
 * JVM temp dir), answering each JSON call with a map of success, code, message and data; what it
 * does proves nothing about the real portal. A plain upload is saved under moduleCategory with a
 * random UUID prefix, and its relative path comes back as both message and data. Chunked uploads
 * keep uploadId to path in memory: init registers the upload, append stores each part as a file
 * named by its number under .parts/uploadId, and finish joins the parts in numeric order into the
 * target, deleting each part.
 */
package cn.lansatec.stub.portal;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stand-in for the davinci-portal file service, which can't be had here: it serves the endpoints
 * that FileManagerFeign and FilePartFeign call, on files in the folder portal.root, and answers
 * DavinciResult JSON {success, code, message, data} built as maps.
 */
@SpringBootApplication
@RestController
@RequestMapping("/portal")
public class DavinciPortalStub {

    private final Path root;

    /**
     * uploadId -> filePath of the chunked uploads in progress; their parts lie in .parts/uploadId.
     */
    private final Map<String, String> uploads = new ConcurrentHashMap<>();

    public DavinciPortalStub(@Value("${portal.root:${java.io.tmpdir}/davinci-portal}") String root) {
        this.root = Paths.get(root);
    }

    public static void main(String[] args) {
        SpringApplication.run(DavinciPortalStub.class, args);
    }

    @PostMapping({"/fileManager/{moduleCategory}/fileUpload", "/fileManager/{moduleCategory}/bigFileUpload"})
    public Map<String, Object> fileUpload(@PathVariable String moduleCategory, @RequestPart("file") MultipartFile file) throws IOException {
        String path = moduleCategory + "/" + UUID.randomUUID() + "-" + file.getOriginalFilename();
        Path target = root.resolve(path);
        Files.createDirectories(target.getParent());
        Files.copy(file.getInputStream(), target);
        return result(true, "200", path, path);
    }

    @GetMapping({"/fileManager/imgByPath", "/file/download"})
    public ResponseEntity<byte[]> fileDownload(@RequestParam String path) throws IOException {
        Path file = root.resolve(path);
        if (!Files.isRegularFile(file)) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(Files.readAllBytes(file));
    }

    @PostMapping("/fileManager/default/getFileData")
    public Map<String, Object> getFileData(@RequestParam String path) throws IOException {
        Path file = root.resolve(path);
        if (!Files.isRegularFile(file)) {
            return result(false, "404", "文件不存在: " + path, null);
        }
        return result(true, "200", "", Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
    }

    @PostMapping("/fileManager/remove/images")
    @SuppressWarnings("unchecked")
    public Map<String, Object> remove(@RequestBody Map<String, Object> dto) throws IOException {
        List<String> paths = new ArrayList<>();
        if (dto.get("path") != null) {
            paths.add((String) dto.get("path"));
        }
        if (dto.get("pathList") != null) {
            paths.addAll((List<String>) dto.get("pathList"));
        }
        List<String> removed = new ArrayList<>();
        for (String path : paths) {
            if (Files.deleteIfExists(root.resolve(path))) {
                removed.add(path);
            }
        }
        return result(true, "200", "", removed);
    }

    @PostMapping("/file/part/init")
    public Map<String, Object> init(@RequestBody Map<String, String> dto) {
        String uploadId = UUID.randomUUID().toString();
        String filePath = "big/" + uploadId + "-" + dto.get("fileName");
        uploads.put(uploadId, filePath);
        return result(true, "200", "", upload(filePath, uploadId));
    }

    @PostMapping("/file/part/append")
    public Map<String, Object> append(@RequestParam String filePath, @RequestParam Integer partNumber,
                                      @RequestParam String uploadId, @RequestPart("file") MultipartFile file) throws IOException {
        if (!uploads.containsKey(uploadId)) {
            return result(false, "404", "分片上传不存在: " + uploadId, null);
        }
        Path part = root.resolve(".parts").resolve(uploadId).resolve(partNumber.toString());
        Files.createDirectories(part.getParent());
        Files.copy(file.getInputStream(), part);
        return result(true, "200", "", upload(filePath, uploadId));
    }

    @PostMapping("/file/part/finish")
    public Map<String, Object> finish(@RequestBody Map<String, String> dto) throws IOException {
        String filePath = uploads.remove(dto.get("uploadId"));
        if (filePath == null) {
            return result(false, "404", "分片上传不存在: " + dto.get("uploadId"), null);
        }
        Path partDir = root.resolve(".parts").resolve(dto.get("uploadId"));
        List<Path> parts = new ArrayList<>();
        if (Files.isDirectory(partDir)) {
            try (Stream<Path> listed = Files.list(partDir)) {
                listed.forEach(parts::add);
            }
        }
        parts.sort((a, b) -> Integer.compare(Integer.parseInt(a.getFileName().toString()), Integer.parseInt(b.getFileName().toString())));
        Path target = root.resolve(filePath);
        Files.createDirectories(target.getParent());
        try (OutputStream out = Files.newOutputStream(target)) {
            for (Path part : parts) {
                Files.copy(part, out);
                Files.delete(part);
            }
        }
        Files.deleteIfExists(partDir);
        return result(true, "200", filePath, filePath);
    }

    private static Map<String, String> upload(String filePath, String uploadId) {
        Map<String, String> upload = new HashMap<>();
        upload.put("filePath", filePath);
        upload.put("uploadId", uploadId);
        return upload;
    }

    private static Map<String, Object> result(boolean success, String code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
