/*
 * Abstract Binder stub base joining BaseStub with BinderInterface, always built from null and 0.
 */
package app.collect;

import ipc.BaseStub;

public abstract class BaseBinderStub extends BaseStub implements BinderInterface {
    public static final int DEFAULT_FLAGS = 0;

    protected BaseBinderStub() {
        super(null, 0);
    }
}
