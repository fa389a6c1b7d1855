/*
 * Two-sided seek bar running 0 to 10 and starting at the middle, 5. The two progress bars each
 * cover half the range: moving below the middle fills the speed bar, and moving above it fills the
 * quality bar. Each change stores the raw progress in val and notifies the listener, which is also
 * notified as soon as it is set.
 */
package net.bribenor.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import net.bribenor.app.R;

public class ScaleSeekBar extends RelativeLayout {

    /**
     * This starts at 5, matching the seek bar's starting middle. It changes only through setVal or
     * a progress change.
     */
    public int val = 5;

    private AppCompatSeekBar seekBar;
    private ProgressBar speedProgressBar;
    private ProgressBar qualityProgressBar;

    private static final int NUMBER_OF_BREAKPOINTS = 10;

    private OnToggledListener mCallbackScale;

    public interface OnToggledListener {
        void onChangeScale(ScaleSeekBar view, int scale);
    }

    public ScaleSeekBar(Context context) {
        super(context);

        inflate(getContext(), R.layout.scale_seek_bar, this);

        speedProgressBar = (ProgressBar) findViewById(R.id.speed_progressbar);
        qualityProgressBar = (ProgressBar) findViewById(R.id.quality_progressbar);
        // Each side bar's maximum is half the range, 5, the largest distance from the middle.
        speedProgressBar.setMax(NUMBER_OF_BREAKPOINTS/2);
        qualityProgressBar.setMax(NUMBER_OF_BREAKPOINTS/2);

        seekBar = (AppCompatSeekBar) findViewById(R.id.scale_seekbar);
        // Progress is set before the maximum. The seek bar's default maximum of 100 already admits
        // 5, and lowering it to 10 keeps 5 in place.
        seekBar.setProgress(NUMBER_OF_BREAKPOINTS/2);
        seekBar.setMax(NUMBER_OF_BREAKPOINTS);

        // The listener is attached last, so construction fires no callback and both side bars
        // start empty.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

    }

    public ScaleSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.scale_seek_bar, this);

        speedProgressBar = (ProgressBar) findViewById(R.id.speed_progressbar);
        qualityProgressBar = (ProgressBar) findViewById(R.id.quality_progressbar);
        speedProgressBar.setMax(NUMBER_OF_BREAKPOINTS/2);
        qualityProgressBar.setMax(NUMBER_OF_BREAKPOINTS/2);

        seekBar = (AppCompatSeekBar) findViewById(R.id.scale_seekbar);
        seekBar.setProgress(NUMBER_OF_BREAKPOINTS/2);
        seekBar.setMax(NUMBER_OF_BREAKPOINTS);

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

    }

    public void notifyScaleListener() {
        if(mCallbackScale !=null)
            mCallbackScale.onChangeScale(this, getVal());
    }

    public int getVal() {
        return val;
    }

    /**
     * Only the field changes; the seek bar and the listener are not touched.
     */
    public void setVal(int val) {
        this.val = val;
    }

    /**
     * The listener receives the current value at once, which is 5 before any movement.
     */
    public void setOnToggledListener(OnToggledListener listener){
        mCallbackScale = listener;

        notifyScaleListener();
    }

    private final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            int maxProgress = seekBar.getMax();
            // The middle comes from the bar's current maximum, so with a maximum of 10 it is 5.
            int mid = maxProgress/2;

            // For example, progress 2 sets speed to 3 and quality to 0, progress 8 sets speed to 0
            // and quality to 3, and progress 5 empties both.
            if(progress < mid) {

                speedProgressBar.setProgress(mid - progress);
                qualityProgressBar.setProgress(0);
            }
            else if(progress > mid) {
                speedProgressBar.setProgress(0);
                qualityProgressBar.setProgress(progress - mid);
            }
            else{
                speedProgressBar.setProgress(0);
                qualityProgressBar.setProgress(0);
            }

            // The stored value is the raw progress from 0 to 10, not the offset from the middle.
            setVal(progress);

            notifyScaleListener();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { /* Do nothing */ }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { /* Do nothing */ }
    }

}
