/*
 * All four values are set only by the constructor and there are no setters; lockType is stored but
 * has no getter here.
 */
package cn.lansatec.intelligent.lock.common.model;

import cn.lansatec.intelligent.lock.common.enums.LockType;

/**
 * One call's lock settings: the resolved name and both times in milliseconds.
 */
public class LockInfo {

    private LockType lockType;

    private String name;

    private long lockWaitTime;

    private long leaseTime;

    /**
     * Takes the arguments as given, with no check on a null name or on negative times.
     */
    public LockInfo(LockType lockType, String name, long lockWaitTime, long leaseTime) {
        this.lockType = lockType;
        this.name = name;
        this.lockWaitTime = lockWaitTime;
        this.leaseTime = leaseTime;
    }

    public String getName() {
        return name;
    }

    public long getLockWaitTime() {
        return lockWaitTime;
    }

    public long getLeaseTime() {
        return leaseTime;
    }
}
