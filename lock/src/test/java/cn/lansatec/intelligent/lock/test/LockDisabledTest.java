/*
 * Boots the test app with no lock properties and expects failFast, whose lock busy is held by
 * another client, to return at once instead of timing out.
 */
package cn.lansatec.intelligent.lock.test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;

/**
 * With intelligent.lock.enable unset, annotated methods run unlocked.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = LockTestApplication.class)
public class LockDisabledTest {

    @Autowired
    private LockedService lockedService;

    @Autowired
    private RedissonClient redissonClient;

    @Test
    public void methodRunsWhileTheLockIsHeldElsewhere() throws Exception {
        // Held under a thread id no local thread has, for 10 seconds, so a locking call could
        // neither reenter nor wait it out in 100 ms.
        RLock busy = RequiredLockTest.holdElsewhere(redissonClient, "busy", 10000);
        try {
            assertEquals("ran", lockedService.failFast());
        } finally {
            // forceUnlock frees busy whatever its holder, even when the assertion fails.
            busy.forceUnlock();
        }
    }
}
