/*
 * Draws a millimetre grid: thin lines every 1 mm in grid_secondary, with heavier grid_primary
 * lines every 10 mm drawn over them. The line lengths and counts come from the full display size
 * rather than from the view's own bounds.
 */
package net.bribenor.app.print.step.positionobject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import net.bribenor.app.R;

public class LineGridView extends View {
    private int widthPixel;
    private int heightPixel;

    public LineGridView(Context context) {
        super(context);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // These fields are refreshed on every draw and read by both draw helpers, so they must be
        // set before those calls.
        widthPixel = size.x;
        heightPixel = size.y;
        // Pixels per millimetre from the display metrics. For example, 254 dpi gives 10 px per mm.
        float unitPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
        // Horizontal lines are counted by display height, vertical lines by display width.
        drawLinesHorizontal(canvas, R.color.grid_secondary, unitPixel, heightPixel / unitPixel);
        drawLinesHorizontal(canvas, R.color.grid_primary, unitPixel * 10, heightPixel / (unitPixel * 10));
        drawLinesVertical(canvas, R.color.grid_secondary, unitPixel, widthPixel / unitPixel);
        drawLinesVertical(canvas, R.color.grid_primary, unitPixel * 10, widthPixel / (unitPixel * 10));
    }

    /**
     * Lines start one interval from the top edge, not at 0. The loop runs while i < repetition, so
     * a fractional count adds one more line. For example, height 1000 with interval 10 draws lines
     * at 10 through 1000, and a count of 100.5 draws 101 lines.
     */
    private void drawLinesHorizontal(Canvas canvas, @ColorRes int color, float pixelInterval, float repetition) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(color));
        float nextPosition = pixelInterval;
        for (int i = 0; i < repetition; i++) {
            canvas.drawLine(0, nextPosition, widthPixel, nextPosition, paint);
            nextPosition += pixelInterval;
        }
    }

    /**
     * Works the same way as the horizontal helper, stepping along x and drawing lines the full
     * display height.
     */
    private void drawLinesVertical(Canvas canvas, @ColorRes int color, float pixelInterval, float repetition) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(color));
        float nextPosition = pixelInterval;
        for (int i = 0; i < repetition; i++) {
            canvas.drawLine(nextPosition, 0, nextPosition, heightPixel, paint);
            nextPosition += pixelInterval;
        }
    }
}
