/*
 * Shows one menu entry as an icon, a title and an optional notification marker, which is either a
 * star or a number badge. The view inflates one of two layouts into itself, depending on the
 * presentation mode, and looks up its child views again after each inflation. Because
 * setPresentationMode re-inflates, any icon, title or notification state set before it is lost.
 * Each constructor therefore sets the mode first and the content after it. The three constructors
 * take their content from resource ids, from XML attributes or from a MenuModel.
 */
package net.bribenor.app.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bribenor.app.menu.model.MenuModel;
import net.bribenor.app.menu.model.MenuModelNotification;
import net.bribenor.app.menu.model.MenuModelSimple;
import net.bribenor.app.menu.model.MenuModelStar;
import net.bribenor.resources.R;

public class MenuView extends LinearLayout {

    /**
     * These are reassigned on every init call, so they always point into the layout inflated most
     * recently.
     */
    private ImageView iconView;
    private TextView titleView;
    private RelativeLayout notificationNumber;
    private TextView notificationValue;

    private ImageView starNotification;

    /**
     * init in each constructor inflates this LIST layout first, before any requested mode is
     * applied.
     */
    private PresentationMode mPresentationMode = PresentationMode.LIST;

    public enum PresentationMode {
        CELL,
        LIST
    }

    public enum NotificMode {
        NONE,
        STAR,
        NUMBER
    }

    public MenuView(Context context, @DrawableRes int icon, @StringRes int title, NotificMode notificMode, PresentationMode presentationMode) {
        super(context);

        // Inflates the default LIST layout; setPresentationMode below inflates again for the
        // requested mode.
        init(context);

        // re-inflates the layout, so it must run before the content is set
        setPresentationMode(presentationMode);
        setIcon(icon);
        setTitle(title);
        setNotificationMode(notificMode);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        // Reads the custom MenuViewAttrs values declared on this view in XML.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuViewAttrs, 0, 0);

        try {
            // If the attribute is missing it reads as 0, which gives CELL; any value other than 0
            // or 1 leaves the LIST layout from init.
            int mode = typedArray.getInt(R.styleable.MenuViewAttrs_menuPresentation, 0);
            switch (mode) {
                case 0:
                    setPresentationMode(PresentationMode.CELL);
                    break;
                case 1:
                    setPresentationMode(PresentationMode.LIST);
                    break;
            }

            // A missing attribute and any unknown value both end in NONE, which hides both
            // markers.
            int notificationModeValue = typedArray.getInt(R.styleable.MenuViewAttrs_menuNotification, 0);
            switch (notificationModeValue) {
                case 0:
                    setNotificationMode(NotificMode.NONE);
                    break;
                case 1:
                    setNotificationMode(NotificMode.STAR);
                    break;
                case 2:
                    setNotificationMode(NotificMode.NUMBER);
                    break;
                default:
                    setNotificationMode(NotificMode.NONE);
                    break;
            }

            // Set after the presentation switch above, so the re-inflation cannot wipe the icon or
            // the title.
            setIcon(typedArray.getDrawable(R.styleable.MenuViewAttrs_menuTitleIcon));
            setTitle(typedArray.getString(R.styleable.MenuViewAttrs_menuTitle));
        } finally {
            // Inside finally, so the TypedArray is recycled even if one of the setters throws.
            typedArray.recycle();
        }
    }

    public MenuView(Context context, MenuModel menuModel, PresentationMode presentationMode) {
        super(context);
        init(context);

        setPresentationMode(presentationMode);

        setIcon(menuModel.getIcon());
        setTitle(menuModel.getTitle());

        // The three checks are independent; a model of none of these types gets no
        // setNotificationMode call, so the markers keep the visibility the layout declares.
        if(menuModel instanceof MenuModelNotification){
            setNotificationMode(NotificMode.NUMBER);
        }
        if(menuModel instanceof MenuModelSimple){
            setNotificationMode(NotificMode.NONE);
        }
        if(menuModel instanceof MenuModelStar){
            setNotificationMode(MenuView.NotificMode.STAR);
        }

    }

    public void setPresentationMode(PresentationMode presentationMode) {
        mPresentationMode = presentationMode;
        // Re-inflates and drops the previous children, so callers must apply the icon, title and
        // notification state again afterwards.
        init(getContext());
    }

    public void setIcon(@DrawableRes int resid) {
        iconView.setImageResource(resid);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setTitle(@StringRes int resid) {
        titleView.setText(resid);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setNotificationMode(NotificMode notificMode) {
        switch (notificMode) {
            case NONE:
                // INVISIBLE keeps the marker's space in the layout, unlike GONE, so the title does
                // not shift when a marker appears.
                starNotification.setVisibility(INVISIBLE);
                notificationNumber.setVisibility(INVISIBLE);
                break;
            case STAR:
                starNotification.setVisibility(VISIBLE);
                notificationNumber.setVisibility(INVISIBLE);
                break;
            case NUMBER:
                notificationNumber.setVisibility(VISIBLE);
                starNotification.setVisibility(INVISIBLE);
                break;
        }
    }

    public void setNotificationNumber(int number) {
        // A count of 0 hides the badge, and any other count shows it and hides the star; the text
        // is still written, so 0 leaves "0" in the hidden badge and 5 shows "5".
        if (number == 0)
            setNotificationMode(NotificMode.NONE);
        else
            setNotificationMode(NotificMode.NUMBER);
        notificationValue.setText(String.valueOf(number));
    }

    public void showNotificationStar(boolean show) {
        // Changes only the star, so if a number badge is showing, both markers can be visible at
        // once.
        starNotification.setVisibility((show) ? VISIBLE : INVISIBLE);
    }

    private void init(Context context) {
        // Clears the old layout first, so repeated calls replace the content instead of stacking a
        // second layout.
        removeAllViews();
        switch (mPresentationMode) {
            case CELL:
                inflate(context, net.bribenor.app.R.layout.menu_item_cell, this);
                break;
            case LIST:
                inflate(context, net.bribenor.app.R.layout.menu_item_list, this);
                break;
        }

        // Both layouts must define these ids; if one is missing, the matching field becomes null
        // and its setter throws.
        iconView = (ImageView) findViewById(net.bribenor.app.R.id.icon);
        titleView = (TextView) findViewById(net.bribenor.app.R.id.title);
        notificationValue = (TextView) findViewById(net.bribenor.app.R.id.notification);
        notificationNumber = (RelativeLayout) findViewById(net.bribenor.app.R.id.notification_container);
        starNotification = (ImageView) findViewById(net.bribenor.app.R.id.star);
    }

}
