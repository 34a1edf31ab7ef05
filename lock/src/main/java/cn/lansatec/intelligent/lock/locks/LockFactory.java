/*
 * Builds a Redisson-backed ReentrantLock for each LockInfo, whatever its lock type, using the
 * injected RedissonClient.
 */
package cn.lansatec.intelligent.lock.locks;

import cn.lansatec.intelligent.lock.common.model.LockInfo;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

public class LockFactory {

    @Autowired
    private RedissonClient redissonClient;

    public Lock create(LockInfo lockInfo) {
        return new ReentrantLock(lockInfo, redissonClient);
    }

}
