// Stand-in for Firebase ML Vision's barcode detector, which is not served here: decodes for real
// through ZXing, reporting only the formats its options ask for.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseVisionBarcodeDetector implements Closeable {
    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    /**
     * The detection here runs at once on the caller's thread and returns a finished task, unlike
     * Firebase, which completes it in the background.
     */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        try {
            BinaryBitmap bitmap = image.toBinaryBitmap();
            List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
            Set<BarcodeFormat> others = EnumSet.copyOf(options.formats);

            // QR codes have a reader that finds several in one picture; the other formats share one.
            if (others.remove(BarcodeFormat.QR_CODE)) {
                decode(new QRCodeMultiReader(), bitmap, EnumSet.of(BarcodeFormat.QR_CODE), barcodes);
            }
            if (!others.isEmpty()) {
                decode(new GenericMultipleBarcodeReader(new MultiFormatReader()), bitmap, others, barcodes);
            }
            return new Task<>(barcodes, null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    private static void decode(MultipleBarcodeReader reader, BinaryBitmap bitmap, Set<BarcodeFormat> formats,
                               List<FirebaseVisionBarcode> barcodes) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            for (Result result : reader.decodeMultiple(bitmap, hints)) {
                barcodes.add(new FirebaseVisionBarcode(result));
            }
        } catch (NotFoundException e) {
            // None of these formats is in the picture.
        }
    }

    /** Holds nothing that needs releasing. */
    @Override
    public void close() throws IOException {
    }
}
