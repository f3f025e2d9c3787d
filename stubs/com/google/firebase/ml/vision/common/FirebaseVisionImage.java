// Stand-in for Firebase ML Vision's image, which is not served here: the picture's luminance and
// the quarter turns that make it upright, turned and handed to ZXing by the detector.
package com.google.firebase.ml.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FirebaseVisionImage {
    private final byte[] luminance;
    private final int width;
    private final int height;
    private final int rotation;

    private FirebaseVisionImage(byte[] luminance, int width, int height, int rotation) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luminance = new RGBLuminanceSource(width, height, pixels).getMatrix();
        return new FirebaseVisionImage(luminance, width, height, FirebaseVisionImageMetadata.ROTATION_0);
    }

    public static FirebaseVisionImage fromFilePath(Context context, Uri path) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + path);
            }
            return fromBitmap(bitmap);
        }
    }

    /** NV21 and YV12 frames both begin with the full-size luminance plane. */
    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        if (metadata.format != ImageFormat.NV21 && metadata.format != ImageFormat.YV12) {
            throw new IllegalArgumentException("Unsupported image format: " + metadata.format);
        }
        return new FirebaseVisionImage(data, metadata.width, metadata.height, metadata.rotation);
    }

    /** Reads the luminance plane of a YUV_420_888 camera image. */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        // Only the first plane is read here and the image's format is never checked, whereas
        // Firebase also accepts JPEG media images.
        int width = image.getWidth(), height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luminance[y * width + x] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
        return new FirebaseVisionImage(luminance, width, height, rotation);
    }

    /** The upright picture for ZXing: each quarter turn is clockwise. */
    public BinaryBitmap toBinaryBitmap() {
        byte[] turned = luminance;
        int w = width, h = height;
        for (int turn = 0; turn < rotation; turn++) {
            byte[] next = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    next[x * h + (h - 1 - y)] = turned[y * w + x];
                }
            }
            turned = next;
            int swap = w;
            w = h;
            h = swap;
        }
        return new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(turned, w, h, 0, 0, w, h, false)));
    }
}
