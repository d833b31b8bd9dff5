/*
 * Shows a camera preview in a full-size TextureView child and chooses the camera API by Android
 * version. When the surface becomes available and CAMERA permission is granted, devices below
 * Lollipop open the old Camera, apply the preview size closest in aspect ratio, and start it on
 * the surface. Newer devices start a handler thread, pick a non-front Camera2 device and output
 * size, and open it. Once it opens, they create a repeating preview session. Destroying the
 * surface releases whatever was opened. If permission is missing when the surface appears, nothing
 * opens.
 */
package com.solrotro.libnar.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CameraCompatPreview extends FrameLayout {

    private static final String TAG = "CameraCompatPreview";

    private TextureView mTextureView;
    private Size mPreviewSize, mCaptureSize;
    private String mCameraId;
    private CameraDevice mCameraDevice;
    private CaptureRequest.Builder mCaptureRequestBuilder;
    private CaptureRequest mCaptureRequest;
    private CameraCaptureSession mCameraCaptureSession;
    /**
     * The Camera2 session callbacks and repeating requests run on this thread and handler.
     * startCameraThread creates a new pair each time the surface becomes available.
     */
    private HandlerThread mCameraThread;
    private Handler mCameraHandler;
    private Camera mCamera;
    /**
     * Camera index for the old API only. It falls back to 0 if the device has fewer cameras.
     */
    private int cameraId = 0;

    public CameraCompatPreview(@NonNull Context context) {
        this(context, null);
    }

    public CameraCompatPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraCompatPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTextureView.setLayoutParams(lp);
        addView(mTextureView);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);

    }

    /**
     * Reads the configuration on every call, so the result follows rotation. Square or undefined
     * orientations count as not portrait.
     */
    public boolean isPortrait() {
        Configuration config = getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // 宽高比最接近的预览尺寸
    protected Camera.Size determinePreviewSize(Camera.Parameters cameraParams, int reqWidth, int reqHeight) {
        int reqPreviewWidth; // requested width in terms of camera hardware
        int reqPreviewHeight; // requested height in terms of camera hardware

        if (isPortrait()) {
            // camera is always oriented the same way and reports its preview sizes
            // in landscape mode, so they must be swapped when in portrait mode
            reqPreviewWidth = reqHeight;
            reqPreviewHeight = reqWidth;
        } else {
            reqPreviewWidth = reqWidth;
            reqPreviewHeight = reqHeight;
        }

        //Get the required aspect ratio
        float reqRatio = ((float) reqPreviewWidth) / reqPreviewHeight;
        float deltaRatioMin = Float.MAX_VALUE;
        float deltaRatio;

        // Stays null if the list is empty or if no difference is below Float.MAX_VALUE, as when
        // the requested height is 0.
        Camera.Size retSize = null;

        List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizes) {
            float curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);

            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

        return retSize;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Permission is only checked, never requested; without it the surface stays blank.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    int openId = Camera.getNumberOfCameras() > cameraId ? cameraId : 0;
                    mCamera = Camera.open(openId);
                    if (null != mCamera) {
                        // IOException from setPreviewTexture is caught here. Other exceptions,
                        // such as a failed open, reach the outer catch.
                        try {
                            Camera.Parameters cameraParams = mCamera.getParameters();
                            Camera.Size previewSize = determinePreviewSize(cameraParams, width, height);
                            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
                            mCamera.setParameters(cameraParams);
                            // 90 degrees in portrait, none in landscape.
                            mCamera.setDisplayOrientation(isPortrait() ? 90 : 0);

                            mCamera.setPreviewTexture(surface);
                            mCamera.startPreview();
                        } catch (IOException ioe) {
                            // Something bad happened
                            ioe.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Order matters. The thread must exist before the session uses mCameraHandler, and
                // setupCamera must set mCameraId and mPreviewSize before openCamera and
                // startPreview read them.
                startCameraThread();
                setupCamera(width, height);
                openCamera();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releases the old Camera, or the Camera2 session, device and thread; the next
            // available surface opens them again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (null == mCamera) {
                    // Under TextureView's contract, returning false when no old camera was opened
                    // means the SurfaceTexture is not released automatically.
                    return false;
                }
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            } else {
                // The session closes before the device, and the thread quits last. quitSafely
                // still lets messages that are already due run. mCameraId and mPreviewSize are
                // kept for the next open.
                if (mCameraCaptureSession != null) {
                    mCameraCaptureSession.close();
                    mCameraCaptureSession = null;
                }
                if (mCameraDevice != null) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
                if (mCameraThread != null) {
                    mCameraThread.quitSafely();
                    mCameraThread = null;
                }
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private void startCameraThread() {
        mCameraThread = new HandlerThread("CameraThread");
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupCamera(int width, int height) {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Picks the first camera that is not front facing; if none is found mCameraId stays
            // null and openCamera opens nothing.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                assert map != null;
                // Candidate sizes come from the outputs the camera can stream into a
                // SurfaceTexture.
                mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                this.mCameraId = cameraId;
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openCamera() {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // CameraManager.openCamera requires the permission, so it is checked again here. The
            // call is also skipped when setupCamera found no camera.
            if (mCameraId == null || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A null handler delivers these state callbacks on the calling thread's looper, here
            // the UI thread, not mCameraThread.
            manager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // startPreview runs only once the device is open, because it needs
                    // mCameraDevice.
                    mCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // No reopen is attempted, so the preview stays stopped until the surface is
                    // recreated.
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    mCameraDevice = null;
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startPreview() {
        SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        // Sizes the TextureView's buffers to the chosen camera output so the camera streams into
        // them at that size.
        surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);
        try {
            // 创建预览请求
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mCaptureRequestBuilder.addTarget(previewSurface);
            // The session targets only the preview surface. Once configuration succeeds, the
            // request is built and repeated on mCameraHandler.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        mCaptureRequest = mCaptureRequestBuilder.build();
                        mCameraCaptureSession = session;
                        mCameraCaptureSession.setRepeatingRequest(mCaptureRequest, null, mCameraHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {

                }
            }, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // 相机宽高比最接近的输出尺寸
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getOptimalSize(Size[] sizeMap, int width, int height) {

        // Uses the same rule as determinePreviewSize, applied to Camera2 Size arrays. The first
        // strictly closest aspect ratio wins and resolution is ignored. An empty array returns
        // null.
        int width_req;
        int height_req;

        if (isPortrait()) {
            // if config us portrait, swap these as the camera reports its preview sizes in landscape mode
            height_req = width;
            width_req = height;
        } else {
            width_req = width;
            height_req = height;
        }

        //Get the required aspect ratio
        float reqRatio = ((float) width_req) / height_req;

        //Holder for *destination* size
        Size retSize = null;

        //Smallest distance (between required aspect ratio and current one)
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;

        //Loop through sizes...
        for (Size size : sizeMap) {
            //Current aspect ratio
            curRatio = ((float) size.getWidth()) / size.getHeight();

            //Distance from required ratio
            deltaRatio = Math.abs(reqRatio - curRatio);

            //Is it better than what was previously found?
            if (deltaRatio < deltaRatioMin) {
                //If so, save it!
                deltaRatioMin = deltaRatio;

                retSize = size;
            }
        }

        return retSize;
    }
}
