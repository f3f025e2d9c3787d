package com.renrora.crownautomobile.camera1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.hardware.Camera;
import android.widget.FrameLayout;

import com.renrora.crownautomobile.R;
import com.renrora.crownautomobile.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Camera1ScannerActivityTest {
    @Test
    public void screenOpensOnCameraZero() {
        Camera1ScannerActivity activity = TestDevice.launchScanner();

        FrameLayout preview = activity.findViewById(R.id.camera_preview);
        assertSame(activity.getPreview(), preview.getChildAt(0));
        Camera.Size picture = activity.getCameraParams().getPictureSize();
        assertEquals(800, picture.width);
        assertEquals(600, picture.height);
        assertNotNull(activity.getScanner());
    }
}
