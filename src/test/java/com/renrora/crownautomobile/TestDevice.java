/*
 * Sets up a Robolectric device for the scanner tests and draws barcodes for them. scanner marks
 * the camera feature present, registers camera 0 with a 90-degree sensor and builds
 * Camera1ScannerActivity, and launchScanner runs that build through setup. code encodes a value
 * with ZXing, and sensorFrame and picture turn the resulting BitMatrix into an NV21 preview frame
 * or an ARGB bitmap.
 */
package com.renrora.crownautomobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renrora.crownautomobile.camera1.Camera1ScannerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.Arrays;

/** The device a test runs on: camera 0 behind the scanner screen, and barcodes printed as pictures. */
public final class TestDevice {
    /**
     * A 17-character VIN that is written into every generated code and expected back from the
     * scanner.
     */
    public static final String VIN = "1HGCM82633A004352";

    private TestDevice() {}

    /** Launches the scanner screen as Android would, with camera 0 mounted at 90 degrees. */
    public static Camera1ScannerActivity launchScanner() throws CameraAccessException {
        return scanner().setup().get();
    }

    public static ActivityController<Camera1ScannerActivity> scanner() throws CameraAccessException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameras = context.getSystemService(CameraManager.class);
        // Camera 0 is registered only while the manager reports no cameras, so a test that
        // launches the scanner twice, as the flash button test does, does not add it a second
        // time.
        if (cameras.getCameraIdList().length == 0) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf(cameras).addCamera("0", characteristics);
        }
        // The controller comes back before any lifecycle step, so the caller can run setup now and
        // destroy later, as the light sensor test does.
        return Robolectric.buildActivity(Camera1ScannerActivity.class);
    }

    public static BitMatrix code(BarcodeFormat format, String value, int width, int height) throws WriterException {
        return new MultiFormatWriter().encode(value, format, width, height);
    }

    /** An NV21 frame holding the code as a sensor mounted at 90 degrees sees it: a quarter turn counter-clockwise. */
    public static byte[] sensorFrame(BarcodeFormat format, String value, int width, int height) throws WriterException {
        // Width and height are swapped because the upright code is laid on its side. Frame pixel
        // (x, y) takes upright module (height − 1 − y, x), so for a 4×3 frame the upright code is
        // 3 wide and 4 tall, frame (0, 0) takes upright (2, 0) and frame (3, 2) takes upright (0,
        // 3).
        BitMatrix upright = code(format, value, height, width);
        // Only the leading width × height luminance bytes are written, and the chroma half that
        // follows stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = upright.get(height - 1 - y, x) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    /** The codes side by side, black on white. */
    public static Bitmap picture(BitMatrix... codes) {
        // The picture is as wide as all the codes together and as tall as the tallest one, so a
        // shorter code leaves white below it.
        int width = 0, height = 0;
        for (BitMatrix code : codes) {
            width += code.getWidth();
            height = Math.max(height, code.getHeight());
        }
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        int left = 0;
        for (BitMatrix code : codes) {
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        pixels[y * width + left + x] = Color.BLACK;
                    }
                }
            }
            left += code.getWidth();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
