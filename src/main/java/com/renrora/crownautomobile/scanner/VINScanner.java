/*
 * Runs the Firebase ML Kit barcode detector over camera frames, media images, files or bitmaps and
 * collects the results in one shared list. The constructor fixes the barcode formats and builds
 * NV21 frame metadata from the camera's preview size and a rotation from getRotationCompensation.
 * It therefore needs a Camera1ScannerActivity with an open camera as its context. Each getData
 * method wraps its input as a FirebaseVisionImage and passes it to getDataFromFirebaseVisionImage.
 * There, the success listener rewrites data as three entries per barcode: text, bounding Rect and
 * corner Points. Byte-array frames are thinned to one in twelve by a counter that all instances
 * share.
 */
package com.renrora.crownautomobile.scanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.renrora.crownautomobile.camera1.Camera1ScannerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VINScanner {
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Shared result list that the success listener clears and refills and that every getData call
     * returns, so callers see whatever the last successful detection wrote.
     */
    final List<Object> data = new ArrayList<>();
    /**
     * Static, so the frame count carries over between scanner instances and is never reset.
     */
    private static int sequence = 0;
    private FirebaseVisionBarcodeDetectorOptions options;
    private FirebaseVisionImageMetadata.Builder metadataBuilder;
    private FirebaseVisionImageMetadata metadata;
    private Context parent;
    private OnSuccessListener onSuccessListener;
    private OnFailureListener onFailureListener;

    static {
        // Maps display rotation constants to the degree values that getRotationCompensation adds
        // up.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public VINScanner(Context ctx) {
        parent = ctx;

        options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(
                        FirebaseVisionBarcode.FORMAT_QR_CODE,
                        FirebaseVisionBarcode.FORMAT_CODE_128,
                        FirebaseVisionBarcode.FORMAT_CODE_93,
                        FirebaseVisionBarcode.FORMAT_CODE_39,
                        FirebaseVisionBarcode.FORMAT_CODABAR,
                        FirebaseVisionBarcode.FORMAT_DATA_MATRIX
                )
                .build();

        metadataBuilder = new FirebaseVisionImageMetadata.Builder();

        // Both sizes come from the activity's current camera parameters, so the preview size has
        // to be settled before the scanner is built.
        final int previewWidth = ((Camera1ScannerActivity) parent).getCameraParams().getPreviewSize().width,
                previewHeight = ((Camera1ScannerActivity) parent).getCameraParams().getPreviewSize().height;

        // If the camera lookup throws CameraAccessException, metadata stays null and
        // getDataFromBarcodeByteArray returns null for every frame.
        try {
            metadata = metadataBuilder.setWidth(previewWidth)
                    .setHeight(previewHeight)
                    .setRotation(getRotationCompensation("0", (Activity) parent, parent))
                    .setFormat(ImageFormat.NV21)
                    .build();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        onSuccessListener = new OnSuccessListener<List<FirebaseVisionBarcode>>() {
            @Override
            public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                // Cleared on each success, so the list holds only the latest detection; when no
                // barcode is found it ends empty, which the activity treats as no result.
                data.clear();

                for (FirebaseVisionBarcode barcode: barcodes) {
                    Rect bounds = barcode.getBoundingBox();
                    Point[] corners = barcode.getCornerPoints();

                    int valueType = barcode.getValueType();

                    String resultData = "";

                    // Only product and text values fill resultData. Every other type keeps the
                    // empty string, but its three entries are still added.
                    switch (valueType) {
                        case FirebaseVisionBarcode.TYPE_CONTACT_INFO:
                            break;
                        case FirebaseVisionBarcode.TYPE_EMAIL:
                            break;
                        case FirebaseVisionBarcode.TYPE_ISBN:
                            break;
                        case FirebaseVisionBarcode.TYPE_PHONE:

                            break;
                        case FirebaseVisionBarcode.TYPE_PRODUCT:
                            resultData = barcode.getDisplayValue();

                            break;
                        case FirebaseVisionBarcode.TYPE_SMS:
                            break;
                        case FirebaseVisionBarcode.TYPE_TEXT:
                            resultData = barcode.getDisplayValue();

                            break;
                        case FirebaseVisionBarcode.TYPE_URL:

                            break;
                        case FirebaseVisionBarcode.TYPE_WIFI:
                            break;
                        case FirebaseVisionBarcode.TYPE_GEO:
                            break;
                        case FirebaseVisionBarcode.TYPE_CALENDAR_EVENT:
                            break;
                        case FirebaseVisionBarcode.TYPE_DRIVER_LICENSE:
                            break;
                    }

                    data.add(resultData);
                    data.add(bounds);
                    data.add(corners);
                }
            }
        };

        // A failure leaves data untouched, so it keeps the previous detection's entries.
        onFailureListener = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {}
        };
    }

    /**
     * Combines the display rotation with the camera2 sensor orientation of cameraId into a
     * FirebaseVisionImageMetadata rotation constant; throws CameraAccessException when the
     * characteristics cannot be read.
     */
    public int getRotationCompensation(String cameraId, Activity activity, Context context) throws CameraAccessException {
        int rotationCompensation;
        int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int rotationDegrees = ORIENTATIONS.get(deviceRotation);

        Log.d("Rotation", "Rotation Value: " + rotationDegrees);

        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        int sensorOrientation = cm.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);

        Log.d("Rotation Sensor", "Sensor Rotation: " + sensorOrientation);

        // Get device orientation from the Display class and correlating the display rotation from
        // degrees to rotation constants FirebaseVisionImageMetadata.ROTATION_0,
        // ROTATION_90, ROTATION_180,ROTATION_270

        int rotation = (rotationDegrees + sensorOrientation + 270) % 360;

        // Example: a display at ROTATION_0 maps to 90 degrees, and with a sensor orientation of
        // 90, (90 + 90 + 270) % 360 = 90, giving ROTATION_90. Any sum that is not 0, 90, 180 or
        // 270 is logged and falls back to ROTATION_0.
        switch (rotation) {
            case 0:
                rotationCompensation = FirebaseVisionImageMetadata.ROTATION_0;
                break;
            case 90:
                rotationCompensation = FirebaseVisionImageMetadata.ROTATION_90;
                break;
            case 180:
                rotationCompensation = FirebaseVisionImageMetadata.ROTATION_180;
                break;
            case 270:
                rotationCompensation = FirebaseVisionImageMetadata.ROTATION_270;
                break;
            default:
                Log.e("VINScanner", "Bad rotation value: " + rotation);
                rotationCompensation = FirebaseVisionImageMetadata.ROTATION_0;
        }

        Log.d("Rotation Compensation", "Rotation Compensation Value: " + rotationCompensation);
        Log.e("VINScanner", "Device Orientation: " + activity.getResources().getConfiguration().orientation);

        return rotationCompensation;
    }

    private List<Object> getDataFromFirebaseVisionImage(FirebaseVisionImage image) {

        // A new detector is built on each call with the constructor's formats, and it is closed
        // once its task completes.
        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);

        // The listeners run when the detection task completes, and the detector closes then. The
        // list returned below is the shared one those listeners fill.
        detector.detectInImage(image)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener)
                .addOnCompleteListener(task -> {
                    try {
                        detector.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });

        return data;
    }

    /**
     * rotationCompensation is expected as a FirebaseVisionImageMetadata ROTATION_ constant, such
     * as the value getRotationCompensation returns.
     */
    public List<Object> getDataFromBarcodeImage(Image image, int rotationCompensation) {
        return getDataFromFirebaseVisionImage(FirebaseVisionImage.fromMediaImage(image, rotationCompensation));
    }

    /**
     * Returns null when the image at path cannot be read.
     */
    public List<Object> getDataFromBarcodeImage(Context ctx, Uri path) {
        try {
            return getDataFromFirebaseVisionImage(FirebaseVisionImage.fromFilePath(ctx, path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for a null bitmap without touching the detector.
     */
    public List<Object> getDataFromBarcodeBitmap(Bitmap image) {
        if (image != null) {
            return getDataFromFirebaseVisionImage(FirebaseVisionImage.fromBitmap(image));
        }

        return null;
    }

    /**
     * Returns null for skipped frames and whenever image or metadata is null. Because && stops
     * early, the counter advances only when both are non-null. Starting from 0, the 1st, 13th and
     * 25th such calls reach the detector.
     */
    public List<Object> getDataFromBarcodeByteArray(byte[] image) {
        // Only every twelfth frame is passed to the detector
        if (image != null && metadata != null && sequence++ % 12 == 0) {
            return getDataFromFirebaseVisionImage(FirebaseVisionImage.fromByteArray(image, metadata));
        }

        return null;
    }
}
