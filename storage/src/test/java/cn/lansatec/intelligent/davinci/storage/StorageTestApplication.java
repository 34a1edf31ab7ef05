package cn.lansatec.intelligent.davinci.storage;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * An app whose component scan of cn.lansatec.intelligent.davinci.storage takes in the managers.
 */
@SpringBootApplication
public class StorageTestApplication {
}
