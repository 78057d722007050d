/*
 * Tests the ordering of ImageWorkerQueue with tasks that only record their names, served by a
 * single ImageWorkerThread. Each test fills a three-level queue first, and then serve adds a final
 * task and starts the worker, so the recorded list is the whole run order.
 */
package platform.com.bridatix.asp.util.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkerQueueTest {

    /**
     * Synchronized because the worker thread appends while the test thread reads.
     */
    private final List<String> mRun = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch mLast = new CountDownLatch(1);

    /**
     * The key goes to LoadTask and decides which queued task is replaced or removed; the name is
     * only what run records, so two tasks with one key can be told apart.
     */
    private class Task extends ImageWorker.LoadTask {
        private final String mName;
        private final String mKey;

        Task(String key, String name) {
            super(key);
            mKey = key;
            mName = name;
        }

        Task(String key) {
            this(key, key);
        }

        @Override
        public void run() {
            mRun.add(mName);
            if (mKey.equals("last")) {
                mLast.countDown();
            }
            if (mKey.equals("fail")) {
                throw new IllegalStateException();
            }
        }
    }

    private List<String> serve(ImageWorkerQueue queue) throws InterruptedException {
        // Queued at level 2, this task runs after everything else, and its latch tells the test
        // the run is complete.
        queue.put(new Task("last"), 2);
        new ImageWorkerThread(queue).start();
        assertTrue(mLast.await(5, TimeUnit.SECONDS));
        return mRun;
    }

    @Test
    public void runsHighestPriorityFirstMovesRequeuedAndSkipsRemoved() throws InterruptedException {
        ImageWorkerQueue queue = new ImageWorkerQueue(3);
        queue.put(new Task("a"), 2);
        queue.put(new Task("b"), 1);
        queue.put(new Task("c"), 0);
        queue.put(new Task("d"), 2);
        // Queuing "a" again at 0 moves it from level 2, so it runs right after c.
        queue.put(new Task("a"), 0);
        assertTrue(queue.remove(new Task("d")));
        assertFalse(queue.remove(new Task("d")));

        assertEquals(Arrays.asList("c", "a", "b", "last"), serve(queue));
    }

    @Test
    public void samePriorityReplacesInPlaceLaterQueueGoesFirstAndFailureKeepsWorker() throws InterruptedException {
        ImageWorkerQueue queue = new ImageWorkerQueue(3);
        queue.put(new Task("fail"), 0);
        queue.put(new Task("a", "old a"), 1);
        queue.put(new Task("b"), 1);
        // The same key at the same priority replaces old a in its slot, ahead of b.
        queue.put(new Task("a", "new a"), 1);
        queue.put(new Task("c"), 2);
        // Moving b to level 2 puts it ahead of c, and the exception thrown by the fail task does
        // not stop the worker.
        queue.put(new Task("b"), 2);

        assertEquals(Arrays.asList("fail", "new a", "b", "c", "last"), serve(queue));
    }
}
