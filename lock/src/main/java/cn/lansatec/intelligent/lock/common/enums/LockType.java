package cn.lansatec.intelligent.lock.common.enums;

/**
 * Selects the lock kind recorded in LockInfo.
 */
public enum LockType {

    /**
     * 使用redisson 可重入锁
     */
    REENTRANT,
    /**
     * RedLock 类型
     */
    REDLOCK
}
