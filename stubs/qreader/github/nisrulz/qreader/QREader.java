/*
 * Stand-in for the QREader library (github.nisrulz:qreader), which is not served here. In place
 * of the camera's frames it reads one picture file, named by the system property
 * "qreader.picture" (e.g. -Dqreader.picture=/tmp/code.png, or System.setProperty in a test), and
 * decodes the QR code in it with ZXing when start() is called. The text goes to the listener on
 * the main thread. With no such property, or no readable picture or code in it, nothing is
 * detected, as with a camera pointed at nothing. Only the members QRCodeFragment uses are here.
 */
package github.nisrulz.qreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QREader {

    private static final String TAG = "QREader";
    /**
     * The system property naming the picture that stands in for the camera.
     */
    private static final String PICTURE_PROPERTY = "qreader.picture";
    public static final int BACK_CAM = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QRDataListener listener;

    private QREader(Builder builder) {
        this.listener = builder.listener;
    }

    /**
     * The real library opens the camera on the surface here; the stand-in has no camera.
     */
    public void init() {
    }

    /**
     * Decodes the picture now and posts its text, if any, to the listener on the main thread.
     */
    public void start() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            return;
        }
        final String text = decode(path);
        if (text != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDetected(text);
                    }
                }
            });
        }
    }

    /**
     * Drops a detection not delivered yet.
     */
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void releaseAndCleanup() {
        stop();
        listener = null;
    }

    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.d(TAG, "No picture at " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (ReaderException e) {
            Log.d(TAG, "No QR code in " + path);
            return null;
        }
    }

    public static class Builder {
        private final QRDataListener listener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
        }

        /**
         * Which camera to use; the stand-in reads its picture whatever the choice.
         */
        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public QREader build() {
            return new QREader(this);
        }
    }
}
