/*
 * Tests Task, a promise type whose result, error and completed fields are guarded by its lock and
 * read directly from this package. It covers chaining with continueWith and how a thrown error, a
 * CancellationException or a rejecting executor reaches the task. It also checks that delay
 * returns a shared completed task for zero and otherwise completes on another thread.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class TaskTest {

    /**
     * Waits on task.lock, which must be the monitor the task notifies when it completes. wait(100)
     * rechecks completed every 100 ms in case a notify came before the wait; after 5 s the test
     * fails if the task is still not done.
     */
    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        synchronized (task.lock) {
            long end = System.currentTimeMillis() + 5000;
            while (!task.completed && System.currentTimeMillis() < end) {
                task.lock.wait(100);
            }
        }
        assertTrue("task completed", task.completed);
        return task;
    }

    @Test
    public void callAsyncResultFlowsThroughContinueWith() throws Exception {
        Task<Integer> first = Task.callAsync(() -> 20, Task.BACKGROUND_EXECUTOR);
        // IMMEDIATE_EXECUTOR runs the continuation on the thread that completes the first task; 20
        // plus 1 gives 21.
        Task<Integer> second = first.continueWith(t -> t.result + 1, Task.IMMEDIATE_EXECUTOR);
        assertEquals(Integer.valueOf(21), await(second).result);
    }

    @Test
    public void errorAndCancelReachTheTask() throws Exception {
        IllegalStateException boom = new IllegalStateException("boom");
        Task<Object> failed = Task.callAsync(() -> { throw boom; }, Task.BACKGROUND_EXECUTOR);
        assertSame(boom, await(failed).error);
        // a continuation sees the error and its own CancellationException cancels its task
        Task<Object> cancelled = failed.continueWith(t -> { throw new CancellationException(); }, Task.IMMEDIATE_EXECUTOR);
        await(cancelled);
        assertNull(cancelled.error);
        assertNull(cancelled.result);
        // a rejecting executor fails the task instead of throwing
        Task<Object> rejected = Task.callAsync(() -> 1, r -> { throw new IllegalArgumentException(); });
        // There is no await here, so the rejection must already have set the error by the time
        // callAsync returns.
        assertTrue(rejected.error instanceof TaskExecutionException);
    }

    @Test
    public void delayCompletesOnTheScheduler() throws Exception {
        // A zero delay returns the shared already-completed task instead of scheduling anything.
        assertSame(Task.COMPLETED_NULL, Task.delay(0));
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> thread = new AtomicReference<>();
        Task.delay(50).continueWith(t -> { thread.set(Thread.currentThread().getName()); latch.countDown(); return null; },
                Task.IMMEDIATE_EXECUTOR);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The continuation must have run on the scheduler's thread, not the test thread.
        assertTrue(thread.get(), !thread.get().equals(Thread.currentThread().getName()));
    }
}
