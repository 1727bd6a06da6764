package app.util.pool;

import android.util.Log;

/**
 * Static helpers that build object pools which create new instances on demand.
 */
public final class FactoryPools {

    /**
     * Creates a pool of the given size that generates new instances using the given factory when
     * no objects are available in the pool. Objects added back to the pool are not reset.
     *
     * @param factory The factory to use to create new instances.
     * @param <T> The type of object that will be managed by the pool.
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> create(
            int size, Factory<T> factory) {
        // The delegate holds at most size idle instances. The no-op resetter means returned
        // objects keep whatever state they had.
        return new FactoryPool<T>(
                new androidx.core.util.Pools.SimplePool<T>(size),
                factory,
                (Resetter<T>) (Resetter<?>) NOOP_RESETTER);
    }

    /**
     * One instance serves every element type; the cast in create is harmless because reset ignores
     * its argument.
     */
    public static final Resetter<Object> NOOP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Fills misses from the factory and keeps each Poolable's released flag in step with whether
     * the instance is handed out.
     */
    public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {

        public final Factory<T> factory;

        public final Resetter<T> resetter;

        public final androidx.core.util.Pools.Pool<T> delegate;

        public FactoryPool(androidx.core.util.Pools.Pool<T> delegate, Factory<T> factory, Resetter<T> resetter) {
            this.delegate = delegate;
            this.factory = factory;
            this.resetter = resetter;
        }

        // Takes an instance from the pool, or creates a new one when the pool is empty.
        @Override
        public T acquire() {
            // A null from the delegate means no idle instance is available, so the factory makes
            // one.
            T result = delegate.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    "Created new ".concat(result.getClass().toString());
                }
            }
            // Clears the flag so a release on the handed-out object does not throw. The cast
            // expects getReleaser to return a Releasable.Releaser.
            if (result instanceof Poolable) {
                Poolable poolable = (Poolable) result;
                ((Releasable.Releaser) poolable.getReleaser()).released = false;
            }
            return result;
        }

        // Marks the instance as released, resets it and hands it back to the pool.
        @Override
        public boolean release(T instance) {
            // The flag is set before the delegate takes the object back. The reset runs even if
            // the delegate rejects it, and the delegate's answer is returned.
            if (instance instanceof Poolable) {
                Poolable poolable = (Poolable) instance;
                ((Releasable.Releaser) poolable.getReleaser()).released = true;
            }
            resetter.reset(instance);
            return delegate.release(instance);
        }
    }

    private static final String TAG = "FactoryPools";

    /**
     * An interface for a factory responsible for creating new items for the pool.
     *
     * @param <T> The type of item to be created.
     */
    public interface Factory<T> {

        T create();
    }

    /**
     * An interface for a class that can reset internal state in the object before it is returned
     * to the pool.
     *
     * @param <T> The type of object that will be reset.
     */
    public interface Resetter<T> {
        /** Resets internal state in the given object. */
        void reset(T object);
    }

    /** Implemented by pooled objects so the pool can track their released state. */
    public interface Poolable {
        /** Returns the object that holds the released state of this instance. */
        Releasable getReleaser();
    }
}
