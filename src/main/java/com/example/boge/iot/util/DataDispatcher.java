/*
 * Keeps a process-wide singleton list of DataListener callbacks and passes each Device given to
 * dispatch to every registered listener, in the order they were added, on the caller's thread.
 */
package com.example.boge.iot.util;

import bluetooth.ble.core.data.Device;

import java.util.ArrayList;
import java.util.List;

public class DataDispatcher implements Broadcaster {
    private final List<DataListener> listeners = new ArrayList<>();

    /**
     * The holder class creates the instance when getInstance first touches it, and class
     * initialization runs only once.
     */
    private static class InstanceHolder {
        private static final DataDispatcher INSTANCE = new DataDispatcher();
    }

    public static DataDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void dispatch(Device data) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onData(data);
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataListener listener) {
        if (listeners.indexOf(listener) >= 0)
            listeners.remove(listener);
    }
}
