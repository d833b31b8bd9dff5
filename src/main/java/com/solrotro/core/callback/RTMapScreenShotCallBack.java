/*
 * Keeps one static OnScreenShotCallBack and forwards each bitmap passed to sendScreenShotMsg to
 * it. Setting a listener replaces the previous one, and a listener must be set before sending.
 */
package com.solrotro.core.callback;

import android.graphics.Bitmap;

import com.solrotro.core.bridge.OnScreenShotCallBack;

public class RTMapScreenShotCallBack {

	private static OnScreenShotCallBack screenShotCallBack;

	public static void setRTMapScreenShotCallBack(
			OnScreenShotCallBack screenShotCallBack) {
		RTMapScreenShotCallBack.screenShotCallBack = screenShotCallBack;
	}

	public static void sendScreenShotMsg(Bitmap bitmap) {
		screenShotCallBack.onScreenShot(bitmap);
	}
}
