/*
 * Lock that can be acquired and released, each reporting success.
 */
package cn.lansatec.intelligent.lock.locks;

public interface Lock {

    boolean acquire();

    boolean unlock();

}
