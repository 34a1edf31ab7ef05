/*
 * Callback run after a failed acquire, given the lock's settings, the lock and the intercepted
 * call.
 */
package cn.lansatec.intelligent.lock.locks.handler;

import cn.lansatec.intelligent.lock.common.model.LockInfo;
import cn.lansatec.intelligent.lock.locks.Lock;

import org.aspectj.lang.JoinPoint;

public interface LockAcquireTimeoutHandler {

    void handle(LockInfo lockInfo, Lock lock, JoinPoint joinPoint);

}
