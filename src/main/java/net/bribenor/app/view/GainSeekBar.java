/*
 * Composite gain control inflated from a layout that holds a seek bar, a progress bar mirroring
 * it, and a text label. Both bars run from 0 to NUMBER_OF_BREAKPOINTS. Each seek-bar change
 * updates the mirror bar, stores the value in val, rewrites the label and notifies the one
 * registered listener. Setting a listener immediately sends it the current value.
 */
package net.bribenor.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.bribenor.app.R;

public class GainSeekBar extends RelativeLayout {

    /**
     * The field is public, but writing it directly skips the label update that setVal performs.
     */
    public int val = 0;

    private AppCompatSeekBar seekBar;
    private ProgressBar gainProgressBar;

    private static final int NUMBER_OF_BREAKPOINTS = 10;

    private TextView gainVal;
    private OnToggledListener mCallbackGain;

    public interface OnToggledListener {
        void onChangeGain(GainSeekBar view, int gain);
    }

    public GainSeekBar(Context context) {
        super(context);

        inflate(getContext(), R.layout.gain_seek_bar, this);

        gainProgressBar = (ProgressBar) findViewById(R.id.gain_val_progressbar);
        gainProgressBar.setMax(NUMBER_OF_BREAKPOINTS);
        gainProgressBar.setProgress(0);

        seekBar = (AppCompatSeekBar) findViewById(R.id.gain_seekbar);
        seekBar.setMax(NUMBER_OF_BREAKPOINTS);
        seekBar.setProgress(0);
        // The listener is attached after the initial progress is set, so construction sends no
        // callback.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        gainVal = (TextView) findViewById(R.id.gain_val);
        gainVal.setText(getResources().getString(R.string.gain_val, val));

    }

    /**
     * Used for XML inflation; it runs the same setup as the one-argument constructor.
     */
    public GainSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.gain_seek_bar, this);

        gainProgressBar = (ProgressBar) findViewById(R.id.gain_val_progressbar);
        gainProgressBar.setMax(NUMBER_OF_BREAKPOINTS);
        gainProgressBar.setProgress(0);

        seekBar = (AppCompatSeekBar) findViewById(R.id.gain_seekbar);
        seekBar.setMax(NUMBER_OF_BREAKPOINTS);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        gainVal = (TextView) findViewById(R.id.gain_val);
        gainVal.setText(getResources().getString(R.string.gain_val, val));

    }

    /**
     * Notifies the listener with the current value.
     */
    public void notifyGainListener() {
        if(mCallbackGain !=null)
            mCallbackGain.onChangeGain(this, getVal());
    }

    public int getVal() {
        return val;
    }

    /**
     * This updates the stored value and the label only. It neither moves the seek bar nor notifies
     * the listener.
     */
    public void setVal(int val) {
        this.val = val;
        gainVal.setText(getResources().getString(R.string.gain_val, val));
    }

    /**
     * The new listener is notified at once with the current value. Passing null stops callbacks.
     */
    public void setOnToggledListener(OnToggledListener listener){
        mCallbackGain = listener;

        notifyGainListener();
    }

    private final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser flag is ignored, so programmatic progress changes also update the label
            // and notify the listener.
            gainProgressBar.setProgress(progress);

            setVal(progress);

            notifyGainListener();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { /* Do nothing */ }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { /* Do nothing */ }
    }

}
