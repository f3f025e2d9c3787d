package com.renrora.crownautomobile.camera1;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview surface. Once the surface exists the preview starts on it and every frame
 * goes to the scanner screen, which is the Camera.PreviewCallback; the preview stops with the
 * surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private Camera.PreviewCallback mCallback;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        // The context must implement Camera.PreviewCallback, or this cast throws
        // ClassCastException when the view is built.
        mCallback = (Camera.PreviewCallback) context;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mCallback);
            mCamera.startPreview();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is cleared before stopping, so no frame reaches the screen once the surface
        // is gone.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
    }
}
