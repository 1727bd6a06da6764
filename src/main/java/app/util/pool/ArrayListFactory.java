/*
 * Pool factory that makes a new empty ArrayList each time it is called.
 */
package app.util.pool;

import java.util.ArrayList;

public class ArrayListFactory implements FactoryPools.Factory {
    @Override
    public Object create() {
        return new ArrayList<>();
    }
}
