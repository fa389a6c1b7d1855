/*
 * Menu entry model that adds a settable notification count to MenuModel's title and icon; the
 * count is zero until set.
 */
package net.bribenor.app.menu.model;

public class MenuModelNotification extends MenuModel {
    private int notificationCount;

    public MenuModelNotification(
            String title,
            int icon) {
        super(title, icon);
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }
}
