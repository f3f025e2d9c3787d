/*
 * Robolectric tests of VINScanner's still-picture paths: a Bitmap, an image file Uri and a camera2
 * Image. They also check null results for missing input, filtering by format and value type, and
 * rotation compensation for camera 0 at each display rotation. Each test launches a fresh scanner
 * screen. A result is a flat list with three entries per barcode: the value, its Rect and its
 * Point[] corners.
 */
package com.renrora.crownautomobile.scanner;

import static com.renrora.crownautomobile.TestDevice.VIN;
import static com.renrora.crownautomobile.TestDevice.code;
import static com.renrora.crownautomobile.TestDevice.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;
import android.net.Uri;

import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.renrora.crownautomobile.TestDevice;
import com.renrora.crownautomobile.camera1.Camera1ScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VINScannerTest {
    private Camera1ScannerActivity activity;
    private VINScanner scanner;

    @Before
    public void launch() throws Exception {
        activity = TestDevice.launchScanner();
        scanner = activity.getScanner();
    }

    private static void assertVin(List<Object> result) {
        // Exactly one barcode is expected, so the list holds one value, box and corner triple.
        assertEquals(3, result.size());
        assertEquals(VIN, result.get(0));
        assertTrue(result.get(1) instanceof Rect);
        assertTrue(result.get(2) instanceof Point[]);
    }

    /** A camera2 YUV_420_888 image whose luminance plane holds the code. */
    private static Image yuvImage(BitMatrix code) {
        // The buffer is filled with relative puts and left at its end. fromMediaImage reads it
        // with absolute gets, so its position does not matter.
        int width = code.getWidth(), height = code.getHeight();
        ByteBuffer luminance = ByteBuffer.allocate(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luminance.put(code.get(x, y) ? 0 : (byte) 255);
            }
        }
        // With a row stride equal to the width and a pixel stride of 1, the byte for (x, y) sits
        // at y × width + x.
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return width; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return luminance; }
        };
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            // Only the luminance plane is provided, and that plane is all fromMediaImage reads.
            @Override public Plane[] getPlanes() { return new Plane[] {plane}; }
            @Override public void close() { }
        };
    }

    @Test
    public void readsStillPictures() throws Exception {
        Bitmap vin = picture(code(BarcodeFormat.CODE_39, VIN, 400, 100));
        assertVin(scanner.getDataFromBarcodeBitmap(vin));

        File file = new File(activity.getCacheDir(), "vin.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            vin.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // PNG is lossless, so the decoded file gives back the same black and white pixels.
        assertVin(scanner.getDataFromBarcodeImage(activity, Uri.fromFile(file)));

        Image image = yuvImage(code(BarcodeFormat.QR_CODE, VIN, 200, 200));
        // ROTATION_0 means the image is handed to the decoder without turning.
        assertVin(scanner.getDataFromBarcodeImage(image, FirebaseVisionImageMetadata.ROTATION_0));
    }

    @Test
    public void missingPicturesGiveNull() {
        // A null bitmap and a file that does not exist are both expected to give null rather than
        // throw.
        assertNull(scanner.getDataFromBarcodeBitmap(null));
        assertNull(scanner.getDataFromBarcodeImage(activity, Uri.fromFile(new File(activity.getCacheDir(), "none.png"))));
    }

    @Test
    public void reportsTextValuesOfListedFormatsOnly() throws Exception {
        // The two QR codes sit side by side in a 400-wide picture, giving two triples and six
        // entries.
        List<Object> two = scanner.getDataFromBarcodeBitmap(picture(
                code(BarcodeFormat.QR_CODE, "https://example.com/", 200, 200), code(BarcodeFormat.QR_CODE, VIN, 200, 200)));
        assertEquals(6, two.size());
        // The values are compared as a set because the reader's order is not fixed. The test
        // expects the URL code to give an empty value and the plain-text VIN to give itself.
        assertEquals(new HashSet<>(Arrays.asList("", VIN)), new HashSet<>(Arrays.asList(two.get(0), two.get(3))));

        // EAN-13 is not among the formats the scanner asks for, so the result is expected to be
        // empty rather than null.
        assertTrue(scanner.getDataFromBarcodeBitmap(picture(code(BarcodeFormat.EAN_13, "5901234123457", 300, 100))).isEmpty());
    }

    @Test
    public void rotationCompensationFollowsTheDisplay() throws Exception {
        // With the 90-degree sensor set by TestDevice, each expected value is (90 − display
        // degrees + 360) mod 360. For example, display 180 gives 270 and display 270 gives 180.
        int[] expected = {FirebaseVisionImageMetadata.ROTATION_90, FirebaseVisionImageMetadata.ROTATION_0,
                FirebaseVisionImageMetadata.ROTATION_270, FirebaseVisionImageMetadata.ROTATION_180};
        for (int rotation = 0; rotation < 4; rotation++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            assertEquals(expected[rotation], scanner.getRotationCompensation("0", activity, activity));
        }
    }
}
