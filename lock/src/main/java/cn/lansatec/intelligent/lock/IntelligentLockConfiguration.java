/*
 * Spring configuration that is active only when the property intelligent.lock.enable is "true". It
 * binds LockProperties, imports the locking aspect and supplies the lock factory that aspect uses.
 */
package cn.lansatec.intelligent.lock;

import cn.lansatec.intelligent.lock.aop.LockAspect;
import cn.lansatec.intelligent.lock.locks.LockFactory;
import cn.lansatec.intelligent.lock.properties.LockProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@EnableConfigurationProperties(LockProperties.class)
@ConditionalOnProperty(prefix = "intelligent.lock", name = "enable", havingValue = "true")
@Import(LockAspect.class)
public class IntelligentLockConfiguration {

    @Bean
    public LockFactory lockFactory() {
        // The factory's RedissonClient field is injected by the container, so a RedissonClient
        // bean must exist.
        return new LockFactory();
    }

}
