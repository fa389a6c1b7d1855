package net.bribenor.app.menu.model;

/**
 * A drawer or dashboard entry: its title and icon drawable. The subclasses say which badge it
 * carries.
 */
public abstract class MenuModel {
    private String title;
    private int icon;

    public MenuModel(
            String title,
            int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
