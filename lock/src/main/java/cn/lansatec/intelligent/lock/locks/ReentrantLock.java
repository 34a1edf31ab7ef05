/*
 * Distributed lock over a Redisson RLock named by LockInfo; acquire waits and leases in
 * milliseconds, and unlock releases only from the holding thread.
 */
package cn.lansatec.intelligent.lock.locks;

import cn.lansatec.intelligent.lock.common.exception.LockOperationException;
import cn.lansatec.intelligent.lock.common.model.LockInfo;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;

public class ReentrantLock implements Lock {

    private LockInfo lockInfo;

    private RLock rLock;

    private RedissonClient redissonClient;

    public ReentrantLock(LockInfo lockInfo, RedissonClient redissonClient) {
        this.lockInfo = lockInfo;
        this.redissonClient = redissonClient;
    }

    @Override
    public boolean acquire() {

        try {

            // The RLock is looked up on each acquire, so unlock must follow an acquire on the same
            // instance.
            this.rLock = redissonClient.getLock(lockInfo.getName());
            // Returns false when the wait elapses; a lease of -1 makes Redisson hold the lock
            // until unlock.
            return rLock.tryLock(lockInfo.getLockWaitTime(), lockInfo.getLeaseTime(), TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            // Any failure, including interruption during the wait, surfaces as an unchecked
            // LockOperationException.
            throw new LockOperationException("获取锁操作异常", e);
        }
    }

    @Override
    public boolean unlock() {

        if (rLock.isHeldByCurrentThread())
        {
            try {
                // Drops one hold only, so a call nested under the same name leaves the outer hold.
                rLock.unlockAsync().get();
                return true;
            } catch (Exception e) {
                throw new LockOperationException("释放锁操作异常", e);
            }
        }else {
            return false;
        }
    }
}
