/*
 * Marks a method whose calls must run under a named distributed lock, and sets the lock's name,
 * its wait and lease times, and what happens when waiting times out.
 */
package cn.lansatec.intelligent.lock.annotation;

import cn.lansatec.intelligent.lock.common.enums.LockType;
import cn.lansatec.intelligent.lock.locks.handler.LockAcquireTimeoutStrategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the aspect read these values by reflection; the default name is a quoted
 * SpEL literal, so every unnamed use shares one lock.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequiredLock {

    /**
     * 锁的名称，按SpEL解析，使用#符号指定方法参数变量
     */
    String name() default "'DEFAULT-LOCK'";

    /**
     * 锁的类型
     */
    LockType lockType() default LockType.REENTRANT;

    /**
     * 获取锁的最大等待时间(超时时间), 为负数时使用配置的默认等待时间
     */
    long lockWaitTime() default -1;

    /**
     * 获取到锁的lease时间
     * 为0或负数时按-1处理
     */
    long leaseTime() default -1;


    /**
     * 获取锁的超时策略
     */
    LockAcquireTimeoutStrategy lockAcquireTimeoutStrategy() default LockAcquireTimeoutStrategy.FAIL_FAST;

    /**
     * 获取锁超时的自定义处理方法名,如果设置此项,lockAcquireTimeoutStrategy将不执行
     */
    String customAcquireTimeoutHandleMethod() default "";
}
