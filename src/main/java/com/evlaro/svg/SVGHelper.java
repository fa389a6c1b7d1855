package com.evlaro.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.RawRes;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns an SVG file or raw resource into a BitmapDrawable:
 * SVGHelper.useContext(ctx).open(file).setScale(s).getBitmapDrawable(). Parsing and drawing are
 * done by AndroidSVG (com.caverock.androidsvg).
 */
public class SVGHelper {

    /**
     * Size in user units of a document that gives neither width, height nor viewBox.
     */
    private static final float DEFAULT_SIZE = 100f;

    private final Context context;
    private SVG svg;
    private boolean cropImage = true;
    private boolean keepAspectRatio = true;
    private float scale = 1f;

    private SVGHelper(Context context) {
        this.context = context;
    }

    public static SVGHelper useContext(Context context) {
        return new SVGHelper(context);
    }

    public SVGHelper open(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return open(in);
        } finally {
            in.close();
        }
    }

    public SVGHelper open(@RawRes int rawId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            return open(in);
        } finally {
            in.close();
        }
    }

    private SVGHelper open(InputStream in) throws IOException {
        try {
            svg = SVG.getFromInputStream(in);
            // A document without its svg element answers every question with this exception.
            svg.getDocumentAspectRatio();
        } catch (SVGParseException | IllegalArgumentException e) {
            throw new IOException(e);
        }
        return this;
    }

    /**
     * On (the default), the picture is cut down to the bounds of what is drawn; off, it keeps the
     * whole document area, so a drawing keeps its place in it.
     */
    public SVGHelper setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
        return this;
    }

    /**
     * On (the default), the viewBox is scaled evenly and centred; off, it is stretched to the
     * document's width and height.
     */
    public SVGHelper setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
        return this;
    }

    /**
     * Pixels per unit of the document's width and height (1 by default).
     */
    public SVGHelper setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public BitmapDrawable getBitmapDrawable() throws IOException {
        RectF viewBox = svg.getDocumentViewBox();
        float width = svg.getDocumentWidth();
        float height = svg.getDocumentHeight();
        if (width < 0) {
            width = viewBox != null ? viewBox.width() : DEFAULT_SIZE;
        }
        if (height < 0) {
            height = viewBox != null ? viewBox.height() : DEFAULT_SIZE;
        }
        if (viewBox == null) {
            svg.setDocumentViewBox(0, 0, width, height);
        }
        try {
            // The document then fills the bitmap, whatever its own width and height say.
            svg.setDocumentWidth("100%");
            svg.setDocumentHeight("100%");
        } catch (SVGParseException e) {
            throw new IOException(e);
        }
        svg.setDocumentPreserveAspectRatio(keepAspectRatio ? PreserveAspectRatio.LETTERBOX : PreserveAspectRatio.STRETCH);

        int bitmapWidth = Math.max(1, Math.round(width * scale));
        int bitmapHeight = Math.max(1, Math.round(height * scale));
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, bitmapWidth, bitmapHeight));
        if (cropImage) {
            bitmap = cropToDrawing(bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The part of the bitmap that holds its non-transparent pixels; the whole bitmap when there
     * are none.
     */
    private static Bitmap cropToDrawing(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
