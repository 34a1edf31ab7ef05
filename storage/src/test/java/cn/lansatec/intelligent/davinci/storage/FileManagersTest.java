/*
 * Starts two Spring contexts in one JVM: the DavinciPortalStub portal on a random port over a
 * temporary folder, then a non-web StorageTestApplication. The second context's managers reach
 * that port through Ribbon, whose address is set as a system property between the two starts. Each
 * test drives the managers and checks the results by reading back or by looking in the portal's
 * folder. Failed portal answers are expected as DavinciServiceException with 404 in its code or
 * message. All tests share both contexts, which close after the last test.
 */
package cn.lansatec.intelligent.davinci.storage;

import cn.lansatec.intelligent.davinci.common.exception.DavinciServiceException;
import cn.lansatec.intelligent.davinci.storage.bean.file.dto.FileRemoveDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartFinishDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitDTO;
import cn.lansatec.intelligent.davinci.storage.bean.part.dto.PartInitResultDTO;
import cn.lansatec.intelligent.davinci.storage.manager.FilePartManager;
import cn.lansatec.intelligent.davinci.storage.manager.FileStorageManager;
import cn.lansatec.stub.portal.DavinciPortalStub;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The file jobs through FileStorageManager and FilePartManager, against the portal stand-in
 * started on a free port and reached through Ribbon's server list.
 */
public class FileManagersTest {

    /**
     * A ClassRule, so the folder exists before start() reads its root and is deleted only after
     * stop().
     */
    @ClassRule
    public static TemporaryFolder portalRoot = new TemporaryFolder();

    /**
     * Static so every test shares one portal and one client app.
     */
    private static ConfigurableApplicationContext portal;

    private static ConfigurableApplicationContext app;

    /**
     * Base URL of the portal, for tests that pass an absolute URL rather than a path.
     */
    private static String portalUrl;

    private static FileStorageManager fileStorageManager;

    private static FilePartManager filePartManager;

    @BeforeClass
    public static void start() {
        // server.port=0 lets the server pick a free port, read back below from local.server.port.
        portal = new SpringApplicationBuilder(DavinciPortalStub.class)
                .properties("server.port=0", "portal.root=" + portalRoot.getRoot(), "spring.jmx.enabled=false").run();
        String port = portal.getEnvironment().getProperty("local.server.port");
        portalUrl = "http://localhost:" + port;
        // A system property, since Ribbon's settings are read through the one Archaius
        // configuration of the JVM, which the first context installed.
        System.setProperty("davinci-portal.ribbon.listOfServers", "localhost:" + port);
        // Started only after the property is set, so the Ribbon client finds the port; web(false)
        // keeps this context from opening a second server.
        app = new SpringApplicationBuilder(StorageTestApplication.class).web(false).run();
        fileStorageManager = app.getBean(FileStorageManager.class);
        filePartManager = app.getBean(FilePartManager.class);
    }

    @AfterClass
    public static void stop() {
        // The client closes first, while the portal it calls is still up. The property is cleared
        // so it cannot point later test classes in this JVM at a closed port.
        app.close();
        portal.close();
        System.clearProperty("davinci-portal.ribbon.listOfServers");
    }

    /**
     * Part name file and UTF-8 bytes, so that the reads below compare exactly.
     */
    private static MockMultipartFile file(String name, String content) {
        return new MockMultipartFile("file", name, "text/plain", content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the returned stream whole as UTF-8 and closes it, even when reading fails.
     */
    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void uploadsComeBackByDownload() throws Exception {
        // The upload without a category is expected to land under default/.
        String path = fileStorageManager.fileUpload(file("a.txt", "plain upload"));
        assertTrue(path, path.startsWith("default/"));
        assertArrayEquals("plain upload".getBytes(StandardCharsets.UTF_8), fileStorageManager.fileDownload(path));

        path = fileStorageManager.fileUpload("docs", file("b.txt", "module upload"));
        assertTrue(path, path.startsWith("docs/"));
        assertEquals("module upload", read(fileStorageManager.fileDownloadStream(path)));

        // bigFileUpload is expected to follow the same category rule as fileUpload.
        path = fileStorageManager.bigFileUpload(file("c.bin", "big upload"));
        assertTrue(path, path.startsWith("default/"));
        assertEquals("big upload", read(fileStorageManager.fileDownloadStream(path)));

        path = fileStorageManager.bigFileUpload("docs", file("d.bin", "big module upload"));
        assertTrue(path, path.startsWith("docs/"));
        assertEquals("big module upload", read(fileStorageManager.fileDownloadStream(path)));
    }

    @Test
    public void downloadsOfAMissingFileFailWithTheStatus() throws Exception {
        String path = "docs/missing.txt";
        // The same missing path through four routes; the last one calls the portal's GET route by
        // absolute URL, and that route answers a bare 404 with no JSON result.
        List<Callable<Object>> downloads = Arrays.asList(() -> fileStorageManager.fileDownload(path),
                () -> fileStorageManager.fileDownloadStream(path), () -> filePartManager.bigFileDownload(path),
                () -> fileStorageManager.fileDownLoadWithAbsoluteUrl(portalUrl + "/portal/fileManager/imgByPath?path=" + path));
        for (Callable<Object> download : downloads) {
            try {
                download.call();
                fail("the error response was returned as the file");
            } catch (DavinciServiceException e) {
                // The assertion does not fix which route puts 404 in the code and which puts it in
                // the message, so either passes.
                assertTrue(e.getCode() + " " + e.getMessage(), e.getCode().equals("404") || e.getMessage().contains("404"));
            }
        }
    }

    @Test
    public void base64OfAFileOfNoPathAndOfAMissingFile() throws Exception {
        String path = fileStorageManager.fileUpload("docs", file("e.txt", "encode me"));
        assertEquals(Base64.getEncoder().encodeToString("encode me".getBytes(StandardCharsets.UTF_8)),
                fileStorageManager.getFileBase64(path));
        assertEquals("", fileStorageManager.getFileBase64(""));

        try {
            // The portal answers success false with code 404 and a message naming the path; the
            // manager is expected to turn this into the exception with both.
            fileStorageManager.getFileBase64("docs/missing.txt");
            fail("a failed result was returned");
        } catch (DavinciServiceException e) {
            assertEquals("404", e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("docs/missing.txt"));
        }
    }

    @Test
    public void removeReturnsTheRemovedPaths() throws Exception {
        String first = fileStorageManager.fileUpload("docs", file("f.txt", "first"));
        String second = fileStorageManager.fileUpload("docs", file("g.txt", "second"));
        FileRemoveDTO dto = new FileRemoveDTO();
        dto.setPath(first);
        // docs/missing.txt was never uploaded, so it is left out of the answer, which lists path
        // first and then pathList in order.
        dto.setPathList(Arrays.asList(second, "docs/missing.txt"));

        assertEquals(Arrays.asList(first, second), fileStorageManager.remove(dto));
        // Checked on disk in the portal's folder, since the answer alone could list a path that is
        // still present.
        assertFalse(new File(portalRoot.getRoot(), first).exists());
        assertFalse(new File(portalRoot.getRoot(), second).exists());
    }

    @Test
    public void chunkedUploadJoinsItsParts() throws Exception {
        PartInitDTO initDTO = new PartInitDTO();
        initDTO.setFileName("joined.txt");
        // init gives the upload id and the path at which the parts will be joined.
        PartInitResultDTO upload = filePartManager.init(initDTO);

        // The portal stores each part under its partNumber, so the join order comes from 1 and 2,
        // not from the multipart file names.
        filePartManager.append(upload.getFilePath(), 1, upload.getUploadId(), file("1", "first part, "));
        PartInitResultDTO appended = filePartManager.append(upload.getFilePath(), 2, upload.getUploadId(), file("2", "second part"));
        assertEquals(upload.getUploadId(), appended.getUploadId());

        PartFinishDTO finishDTO = new PartFinishDTO();
        finishDTO.setFilePath(appended.getFilePath());
        finishDTO.setUploadId(appended.getUploadId());
        // finish joins the parts in number order and returns the joined path, which is then read
        // back whole.
        String path = filePartManager.finish(finishDTO);
        assertEquals("first part, second part", read(filePartManager.bigFileDownload(path)));

        try {
            // After finish the upload id is no longer known, so a further part is answered with a
            // 404 failure.
            filePartManager.append(path, 3, upload.getUploadId(), file("3", "too late"));
            fail("a failed result was returned");
        } catch (DavinciServiceException e) {
            assertEquals("404", e.getCode());
        }
    }

    @Test
    public void downloadByAbsoluteUrl() throws Exception {
        String path = fileStorageManager.fileUpload("docs", file("h.txt", "by url"));
        // Built from portalUrl and the path the upload returned, so the request goes straight to
        // the portal's port.
        String url = portalUrl + "/portal/fileManager/imgByPath?path=" + path;
        assertEquals("by url", read(fileStorageManager.fileDownLoadWithAbsoluteUrl(url)));
    }
}
