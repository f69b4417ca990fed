/*
 * Marker interface with no methods; DataDispatcher implements it.
 */
package com.example.boge.iot.util;

public interface Broadcaster {
}
