/*
 * Horizontal row of dot images, one per page, marking the current page. Each call to setPosition
 * removes and rebuilds all dots in grey, then turns the one at the given index white.
 * setPageNumber stores the count and jumps to the first dot.
 */
package net.bribenor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.bribenor.app.R;

public class PagerIndicatorView extends LinearLayout implements View.OnClickListener {
    /**
     * This starts at 0, and the constructors do not build dots, so the row stays empty until
     * setPageNumber is called.
     */
    private int pageNumber = 0;

    public interface OnIndicatorClickListener{
        void onIndicatorClicked(int position);
    }

    private static final int PAGENUMBER_TAG = 12314;

    private OnIndicatorClickListener listener;


    public PagerIndicatorView(Context context) {
        super(context);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(Context context) {
        // In the layout editor, nothing is built, so the preview shows no dots.
        if(!isInEditMode()) {
            removeAllViews();
            for (int i = 0; i < pageNumber; i++) {
                ImageView imageView = new ImageView(context);
                // Each dot's tag is its page index.
                imageView.setTag(i);
                imageView.setOnClickListener(this);

                float scale = getContext().getResources().getDisplayMetrics().density;
                // Each dot is 15 dp square, rounded to pixels. For example, density 2.0 gives
                // 30.5, truncated to 30.
                int dpAsPixels = (int) (15 * scale + 0.5f);

                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        dpAsPixels,
                        dpAsPixels
                ));
                imageView.setImageResource(R.drawable.indicator_dot_grey);
                addView(imageView);
            }
        }
    }

    public void setPageNumber(int number) {
        pageNumber = number;
        setPosition(0);
    }

    public void setPosition(int position) {
        // Rebuilding first resets every dot to grey, so at most one dot is ever white.
        init(getContext());
        ImageView imageView = (ImageView)getChildAt(position);
        // An index outside 0 to pageNumber-1 gives null here, so all dots stay grey.
        if(imageView != null) {
            imageView.setImageResource(R.drawable.indicator_dot_white);
        }
    }

    public void setOnIndicatorClickListener(OnIndicatorClickListener onIndicatorClickListener) {
        listener = onIndicatorClickListener;
    }

    @Override
    public void onClick(View v) {
    }
}
