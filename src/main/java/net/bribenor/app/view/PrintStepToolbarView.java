/*
 * Toolbar of four status icons showing progress through a four-step flow: resin, measuring, vision
 * and info. The icons are inflated from a layout and kept in public fields. setStep colours the
 * first N icons and greys the rest.
 */
package net.bribenor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.bribenor.app.R;

public class PrintStepToolbarView extends LinearLayout {

    public interface Listener {}

    /**
     * These fields stay null in the layout editor, because init skips the lookups there.
     */
    public ImageView status1;
    public ImageView status2;
    public ImageView status3;
    public ImageView status4;

    public PrintStepToolbarView(Context context) {
        super(context);
        init(context);
    }

    public PrintStepToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The layout is always inflated, even in edit mode, so previews still show the icons.
        inflate(context, R.layout.status_step, this);
        if(!isInEditMode()) {
            status1 = (ImageView) findViewById(R.id.resin);
            status2 = (ImageView) findViewById(R.id.measuring);
            status3 = (ImageView) findViewById(R.id.vision);
            status4 = (ImageView) findViewById(R.id.info);
        }
    }

    /**
     * Position n colours the first n icons in order. For example, 2 colours resin and measuring
     * and leaves vision and info grey. Values outside 0 to 4 match no case and leave the icons
     * unchanged.
     */
    public void setStep(int position){
        switch(position){
            case 0:
                status1.setImageResource(R.drawable.d3_resin_grey);
                status2.setImageResource(R.drawable.d3_measuring_grey);
                status3.setImageResource(R.drawable.d3_vision1_grey);
                status4.setImageResource(R.drawable.d3_info_grey);
                break;
            case 1:
                status1.setImageResource(R.drawable.d3_resin);
                status2.setImageResource(R.drawable.d3_measuring_grey);
                status3.setImageResource(R.drawable.d3_vision1_grey);
                status4.setImageResource(R.drawable.d3_info_grey);
                break;
            case 2:
                status1.setImageResource(R.drawable.d3_resin);
                status2.setImageResource(R.drawable.d3_measuring);
                status3.setImageResource(R.drawable.d3_vision1_grey);
                status4.setImageResource(R.drawable.d3_info_grey);
                break;
            case 3:
                status1.setImageResource(R.drawable.d3_resin);
                status2.setImageResource(R.drawable.d3_measuring);
                status3.setImageResource(R.drawable.d3_vision1);
                status4.setImageResource(R.drawable.d3_info_grey);
                break;
            case 4:
                status1.setImageResource(R.drawable.d3_resin);
                status2.setImageResource(R.drawable.d3_measuring);
                status3.setImageResource(R.drawable.d3_vision1);
                status4.setImageResource(R.drawable.d3_info);
                break;
        }

    }


}
