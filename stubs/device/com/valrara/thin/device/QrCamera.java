package com.valrara.thin.device;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/**
 * Stand-in for the phone's back camera pointed at a printed QR code, on Robolectric's ShadowCamera
 * (use with @Config(shadows = QrCamera.class)): it keeps the camera that the app opens and hands the
 * app's preview callback an NV21 frame of the preview size showing the code drawn by zxing's QRCodeWriter.
 */
@Implements(Camera.class)
public class QrCamera extends ShadowCamera {
    private static Camera opened;

    @Implementation
    protected static Camera open() {
        return opened = ShadowCamera.open();
    }

    /** The camera that the app opened last, or null. */
    public static Camera opened() {
        return opened;
    }

    /** Shows the code of the text to the opened camera: one preview frame goes to the app. */
    public static void show(String text) throws WriterException {
        Camera.Size size = opened.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xE0);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * w + left + x] = 0x10;
                }
            }
        }
        shadowOf(opened).invokePreviewCallback(frame);
    }
}
