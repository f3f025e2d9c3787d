// Stand-in for Firebase ML Vision's detector options, which are not served here: the barcode
// formats that a detector looks for.
package com.google.firebase.ml.vision.barcode;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

public class FirebaseVisionBarcodeDetectorOptions {
    final Set<BarcodeFormat> formats;

    private FirebaseVisionBarcodeDetectorOptions(Set<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public static class Builder {
        private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats.add(BarcodeFormat.values()[format]);
            for (int other : moreFormats) {
                formats.add(BarcodeFormat.values()[other]);
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(EnumSet.copyOf(formats));
        }
    }
}
