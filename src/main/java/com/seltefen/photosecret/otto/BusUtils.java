/*
 * Static shortcuts to one shared Otto Bus for posting events and for registering or unregistering
 * subscribers.
 */
package com.seltefen.photosecret.otto;

import com.seltefen.photosecret.activity.MainActivity;
import com.squareup.otto.Bus;

public class BusUtils {

    /**
     * Fetched once when this class is first loaded, so MainActivity.getEventBus must already
     * return the bus at that point.
     */
    private static Bus bus = MainActivity.getEventBus();

    public static <T> void postToEventBus(T event){
        bus.post(event);
    }

    public static <T> void registerToEventBus(T registerable){
        bus.register(registerable);
    }

    public static <T> void unRegisterFromEventBus(T unregisterable){
        bus.unregister(unregisterable);
    }

}
