/*
 * Settings row made of an icon, a text label and a status image, inflated from a layout. The
 * status starts as not completed. Callers fill the icon and text from resource IDs, switch the
 * status image, or hide it.
 */
package net.bribenor.app.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bribenor.app.R;

public class SettingRowView extends LinearLayout {

    private static final String TAG = SettingRowView.class.getSimpleName();

    public interface Listener {
        void onRowClick();
    }

    private ImageView status;
    private ImageView icon;
    private TextView rowText;

    public SettingRowView(Context context) {
        super(context);
        init(context);
    }

    public SettingRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.setting_row_view, this);
        // Views are looked up only outside the layout editor, so the public methods need a real
        // runtime inflation.
        if(!isInEditMode()) {
            status = (ImageView) findViewById(R.id.status);
            icon = (ImageView) findViewById(R.id.icon);
            rowText = (TextView) findViewById(R.id.text);
            setStatusCompleted(false);
        }
    }

    public void configure(@DrawableRes int iconResource, @StringRes int text) {
        icon.setImageResource(iconResource);
        rowText.setText(text);
    }

    /**
     * The status image shows either the completed drawable or the not-completed drawable.
     */
    public void setStatusCompleted(boolean completed) {
        status.setImageResource(completed ? R.drawable.completed : R.drawable.not_completed);
    }

    public void hideStatus() {
        // INVISIBLE, unlike GONE, keeps the status image's space, so the icon and text do not
        // shift.
        status.setVisibility(INVISIBLE);
    }
}
