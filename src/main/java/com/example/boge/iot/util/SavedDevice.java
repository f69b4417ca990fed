package com.example.boge.iot.util;

/**
 * Entry for the saved device that BLEDeviceListActivity puts in its list on start; the list is not
 * read anywhere, so the entry carries nothing.
 */
public class SavedDevice {
}
