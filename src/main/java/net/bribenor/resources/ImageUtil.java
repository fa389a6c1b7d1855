package net.bribenor.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Inflates the layout with no parent, e.g. as a drawer header.
     */
    public static View getViewFromRes(Context context, @LayoutRes int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * Decodes the picture at the uri scaled down to fit maxWidth by maxHeight; a smaller picture
     * keeps its size. With keepAspectRatio false a larger picture is stretched to exactly those
     * bounds. Returns null when the picture cannot be read.
     */
    public static Bitmap decodeBitmapFromUriScaled(Context context, Uri uri, int maxWidth, int maxHeight, boolean keepAspectRatio) {
        try {
            // First pass reads only the size, to decode no more pixels than needed.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
                return bitmap;
            }

            int width = maxWidth;
            int height = maxHeight;
            if (keepAspectRatio) {
                float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
                height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the picture " + uri, e);
            return null;
        }
    }
}
