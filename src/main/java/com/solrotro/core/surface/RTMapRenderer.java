/*
 * Drives a native map engine from a GLSurfaceView. initMap creates the engine and stores its
 * handle. onSurfaceChanged records the view size and resizes the native frame, and onDrawFrame
 * asks the engine to draw each frame. Until initMap runs, the native calls receive a handle of 0.
 */
package com.solrotro.core.surface;

import android.opengl.GLSurfaceView;
import android.os.Environment;

import com.solrotro.core.RTMapJni;
import com.solrotro.core.callback.RTMapAdpterCallBack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RTMapRenderer extends RTMapJni implements
		GLSurfaceView.Renderer {
	// 地图指针
	private long mapInstance = 0;
	private int viewWidth = 0, viewHeight = 0;

	@Override
	public long getMapInstance() {
		return mapInstance;
	}



	@Override
	public void initMap(RTMapAdpterCallBack mMapCoreCallback) {
		mapInstance = nativeCreateMapEngine();
		String data_path = Environment.getExternalStorageDirectory().getPath();
		// Passes the last size seen by onSurfaceChanged, which is 0 by 0 if the surface has not
		// changed yet.
		nativeInit(mapInstance, data_path, viewWidth, viewHeight, 1.0f,
				mMapCoreCallback.getInstance());
	}


	@Override
	public void shot() {
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		nativeDrawMapFrame(mapInstance);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
		nativeResizeMapFrame(getMapInstance(), 0, 0, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.out.println("onSurfaceCreated");
	}
}
