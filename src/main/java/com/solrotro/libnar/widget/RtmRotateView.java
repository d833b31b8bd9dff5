/*
 * Draws the image view's drawable tilted about the horizontal axis by a pitch and turned in the
 * plane by a direction, both around the view centre. Callers set new angles through updatePitch
 * and updateDirection, each of which requests a redraw. onDraw rebuilds the matrix from scratch
 * every frame.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RtmRotateView extends AppCompatImageView {
	private float mPitch = 0.0f;
	private Matrix mMatrix = new Matrix();
	private Camera mCamera = new Camera();
	private float mDirection = 0;
	/**
	 * Filled from getDrawable by the first draw that finds one, then reused.
	 */
	private Drawable compass;

	public RtmRotateView(Context context) {
		super(context);
		this.mPitch = 0;
		compass = null;
	}

	public RtmRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		compass = null;
	}

	public RtmRotateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		compass = null;
	}



	@Override
	protected void onDraw(Canvas canvas) {
		if (compass == null) {
			compass = this.getDrawable();
		}
		// Nothing to draw until an image has been set.
		if (compass == null) {
			return;
		}

		// Stretches the drawable over the whole view.
		compass.setBounds(0, 0, this.getWidth(), this.getHeight());

		canvas.save();
		mMatrix.reset();
		// The camera rotates about its origin, so the translates below shift the pivot to the view
		// centre.
		if (mPitch != 0) {
			mCamera.save();
			mCamera.rotateX(mPitch);
			mCamera.rotateY(0.0f);
			mCamera.rotateZ(0.0f);
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
		}

		// tilt and rotate around the view centre
		mMatrix.preTranslate(-this.getWidth() / 2, -this.getHeight() / 2);
		mMatrix.postTranslate(this.getWidth() / 2, this.getHeight() / 2);
		mMatrix.preRotate(mDirection, this.getWidth() / 2, this.getHeight() / 2);
		canvas.concat(mMatrix);

		compass.draw(canvas);
		canvas.restore();
	}

	public void updatePitch(float pitch) {
		// Pitch is capped at 60 degrees, with no lower bound.
		if (pitch > 60) {
			this.mPitch = 60;
		} else {
			this.mPitch = pitch;
		}

		invalidate();
	}
	public void updateDirection(float direction){
		mDirection=direction;
		invalidate();
	}
}
