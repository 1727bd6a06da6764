/*
 * Implements a one-shot future: a Task completes once, with a result, an error set through
 * TaskCompletionSource, or cancellation, and each of these changes happens under its lock.
 * Continuations added while the task is pending are wrapped with their executor and run from
 * runContinuations(). Those added after completion go straight to the executor. The static
 * executors come from TaskExecutors and PlatformExecutors, and shared tasks that are already
 * complete cover null, true, false and cancelled.
 */
package app.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A result holder that completes once. Continuations queued before completion run when it
 * completes, and then the list is dropped.
 */
public class Task<TResult> {
   public static final ExecutorService BACKGROUND_EXECUTOR;
   public static final Executor IMMEDIATE_EXECUTOR;
   public static final Executor MAIN_EXECUTOR;
   public static Task<?> COMPLETED_NULL;
   public static Task<Boolean> COMPLETED_TRUE;
   public static Task<Boolean> COMPLETED_FALSE;
   public static Task<?> CANCELLED_TASK;

   /**
    * Set once, under lock, and never cleared. Every setter and continueWith check it before
    * acting.
    */
   public boolean completed;
   /**
    * Non-null only while the task is pending; runContinuations sets it to null on completion.
    */
   public List<Continuation<TResult, Void>> continuations;
   /**
    * In the code shown, error and errorHandled are written only by TaskCompletionSource.setError.
    */
   public Exception error;
   public boolean errorHandled;
   public final Object lock;
   public TResult result;

   static {
      TaskExecutors executors = TaskExecutors.INSTANCE;
      BACKGROUND_EXECUTOR = executors.threadPool;
      IMMEDIATE_EXECUTOR = executors.depthExecutor;
      MAIN_EXECUTOR = PlatformExecutors.INSTANCE.mainThread;
      COMPLETED_NULL = new Task<>(null);
      COMPLETED_TRUE = new Task<>(Boolean.TRUE);
      COMPLETED_FALSE = new Task<>(Boolean.FALSE);
      // Shared cancelled task: completed with no result and no error.
      CANCELLED_TASK = new Task<>(true);
   }

   public Task() {
      this.lock = new Object();
      this.continuations = new ArrayList();
   }

   /**
    * Queues the callable on the executor. A rejected submission yields a failed task rather than
    * an exception to the caller.
    */
   public static Task callAsync(Callable callable, Executor executor) {
      TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
      try {
         executor.execute(new CallableRunnable(taskCompletionSource, callable));
      } catch (Exception e) {
         // Only a failed submission lands here. What the callable itself does is left to
         // CallableRunnable and the source it was given.
         taskCompletionSource.setError(new TaskExecutionException(e));
      }
      return taskCompletionSource.task;
   }

   public static Task<Void> delay(long millis) {
      ScheduledExecutorService scheduledExecutorService = TaskExecutors.INSTANCE.scheduler;
      // Zero or negative delays return the shared completed task without touching the scheduler.
      if (millis <= 0) {
         return (Task<Void>) COMPLETED_NULL;
      }
      // Example: delay(0) and delay(-5) return COMPLETED_NULL, while delay(200) schedules one
      // runnable 200 ms ahead and returns a task that is still pending.
      TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
      scheduledExecutorService.schedule(new DelayedCompletionRunnable(taskCompletionSource), millis, TimeUnit.MILLISECONDS);
      return taskCompletionSource.task;
   }

   /**
    * Runs each queued continuation on the completing thread while holding lock. Checked exceptions
    * come back out wrapped in RuntimeException.
    */
   public final void runContinuations() {
      synchronized (this.lock) {
         Iterator<Continuation<TResult, Void>> it = this.continuations.iterator();
         while (it.hasNext()) {
            try {
               // Each entry is the ExecutorContinuation built in continueWith, and it receives
               // this task as its argument.
               it.next().then(this);
            } catch (RuntimeException e) {
               throw e;
            } catch (Exception e) {
               throw new RuntimeException(e);
            }
         }

         // After completion the list is gone. continueWith checks completed under the same lock,
         // so it never adds to the list afterwards.
         this.continuations = null;
      }
   }

   /**
    * Queues the continuation while the task is pending. If the task has already completed, it is
    * dispatched to the executor at once.
    */
   public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation, Executor executor) {
      TaskCompletionSource<TContinuationResult> taskCompletionSource = new TaskCompletionSource<>();
      boolean completed;
      synchronized (this.lock) {
         // Reading completed and adding to the list under one lock means no continuation can be
         // added between completion and the list being dropped.
         completed = this.completed;
         if (!completed) {
            this.continuations.add(new ExecutorContinuation(this, taskCompletionSource, continuation, executor));
         }

      }

      // The dispatch happens after the lock is released, so the continuation does not run while
      // this task's lock is held.
      if (completed) {
         try {
            executor.execute(new ContinuationRunnable(taskCompletionSource, continuation, this));
         } catch (Exception e) {
            // As in callAsync, an executor that refuses the runnable gives a failed continuation
            // task rather than an exception to the caller.
            taskCompletionSource.setError(new TaskExecutionException(e));
         }
      }

      return taskCompletionSource.task;
   }

   /**
    * Builds a task that is already complete and holds result.
    */
   public Task(TResult result) {
      this.lock = new Object();
      this.continuations = new ArrayList();
      // Completes through trySetResult, so the list created just above is dropped right away and
      // the task starts out complete.
      this.trySetResult(result);
   }
   /**
    * true builds a cancelled task, and false builds a completed task with a null result.
    */
   public Task(boolean cancelled) {
      this.lock = new Object();
      this.continuations = new ArrayList();
      if (cancelled) {
         this.trySetCancelled();
      } else {
         trySetResult(null);
      }
   }

   /**
    * Returns false if already completed. Otherwise it marks the task done with no result or error,
    * wakes waiters on lock, then runs continuations.
    */
   public boolean trySetCancelled() {
      synchronized (this.lock) {
         if (this.completed) {
            return false;
         }
         this.completed = true;
         this.lock.notifyAll();
         // runContinuations takes the same lock again. Java monitors allow this from the thread
         // that already holds it.
         this.runContinuations();
         return true;
      }
   }

   /**
    * Returns false if already completed, leaving the first result in place.
    */
   public boolean trySetResult(TResult result) {
      synchronized (this.lock) {
         if (this.completed) {
            return false;
         }
         this.completed = true;
         // A null result is allowed. By its result alone, such a task cannot be told apart from
         // COMPLETED_NULL.
         this.result = result;
         this.lock.notifyAll();
         this.runContinuations();
         return true;
      }
   }
}
