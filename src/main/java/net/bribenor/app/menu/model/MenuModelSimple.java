/*
 * Menu entry model that adds nothing to MenuModel's title and icon.
 */
package net.bribenor.app.menu.model;

public class MenuModelSimple extends MenuModel {

    public MenuModelSimple(
            String title,
            int icon) {
        super(title, icon);
    }
}
