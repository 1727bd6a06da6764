/*
 * Owns a new pending Task and completes it exactly once. setResult and cancel delegate to the
 * task's try methods, while setError writes the task's fields itself under the task's lock. When
 * two producers race, the one that loses gets IllegalStateException.
 */
package app.task;

/**
 * Producer side of a Task. Each setter and cancel throws IllegalStateException when the task has
 * already completed.
 */
public class TaskCompletionSource<TResult> {

   public final Task<TResult> task = new Task<>();

   public void cancel() {
      if (!task.trySetCancelled()) {
         throw new IllegalStateException("Cannot cancel a completed task.");
      }
   }

   /**
    * Same steps as trySetResult, but stores the error. The exception is thrown only after the lock
    * is released.
    */
   public void setError(Exception error) {
      boolean completed = false;
      synchronized (task.lock) {
         if (!task.completed) {
            task.completed = true;
            task.error = error;
            // Every stored error starts out marked as not handled.
            task.errorHandled = false;
            task.lock.notifyAll();
            task.runContinuations();
            completed = true;
         }
      }
      if (!completed) {
         throw new IllegalStateException("Cannot set the error on a completed task.");
      }
   }


   public void setResult(TResult result) {
      if (!this.task.trySetResult(result)) {
         throw new IllegalStateException("Cannot set the result of a completed task.");
      }
   }
}
