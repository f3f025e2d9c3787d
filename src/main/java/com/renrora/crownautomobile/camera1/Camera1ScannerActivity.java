/*
 * Opens the first camera, sets its focus mode, picture size and flash, and shows a live preview
 * with a transparent overlay surface on top. Each preview frame given to onPreviewFrame goes to
 * VINScanner. Once the scanner yields barcode entries, the overlay outlines one box and the screen
 * closes with RESULT_OK and the first entry's text as the "vin" extra. The light sensor drives the
 * flash when the device has one, and a button does otherwise. The camera must be open before
 * VINScanner is built, because the scanner reads the preview size through getCameraParams;
 * onDestroy releases the camera and unregisters the sensor listener.
 */
package com.renrora.crownautomobile.camera1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.renrora.crownautomobile.R;
import com.renrora.crownautomobile.scanner.VINScanner;

import java.util.List;

public class Camera1ScannerActivity extends Activity implements Camera.PreviewCallback {
    private static String TAG = "Scanner Activity";
    private Camera mCamera;
    private CameraPreview mPreview;
    private VINScanner scanner;
    private SurfaceView rectangleOverlay;
    private Paint paint;
    private SurfaceHolder rectangleOverlayHolder;
    private SensorManager mSensorManager;
    private Sensor mLightSensor;
    private SensorEventListener mLightListener;
    private Button flashlightButton;

    private Camera.PictureCallback mPicture = (data, camera) -> { };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        // mCamera stays null when no camera feature is reported or Camera.open fails. The screen
        // then closes with RESULT_CANCELED.
        if (checkCameraHardware(this)) {
            mCamera = getCameraInstance();
        }

        if (mCamera == null) {
            finish();
            return;
        }

        // Focus is chosen in the order continuous picture, continuous video, then auto; if none of
        // these is supported, the camera keeps its current mode.
        Camera.Parameters params = mCamera.getParameters();
        List<String> sFModes = params.getSupportedFocusModes();

        if (sFModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        else if (sFModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        else if (sFModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Find largest possible picture size
        List<Camera.Size> sPSizes = params.getSupportedPictureSizes();

        // Keeps the widest supported size, and on equal widths the earlier entry wins; for example
        // 640x480, 1920x1080, 1280x720 gives 1920x1080. get(0) needs the list to be non-empty.
        Camera.Size size = sPSizes.get(0);

        for (int i=0; i < sPSizes.size(); i++) {
            if (sPSizes.get(i).width > size.width)
                size = sPSizes.get(i);
        }

        params.setPictureSize(size.width, size.height);
        mCamera.setParameters(params);

        mPreview = new CameraPreview(this, mCamera);

        FrameLayout preview = findViewById(R.id.camera_preview);

        preview.addView(mPreview);

        // One Paint is reused for every outline drawn in onPreviewFrame.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rectangleOverlay = findViewById(R.id.rectangleOverlay);
        rectangleOverlayHolder = rectangleOverlay.getHolder();
        // The transparent format together with media-overlay z-order puts the overlay above the
        // preview surface while the preview still shows through it.
        rectangleOverlayHolder.setFormat(PixelFormat.TRANSPARENT);
        rectangleOverlay.setZOrderMediaOverlay(true);

        // Flash control is set up only when the device reports a flash. If a light sensor exists
        // it switches the torch automatically, and if not a manual button is shown. Without a
        // flash, neither is set up.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            if (mLightSensor != null) {
                mSensorManager.registerListener(mLightListener = new SensorEventListener() {
                    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

                    // The listener reuses the Parameters object from onCreate, so each change also
                    // resends the focus mode and picture size. Readings of 55 lux or less turn the
                    // torch on: 40 lux gives torch and 120 lux gives off. An exception from
                    // setParameters is printed and that reading is dropped.
                    public void onSensorChanged(SensorEvent event) {
                        try {
                            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                                if (event.values[0] <= 55) {
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    mCamera.setParameters(params);
                                } else {
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    mCamera.setParameters(params);
                                }
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

            else {
                flashlightButton = findViewById(R.id.buttonLight);
                flashlightButton.setVisibility(View.VISIBLE);
                flashlightButton.setClickable(true);

                flashlightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleFlashlight();
                    }
                });
            }
        }

        // Built last because its constructor reads the preview size from mCamera through
        // getCameraParams.
        scanner = new VINScanner(this);
    }

    /** Stops the light sensor and frees the camera, so the next scanner screen can open it. */
    @Override protected void onDestroy() {
        // mLightListener is only assigned in the flash-and-sensor branch, where mSensorManager is
        // also set.
        if (mLightListener != null) {
            mSensorManager.unregisterListener(mLightListener);
        }

        if (mCamera != null) {
            mCamera.release();
        }

        super.onDestroy();
    }

    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Returns null when opening camera 0 throws, for example when it is in use; onCreate then
     * closes the screen.
     */
    public static Camera getCameraInstance() {
        Camera c = null;

        try {
            c = Camera.open(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Returns a fresh Parameters snapshot; changes to it take effect only once they are passed to
     * mCamera.setParameters.
     */
    public Camera.Parameters getCameraParams() {
        return this.mCamera.getParameters();
    }

    public CameraPreview getPreview() {
        return this.mPreview;
    }

    public VINScanner getScanner() { return scanner; }

    /**
     * isFinishing keeps a later frame from posting a second result after finish has been called.
     * The scanner returns null for skipped frames and its shared list otherwise. That list is
     * flat, with three entries per barcode: the text, the bounding Rect and the corner Points.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isFinishing()) {
            List<Object> result = scanner.getDataFromBarcodeByteArray(data);

            if (result != null && !result.isEmpty()) {
                Canvas canvas = rectangleOverlayHolder.lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GREEN);
                paint.setStrokeWidth(3);

                // size()-2 picks the Rect of the last barcode in the list; with two barcodes the
                // size is 6, and index 4 is the second barcode's bounds.
                canvas.drawRect((Rect) result.get(result.size()-2),paint);
                canvas.scale(20, 20);
                rectangleOverlayHolder.unlockCanvasAndPost(canvas);

                Intent resultVIN = new Intent();
                // Index 0 is the text of the first barcode. It is empty when that barcode's value
                // type is neither product nor text.
                resultVIN.putExtra("vin", result.get(0).toString());

                setResult(Activity.RESULT_OK, resultVIN);

                finish();
            }
        }
    }

    /**
     * Prefers torch mode and falls back to flash ON. Starting from OFF, one call turns the light
     * on, and any mode other than OFF is switched to OFF. With neither mode supported, nothing
     * changes.
     */
    public void toggleFlashlight() {
        Camera.Parameters params = getCameraParams();

        if (params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
            }
        }
        else if (params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
            if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                mCamera.setParameters(params);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
            }
        }
    }

}
