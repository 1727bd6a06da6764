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

public class Task2Test {

    private static <T> Task2<T> await(Task2<T> task) throws InterruptedException {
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
        Task2<Integer> first = Task2.callAsync(() -> 20, Task2.BACKGROUND_EXECUTOR);
        Task2<Integer> second = first.continueWith(t -> t.result + 1, Task2.IMMEDIATE_EXECUTOR);
        assertEquals(Integer.valueOf(21), await(second).result);
    }

    @Test
    public void errorAndCancelReachTheTask() throws Exception {
        IllegalStateException boom = new IllegalStateException("boom");
        Task2<Object> failed = Task2.callAsync(() -> { throw boom; }, Task2.BACKGROUND_EXECUTOR);
        assertSame(boom, await(failed).error);
        // a continuation sees the error and its own CancellationException cancels its task
        Task2<Object> cancelled = failed.continueWith(t -> { throw new CancellationException(); }, Task2.IMMEDIATE_EXECUTOR);
        await(cancelled);
        assertNull(cancelled.error);
        assertNull(cancelled.result);
        // a rejecting executor fails the task instead of throwing
        Task2<Object> rejected = Task2.callAsync(() -> 1, r -> { throw new IllegalArgumentException(); });
        assertTrue(rejected.error instanceof TaskExecutionException);
    }

    @Test
    public void delayCompletesOnTheScheduler() throws Exception {
        assertSame(Task2.COMPLETED_NULL, Task2.delay(0));
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> thread = new AtomicReference<>();
        Task2.delay(50).continueWith(t -> { thread.set(Thread.currentThread().getName()); latch.countDown(); return null; },
                Task2.IMMEDIATE_EXECUTOR);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertTrue(thread.get(), !thread.get().equals(Thread.currentThread().getName()));
    }
}
