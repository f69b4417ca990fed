package com.example.boge.util;

import com.example.boge.OrgInfo;
import com.example.boge.label.OrgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide mutable state in unsynchronized lists, so threads sharing them must coordinate.
 * baseUrl starts null, the other strings start empty, and printerMode starts at -1.
 * The login writes userName, password, userId and orgInfo; MainActivity loads the master-data lists.
 */
public class AppConfig {
    /** Stores (GetStockData). */
    public static List<OrgInfo> orgList = new ArrayList<>();
    /** Stores with their stock status (GetStockDataEx). */
    public static List<OrgInfo> stockStatusList = new ArrayList<>();
    public static List<OrgInfo> departments = new ArrayList<>();
    public static List<OrgInfo> projects = new ArrayList<>();
    /** Material-issue types (GetLingLiaoType). */
    public static List<OrgInfo> materialTypes = new ArrayList<>();
    public static List<OrgInfo> employees = new ArrayList<>();
    public static List<String> stockNames = new ArrayList<>();
    public static double version = 1;
    /** The organisation chosen at login. */
    public static OrgItem orgInfo;

    public static String userName = "";
    public static String password = "";
    public static String userId = "";

    public static int printerMode = -1;
    public static String printerAddress = "";
    public static String printerName = "";
    /**
     * The warehouse server's address (setting api_addr).
     */
    public static String baseUrl;

}
