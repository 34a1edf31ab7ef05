/*
 * Unchecked exception thrown when a lock cannot be acquired in time.
 */
package cn.lansatec.intelligent.lock.common.exception;

public class AcquireLockTimeoutException extends RuntimeException {
    public AcquireLockTimeoutException(String message) {
        super(message);
    }
}
