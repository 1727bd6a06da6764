/*
 * Produces a T on demand; call takes no arguments and declares no checked exceptions.
 */
package app.ad.base;

public interface AdCallable<T> {
    T call();
}
