/*
 * Runs a continuation against a task and settles a completion source with what it returns. A
 * CancellationException becomes a cancel and any other exception becomes an error.
 * ExecutorContinuation builds one of these to run a continuation on an executor.
 */
package app.task;

import java.util.concurrent.CancellationException;

public final class ContinuationRunnable<TTaskResult, TContinuationResult> implements Runnable {
   public final CancelToken cancellationToken;
   public final TaskCompletionSource completionSource;
   public final Continuation<TTaskResult, TContinuationResult> continuation;
   public final Task<TTaskResult> task;

   public ContinuationRunnable(TaskCompletionSource taskCompletionSource, Continuation<TTaskResult, TContinuationResult> continuation, Task<TTaskResult> task) {
      this.completionSource = taskCompletionSource;
      this.continuation = continuation;
      this.task = task;
      this.cancellationToken = null;
   }

   @Override
   public void run() {
      try {
         // Whatever the continuation returns, null included, is passed on as the result.
         this.completionSource.setResult(this.continuation.then(this.task));
      } catch (CancellationException unused) {
         this.completionSource.cancel();
      } catch (Exception e) {
         this.completionSource.setError(e);
      }
   }
}
