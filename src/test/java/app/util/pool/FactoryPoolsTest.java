/*
 * Tests FactoryPools in two ways. One pool is built from a factory and a resetter: it hands out
 * new lists, empties them on release and gives the same list back. The other is a pool made by
 * create: its Poolable's releaser flag stays clear while the item is out, is set once released,
 * refuses a second release, and clears again on acquire.
 */
package app.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pools;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryPoolsTest {

    /**
     * Poolable whose releaser the test reads directly, to watch its released flag around pool
     * calls.
     */
    static class Item implements FactoryPools.Poolable {
        final Releasable.Releaser releaser = new Releasable.Releaser();
        @Override public Releasable getReleaser() { return releaser; }
    }

    @Test
    public void pooledListIsResetAndReused() {
        // Capacity one: the pool keeps at most one released list, so once that list is out again
        // the factory has to build a new one.
        FactoryPools.FactoryPool<List<String>> pool = new FactoryPools.FactoryPool(
                new Pools.SimplePool<>(1), new ArrayListFactory(), new ListResetter());
        List<String> list = pool.acquire();
        list.add("a");
        assertTrue(pool.release(list));
        // Release runs the ListResetter, so the "a" added above is gone by the time the list goes
        // back to the pool.
        assertTrue(list.isEmpty());
        // The first acquire takes the one pooled list back and leaves the pool empty, so the next
        // acquire gets a new list from ArrayListFactory.
        assertSame(list, pool.acquire());
        assertNotSame(list, pool.acquire());
    }

    @Test
    public void releaseFlagFollowsThePool() {
        Pools.Pool<Item> pool = FactoryPools.create(1, Item::new);
        Item item = pool.acquire();
        assertFalse(item.releaser.released);
        item.releaser.release();
        pool.release(item);
        assertTrue(item.releaser.released);
        // After the releaser's own release and the pool's release, one more release must throw
        // IllegalStateException with exactly this message.
        try {
            item.releaser.release();
            throw new AssertionError("second release must throw");
        } catch (IllegalStateException expected) {
            assertEquals("Already released", expected.getMessage());
        }
        // Acquiring the same item again clears its flag, so it can be released once more.
        assertSame(item, pool.acquire());
        assertFalse(item.releaser.released);
    }
}
