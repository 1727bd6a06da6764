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
public class Task2<TResult> {
   public static final ExecutorService BACKGROUND_EXECUTOR;
   public static final Executor IMMEDIATE_EXECUTOR;
   public static final Executor MAIN_EXECUTOR;
   public static Task2<?> COMPLETED_NULL;
   public static Task2<Boolean> COMPLETED_TRUE;
   public static Task2<Boolean> COMPLETED_FALSE;
   public static Task2<?> CANCELLED_TASK;

   public boolean completed;
   public List<Continuation<TResult, Void>> continuations;
   public Exception error;
   public boolean errorHandled;
   public final Object lock;
   public TResult result;

   static {
      Executor executor;
      TaskExecutors executors = TaskExecutors.INSTANCE;
      BACKGROUND_EXECUTOR = executors.threadPool;
      executor = executors.depthExecutor;
      IMMEDIATE_EXECUTOR = executor;
      MAIN_EXECUTOR = PlatformExecutors.INSTANCE.mainThread;
      COMPLETED_NULL = new Task2<>(null);
      COMPLETED_TRUE = new Task2<>(Boolean.TRUE);
      COMPLETED_FALSE = new Task2<>(Boolean.FALSE);
      // Shared cancelled task: completed with no result and no error.
      CANCELLED_TASK = new Task2<>(true);
   }

   public Task2() {
      this.lock = new Object();
      this.continuations = new ArrayList();
   }

   /**
    * Queues the callable on the executor. A rejected submission yields a failed task rather than
    * an exception to the caller.
    */
   public static Task2 callAsync(Callable callable, Executor executor) {
      TaskCompletionSource2 taskCompletionSource2 = new TaskCompletionSource2();
      try {
         executor.execute(new CallableRunnable(taskCompletionSource2, callable));
      } catch (Exception e) {
         taskCompletionSource2.setError(new TaskExecutionException(e));
      }
      return taskCompletionSource2.task;
   }

   public static Task2<Void> delay(long millis) {
      ScheduledExecutorService scheduledExecutorService = TaskExecutors.INSTANCE.scheduler;
      // Zero or negative delays return the shared completed task without touching the scheduler.
      if (millis <= 0) {
         return (Task2<Void>) COMPLETED_NULL;
      }
      TaskCompletionSource2<Void> taskCompletionSource2 = new TaskCompletionSource2<>();
      scheduledExecutorService.schedule(new DelayedCompletionRunnable(taskCompletionSource2), millis, TimeUnit.MILLISECONDS);
      return taskCompletionSource2.task;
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
               ((Continuation) it.next()).then((Task2) this);
            } catch (RuntimeException e) {
               throw e;
            } catch (Exception e2) {
               throw new RuntimeException(e2);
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
   public <TContinuationResult> Task2<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation, Executor executor) {
      TaskCompletionSource2<TContinuationResult> taskCompletionSource2 = new TaskCompletionSource2<>();
      boolean completed;
      synchronized (this.lock) {
         synchronized (this.lock) {
            completed = this.completed;
         }
         if (!completed) {
            this.continuations.add(new ExecutorContinuation(this, taskCompletionSource2, continuation, executor));
         }

      }

      // The dispatch happens after the lock is released, so the continuation does not run while
      // this task's lock is held.
      if (completed) {
         try {
            executor.execute(new ContinuationRunnable(taskCompletionSource2, continuation, this));
         } catch (Exception e) {
            taskCompletionSource2.setError(new TaskExecutionException(e));
         }
      }

      return taskCompletionSource2.task;
   }

   /**
    * Builds a task that is already complete and holds tresult.
    */
   public Task2(TResult tresult) {
      this.lock = new Object();
      this.continuations = new ArrayList();
      this.trySetResult(tresult);
   }
   /**
    * true builds a cancelled task, and false builds a completed task with a null result.
    */
   public Task2(boolean cancelled) {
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
         this.runContinuations();
         return true;
      }
   }

   /**
    * Returns false if already completed, leaving the first result in place.
    */
   public boolean trySetResult(TResult tresult) {
      synchronized (this.lock) {
         if (this.completed) {
            return false;
         }
         this.completed = true;
         this.result = tresult;
         this.lock.notifyAll();
         this.runContinuations();
         return true;
      }
   }
}
