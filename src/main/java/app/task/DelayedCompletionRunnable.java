package app.task;

public final class DelayedCompletionRunnable implements Runnable {
   public final TaskCompletionSource2 completionSource;

   public DelayedCompletionRunnable(TaskCompletionSource2 taskCompletionSource2) {
      this.completionSource = taskCompletionSource2;
   }

   @Override
   public void run() {
      // trySetResult leaves an already-completed task untouched instead of throwing.
      this.completionSource.task.trySetResult(null);
   }
}
