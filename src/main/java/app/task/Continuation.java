package app.task;

/**
 * A function attached to a Task and run after that task has completed. The return
 * value of this continuation becomes the result of the Task returned from {@link
 * Task#continueWith}.
 */
public interface Continuation<TTaskResult, TContinuationResult> {

    /**
     * An exception thrown here fails the returned task, and a CancellationException cancels it.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
