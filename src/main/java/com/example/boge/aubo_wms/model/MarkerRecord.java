package com.example.boge.aubo_wms.model;

/**
 * Has no members.
 */
public class MarkerRecord {
}
