/*
 * Puts a MenuView inside a primary item of the MaterialDrawer library and adds an optional styled
 * badge next to it. The withBadge and withBadgeStyle setters store the badge text and style and
 * return the item for chaining. bindView shows or hides the badge, applies the typeface, and then
 * moves the single MenuView into the recycled holder's LinearLayout. The nested ViewHolder looks
 * up the badge views once, and ItemFactory creates holders for the adapter.
 */
package net.bribenor.app.menu;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.BasePrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;
import com.mikepenz.materialdrawer.model.interfaces.ColorfulBadgeable;

import net.bribenor.app.R;

/**
 * Primary drawer item hosting a MenuView, with badge support
 */
public class OloPrimaryMenuDrawerItem extends BasePrimaryDrawerItem<OloPrimaryMenuDrawerItem, OloPrimaryMenuDrawerItem.ViewHolder> implements ColorfulBadgeable<OloPrimaryMenuDrawerItem> {

    /**
     * Stays null until a withBadge call; bindView hides the badge container when applyToOrHide
     * returns false.
     */
    protected StringHolder mBadge;
    protected BadgeStyle mBadgeStyle = new BadgeStyle();
    /**
     * One view instance per item; since a View can have only one parent, bindView moves it into
     * whichever holder is bound.
     */
    public MenuView menuView;


    /**
     * Each of the three overloads replaces any earlier badge and returns this item for chaining.
     */
    @Override
    public OloPrimaryMenuDrawerItem withBadge(StringHolder badge) {
        this.mBadge = badge;
        return this;
    }

    @Override
    public OloPrimaryMenuDrawerItem withBadge(String badge) {
        this.mBadge = new StringHolder(badge);
        return this;
    }

    @Override
    public OloPrimaryMenuDrawerItem withBadge(@StringRes int badgeRes) {
        this.mBadge = new StringHolder(badgeRes);
        return this;
    }

    @Override
    public OloPrimaryMenuDrawerItem withBadgeStyle(BadgeStyle style) {
        this.mBadgeStyle = style;
        return this;
    }

    @Override
    public StringHolder getBadge() {
        return mBadge;
    }

    @Override
    public BadgeStyle getBadgeStyle() {
        return mBadgeStyle;
    }


    /**
     * Constructor
     *
     * @param menuView Menu
     */
    public OloPrimaryMenuDrawerItem(MenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public int getType() {
        // Differs from OloMenuDrawerItem's type, so the adapter makes each item its own kind of
        // view holder.
        return R.id.menu_item_list;
    }

    @Override
    @LayoutRes
    public int getLayoutRes() {
        // The root of this layout must be a LinearLayout and must contain the badge ids, because
        // ViewHolder casts the root and looks those ids up.
        return R.layout.drawer_menu_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder) {
        Context ctx = viewHolder.itemView.getContext();

        //bind our data
        //set the item selected if it is
        bindViewHelper(viewHolder);

        // Writes the badge text into the TextView and returns whether a badge is shown.
        boolean badgeVisible = StringHolder.applyToOrHide(mBadge, viewHolder.badge);
        if (badgeVisible) {
            // The badge text colors come from the item's normal and selected colors, so the badge
            // follows the item's selected state.
            mBadgeStyle.style(viewHolder.badge, getTextColorStateList(getColor(ctx), getSelectedTextColor(ctx)));
            viewHolder.badgeContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeContainer.setVisibility(View.GONE);
        }

        // Only the badge takes the custom typeface; the MenuView's title keeps its own.
        if (getTypeface() != null) {
            viewHolder.badge.setTypeface(getTypeface());
        }

        // The row view's id comes from this item's hashCode.
        viewHolder.itemView.setId(hashCode());

        viewHolder.view.setClickable(true);
        viewHolder.view.setEnabled(true);
        viewHolder.view.setMinimumHeight(1);

        // Android throws IllegalStateException when a view that still has a parent is added
        // elsewhere, so the view is first detached from the holder it was last bound to.
        if (menuView.getParent() != null)
            ((ViewGroup) menuView.getParent()).removeView(menuView);

        // It is appended after the children the layout already has, including the badge container.
        viewHolder.view.addView(menuView);

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, viewHolder.itemView);
    }

    /**
     * our ViewHolder
     */
    public static class ViewHolder extends BaseViewHolder {

        /**
         * This is the holder's root view, cast in the constructor; it receives the MenuView on
         * each bind.
         */
        private LinearLayout view;
        private View badgeContainer;
        private TextView badge;

        /**
         * Constructor
         *
         * @param view View
         */
        public ViewHolder(View view) {
            super(view);
            this.view = (LinearLayout) view;
            // These ids must exist in drawer_menu_item, otherwise both fields are null and the
            // badge code in bindView throws.
            this.badgeContainer = view.findViewById(R.id.material_drawer_badge_container);
            this.badge = (TextView) view.findViewById(R.id.material_drawer_badge);
        }
    }

    @Override
    public ViewHolderFactory<ViewHolder> getFactory() {
        // Returns a new factory on each call; because it is a static class, the factory and its
        // holders keep no reference to the item.
        return new ItemFactory();
    }

    /**
     * Factory Item
     */
    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
