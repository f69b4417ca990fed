package com.example.boge.util;

import com.example.boge.OrgInfo;
import com.example.boge.label.OrgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide mutable state in unsynchronized lists, so threads sharing them must coordinate.
 * connectedDevice starts null, the other strings start empty, and printerMode starts at -1.
 */
public class AppConfig {
    public static List<OrgInfo> pendingItems = new ArrayList<>();
    public static List<OrgInfo> sentItems = new ArrayList<>();
    public static List<OrgInfo> failedItems = new ArrayList<>();
    public static List<OrgInfo> queuedItems = new ArrayList<>();
    public static List<OrgInfo> doneItems = new ArrayList<>();
    public static List<OrgInfo> historyItems = new ArrayList<>();
    public static List<String> lines = new ArrayList<>();
    public static double scale = 1;
    public static OrgItem labelInfo;

    public static int printerMode = -1;
    public static String printerAddress = "";
    public static String printerName = "";
    /**
     * 记录已连接的设备
     */
    public static String connectedDevice;

}
