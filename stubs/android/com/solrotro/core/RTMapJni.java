// Stand-in for the native map engine (RTMapJni's JNI methods in the engine's native library, which
// cannot be had here). The native methods are plain Java with no engine behind them.
package com.solrotro.core;

import com.solrotro.core.callback.RTMapAdpterCallBack;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The bridge to the map engine. nativeCreateMapEngine hands out a new handle each time; the other
 * native calls have nothing to do here.
 */
public abstract class RTMapJni {
    private static final AtomicLong handles = new AtomicLong();

    public abstract long getMapInstance();

    public abstract void initMap(RTMapAdpterCallBack mMapCoreCallback);

    public abstract void shot();

    /** Creates a new engine and returns its handle. */
    public long nativeCreateMapEngine() {
        return handles.incrementAndGet();
    }

    public void nativeInit(long mapInstance, String dataPath, int width, int height, float density, long callback) {
    }

    public void nativeDrawMapFrame(long mapInstance) {
    }

    public void nativeResizeMapFrame(long mapInstance, int x, int y, int width, int height) {
    }
}
