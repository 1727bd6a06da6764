/*
 * Runs a callable and settles a completion source with the outcome. A returned value becomes the
 * result, a CancellationException becomes a cancel, and any other exception becomes an error.
 */
package app.task;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public final class CallableRunnable<TResult> implements Runnable {
   public final CancelToken cancellationToken;
   public final TaskCompletionSource completionSource;
   public final Callable<TResult> callable;

   public CallableRunnable(TaskCompletionSource taskCompletionSource, Callable<TResult> callable) {
      this.completionSource = taskCompletionSource;
      this.callable = callable;
      this.cancellationToken = null;
   }

   @Override
   public void run() {
      try {
         this.completionSource.setResult(this.callable.call());
      } catch (CancellationException unused) {
         this.completionSource.cancel();
      } catch (Exception e) {
         this.completionSource.setError(e);
      }
   }
}
