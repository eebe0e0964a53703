/*
 * Scans a barcode with the legacy Camera API. Once the surface exists, the camera opens and
 * streams preview frames into onPreviewFrame. Each frame's luminance is handed to ZXing's
 * MultiFormatReader, and the first decoded text is stored in setting.barcode before the activity
 * finishes. When the surface goes away, the frame callback is cleared and the camera is stopped
 * and released.
 */
package com.zaltefen.pulsamm;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

// ppob's barcode button: the camera's preview frames are decoded with ZXing until one holds a
// code, which goes to setting.barcode for ppob's id field
public class Zbarcode extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    static Camera kamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView sv = new SurfaceView(this);
        setContentView(sv);
        sv.getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            kamera = null;
            kamera = Camera.open();
            kamera.setPreviewDisplay(holder);
            kamera.setPreviewCallback(this);
            kamera.startPreview();
        } catch (Exception e) {
            // Any failure, such as the camera being in use elsewhere, shows a message and closes
            // the screen.
            Toast.makeText(this, "Kamera tidak bisa dibuka", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (kamera == null) return;
        // The callback is cleared before stopping, so no further frame arrives for a camera about
        // to be released.
        kamera.setPreviewCallback(null);
        kamera.stopPreview();
        kamera.release();
        kamera = null;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size ukuran = camera.getParameters().getPreviewSize();
        try {
            // Preview frames are NV21 by default, and their first width×height bytes are the
            // luminance plane this source reads. The crop covers the whole frame and is not
            // mirrored.
            setting.barcode = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, ukuran.width, ukuran.height, 0, 0, ukuran.width, ukuran.height, false)))).getText();
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: the next one is tried
        }
    }
}
