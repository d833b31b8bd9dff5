// Stand-in for the native map engine (RTMapJni's JNI methods in the engine's native library, which
// cannot be had here). The native methods are plain Java that keep the engine's state.
package com.solrotro.core;

import com.solrotro.core.callback.RTMapAdpterCallBack;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The bridge to the map engine. Each instance holds at most one engine, created by
 * nativeCreateMapEngine; calls that pass another handle (0 before creation) reach no engine and do
 * nothing.
 */
public abstract class RTMapJni {
    private static final AtomicLong handles = new AtomicLong();

    private long engine;
    private String dataPath;
    private int viewWidth, viewHeight;
    private long callbackInstance;
    private int framesDrawn;

    public abstract long getMapInstance();

    public abstract void initMap(RTMapAdpterCallBack mMapCoreCallback);

    public abstract void shot();

    /**
     * Creates a new engine and returns its handle; the state of an earlier engine is dropped.
     */
    public long nativeCreateMapEngine() {
        engine = handles.incrementAndGet();
        dataPath = null;
        viewWidth = viewHeight = 0;
        callbackInstance = 0;
        framesDrawn = 0;
        return engine;
    }

    public void nativeInit(long mapInstance, String dataPath, int width, int height, float density, long callback) {
        if (mapInstance == engine && engine != 0) {
            this.dataPath = dataPath;
            this.viewWidth = width;
            this.viewHeight = height;
            this.callbackInstance = callback;
        }
    }

    public void nativeDrawMapFrame(long mapInstance) {
        if (mapInstance == engine && engine != 0) {
            framesDrawn++;
        }
    }

    public void nativeResizeMapFrame(long mapInstance, int x, int y, int width, int height) {
        if (mapInstance == engine && engine != 0) {
            viewWidth = width;
            viewHeight = height;
        }
    }

    /** The handle of this instance's engine, 0 before one is created. */
    public long getEngineHandle() {
        return engine;
    }

    public String getDataPath() {
        return dataPath;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /** The callback handle nativeInit received (RTMapAdpterCallBack.getInstance()). */
    public long getCallbackInstance() {
        return callbackInstance;
    }

    public int getFramesDrawn() {
        return framesDrawn;
    }
}
