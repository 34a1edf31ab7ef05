package cn.lansatec.intelligent.lock.test;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * An app that takes the lock part in by its spring.factories and hands in its own RedissonClient.
 */
@SpringBootApplication
public class LockTestApplication {

    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${redisson.address:redis://localhost:6379}") String address) {
        Config config = new Config();
        config.useSingleServer().setAddress(address);
        return Redisson.create(config);
    }
}
