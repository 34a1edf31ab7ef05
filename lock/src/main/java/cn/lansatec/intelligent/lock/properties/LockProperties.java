/*
 * Binds Spring Boot settings under the intelligent.lock.config prefix, holding the default lock
 * wait time, which starts at 15000.
 */
package cn.lansatec.intelligent.lock.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = LockProperties.PREFIX)
public class LockProperties {

    public static final String PREFIX = "intelligent.lock.config";

    /**
     * 默认等待锁时间
     */
    private Long defaultWaitTime = 15L * 1000;

    /**
     * Setting null replaces the default, so the getter can then return null.
     */
    public void setDefaultWaitTime(Long defaultWaitTime) {
        this.defaultWaitTime = defaultWaitTime;
    }

    public Long getDefaultWaitTime() {
        return defaultWaitTime;
    }
}
