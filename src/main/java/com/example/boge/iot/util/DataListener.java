package com.example.boge.iot.util;

import c.d.a.d.b_2;

/**
 * Receives each value that DataDispatcher.dispatch sends.
 */
public interface DataListener {
    void onData(b_2 data);
}
