/*
 * Pool resetter that clears a list so that it is empty when reused.
 */
package app.util.pool;

import java.util.List;

public class ListResetter implements FactoryPools.Resetter {
    @Override
    public void reset(Object object) {
        ((List) object).clear();
    }
}
