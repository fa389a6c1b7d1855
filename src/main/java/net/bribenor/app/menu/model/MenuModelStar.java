/*
 * Menu entry model that adds a star flag to MenuModel's title and icon; the flag is off at
 * construction and changed only through the setter.
 */
package net.bribenor.app.menu.model;

public class MenuModelStar extends MenuModel {
    private boolean starActivated = false;

    public MenuModelStar(
            String title,
            int icon) {
        super(title, icon);
    }

    public boolean isStarActivated() {
        return starActivated;
    }

    public void setStarActivated(boolean starActivated) {
        this.starActivated = starActivated;
    }
}
