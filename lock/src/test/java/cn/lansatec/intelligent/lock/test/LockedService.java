/*
 * Gives RequiredLockTest one method per lock setting, each returning the body's value or a fixed
 * string so the test can tell whether it ran. Several share the literal name busy, which the test
 * holds under a foreign thread id.
 */
package cn.lansatec.intelligent.lock.test;

import cn.lansatec.intelligent.lock.annotation.RequiredLock;
import cn.lansatec.intelligent.lock.locks.handler.LockAcquireTimeoutStrategy;

import java.util.concurrent.Callable;

import org.springframework.stereotype.Service;

/**
 * Annotated methods that run the test's body under the lock.
 */
@Service
public class LockedService {

    /**
     * For id 42 the name evaluates to order-42, so calls with the same id share one lock.
     */
    @RequiredLock(name = "'order-' + #id", lockWaitTime = 5000)
    public <T> T order(String id, Callable<T> body) throws Exception {
        return body.call();
    }

    @RequiredLock
    public <T> T unnamed(Callable<T> body) throws Exception {
        return body.call();
    }

    /**
     * A 100 ms wait with the default acquire-timeout strategy, which the test expects to throw.
     */
    @RequiredLock(name = "'busy'", lockWaitTime = 100)
    public String failFast() {
        return "ran";
    }

    @RequiredLock(name = "'busy'", lockWaitTime = 100, lockAcquireTimeoutStrategy = LockAcquireTimeoutStrategy.NO_OPERATION)
    public String noOperation() {
        return "ran";
    }

    /**
     * No lockWaitTime, so the test expects the wait to come from its default-wait-time property of
     * 300 ms.
     */
    @RequiredLock(name = "'busy'")
    public String defaultWait() {
        return "ran";
    }

    @RequiredLock(name = "'busy'", lockWaitTime = 100, lockAcquireTimeoutStrategy = LockAcquireTimeoutStrategy.KEEP_ACQUIRE)
    public <T> T keepAcquire(Callable<T> body) throws Exception {
        return body.call();
    }

    /**
     * The test expects the private busy method, with the same parameter list, to answer when the
     * wait runs out, so custom("x") gives busy for x.
     */
    @RequiredLock(name = "'busy'", lockWaitTime = 100, customAcquireTimeoutHandleMethod = "busy")
    public String custom(String who) {
        return "ran for " + who;
    }

    private String busy(String who) {
        return "busy for " + who;
    }
}
