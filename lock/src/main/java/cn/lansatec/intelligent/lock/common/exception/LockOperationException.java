package cn.lansatec.intelligent.lock.common.exception;

/**
 * Unchecked, like AcquireLockTimeoutException; wraps a Redis failure while locking or unlocking.
 */
public class LockOperationException extends RuntimeException {
    public LockOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
