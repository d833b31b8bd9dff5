/*
 * Callback that receives a screenshot Bitmap forwarded by RTMapScreenShotCallBack.
 */
package com.solrotro.core.bridge;

import android.graphics.Bitmap;

public interface OnScreenShotCallBack {
	public void onScreenShot(Bitmap bit);
}
