package app.task;

/**
 * A function attached to a Task2 and run after that task has completed. The return
 * value of this continuation becomes the result of the Task2 returned from {@link
 * Task2#continueWith}.
 */
public interface Continuation<TTaskResult, TContinuationResult> {

    /**
     * An exception thrown here fails the returned task, and a CancellationException cancels it.
     */
    TContinuationResult then(Task2<TTaskResult> task) throws Exception;
}
