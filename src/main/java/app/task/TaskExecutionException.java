/*
 * Defines one unchecked exception whose message is fixed and whose only varying part is the
 * wrapped cause.
 */
package app.task;

/**
 * Fails a task when its executor rejects the work; the rejection is the cause.
 */
public class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(Exception cause) {
        super("An exception was thrown by an Executor", cause);
    }
}
