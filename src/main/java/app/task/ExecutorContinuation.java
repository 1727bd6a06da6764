/*
 * Continuation that does not run the wrapped continuation itself. Instead it schedules a
 * ContinuationRunnable on the given executor, so the wrapped continuation's outcome ends up in the
 * completion source and not in a return value. Its own then always returns null.
 */
package app.task;

import java.util.concurrent.Executor;

public class ExecutorContinuation<TTaskResult, TContinuationResult> implements
        Continuation<TTaskResult, TContinuationResult> {

    public final TaskCompletionSource completionSource;

    public final CancelToken cancellationToken;

    public final Continuation<TTaskResult, TContinuationResult> continuation;

    public final Executor executor;

    public ExecutorContinuation(
            Task<TTaskResult> task,
            TaskCompletionSource completionSource,
            Continuation<TTaskResult, TContinuationResult> continuation,
            Executor executor) {

        this.completionSource = completionSource;
        this.continuation = continuation;
        this.executor = executor;
       cancellationToken = null;
    }

    @Override
    public TContinuationResult then(Task<TTaskResult> task) {
        try {
            // If the executor rejects the runnable or fails to accept it, the failure is wrapped
            // in TaskExecutionException and stored as the error, so the source is still settled.
            executor.execute(new ContinuationRunnable(completionSource, continuation, task));
        } catch (Exception e) {
            completionSource.setError(new TaskExecutionException(e));
        }
        return null;
    }
}
