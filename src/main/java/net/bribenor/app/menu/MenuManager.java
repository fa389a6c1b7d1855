/*
 * Builds the app's navigation menu once, as a process-wide singleton, and hands out ready-made
 * MenuView instances for it. The constructor first fills seven MenuModel entries in a fixed order,
 * and then builds two view sets from them. The list set has one LIST view per model. The cell set
 * has one CELL view per model except the first. Every indexed getter depends on that model order,
 * so inserting or reordering a model shifts what each getter returns. updateMenu rebuilds both
 * view sets from the same models and leaves the models themselves unchanged.
 */
package net.bribenor.app.menu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.R;
import net.bribenor.app.menu.model.MenuModel;
import net.bribenor.app.menu.model.MenuModelNotification;
import net.bribenor.app.menu.model.MenuModelSimple;
import net.bribenor.app.menu.model.MenuModelStar;

public class MenuManager {

    /**
     * Created on the first getInstance call; later calls return it no matter which context they
     * pass.
     */
    private static MenuManager instance = null;

    /**
     * Shared by both view sets: the list views cover indices 0 to 6 and the cell views cover 1 to
     * 6.
     */
    private List<MenuModel> menuModels;
    private List<MenuView> menuViewsList;
    private List<MenuView> menuViewsCell;

    /**
     * Constructor
     *
     * @param context Context
     */
    protected MenuManager(Context context) {

        menuModels = new ArrayList<>();
        menuViewsList = new ArrayList<>();
        menuViewsCell = new ArrayList<>();

        // The models must exist before either view builder runs, because both read menuModels by
        // index; if the models were built later, the first get would throw
        // IndexOutOfBoundsException.
        createMenuModels(context);
        createMenuViewsCell(context);
        createMenuViewsList(context);
    }

    /**
     * Getting Instance
     *
     * @param context Context
     * @return MenuManager
     */
    public static MenuManager getInstance(Context context) {
        // Only the context of the first call reaches the constructor, so the titles are resolved
        // once, from that context's resources.
        if (instance == null) {
            instance = new MenuManager(context);
        }
        return instance;
    }

    /**
     * Function defining the Menu
     *
     * @param context Context
     */
    private void createMenuModels(Context context) {

        //set menu
        menuModels.add(new MenuModelSimple(context.getString(R.string.menu_dashboard), R.drawable.dashboard));
        // Insertion order defines the indices used everywhere else: for example, index 2 is the
        // notification model, and getd3MsgMenuList returns list view 2 built from it.
        menuModels.add(new MenuModelSimple(context.getString(R.string.menu_my_ono), R.drawable.myono));
        // MenuView maps this model type to NUMBER mode, and maps MenuModelStar at index 4 to STAR
        // mode.
        menuModels.add(new MenuModelNotification(context.getString(R.string.menu_3d_msg), R.drawable.d3message));
        menuModels.add(new MenuModelSimple(context.getString(R.string.menu_explore), R.drawable.explore));
        menuModels.add(new MenuModelStar(context.getString(R.string.menu_3d_print), R.drawable.d3printing));
        menuModels.add(new MenuModelSimple(context.getString(R.string.menu_shop), R.drawable.shop));
        menuModels.add(new MenuModelSimple(context.getString(R.string.menu_how_to), R.drawable.how_to));

    }

    /**
     * Function creating item menu
     *
     * @param context Context
     */
    private void createMenuViewsList(Context context) {
        // One view per model in the same order, so list index i always shows model i.
        menuViewsList.add(new MenuView(context, menuModels.get(0), MenuView.PresentationMode.LIST));
        menuViewsList.add(new MenuView(context, menuModels.get(1), MenuView.PresentationMode.LIST));
        menuViewsList.add(new MenuView(context, menuModels.get(2), MenuView.PresentationMode.LIST));
        menuViewsList.add(new MenuView(context, menuModels.get(3), MenuView.PresentationMode.LIST));
        menuViewsList.add(new MenuView(context, menuModels.get(4), MenuView.PresentationMode.LIST));
        menuViewsList.add(new MenuView(context, menuModels.get(5), MenuView.PresentationMode.LIST));
        menuViewsList.add(new MenuView(context, menuModels.get(6), MenuView.PresentationMode.LIST));
    }

    /**
     * Function creating item menu for cell
     *
     * @param context Context
     */
    private void createMenuViewsCell(Context context) {
        // Starts at model 1, so the first model gets no cell view and cell index i shows model i +
        // 1; for example, cell 0 shows model 1.
        menuViewsCell.add(new MenuView(context, menuModels.get(1), MenuView.PresentationMode.CELL));
        menuViewsCell.add(new MenuView(context, menuModels.get(2), MenuView.PresentationMode.CELL));
        menuViewsCell.add(new MenuView(context, menuModels.get(3), MenuView.PresentationMode.CELL));
        menuViewsCell.add(new MenuView(context, menuModels.get(4), MenuView.PresentationMode.CELL));
        menuViewsCell.add(new MenuView(context, menuModels.get(5), MenuView.PresentationMode.CELL));
        menuViewsCell.add(new MenuView(context, menuModels.get(6), MenuView.PresentationMode.CELL));
    }


    /**
     * Returns the backing list itself, so changes made by a caller are seen by this manager.
     */
    public List<MenuModel> getMenuModel() {
        return menuModels;
    }

    /**
     * Replaces both view sets, so the indexed getters return the new views.
     */
    public void updateMenu(Context context) {
        // The models are not rebuilt, so titles keep the text resolved at construction; the new
        // views are created with the context passed here.
        menuViewsCell.clear();
        menuViewsList.clear();
        createMenuViewsCell(context);
        createMenuViewsList(context);
    }

    /**
     * Returns the live list, which updateMenu clears and refills in place, so a caller holding it
     * sees the rebuilt views.
     */
    public List<MenuView> getMenuViewsList() {
        return menuViewsList;
    }

    public List<MenuView> getMenuViewsCell() {
        return menuViewsCell;
    }

    /**
     * This getter and the six after it read fixed positions 0 to 6 of the list set, matching the
     * model order in createMenuModels.
     */
    public MenuView getDashBoardMenuList() {
        return menuViewsList.get(0);
    }

    public MenuView getMyOnoMenuList() {
        return menuViewsList.get(1);
    }

    public MenuView getd3MsgMenuList() {
        return menuViewsList.get(2);
    }

    public MenuView getExploreMenuList() {
        return menuViewsList.get(3);
    }

    public MenuView getd3PrintMenuList() {
        return menuViewsList.get(4);
    }

    public MenuView getShopMenuList() {
        return menuViewsList.get(5);
    }

    public MenuView getHowToMenuList() {
        return menuViewsList.get(6);
    }


}
