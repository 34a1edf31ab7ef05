/*
 * Drives LockedService from one or two threads and checks the same Redis locks directly through
 * RedissonClient. It covers exclusion, release after return and after a throw, reentry, the
 * default name and each timeout strategy. freeLocks clears busy after every test so that a hold
 * from one test cannot time out the next.
 */
package cn.lansatec.intelligent.lock.test;

import cn.lansatec.intelligent.lock.common.exception.AcquireLockTimeoutException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * @RequiredLock against the Redis on localhost:6379, with the part switched on.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = LockTestApplication.class,
        properties = {"intelligent.lock.enable=true", "intelligent.lock.config.default-wait-time=300"})
public class RequiredLockTest {

    /**
     * A Redisson thread id that no thread of this JVM has, so the lock is held elsewhere.
     */
    static final long OTHER_HOLDER = 987654321L;

    @Autowired
    private LockedService lockedService;

    @Autowired
    private RedissonClient redissonClient;

    // lockAsync with an explicit thread id takes the lock as that id rather than as the calling
    // thread. get() blocks until Redis grants it, and the lease lets Redis drop it after
    // leaseMillis if nobody unlocks it.
    static RLock holdElsewhere(RedissonClient redissonClient, String name, long leaseMillis) throws Exception {
        RLock lock = redissonClient.getLock(name);
        lock.lockAsync(leaseMillis, TimeUnit.MILLISECONDS, OTHER_HOLDER).get();
        return lock;
    }

    @After
    public void freeLocks() {
        // forceUnlock removes the lock whatever its holder, so a 10 second foreign hold ends with
        // its test.
        redissonClient.getLock("busy").forceUnlock();
    }

    @Test
    public void callsOnOneLockNameRunOneAtATimeAndFreeItAfterReturnOrThrow() throws Exception {
        RLock order = redissonClient.getLock("order-42");
        AtomicInteger running = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        // Counts bodies running at once: if the second call entered while the first sleeps its 300
        // ms, running would reach 2 and the overlap would be counted. The return tells whether
        // this thread holds order-42 while inside.
        Callable<Boolean> body = () -> {
            if (running.incrementAndGet() > 1) {
                overlaps.incrementAndGet();
            }
            Thread.sleep(300);
            running.decrementAndGet();
            return order.isHeldByCurrentThread();
        };
        // Two threads so both calls contend; the 5000 ms wait of order lets the second outlast the
        // first's 300 ms instead of timing out.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future<Boolean> first = pool.submit(() -> lockedService.order("42", body));
            Future<Boolean> second = pool.submit(() -> lockedService.order("42", body));
            assertTrue(first.get());
            assertTrue(second.get());
        } finally {
            pool.shutdown();
        }
        assertEquals(0, overlaps.get());
        assertFalse(order.isLocked());

        try {
            lockedService.order("42", () -> {
                throw new IllegalStateException("failed under the lock");
            });
            fail("the method's exception was swallowed");
        } catch (IllegalStateException e) {
            assertEquals("failed under the lock", e.getMessage());
        }
        assertFalse(order.isLocked());
    }

    @Test
    public void callNestedUnderTheSameNameLeavesTheOuterHoldAndBothRelease() throws Exception {
        RLock order = redissonClient.getLock("order-7");
        // The inner call comes from the thread that already holds order-7, so it must enter as a
        // reentrant hold. After it returns the outer must still hold, and after the outer nothing
        // does.
        assertTrue(lockedService.order("7", () -> lockedService.order("7", order::isHeldByCurrentThread)
                && order.isHeldByCurrentThread()));
        assertFalse(order.isLocked());
    }

    @Test
    public void methodWithoutNameLocksTheDefaultName() throws Exception {
        assertTrue(lockedService.unnamed(() -> redissonClient.getLock("DEFAULT-LOCK").isHeldByCurrentThread()));
    }

    @Test
    public void failFastNoOperationAndDefaultWaitEndInTimeout() throws Exception {
        // Held for 10 seconds, longer than every wait below (100, 100 and 300 ms), so each call
        // must fail.
        holdElsewhere(redissonClient, "busy", 10000);
        assertTimesOut(lockedService::failFast);
        assertTimesOut(lockedService::noOperation);

        long start = System.currentTimeMillis();
        assertTimesOut(lockedService::defaultWait);
        // defaultWait names no wait time, so it must have waited at least the 300 ms of
        // default-wait-time before failing.
        assertTrue(System.currentTimeMillis() - start >= 300);
    }

    @Test
    public void customHandlerAnswersAndKeepAcquireRunsOnceTheHolderLetsGo() throws Exception {
        // The 1500 ms lease outlasts the custom call's 100 ms wait, so busy answers; keepAcquire
        // keeps trying past its own 100 ms until the lease ends, and then runs.
        RLock busy = holdElsewhere(redissonClient, "busy", 1500);
        assertEquals("busy for x", lockedService.custom("x"));

        assertTrue(lockedService.keepAcquire(busy::isHeldByCurrentThread));
        assertFalse(busy.isLocked());
    }

    // Passes only on AcquireLockTimeoutException; any other exception propagates and fails the
    // test.
    private void assertTimesOut(Callable<String> call) throws Exception {
        try {
            call.call();
            fail("ran although the lock is held elsewhere");
        } catch (AcquireLockTimeoutException expected) {
            // the lock stayed with its holder
        }
    }
}
