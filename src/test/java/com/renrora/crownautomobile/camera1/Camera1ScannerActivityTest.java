/*
 * Robolectric tests of the camera1 scanner screen. They cover opening camera 0 with its
 * parameters, sampling preview frames until a VIN is found and returned, driving the flash from
 * the light sensor or the button, and releasing the camera and sensor listener on destroy.
 * ShadowDisplaySurface replaces each SurfaceView's holder so the tests can fire surfaceCreated
 * themselves and read what the overlay drew. VINScanner's static frame counter is reset before
 * each test because it would otherwise carry over from earlier tests.
 */
package com.renrora.crownautomobile.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.renrora.crownautomobile.R;
import com.renrora.crownautomobile.TestDevice;
import com.renrora.crownautomobile.scanner.VINScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Camera1ScannerActivityTest {
    /** The device's display surface: its holder hands out a canvas, which Robolectric's does not. */
    @Implements(SurfaceView.class)
    public static class ShadowDisplaySurface extends ShadowSurfaceView {
        /**
         * This is the canvas handed out most recently, which the scan test reads after a hit to
         * see the overlay's colour.
         */
        Canvas canvas;
        /**
         * Each shadow has one holder, so callbacks registered through getHolder are the same ones
         * the test reaches through getFakeSurfaceHolder.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Every lock makes a fresh 64×64 canvas, so canvas only ever shows the latest
                // drawing.
                canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
                return canvas;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void firstFrameGoesToTheDetector() {
        // The counter is set by reflection because it is static and shared by every activity in
        // the JVM. The scan test also calls this method once per format.
        ReflectionHelpers.setStaticField(VINScanner.class, "sequence", 0);
    }

    @Test
    public void screenOpensOnCameraZero() throws Exception {
        // No camera reported: the screen closes instead of crashing.
        assertTrue(Robolectric.buildActivity(Camera1ScannerActivity.class).setup().get().isFinishing());
        // The test relies on these focus modes still being reported when the activity opens camera
        // 0, so that it can pick continuous-picture focus.
        shadowOf(Camera.open(0).getParameters()).setSupportedFocusModes(
                Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // Launching registers camera 0, so this time the screen stays open.
        Camera1ScannerActivity activity = TestDevice.launchScanner();

        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        assertSame(activity.getPreview(), preview.getChildAt(0));
        Camera.Size picture = activity.getCameraParams().getPictureSize();
        assertEquals(800, picture.width);
        assertEquals(600, picture.height);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, activity.getCameraParams().getFocusMode());
        assertNotNull(activity.getScanner());
    }

    @Test
    @Config(shadows = ShadowDisplaySurface.class)
    public void everyTwelfthPreviewFrameIsScannedUntilABarcodeIsFound() throws Exception {
        // Both a linear and a two-dimensional format run through a newly launched activity with
        // the counter reset.
        for (BarcodeFormat format : new BarcodeFormat[] {BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE}) {
            firstFrameGoesToTheDetector();
            Camera1ScannerActivity activity = TestDevice.launchScanner();
            ShadowSurfaceView.FakeSurfaceHolder surface =
                    ((ShadowSurfaceView) Shadow.extract(activity.getPreview())).getFakeSurfaceHolder();
            // Robolectric never creates the surface itself. Firing surfaceCreated makes
            // CameraPreview start the preview and set the activity as the preview callback that
            // invokePreviewCallback reaches.
            for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
                callback.surfaceCreated(surface);
            }
            Camera camera = ReflectionHelpers.getField(activity, "mCamera");
            Camera.Size size = activity.getCameraParams().getPreviewSize();

            // An all-zero frame has nothing to decode. The test expects it to take the first,
            // scanned, slot, so the screen must stay open.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            assertEquals(false, activity.isFinishing());
            byte[] frame = TestDevice.sensorFrame(format, TestDevice.VIN, size.width, size.height);
            for (int i = 1; i <= 12; i++) {
                shadowOf(camera).invokePreviewCallback(frame);
                // The test expects the eleven code frames that follow the blank one to be skipped,
                // and the twelfth, which is the thirteenth frame overall, to be scanned and to
                // close the screen.
                assertEquals(i == 12, activity.isFinishing());
            }

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(TestDevice.VIN, shadowOf(activity).getResultIntent().getStringExtra("vin"));
            // The overlay is also a SurfaceView, so under this config its shadow is
            // ShadowDisplaySurface, and its canvas holds the rectangle drawn after the hit.
            ShadowDisplaySurface overlay = Shadow.extract(activity.findViewById(R.id.rectangleOverlay));
            assertEquals(Color.GREEN, shadowOf(overlay.canvas).getLastDrawnRect().paint.getColor());
        }
    }

    @Test
    public void flashFollowsTheLightSensor() throws Exception {
        // The flash feature and the light sensor are both set up before setup, so the activity
        // finds them when it creates.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        ActivityController<Camera1ScannerActivity> screen = TestDevice.scanner().setup();
        Camera1ScannerActivity activity = screen.get();

        String[] expected = {Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH};
        // The expected modes put the switch point above 55 lux and at or below 300. The third
        // reading shows that the torch comes back on after it was off.
        float[] lux = {10, 300, 55};
        for (int i = 0; i < lux.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux[i]}).build());
            assertEquals(expected[i], activity.getCameraParams().getFlashMode());
        }

        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        // Destroying the screen must unregister the light listener and release the camera it
        // opened.
        screen.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void flashButtonTogglesWithoutLightSensorAndHidesWithoutFlash() throws Exception {
        // Only the camera feature is set here, not the flash feature, so the button is hidden.
        Button hidden = TestDevice.launchScanner().findViewById(R.id.buttonLight);
        assertEquals(View.GONE, hidden.getVisibility());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera1ScannerActivity activity = TestDevice.launchScanner();
        Button button = activity.findViewById(R.id.buttonLight);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The first click is expected to give off and the second to give FLASH_MODE_ON, not torch.
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, activity.getCameraParams().getFlashMode());
        button.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, activity.getCameraParams().getFlashMode());
    }
}
