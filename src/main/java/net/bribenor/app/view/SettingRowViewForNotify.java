/*
 * A settings row that shows an icon, a label and a checkbox-style status image, and tells one
 * registered listener when the user taps it. Tapping the status area flips the stored flag,
 * redraws the image and fires the listener. Tapping the other clickable area opens the app's
 * system settings for the activity given by setActivity, then fires the listener without touching
 * the flag. configure sets the icon and text after construction.
 */
package net.bribenor.app.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bribenor.app.R;
import net.bribenor.app.util.SettingsUtil;

public class SettingRowViewForNotify extends LinearLayout {

    private static final String TAG = SettingRowViewForNotify.class.getSimpleName();

    private ImageView status;
    private ImageView icon;
    private TextView rowText;
    private RelativeLayout statusContainer;
    private OnToggledListener mCallback;
    private RelativeLayout click;
    private boolean statusok=false;
    private Activity activity;

    public SettingRowViewForNotify(Context context) {
        super(context);
        init(context);
    }

    public SettingRowViewForNotify(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout into this view itself. Child lookups and tap handlers are set up only
     * outside edit mode, so in a layout preview the child fields stay null.
     */
    private void init(Context context) {
        inflate(context, R.layout.setting_row_view_for_notify, this);
        if(!isInEditMode()) {
            click=(RelativeLayout)findViewById(R.id.click);
            statusContainer = (RelativeLayout) findViewById(R.id.status_container);
            status = (ImageView) findViewById(R.id.status);
            icon = (ImageView) findViewById(R.id.icon);
            rowText = (TextView)findViewById(R.id.text);
            // Starts unchecked so the flag and the shown image agree before any tap.
            setStatusCompleted(false);
            statusContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The toggle reads the stored flag rather than the image. For example, false
                    // becomes true, checkbox_ok is shown, and the listener then sees getStatus()
                    // return true.
                    statusok=!statusok;
                    setStatusCompleted(statusok);
                    notifyListener();
                }
            });
            click.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Passes the activity stored by setActivity, so setActivity needs to run
                    // before this area can be tapped; the status flag stays as it was.
                    SettingsUtil.openAppSettings(activity);
                    notifyListener();
                }
            });
        }
    }

    /**
     * Fires the listener; with no listener it does nothing.
     */
    public void notifyListener() {
        if(mCallback != null){
            mCallback.onChange(this);
        }
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }

    public void configure(@DrawableRes int iconResource, @StringRes int text){
        icon.setImageResource(iconResource);
        rowText.setText(text);
    }

    /**
     * Sets the stored flag along with the image, so getStatus and the next tap follow what is
     * shown.
     */
    public void setStatusCompleted(boolean completed) {
        statusok = completed;
        status.setImageResource(completed ? R.drawable.checkbox_ok : R.drawable.checkbox_ok_off);
    }
    public boolean getStatus(){
        return statusok;
    }
    public void hideStatus(){
        status.setVisibility(INVISIBLE);
    }

    public void setOnToggledListener(OnToggledListener listener) {
        mCallback = listener;
    }

    public interface OnToggledListener {
        void onChange(SettingRowViewForNotify toggledButton);
    }
}
