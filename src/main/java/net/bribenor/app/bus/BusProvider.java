package net.bribenor.app.bus;

import com.squareup.otto.Bus;

/**
 * Holds the app's one event bus.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
