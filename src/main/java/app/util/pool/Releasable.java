package app.util.pool;

/**
 * Holds the released state of a pooled object.
 */
public abstract class Releasable {

    /**
     * Keeps a released flag; {@link #release()} throws an {@link java.lang.IllegalStateException}
     * when the flag is set.
     */
    public static class Releaser extends Releasable {

        /**
         * Volatile so a release on one thread sees a flag set by the pool on another.
         */
        public volatile boolean released;

        @Override
        public void release() {
            // Only checks the flag and never sets it; the pool sets it.
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }

        public Releaser() {
            super();
        }
    }

    public abstract void release();

    /**
     * Private, so only nested classes such as Releaser can extend it.
     */
    private Releasable() {}
}
