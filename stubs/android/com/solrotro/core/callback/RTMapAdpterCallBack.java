// Stand-in for the native map engine's callback adapter: the engine is handed this object's handle
// (getInstance) in nativeInit and calls back through it.
package com.solrotro.core.callback;

import java.util.concurrent.atomic.AtomicLong;

public class RTMapAdpterCallBack {
    private static final AtomicLong ids = new AtomicLong();
    private final long instance = ids.incrementAndGet();

    /** This adapter's handle: the same for its whole life, different for each adapter. */
    public long getInstance() {
        return instance;
    }
}
