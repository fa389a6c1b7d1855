/*
 * Defines the page identifiers and the notification event that carry notification data from one
 * component to another across the app's event bus.
 */
package net.bribenor.app.bus;

import net.bribenor.service.API.Notifications;

public class BusEvents {
    public enum PageEnum {
        DASHBOARD,
        MY_ONO,
        D3_MSG,
        EXPLORE,
        D3_PRINT,
        SHOP,
        HOW_TO
    }

    public static class NotificationEvent {
        public Notifications notifications;

        public NotificationEvent(Notifications notifications) {
            this.notifications = notifications;
        }
    }

}
