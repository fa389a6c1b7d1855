package net.bribenor.app.menu;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import net.bribenor.app.R;

/**
 * Drawer item that hosts one shared MenuView inside a row.
 */
public class OloMenuDrawerItem extends AbstractDrawerItem<OloMenuDrawerItem, OloMenuDrawerItem.ViewHolder> {

    private MenuView menuView;

    /**
     * Constructor
     *
     * @param menuView Menu
     */
    public OloMenuDrawerItem(MenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public int getType() {
        // Differs from OloPrimaryMenuDrawerItem's type, so the adapter makes each item its own
        // kind of view holder.
        return R.layout.drawer_menu_item;
    }

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.drawer_menu_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder) {
        // The id is taken from this item's identity, so each item binds with a distinct view id.
        viewHolder.itemView.setId(hashCode());

        viewHolder.view.setClickable(true);
        viewHolder.view.setEnabled(true);
        // A minimum height of 1 leaves the row height to the hosted MenuView.
        viewHolder.view.setMinimumHeight(1);

        // A view can have only one parent, and addView throws if the MenuView is still attached to
        // a row it was bound to earlier.
        if (menuView.getParent() != null)
            ((ViewGroup) menuView.getParent()).removeView(menuView);

        viewHolder.view.addView(menuView);

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, viewHolder.itemView);
    }

    /**
     * our ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The cast assumes the root of drawer_menu_item is a LinearLayout.
         */
        private LinearLayout view;

        private ViewHolder(View view) {
            super(view);
            this.view = (LinearLayout) view;
        }
    }

    @Override
    public ViewHolderFactory<ViewHolder> getFactory() {
        return new ItemFactory();
    }

    /**
     * Factory Item
     */
    public class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
