/*
 * Runs a Spring Boot command-line job with a RedissonClient built for the configured Redis
 * address. The ApplicationRunner reads each file named in the arguments and uploads it through
 * UploadService under the first argument as module category. It then fetches the file back as
 * Base64 through FileStorageManager and prints both byte counts. main ends the JVM with the exit
 * code of the closed context once the runner has returned.
 */
package cn.lansatec.intelligent.example;

import cn.lansatec.intelligent.davinci.storage.manager.FileStorageManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Base64;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Uploads files to a module category under the lock "upload-{category}" and reads each back.
 * Arguments: the module category, then the files.
 */
@SpringBootApplication(scanBasePackages = {"cn.lansatec.intelligent.example", "cn.lansatec.intelligent.davinci.storage"})
public class ExampleApplication {

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns its exit code, and System.exit
        // ends the process with it; closing the context also shuts the Redisson client down.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    // shutdown is called when the context closes, so Redisson's connections do not outlive the
    // run.
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${redisson.address:redis://localhost:6379}") String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        return Redisson.create(config);
    }

    @Bean
    public ApplicationRunner uploadFiles(UploadService uploadService, FileStorageManager fileStorageManager) {
        return args -> {
            List<String> names = args.getNonOptionArgs();
            // With no non-option argument, get(0) throws IndexOutOfBoundsException; with only the
            // category, the loop below runs zero times.
            String moduleCategory = names.get(0);
            for (String name : names.subList(1, names.size())) {
                Path file = Paths.get(name);
                byte[] content = Files.readAllBytes(file);
                // The returned path is the storage path that getFileBase64 reads below; the part
                // is named file and has a null content type.
                String path = uploadService.upload(moduleCategory,
                        new MockMultipartFile("file", file.getFileName().toString(), null, content));
                // Decoding the Base64 answer gives the bytes stored, so a 10-byte file that comes
                // back whole prints 10 and 10.
                byte[] readBack = Base64.getDecoder().decode(fileStorageManager.getFileBase64(path));
                System.out.printf("%s -> %s: %d bytes uploaded, %d bytes read back%n", name, path, content.length, readBack.length);
            }
        };
    }
}
