/*
 * Ready-made reactions to a timed-out acquire: do nothing, throw AcquireLockTimeoutException at
 * once, or retry with growing pauses until the lock is held or the pauses grow too long.
 */
package cn.lansatec.intelligent.lock.locks.handler;

import cn.lansatec.intelligent.lock.common.exception.AcquireLockTimeoutException;
import cn.lansatec.intelligent.lock.common.model.LockInfo;
import cn.lansatec.intelligent.lock.locks.Lock;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;

public enum LockAcquireTimeoutStrategy implements LockAcquireTimeoutHandler {

    /**
     * 获取锁失败,不做任何操作
     */
    NO_OPERATION {
        // Returns without acting, leaving the outcome to the caller.
        @Override
        public void handle(LockInfo lockInfo, Lock lock, JoinPoint joinPoint){

        }
    },

    /**
     * 获取锁失败,直接抛出异常进行处理
     */
    FAIL_FAST {
        @Override
        public void handle(LockInfo lockInfo, Lock lock, JoinPoint joinPoint) {

            throw new AcquireLockTimeoutException(String.format("获取锁(%s)超时(%dms)",
                    lockInfo.getName(),
                    lockInfo.getLockWaitTime()
            ));
        }
    },

    /**
     * 获取锁失败,直接持续获取
     */
    KEEP_ACQUIRE {

        // Pauses start at 100 ms and double after each failed try; a failure that finds the next
        // pause above the 180000 ms cap throws.
        private  static final long DEFAULT_INTERVAL = 100;
        private  static final long DEFAULT_MAX_INTERVAL = 3 * 60 * 1000;

        @Override
        public void handle(LockInfo lockInfo, Lock lock, JoinPoint joinPoint) {

            long interval = DEFAULT_INTERVAL;

            // Each try itself waits up to the lock's wait time; pauses run 100, 200, …, 102400 ms
            // (eleven, 204700 ms), then 204800 exceeds 180000 and the twelfth failed try throws.
            while (true) {
                boolean isAcquired = lock.acquire();

                if (isAcquired) {
                    break;
                } else {

                    if (interval > DEFAULT_MAX_INTERVAL) {
                        throw new AcquireLockTimeoutException(String.format("获取锁(%s)阻塞时间过长", lockInfo.getName()));
                    }

                    try {
                        TimeUnit.MILLISECONDS.sleep(interval);
                        interval = interval << 1;
                    } catch (InterruptedException e) {
                        throw new AcquireLockTimeoutException(String.format("获取锁(%s)失)", lockInfo.getName()));
                    }

                }
            }
        }
    };

}
