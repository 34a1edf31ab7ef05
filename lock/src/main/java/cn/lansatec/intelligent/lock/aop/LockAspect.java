package cn.lansatec.intelligent.lock.aop;

import cn.lansatec.intelligent.lock.annotation.RequiredLock;
import cn.lansatec.intelligent.lock.common.exception.AcquireLockTimeoutException;
import cn.lansatec.intelligent.lock.common.model.LockInfo;
import cn.lansatec.intelligent.lock.common.util.ExpressionParseUtil;
import cn.lansatec.intelligent.lock.locks.Lock;
import cn.lansatec.intelligent.lock.locks.LockFactory;
import cn.lansatec.intelligent.lock.locks.handler.LockAcquireTimeoutStrategy;
import cn.lansatec.intelligent.lock.properties.LockProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * A low order value gives high precedence, so this advice wraps default-ordered advice such as
 * transactions. The lock is then held until they complete.
 */
@Aspect
@Component
@Order(-999)
public class LockAspect {

    private static final Logger logger = LoggerFactory.getLogger(LockAspect.class);

    @Autowired
    private LockFactory lockFactory;

    @Autowired
    private LockProperties lockProperties;

    /**
     * 当前线程持有的锁; a locked call made from inside another one stacks its entries on the outer
     * call's, so each call releases its own.
     */
    private ThreadLocal<Deque<Lock>> currentThreadLock = ThreadLocal.withInitial(ArrayDeque::new);

    private ThreadLocal<Deque<LockResult>> currentThreadLockResult = ThreadLocal.withInitial(ArrayDeque::new);


    /**
     * Lock settings are resolved per call from the annotation, the SpEL name and the configured
     * default wait time.
     */
    @Around("@annotation(requiredLock)")
    public Object around(ProceedingJoinPoint joinPoint, RequiredLock requiredLock) throws Throwable {

        LockInfo lockInfo = getLockInfo(joinPoint, requiredLock);

        // This is recorded as not locked before acquiring, so a later release never unlocks a lock
        // this call failed to get.
        currentThreadLockResult.get().push(new LockResult(lockInfo, false));

        Lock lock = lockFactory.create(lockInfo);
        // The lock is kept per thread so that releaseLock can reach the same instance after
        // proceed finishes; it is pushed with the result, so both exit paths pop the pair.
        currentThreadLock.get().push(lock);
        // Blocks for up to lockWaitTime ms. It returns false on timeout.
        boolean isAcquired = lock.acquire();

        if (!isAcquired) {

            if (logger.isWarnEnabled()) {
                logger.warn("获取锁等待超时({})", lockInfo.getName());
            }

            if (!StringUtils.isEmpty(requiredLock.customAcquireTimeoutHandleMethod())) {
                return this.handleAcquireTimeout(joinPoint, requiredLock.customAcquireTimeoutHandleMethod());
            }

            requiredLock.lockAcquireTimeoutStrategy().handle(lockInfo, lock, joinPoint);

            // KEEP_ACQUIRE returns only once it holds the lock, so the call then runs under it.
            if (requiredLock.lockAcquireTimeoutStrategy() != LockAcquireTimeoutStrategy.KEEP_ACQUIRE) {
                throw new AcquireLockTimeoutException(String.format("获取锁(%s)超时(%dms)", lockInfo.getName(), lockInfo.getLockWaitTime()));
            }
        }

        currentThreadLockResult.get().peek().setLocked(true);

        return joinPoint.proceed();
    }

    /**
     * Both exit paths release first and then pop this call's entries from the thread locals, so a
     * pooled thread carries no state into its next call.
     */
    @AfterReturning("@annotation(requiredLock)")
    public void afterReturning(JoinPoint joinPoint, RequiredLock requiredLock) throws Throwable {
        this.releaseLock();
        this.flushThreadLocal();
    }

    @AfterThrowing(value = "@annotation(requiredLock)", throwing = "throwable")
    public void afterThrowing(JoinPoint joinPoint, RequiredLock requiredLock, Throwable throwable) throws Throwable {
        this.releaseLock();
        this.flushThreadLocal();
        throw throwable;
    }

    private void flushThreadLocal() {
        currentThreadLock.get().pop();
        currentThreadLockResult.get().pop();
    }

    /**
     * Example: lockWaitTime -1 uses defaultWaitTime. A leaseTime of 0 becomes -1, while 5000 stays
     * 5000.
     */
    private LockInfo getLockInfo(ProceedingJoinPoint joinPoint, RequiredLock lock) {

        long lockWaitTime = lock.lockWaitTime() < 0 ? lockProperties.getDefaultWaitTime() : lock.lockWaitTime();
        long leaseTime = lock.leaseTime() <= 0 ? -1 : lock.leaseTime();

        String lockName = this.parseLockName(joinPoint, lock.name());

        return new LockInfo(lock.lockType(), lockName, lockWaitTime, leaseTime);
    }

    /**
     * Calls the target bean's method of the given name with the annotated method's parameter types
     * and returns its result in place of the call's; no lock is held.
     */
    private Object handleAcquireTimeout(ProceedingJoinPoint joinPoint, String methodName) throws Throwable {
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        Method handleMethod = joinPoint.getTarget().getClass().getDeclaredMethod(methodName, method.getParameterTypes());
        handleMethod.setAccessible(true);
        try {
            return handleMethod.invoke(joinPoint.getTarget(), joinPoint.getArgs());
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    private String parseLockName(ProceedingJoinPoint joinPoint, String name) {
        return ExpressionParseUtil.parse(joinPoint, name, String.class);
    }


    private void releaseLock() throws Throwable {
        LockResult lockResult = currentThreadLockResult.get().peek();
        if (lockResult.getLocked())
        {
            currentThreadLock.get().peek().unlock();
            lockResult.setLocked(false);
        }
    }


    /**
     * isLocked makes releaseLock unlock at most once per call.
     */
    private class LockResult {
        private LockInfo lockInfo;

        private Boolean isLocked;

        public LockResult(LockInfo lockInfo, Boolean isLocked) {
            this.lockInfo = lockInfo;
            this.isLocked = isLocked;
        }

        public LockInfo getLockInfo() {
            return lockInfo;
        }

        public void setLockInfo(LockInfo lockInfo) {
            this.lockInfo = lockInfo;
        }

        public Boolean getLocked() {
            return isLocked;
        }

        public void setLocked(Boolean locked) {
            isLocked = locked;
        }
    }

}
