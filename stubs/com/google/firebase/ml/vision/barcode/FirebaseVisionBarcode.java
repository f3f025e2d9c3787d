// Stand-in for Firebase ML Vision's barcode, which is not served here: one barcode that ZXing
// decoded, with its value type, values and the points where ZXing found it.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public class FirebaseVisionBarcode {
    /**
     * Here a format code is a ZXing BarcodeFormat ordinal, which the options builder maps back
     * with values(). Firebase's own FORMAT_ constants are bit flags that can be or-ed together,
     * and these cannot.
     */
    public static final int FORMAT_CODE_128 = BarcodeFormat.CODE_128.ordinal();
    public static final int FORMAT_CODE_39 = BarcodeFormat.CODE_39.ordinal();
    public static final int FORMAT_CODE_93 = BarcodeFormat.CODE_93.ordinal();
    public static final int FORMAT_CODABAR = BarcodeFormat.CODABAR.ordinal();
    public static final int FORMAT_DATA_MATRIX = BarcodeFormat.DATA_MATRIX.ordinal();
    public static final int FORMAT_QR_CODE = BarcodeFormat.QR_CODE.ordinal();

    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_ISBN = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;
    public static final int TYPE_CALENDAR_EVENT = 11;
    public static final int TYPE_DRIVER_LICENSE = 12;

    private final Result result;
    private final ParsedResult parsed;

    FirebaseVisionBarcode(Result result) {
        this.result = result;
        this.parsed = ResultParser.parseResult(result);
    }

    /** A VIN is plain text here, shown as printed. */
    public String getDisplayValue() {
        return parsed.getType() == ParsedResultType.VIN ? result.getText() : parsed.getDisplayResult();
    }

    public int getValueType() {
        switch (parsed.getType()) {
            case ADDRESSBOOK: return TYPE_CONTACT_INFO;
            case EMAIL_ADDRESS: return TYPE_EMAIL;
            case ISBN: return TYPE_ISBN;
            case TEL: return TYPE_PHONE;
            case PRODUCT: return TYPE_PRODUCT;
            case SMS: return TYPE_SMS;
            case URI: return TYPE_URL;
            case WIFI: return TYPE_WIFI;
            case GEO: return TYPE_GEO;
            case CALENDAR: return TYPE_CALENDAR_EVENT;
            default: return TYPE_TEXT;
        }
    }

    public Point[] getCornerPoints() {
        ResultPoint[] found = result.getResultPoints();
        Point[] corners = new Point[found.length];
        for (int i = 0; i < found.length; i++) {
            corners[i] = new Point(Math.round(found[i].getX()), Math.round(found[i].getY()));
        }
        return corners;
    }

    public Rect getBoundingBox() {
        Point[] corners = getCornerPoints();
        Rect box = new Rect(corners[0].x, corners[0].y, corners[0].x, corners[0].y);
        for (Point corner : corners) {
            box.union(corner.x, corner.y);
        }
        return box;
    }
}
