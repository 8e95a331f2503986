package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The dispatch of queued objects and timed tasks on the named thread pools, the wake-up that the
 * worker threads sleep on, and the share rights that come with a granted right.
 */
public class PoolAndRightsTest {

    @Test
    void aDispenserOnTheGeneralPoolHandsEachObjectToItsListenerInOrder() throws Exception {
        final List received = Collections.synchronizedList(new java.util.ArrayList());
        final CountDownLatch done = new CountDownLatch(3);
        ObjectDispenser dispenser = new ObjectDispenser(ThreadPoolManager.GENERAL_POOL);
        dispenser.addListener(new DataReceiver() {
            public void receiveData(Object data) {
                received.add(data);
                done.countDown();
            }
        });
        dispenser.addObject("a");
        dispenser.addObject("b");
        dispenser.addObject("c");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b", "c"), received);
        dispenser.stop();
    }

    @Test
    void aTimedTaskRunsAgainAfterItsTimeoutUntilItIsFinished() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch thrice = new CountDownLatch(3);
        PoolTask task = TimedBuffer.getInstance().add(ThreadPoolManager.GENERAL_POOL, new Runnable() {
            public void run() {
                runs.incrementAndGet();
                thrice.countDown();
            }
        }, 100);
        assertTrue(task.isQueued());
        assertTrue(thrice.await(10, TimeUnit.SECONDS));
        task.finish();
        Thread.sleep(400);
        int after = runs.get();
        Thread.sleep(400);
        assertEquals(after, runs.get());
        // a pool that does not exist runs nothing
        assertFalse(TimedBuffer.getInstance().add("NO_SUCH_POOL", new TestTask(1, 0), -1).isQueued());
    }

    @Test
    void aSignalGivenBeforeTheWaitIsKept() {
        Signal signal = new Signal();
        signal.signal();
        long start = System.currentTimeMillis();
        signal.awaitTimeout(5000);
        assertTrue(System.currentTimeMillis() - start < 1000);
        start = System.currentTimeMillis();
        signal.awaitTimeout(200);
        assertTrue(System.currentTimeMillis() - start >= 190);
    }

    @Test
    void aGrantedRightBringsTheRightsItImplies() {
        int[] withControl = SharePermissions.getImpliedRights(SharePermissions.DESKTOP_CONTROL);
        Arrays.sort(withControl);
        assertArrayEquals(new int[] { SharePermissions.DESKTOP_VIEW_AND_MOUSE_MOVE, SharePermissions.DESKTOP_VIEW }, withControl);
        int[] implyingRead = SharePermissions.getRightsImplying(SharePermissions.FOLDER_READ);
        Arrays.sort(implyingRead);
        assertArrayEquals(new int[] { SharePermissions.OWNER, SharePermissions.ADMINISTRATOR, SharePermissions.ALL,
                SharePermissions.FOLDER_READ_AND_WRITE }, implyingRead);
        assertEquals(0, SharePermissions.getImpliedRights(SharePermissions.FOLDER_READ).length);
    }
}
