package app.task;

/**
 * Cancellation marker that the runnables carry; none is ever handed in, so their field stays null.
 */
public final class CancelToken {
}
