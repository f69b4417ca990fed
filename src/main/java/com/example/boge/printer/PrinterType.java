package com.example.boge.printer;

/**
 * <p>
 * 描述: 打印机类型
 * <p>
 */
public enum PrinterType {
    /**
     * ESC指令
     */
    ESC,
    /**
     * TSC指令
     */
    TSC,
    /**
     * CPCL指令
     */
    CPCL;

    /**
     * Enum constructors are implicitly private; this one adds nothing.
     */
    PrinterType() {
    }
}
