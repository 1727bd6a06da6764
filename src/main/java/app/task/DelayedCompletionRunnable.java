/*
 * Runnable that passes a null result to trySetResult on the source's task, for cases where only
 * completion matters and no value does.
 */
package app.task;

public final class DelayedCompletionRunnable implements Runnable {
   public final TaskCompletionSource completionSource;

   public DelayedCompletionRunnable(TaskCompletionSource taskCompletionSource) {
      this.completionSource = taskCompletionSource;
   }

   @Override
   public void run() {
      this.completionSource.task.trySetResult(null);
   }
}
